package instagram.photo.video.downloader.repost.insta.hashtags.categories

import com.google.gson.annotations.SerializedName

/**
 * The categories reply: popular categories (shown as cards) and trending tags.
 */
data class Categories(
    @SerializedName("popular") var popular: List<Popular>? = null,
    @SerializedName("trending") var trending: List<Trending>? = null
)
