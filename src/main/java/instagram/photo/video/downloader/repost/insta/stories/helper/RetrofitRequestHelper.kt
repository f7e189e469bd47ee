package instagram.photo.video.downloader.repost.insta.stories.helper

import instagram.photo.video.downloader.repost.insta.model.RetrofitHelper
import retrofit2.Retrofit

/**
 * The Instagram Retrofit client under the names the story and history code use for it; it is the one
 * model.RetrofitHelper builds.
 */
class RetrofitRequestHelper {
    val client: Retrofit?
        get() = RetrofitHelper().userDetails

    fun getUserDetails(): Retrofit? = client
}
