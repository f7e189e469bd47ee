package instagram.photo.video.downloader.repost.insta.hashtags.imagehash

import com.google.gson.annotations.SerializedName

/**
 * The image hashtags reply, shaped as the keyword one: hashtags[i] belongs to captions[i]; each of
 * its entries is [tag, post count].
 */
data class Hashtags(
    @SerializedName("captions") var captions: List<String> = emptyList(),
    @SerializedName("hashtags") var hashtags: List<List<List<String>>> = emptyList()
)
