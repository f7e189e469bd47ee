package instagram.photo.video.downloader.repost.insta.hashtags.keywordHash

import com.google.gson.annotations.SerializedName

/**
 * The keyword search reply. hashtags[i] belongs to captions[i]; each of its entries is
 * [tag, post count].
 */
data class Keywords(
    @SerializedName("captions") var captions: List<String> = emptyList(),
    @SerializedName("hashtags") var hashtags: List<List<List<String>>> = emptyList()
)
