package instagram.photo.video.downloader.repost.insta.room

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import instagram.photo.video.downloader.repost.insta.curatedStories.PublisherStory

@Dao
interface StoriesDao {
    /**
     * Stories not yet expired at now (epoch seconds), watched ones included, oldest row first.
     */
    @Query("SELECT * FROM stories WHERE expiring_at_timestamp > :now ORDER BY uid")
    fun getLiveStories(now: Long): List<PublisherStory>

    @Query("SELECT * FROM stories WHERE uid = :uid")
    fun getForUid(uid: Int): List<PublisherStory>

    @Update(entity = StorySEntity::class)
    fun updateStories(story: PublisherStory)
}
