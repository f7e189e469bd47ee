package instagram.photo.video.downloader.repost.insta.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import instagram.photo.video.downloader.repost.insta.model.Account;

/**
 * Signed-in accounts. insert is for the login screens: signing in again with the same handle and
 * type replaces that row.
 */
@Dao
public interface AccountsDao {
    @Query("SELECT * FROM account")
    List<Account> getAll();

    @Insert(entity = AccountEntity.class, onConflict = OnConflictStrategy.REPLACE)
    long insert(Account account);

    @Query("DELETE FROM account WHERE uid = :uid")
    void deleteByUid(int uid);

    default void delete(Account account) {
        deleteByUid(account.getUid());
    }
}
