package instagram.photo.video.downloader.repost.insta.room

import androidx.room.Dao

/**
 * No code reads or writes other_user.
 */
@Dao
interface OtherUserDao
