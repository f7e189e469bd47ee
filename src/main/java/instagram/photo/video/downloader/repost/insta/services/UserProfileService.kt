package instagram.photo.video.downloader.repost.insta.services

import instagram.photo.video.downloader.repost.insta.model.reelInfo.ReelInfo
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

interface UserProfileService {
    /**
     * url is relative to the client's base URL; the session's cookie string goes out as the Cookie
     * header.
     */
    @GET
    fun getProfileJson(@Url url: String, @Header("Cookie") cookie: String): Call<ReelInfo?>?
}
