package instagram.photo.video.downloader.repost.insta.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The `other_user` table as MIGRATION_3_4 creates it.
 */
@Entity(tableName = "other_user")
data class OtherUserEntity(
    @PrimaryKey(autoGenerate = true) var id: Int,
    var pk: String?,
    var full_name: String?,
    var username: String?,
    var profile_pic_id: String?,
    var profile_pic_url: String?
)
