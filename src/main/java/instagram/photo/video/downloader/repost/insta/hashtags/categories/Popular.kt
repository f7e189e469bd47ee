package instagram.photo.video.downloader.repost.insta.hashtags.categories

import com.google.gson.annotations.SerializedName

/**
 * A popular category: its name and the URL of its icon.
 */
data class Popular(
    @SerializedName("categName") var categName: String = "",
    @SerializedName("icon") var icon: String? = null
)
