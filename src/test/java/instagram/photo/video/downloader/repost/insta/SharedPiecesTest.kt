/*
 * Checks that the database migrations take a version-1 posts file to a schema Room accepts at
 * version 6. The test builds the version-1 file by hand through a raw SQLite helper, runs
 * PostsDb's migrations in order on that one open connection, adds the version-5 columns itself,
 * stamps version 6 and closes the helper. Only then does PostsDb.getInstance open the same file.
 * setUp and tearDown clear PostsDb's singleton so each test gets an instance bound to its own
 * Application.
 */
package instagram.photo.video.downloader.repost.insta

import android.app.Application
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import instagram.photo.video.downloader.repost.insta.room.PostsDb
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Runs on a plain Application, so App's start-up stays out of these checks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedPiecesTest {
    /**
     * A getter rather than a stored value, so it always returns the Application Robolectric
     * created for the running test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Robolectric gives each test a new Application, so the preference helper is bound again
        // before every test.
        SharedPrefUtil.getInstance()!!.init(app)
        // Drops any instance left from an earlier test, so getInstance later builds one against
        // the file this test writes.
        PostsDb.destroyInstance()
    }

    @After
    fun tearDown() {
        // getInstance creates an instance if the test failed before opening one, so close always
        // has a target; the singleton is then cleared.
        PostsDb.getInstance(app).close()
        PostsDb.destroyInstance()
    }

    @Test
    fun version1DatabaseMigratedTo6PassesRoomsSchemaCheck() {
        // Version 1 in the callback makes onCreate run on the empty posts.db, laying down the old
        // table and one row.
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(app).name("posts.db")
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        db.execSQL("CREATE TABLE `posts` (`postId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`postUrl` TEXT NOT NULL, `userName` TEXT NOT NULL, `postThumb` TEXT NOT NULL, " +
                            "`mediaUrls` TEXT NOT NULL, `desc` TEXT NOT NULL, `postType` TEXT NOT NULL, " +
                            "`userProfilePic` TEXT NOT NULL, `localPaths` TEXT NOT NULL, `hashTags` TEXT NOT NULL)")
                        // One post whose mediaUrls and localPaths hold JSON string arrays, so the
                        // final check can read localPaths back as the list [p.jpg].
                        db.execSQL("INSERT INTO `posts` VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            arrayOf(1, "https://x/p.jpg", "u", "", "[\"https://x/p.jpg\"]", "", "", "", "[\"p.jpg\"]", "[]"))
                    }

                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        )
        val db = helper.writableDatabase
        // Migrations run in version order on the same connection, since each one expects the
        // tables the one before it left.
        PostsDb.MIGRATION_1_3.migrate(db)
        PostsDb.MIGRATION_3_4.migrate(db)
        // PostsDb has no 4 -> 5 migration; version 5's account table has id_fb (MIGRATION_5_6 reads it) and fb_dtsg.
        db.execSQL("ALTER TABLE `account` ADD COLUMN `id_fb` TEXT NOT NULL DEFAULT ''")
        db.execSQL("ALTER TABLE `account` ADD COLUMN `fb_dtsg` TEXT NOT NULL DEFAULT ''")
        // One account row with id_fb 7 and handle Me, which MIGRATION_5_6 then rewrites.
        db.execSQL("INSERT INTO `account` (cookie, handle, following, type, id_fb) VALUES (?, ?, 0, 1, ?)",
            arrayOf("c_user=7", "Me", "7"))
        PostsDb.MIGRATION_5_6.migrate(db)
        // With version 6 stamped before close, Room finds a file at its own version and only
        // checks the schema.
        db.version = 6
        helper.close()

        // Room checks the tables against the entities when it opens a file it did not create.
        val postsDb = PostsDb.getInstance(app)
        // A schema mismatch would throw here, before the read, so a successful read is the real
        // pass condition.
        assertEquals(listOf("p.jpg"), postsDb.postsDao().all.single().localPaths)
        val account = postsDb.accountsDao().all.single()
        // After the migration the handle holds the old id_fb value 7, and name holds the text
        // null.
        assertEquals(listOf("7", "null"), listOf(account.handle, account.name))
    }
}
