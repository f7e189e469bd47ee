/*
 * Defines the app's Room database, version 6, over four entity tables, and exposes one DAO
 * accessor per data area. getInstance builds a single shared instance under a lock and caches it
 * in a volatile field. destroyInstance clears that field. The Migration objects carry the raw SQL
 * that upgrades older files. Room chooses from them by version range, and a version with no path
 * falls back to rebuilding the database.
 */
package instagram.photo.video.downloader.repost.insta.room

import android.content.Context
import android.database.Cursor
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Bumping version without a matching Migration means the fallback in getInstance wipes existing
 * data.
 */
@Database(entities = [PostEntity::class, AccountEntity::class, StorySEntity::class,OtherUserEntity::class], version = 6)
abstract class PostsDb: RoomDatabase() {
    companion object {
        /**
         * Volatile makes an instance written under the lock visible to threads that check the
         * field outside it.
         */
        @Volatile
        private var instance: PostsDb? = null
        /**
         * The unique index lets a handle appear only once per type in the account table.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `account` (`uid` INTEGER PRIMARY KEY " +
                            "AUTOINCREMENT NOT NULL, `cookie` TEXT NOT NULL, `handle` TEXT" +
                            " NOT NULL, `following` INTEGER NOT NULL, `type` INTEGER NOT NULL)"
                )
                database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_account_handle_type` " +
                            "ON `account` (`handle`, `type`)"
                )
            }
        }

        /**
         * Timestamps are stored as INTEGER columns, and so is watched.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `stories` (`uid` INTEGER PRIMARY KEY " +
                            "AUTOINCREMENT NOT NULL, `username` TEXT NOT NULL, `userId` " +
                            "TEXT NOT NULL, `profilePic` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, " +
                            "`videoUrl` TEXT NOT NULL, `displayUrl` TEXT NOT NULL, " +
                            "`taken_at_timestamp` INTEGER NOT NULL, " +
                            "`expiring_at_timestamp` INTEGER NOT NULL, `watched` " +
                            "INTEGER NOT NULL)"
                )
            }
        }
        /**
         * Runs the same SQL as 1_2 followed by 2_3. IF NOT EXISTS keeps it harmless if a table is
         * already there.
         */
        val MIGRATION_1_3 = object : Migration(1, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {

                // create account table
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `account` (`uid` INTEGER PRIMARY KEY " +
                            "AUTOINCREMENT NOT NULL, `cookie` TEXT NOT NULL, `handle` TEXT" +
                            " NOT NULL, `following` INTEGER NOT NULL, `type` INTEGER NOT NULL)"
                )
                database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_account_handle_type` " +
                            "ON `account` (`handle`, `type`)"
                )

                // create story table
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `stories` (`uid` INTEGER PRIMARY KEY " +
                            "AUTOINCREMENT NOT NULL, `username` TEXT NOT NULL, `userId` " +
                            "TEXT NOT NULL, `profilePic` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, " +
                            "`videoUrl` TEXT NOT NULL, `displayUrl` TEXT NOT NULL, " +
                            "`taken_at_timestamp` INTEGER NOT NULL, " +
                            "`expiring_at_timestamp` INTEGER NOT NULL, `watched` " +
                            "INTEGER NOT NULL)"
                )
            }
        }
        /**
         * Every other_user column except id may be null.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {

                // create other users table
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `other_user` (`id` INTEGER PRIMARY KEY " +
                            "AUTOINCREMENT NOT NULL, `pk` TEXT, `full_name` TEXT, `username` TEXT, " +
                            "`profile_pic_id` TEXT, `profile_pic_url` TEXT)"
                )

            }
        }

        /**
         * Adds the name column only if it is absent, since ALTER TABLE ADD COLUMN fails on a
         * column that already exists. The default is the four-letter text 'null', which lets old
         * rows meet NOT NULL. Then, for rows with type 1, it copies id_fb into handle.
         */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                val cursor: Cursor = database.query("SELECT * FROM `account`", null)
                // use closes the cursor once the index is read. getColumnIndex returns -1 when the
                // column is missing.
                if (cursor.use { it.getColumnIndex("name") } < 0) {
                    database.execSQL("ALTER TABLE `account` ADD COLUMN name TEXT NOT NULL DEFAULT 'null'")
                }
                database.execSQL("UPDATE `account` SET handle = id_fb WHERE type=1")

            }
        }

        /**
         * The application context is passed so the database does not hold on to an activity.
         * allowMainThreadQueries lets DAO calls run on the UI thread.
         */
        fun getInstance(context: Context): PostsDb {
            if (instance == null) {
                synchronized(PostsDb::class) {
                    // No migration starts at version 4. A version 4 database, or any other version
                    // without a path, is dropped and recreated by fallbackToDestructiveMigration.
                    // From version 1, Room can take MIGRATION_1_3 in one step instead of chaining
                    // 1_2 and 2_3. Checked again under the lock, so a thread that waited here
                    // reuses the instance the first one built.
                    if (instance == null) instance = Room.databaseBuilder(
                        context.applicationContext,
                        PostsDb::class.java, "posts.db"
                    )
                        .fallbackToDestructiveMigration()
                        .addMigrations(
                            MIGRATION_1_2,
                            MIGRATION_2_3,
                            MIGRATION_1_3,
                            MIGRATION_3_4,
                            MIGRATION_5_6
                        ).allowMainThreadQueries()
                        .build()


                }
            }
            // Non-null here, because the block above assigns the field whenever it was null.
            return instance!!
        }

        /**
         * Clears only the cached reference, so the next getInstance call builds a new database
         * object.
         */
        fun destroyInstance() {
            instance = null
        }
    }

    /**
     * Room generates the implementations of these abstract accessors from the annotated DAO types.
     */
    abstract fun postsDao(): PostsDao
    abstract fun accountsDao(): AccountsDao
    abstract fun storiesDao(): StoriesDao
    abstract fun otherUserDao():OtherUserDao
    abstract fun fbStoriesDao(): FbStoriesDao

}
