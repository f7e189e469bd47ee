package instagram.photo.video.downloader.repost.insta.hashtags.imagehash

import com.google.gson.annotations.SerializedName

/**
 * The image upload: the picture in Base64, its file name, how many tags to give per caption, and
 * whether hashtags and captions are wanted ("True"/"False").
 */
data class HashTagRequest(
    @SerializedName("image") val image: String,
    @SerializedName("file_name") val fileName: String,
    @SerializedName("count") val count: Int,
    @SerializedName("hashtags") val hashtags: String,
    @SerializedName("captions") val captions: String
)
