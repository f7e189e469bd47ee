package instagram.photo.video.downloader.repost.insta

import android.app.Application
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import instagram.photo.video.downloader.repost.insta.model.Account
import instagram.photo.video.downloader.repost.insta.model.Post
import instagram.photo.video.downloader.repost.insta.room.PostsDb
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Locale

/** Runs on a plain Application, so App's start-up stays out of these checks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedPiecesTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SharedPrefUtil.getInstance()!!.init(app)
        PostsDb.destroyInstance()
    }

    @After
    fun tearDown() {
        PostsDb.getInstance(app).close()
        PostsDb.destroyInstance()
        Locale.setDefault(Locale.US)
    }

    @Test
    fun savedLanguageBecomesTheContextLocale() {
        assertEquals("en", updateBaseContextLocale(app).resources.configuration.locales[0].language)
        SharedPrefUtil.getInstance()!!.saveString("LANGUAGE_DEVICE", "hi")
        assertEquals("hi", app.updateBaseContextLocale().resources.configuration.locales[0].language)
        assertEquals("hi", Locale.getDefault().language)
    }

    @Test
    fun savedPostsReadBackWithTheirListsNewestLast() {
        val dao = PostsDb.getInstance(app).postsDao()
        dao.insert(Post(postUrl = "https://x/1.jpg", mediaUrls = arrayListOf("https://x/1.jpg", "https://x/2.mp4"),
            localPaths = arrayListOf("1.jpg", "2.mp4"), hashTags = arrayListOf("#a, \"b\"")))
        dao.insert(Post(postUrl = "https://x/3.jpg"))
        val posts = dao.all
        assertEquals(listOf("https://x/1.jpg", "https://x/2.mp4"), posts[0].mediaUrls)
        assertEquals(listOf("1.jpg", "2.mp4"), posts[0].localPaths)
        assertEquals(listOf("#a, \"b\""), posts[0].hashTags)
        assertEquals(emptyList<String>(), posts[1].localPaths)
        assertTrue(posts[1].postId > posts[0].postId)
    }

    @Test
    fun accountsRoundTripAndSameHandleReplaces() {
        val dao = PostsDb.getInstance(app).accountsDao()
        dao.insert(Account(0, "sessionid=1", "me", false, 0))
        dao.insert(Account(0, "c_user=7", "7", false, 1, name = "Me", id_fb = "7", fb_dtsg = "tok"))
        dao.insert(Account(0, "sessionid=2", "me", false, 0))
        val accounts = dao.all.sortedBy { it.type }
        assertEquals(listOf("sessionid=2", "c_user=7"), accounts.map { it.cookie })
        assertEquals(Account(accounts[1].uid, "c_user=7", "7", false, 1, "Me", "7", "tok"), accounts[1])
        dao.delete(accounts[0])
        assertEquals(listOf(1), dao.all.map { it.type })
    }

    @Test
    fun version1DatabaseMigratedTo6PassesRoomsSchemaCheck() {
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(app).name("posts.db")
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        db.execSQL("CREATE TABLE `posts` (`postId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`postUrl` TEXT NOT NULL, `userName` TEXT NOT NULL, `postThumb` TEXT NOT NULL, " +
                            "`mediaUrls` TEXT NOT NULL, `desc` TEXT NOT NULL, `postType` TEXT NOT NULL, " +
                            "`userProfilePic` TEXT NOT NULL, `localPaths` TEXT NOT NULL, `hashTags` TEXT NOT NULL)")
                        db.execSQL("INSERT INTO `posts` VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            arrayOf(1, "https://x/p.jpg", "u", "", "[\"https://x/p.jpg\"]", "", "", "", "[\"p.jpg\"]", "[]"))
                    }

                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        )
        val db = helper.writableDatabase
        PostsDb.MIGRATION_1_3.migrate(db)
        PostsDb.MIGRATION_3_4.migrate(db)
        // PostsDb has no 4 -> 5 migration; version 5's account table has id_fb (MIGRATION_5_6 reads it) and fb_dtsg.
        db.execSQL("ALTER TABLE `account` ADD COLUMN `id_fb` TEXT NOT NULL DEFAULT ''")
        db.execSQL("ALTER TABLE `account` ADD COLUMN `fb_dtsg` TEXT NOT NULL DEFAULT ''")
        db.execSQL("INSERT INTO `account` (cookie, handle, following, type, id_fb) VALUES (?, ?, 0, 1, ?)",
            arrayOf("c_user=7", "Me", "7"))
        PostsDb.MIGRATION_5_6.migrate(db)
        db.version = 6
        helper.close()

        // Room checks the tables against the entities when it opens a file it did not create.
        val postsDb = PostsDb.getInstance(app)
        assertEquals(listOf("p.jpg"), postsDb.postsDao().all.single().localPaths)
        val account = postsDb.accountsDao().all.single()
        assertEquals(listOf("7", "null"), listOf(account.handle, account.name))
    }
}
