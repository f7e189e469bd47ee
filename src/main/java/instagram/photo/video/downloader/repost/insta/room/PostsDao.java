package instagram.photo.video.downloader.repost.insta.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.TypeConverters;

import java.util.List;

import instagram.photo.video.downloader.repost.insta.model.Post;

/**
 * Saved downloads. Each insert adds a new row (postId is generated).
 */
@Dao
@TypeConverters(Converters.class)
public interface PostsDao {
    @Query("SELECT * FROM posts")
    List<Post> getAll();

    @Insert(entity = PostEntity.class)
    void insert(Post post);
}
