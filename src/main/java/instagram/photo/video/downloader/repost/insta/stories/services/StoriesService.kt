package instagram.photo.video.downloader.repost.insta.stories.services

import instagram.photo.video.downloader.repost.insta.stories.model.userstories.Root

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

/** A user's Instagram stories: url is Constant.getStories(userId), relative to the Instagram host. */
interface StoriesService {
    @GET
    fun getUserStories(@Url url: String, @Header("Cookie") cookies: String): Call<Root>
}
