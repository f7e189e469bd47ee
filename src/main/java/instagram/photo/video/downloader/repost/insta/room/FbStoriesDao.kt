package instagram.photo.video.downloader.repost.insta.room

import androidx.room.Dao

/**
 * No code stores Facebook stories; no table belongs to this DAO.
 */
@Dao
interface FbStoriesDao
