package instagram.photo.video.downloader.repost.insta.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The `account` table as MIGRATION_1_2 creates it, with id_fb and fb_dtsg of version 5 and the
 * name column of MIGRATION_5_6. AccountsDao reads and writes it as model.Account.
 */
@Entity(tableName = "account", indices = [Index(value = ["handle", "type"], unique = true)])
data class AccountEntity(
    @PrimaryKey(autoGenerate = true) var uid: Int,
    var cookie: String,
    var handle: String,
    var following: Boolean,
    var type: Int,
    @ColumnInfo(defaultValue = "'null'") var name: String,
    var id_fb: String,
    var fb_dtsg: String
)
