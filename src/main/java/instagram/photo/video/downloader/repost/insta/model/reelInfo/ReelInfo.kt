package instagram.photo.video.downloader.repost.insta.model.reelInfo

import com.google.gson.annotations.SerializedName

/**
 * The part of the reel_media reply that is read: its user's names.
 */
data class ReelInfo(
    @SerializedName("user") var user: User? = null
)

data class User(
    @SerializedName("full_name") var fullName: String? = null,
    @SerializedName("username") var username: String? = null
)
