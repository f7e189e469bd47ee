package instagram.photo.video.downloader.repost.insta.hashtags.imagehash

import instagram.photo.video.downloader.repost.insta.hashtags.HashTagAnalysis
import instagram.photo.video.downloader.repost.insta.hashtags.categories.Categories
import instagram.photo.video.downloader.repost.insta.hashtags.keywordHash.Keywords

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The hashtag service. Each caller builds its own client on its host (categories, keywords and
 * analysis, image tags, image analysis); every call carries the JWT in the Authorization header.
 */
interface HashtagService {
    @GET("categories")
    fun getCategories(
        @Query("version") version: String,
        @Query("country") country: String,
        @Query("device_id") deviceId: String
    ): Call<Categories>

    /**
     * keywords is the list's text form, e.g. "[cats, dogs]"; count is the most tags per caption.
     */
    @GET("keywords")
    fun getKeyWords(
        @Query("keywords") keywords: String,
        @Query("count") count: Int,
        @Query("hashtags") hashtags: String,
        @Query("captions") captions: String
    ): Call<Keywords>

    @POST("hashtags")
    fun getHashtags(@Body request: HashTagRequest): Call<Hashtags>

    @POST("analysis")
    fun hashTagAnalysis(@Body analysis: HashTagAnalysis): Call<ResponseBody>

    @POST("image-analysis")
    fun imageHashTagAnalysis(@Body analysis: HashTagAnalysis): Call<ResponseBody>
}
