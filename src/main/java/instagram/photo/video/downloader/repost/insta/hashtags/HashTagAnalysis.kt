package instagram.photo.video.downloader.repost.insta.hashtags

import com.google.gson.annotations.SerializedName

/**
 * What is reported when a result is copied: the device and the copied text.
 */
data class HashTagAnalysis(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("caption") val caption: String
)
