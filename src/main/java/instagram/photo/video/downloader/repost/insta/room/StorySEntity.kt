package instagram.photo.video.downloader.repost.insta.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The `stories` table as MIGRATION_2_3 creates it. StoriesDao reads and writes it as
 * curatedStories.PublisherStory.
 */
@Entity(tableName = "stories")
data class StorySEntity(
    @PrimaryKey(autoGenerate = true) var uid: Int,
    var username: String,
    var userId: String,
    var profilePic: String,
    var imageUrl: String,
    var videoUrl: String,
    var displayUrl: String,
    var taken_at_timestamp: Long,
    var expiring_at_timestamp: Long,
    var watched: Boolean
)
