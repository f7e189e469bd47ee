package instagram.photo.video.downloader.repost.insta.hashtags.categories

import com.google.gson.annotations.SerializedName

/**
 * A trending tag.
 */
data class Trending(
    @SerializedName("categName") var categName: String = ""
)
