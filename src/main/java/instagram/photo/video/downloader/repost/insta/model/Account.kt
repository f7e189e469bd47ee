package instagram.photo.video.downloader.repost.insta.model

/**
 * One signed-in account, a row of the `account` table. type 0 is Instagram, 1 Facebook; for
 * Facebook, handle holds id_fb and name the display name.
 */
data class Account(
    var uid: Int,
    var cookie: String,
    var handle: String,
    var following: Boolean,
    var type: Int,
    var name: String = "",
    var id_fb: String = "",
    var fb_dtsg: String = ""
)
