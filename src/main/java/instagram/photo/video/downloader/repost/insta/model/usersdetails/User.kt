package instagram.photo.video.downloader.repost.insta.model.usersdetails

/**
 * One row of a user search: the found user's picture and names.
 */
data class User(val user: UserInfo)

data class UserInfo(
    val profilePicUrl: String? = null,
    val fullName: String? = null,
    val username: String? = null
)
