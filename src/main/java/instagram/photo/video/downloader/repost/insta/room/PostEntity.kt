package instagram.photo.video.downloader.repost.insta.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

/**
 * The `posts` table (there since version 1): one saved download, with the fields of model.Post.
 * PostsDao reads and writes it as Post.
 */
@Entity(tableName = "posts")
@TypeConverters(Converters::class)
data class PostEntity(
    @PrimaryKey(autoGenerate = true) var postId: Int,
    var postUrl: String,
    var userName: String,
    var postThumb: String,
    var mediaUrls: ArrayList<String>,
    var desc: String,
    var postType: String,
    var userProfilePic: String,
    var localPaths: ArrayList<String>,
    var hashTags: ArrayList<String>
)
