/*
 * Plays stories in FollowingStoriesActivity against StandInServer in two ways: curated rows
 * written straight into the stories table, and a user's stories fetched with a saved cookie. Each
 * test inserts rows or sets the cookie and opens the screen with an extra. It then polls with
 * waitFor, which moves the paused main looper 1 ms at a time while fetches and downloads finish on
 * other threads. A save counts as done when there is a posts.db row, a non-empty file and the
 * success toast. A failure counts when the failure toast shows and the posts table is empty.
 */
package instagram.photo.video.downloader.repost.insta

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import instagram.photo.video.downloader.repost.insta.fb.StorySliderFragmentFb
import instagram.photo.video.downloader.repost.insta.room.PostsDb
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StoriesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Started once for the whole class; the media getter calls start again only to read
            // base, from which every media URL is built.
            StandInServer.start()
        }
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * A getter through getInstance, so after destroyInstance in setUp the first use builds a fresh
     * database for the test.
     */
    private val db get() = PostsDb.getInstance(app)
    private val media get() = StandInServer.start().base() + "fb/media/100001/"

    @Before
    fun setUp() {
        // The host's part: Android installs Picasso's manifest provider before the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Frames only as the clock moves (1 ms a step below): a story's 5 s bar does not run out during the test.
        ShadowChoreographer.setPaused(true)
        SharedPrefUtil.getInstance()!!.init(app)
        PostsDb.destroyInstance()
    }

    @After
    fun tearDown() {
        // Closes the database before the singleton is cleared, so no open instance carries into
        // the next test.
        db.close()
        PostsDb.destroyInstance()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Allows up to 15 s of wall time, because downloads run on real threads. Each pass moves
        // the main looper 1 ms, checks the condition and sleeps 20 ms. On timeout, check throws
        // IllegalStateException naming what was awaited.
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    private fun open(extra: String, value: String): Activity = Robolectric.buildActivity(
        FollowingStoriesActivity::class.java,
        Intent(app, FollowingStoriesActivity::class.java).putExtra(extra, value)
    ).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView?>(id)?.text?.toString()

    /** A tap on the right part of the story: next. */
    private fun Activity.tapNext() {
        val right = findViewById<View>(R.id.rightLay)
        val t = SystemClock.uptimeMillis()
        // A short tap: down and up at the same point, 50 ms apart.
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        right.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertSaved(userName: String) {
        waitFor("the post in posts.db") { db.postsDao().all.isNotEmpty() }
        val post = db.postsDao().all.single()
        assertEquals(userName, post.userName)
        // localPaths holds names relative to DOWNLOAD_PATH, so the saved file is found by joining
        // the two.
        assertTrue(File(Constant.DOWNLOAD_PATH + post.localPaths.single()).length() > 0)
        assertEquals(app.getString(R.string.story_downloaded_successfully), ShadowToast.getTextOfLatestToast())
    }

    /**
     * In seconds, the unit of the stories table's timestamps; fixed once, when the test instance
     * is created.
     */
    private val now = System.currentTimeMillis() / 1000

    /**
     * Each row was taken ten minutes ago and is unwatched; expires decides whether
     * getLiveStories(now) returns it. An empty video marks an image story.
     */
    private fun row(name: String, image: String, video: String, expires: Long) = db.openHelper.writableDatabase.execSQL(
        "INSERT INTO stories (username, userId, profilePic, imageUrl, videoUrl, displayUrl, " +
                "taken_at_timestamp, expiring_at_timestamp, watched) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 0)",
        arrayOf<Any>(name, name, media + "profile.png", image, video, image, now - 600, expires)
    )

    /** A download that cannot succeed ends with the failure toast. */
    private fun assertDownloadFailed() {
        waitFor("the failure toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.failed_to_download) }
        assertTrue(db.postsDao().all.isEmpty())
        // Cleared so that a later wait cannot match this same toast.
        ShadowToast.reset()
    }

    @Test
    fun curatedStoriesPlayInOrderSaveAndClose() {
        // dave expired a minute ago, so playback starts at alice; carol has a video as well as an
        // image.
        row("dave", media + "1.png", "", now - 60)
        row("alice", media + "1.png", "", now + 3600)
        row("bob", media + "2.png", "", now + 3600)
        row("carol", media + "profile.png", media + "3.mp4", now + 3600)

        val activity = open(Constant.STORY_FOLLOWER, "")
        waitFor("alice's header") { activity.text(R.id.tvUserNameP) == "alice" }

        activity.tapNext()
        assertEquals("bob", activity.text(R.id.tvUserNameP))
        // Lists the live stories marked watched; alice is marked once playback moves past her.
        val watched = { db.storiesDao().getLiveStories(now).filter { it.watched }.map { it.username } }
        assertEquals(listOf("alice"), watched())

        activity.findViewById<View>(R.id.ivDownloadStoryP).performClick()
        assertSaved("bob")

        // Downloading the same story a second time brings up a dialog first; choosing no leaves
        // just the one saved post.
        activity.findViewById<View>(R.id.ivDownloadStoryP).performClick()
        val again = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(again.isShowing && again.findViewById<View>(R.id.yes) != null)
        again.findViewById<View>(R.id.no).performClick()

        activity.tapNext()
        assertEquals("carol", activity.text(R.id.tvUserNameP))
        activity.tapNext()
        // Next on the last story closes the screen, and all three stories shown are now marked
        // watched.
        assertTrue(activity.isFinishing)
        assertEquals(listOf("alice", "bob", "carol"), watched())

        // With every row expired, a new screen has nothing to show and closes with the no-stories
        // toast.
        db.openHelper.writableDatabase.execSQL("UPDATE stories SET expiring_at_timestamp = ?", arrayOf<Any>(now - 1))
        val empty = open(Constant.STORY_FOLLOWER, "")
        waitFor("the screen to close") { empty.isFinishing }
        assertEquals(app.getString(R.string.no_curated_stories), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun facebookUserStoriesPlayAndSave() {
        // The c_user value 100001 in the cookie matches the userId the screen is opened with.
        SharedPrefUtil.getInstance()!!.saveString(Constant.COOKIES_FACEBOOK, "c_user=100001; xs=stand-in")
        val activity = open("userId", "100001")
        waitFor("the user's stories") { activity.text(R.id.tvUserName) == "Alex Fbfriend" }
        activity.findViewById<View>(R.id.ivDownloadStoryFb).performClick()
        assertSaved("Alex Fbfriend")
    }

    @Test
    fun failedDownloadsEndSharesReachTheirTargetsAndCloseGoesBackOnce() {
        // FileProvider reads its roots again, under the storage root that Constant's paths keep.
        ShadowEnvironment.setExternalStorageDirectory(File(Constant.DOWNLOAD_PATH).parentFile!!.toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // erin's image points at gone.png, whose download this test expects to fail.
        row("erin", media + "gone.png", "", now + 3600)
        row("frank", media + "1.png", "", now + 3600)
        row("gina", media + "profile.png", media + "3.mp4", now + 3600)
        val curated = open(Constant.STORY_FOLLOWER, "") as AppCompatActivity
        waitFor("erin's header") { curated.text(R.id.tvUserNameP) == "erin" }
        curated.findViewById<View>(R.id.ivDownloadStoryP).performClick()
        assertDownloadFailed()
        // The story plays on: its bar (added once the screen is laid out) fills again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val bar = curated.findViewById<LinearLayout>(R.id.linearProgressIndicatorLay).getChildAt(0) as ProgressBar
        val before = bar.progress
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Progress that rises over 500 ms of looper time shows the story timer still runs after
        // the failure.
        assertTrue(bar.progress > before)

        // A repost goes to Instagram (here its store page), a later share to the chooser; a video goes as a content URI.
        curated.tapNext()
        // Clicks a button, then polls until the activity records a started Intent, and returns
        // that Intent.
        fun sent(button: Int): Intent {
            curated.findViewById<View>(button).performClick()
            var intent: Intent? = null
            waitFor("the share") { shadowOf(curated).nextStartedActivity?.also { intent = it } != null }
            return intent!!
        }
        assertEquals("market://details?id=com.instagram.android", sent(R.id.icRepostStoryP).dataString)
        assertEquals(Intent.ACTION_CHOOSER, sent(R.id.ivShareStoryP).action)
        // A second of looper time passes so the next tap is not taken as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // not a double tap
        curated.tapNext()
        // gina's story has a video, and it is shared as a content URI that FileProvider can
        // resolve under the storage root set above.
        assertEquals("content", sent(R.id.ivShareStoryP).getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)

        var backs = 0
        // Counts back presses that reach the dispatcher; close must send exactly one.
        curated.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backs++
            }
        })
        curated.findViewById<View>(R.id.closeStoryP).performClick()
        assertEquals(1, backs)

        SharedPrefUtil.getInstance()!!.saveString(Constant.COOKIES_FACEBOOK, "c_user=100001; xs=stand-in")
        val fb = open("userId", "100001") as AppCompatActivity
        waitFor("the user's stories") { fb.text(R.id.tvUserName) == "Alex Fbfriend" }
        // The slider is the only child fragment of the nav host; the test calls it directly to
        // download a URL that fails.
        val slider = fb.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.single() as StorySliderFragmentFb
        slider.downloadFiles(media + "gone.png", false)
        assertDownloadFailed()
    }
}
