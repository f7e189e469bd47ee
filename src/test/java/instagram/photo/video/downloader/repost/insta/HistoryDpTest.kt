/*
 * Robolectric tests of the profile-picture screen and the download history. StandInServer starts
 * once for the class and answers the picture and profile requests these screens make. Before each
 * test the PostsDb singleton is closed and dropped, so each test works on a newly opened database
 * instance. waitFor pumps the main looper while real background threads finish, which is why it
 * sleeps as well as idling. The checks cover database rows, files in DOWNLOAD_PATH, media-store
 * inserts, started intents and which views show.
 */
package instagram.photo.video.downloader.repost.insta

import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.exoplayer2.ui.PlayerView
import instagram.photo.video.downloader.repost.insta.fragments.LoginFragment
import instagram.photo.video.downloader.repost.insta.fragments.ViewPostFragment
import instagram.photo.video.downloader.repost.insta.model.Post
import instagram.photo.video.downloader.repost.insta.room.PostsDb
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HistoryDpTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            // Starts before any test builds a screen that makes a request.
            StandInServer.start()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPrefUtil.getInstance()!!
    /**
     * A getter, so after freshDb each use reaches the newly opened database.
     */
    private val dao get() = PostsDb.getInstance(app).postsDao()

    @Before
    fun freshDb() {
        // Closing before destroyInstance stops the next getInstance from handing back the previous
        // test's connection.
        PostsDb.getInstance(app).close()
        PostsDb.destroyInstance()
    }

    /** Runs the main looper (100 ms of its clock a step) until cond holds, for at most 10 s. */
    private fun waitFor(cond: () -> Boolean) {
        // The deadline is in wall-clock time because the awaited work runs on real threads; with
        // 20 ms sleeps that allows at most about 500 rounds.
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // Sleeping gives those threads time, and each idle step runs whatever results they
            // posted to the main looper.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
        // Fails the test when the deadline passes before cond holds.
        assertTrue(cond())
    }

    /**
     * profile_pic is empty, so the test expects the screen to get imageUrl from the server by
     * user_name.
     */
    private fun dpView(name: String) = Robolectric.buildActivity(DpViewActivity::class.java,
            Intent(app, DpViewActivity::class.java).putExtra("user_name", name)
                    .putExtra("profile_pic", "").putExtra("user_profile_name", name)).setup().get()

    /**
     * Creates the download folder if needed and writes three bytes, so the file exists and is not
     * empty.
     */
    private fun savedFile(name: String) = File(Constant.DOWNLOAD_PATH, name).also {
        it.parentFile!!.mkdirs()
        it.writeBytes(byteArrayOf(1, 2, 3))
    }

    @Test
    fun dpViewShowsAndDownloadsThePicture() {
        val dp = dpView("alice")
        // The picture loads asynchronously, so waiting on the PhotoView drawable keeps imageUrl
        // from being read too early.
        waitFor { dp.findViewById<PhotoView>(R.id.user_dp).drawable != null }
        assertEquals(StandInServer.start().base() + "ig/media/alice.jpg", dp.imageUrl)

        dp.findViewById<View>(R.id.dp_download).performClick()
        // The download runs in the background, and the Post row appears only once it has finished.
        waitFor { dao.all.isNotEmpty() }
        val post = dao.all.single()
        assertEquals(dp.imageUrl, post.postUrl)
        // DOWNLOAD_PATH and the stored name are joined by plain concatenation, so one of them has
        // to carry the separator.
        assertTrue(File(Constant.DOWNLOAD_PATH + post.localPaths.last()).length() > 0)
        assertEquals(app.getString(R.string.dp_downloaded_success), ShadowToast.getTextOfLatestToast())
        // Robolectric's media provider refuses a _data column (scoped storage), so the request is what can be checked
        assertTrue(shadowOf(dp.contentResolver).insertStatements.any {
            it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI && it.contentValues.getAsString("_data").endsWith(post.localPaths.last())
        })

        dp.findViewById<View>(R.id.dp_download).performClick()
        // A second tap finds the same URL already stored, so it only shows downloaded_before and
        // adds no row.
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.downloaded_before), ShadowToast.getTextOfLatestToast())
        assertEquals(1, dao.all.size)

        // Share sends a content URI the receiver may read (a file:// one is refused when it leaves the app).
        // Pictures sits under the storage root as on a device (Robolectric keeps them apart), and FileProvider,
        // which keeps the roots of the test that first used it, reads this test's again.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).parentFile!!.toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Registers the provider under the authority the share code uses, with grantUriPermissions
        // set so read access can be passed on.
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(ProviderInfo().apply { authority = "story.reels.video.downloader.easyfile.fileprovider"; grantUriPermissions = true })
        dp.findViewById<View>(R.id.shareDp).performClick()
        // Share starts a chooser, and the real share intent travels inside it as EXTRA_INTENT.
        val share = shadowOf(dp).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val stream = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading the stream through the resolver shows that the provider maps the URI back to the
        // saved bytes.
        assertTrue(app.contentResolver.openInputStream(stream)!!.use { it.readBytes() }.isNotEmpty())
    }

    @Test
    fun unknownUserLoggedOutShowsTheLoginSheet() {
        val dp = dpView("nobody")
        // For a user the server does not know, with nobody logged in, the screen shows the login
        // sheet tagged LFDpView and leaves imageUrl null.
        waitFor { dp.supportFragmentManager.findFragmentByTag("LFDpView") != null }
        val sheet = dp.supportFragmentManager.findFragmentByTag("LFDpView") as LoginFragment
        assertTrue(sheet.isDpDownload)
        assertEquals(null, dp.imageUrl)
    }

    @Test
    fun historyListsSavedPostsAndOpensThem() {
        savedFile("1.jpg"); savedFile("2.mp4")
        dao.insert(Post(postUrl = "u1", userName = "alice", localPaths = arrayListOf("1.jpg")))
        dao.insert(Post(postUrl = "u2", userName = "bob", localPaths = arrayListOf("2.mp4")))
        dao.insert(Post(postUrl = "u3", userName = "gone", localPaths = arrayListOf("3.jpg")))
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val rcv = history.findViewById<RecyclerView>(R.id.historyRcv)
        // The list shows only bob's video and the grid only alice's picture; the post for "gone",
        // whose file was never written, appears in neither.
        assertEquals(1, rcv.adapter!!.itemCount)
        assertEquals(1, history.findViewById<RecyclerView>(R.id.historyGridRcv).adapter!!.itemCount)

        rcv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(history).nextStartedActivity
        assertEquals(ViewPostActivity::class.java.name, started.component!!.className)

        // Robolectric only records the start, so the view screen is built here from the recorded
        // intent.
        val view = Robolectric.buildActivity(ViewPostActivity::class.java, started).setup().get()
        val fragment = view.supportFragmentManager.fragments.filterIsInstance<ViewPostFragment>().single()
        assertEquals("bob", fragment.requireView().findViewById<TextView>(R.id.tvUserName).text.toString())
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<PlayerView>(R.id.videoView).visibility)
        // A video post gets a visible PlayerView with a player attached.
        assertNotNull(fragment.requireView().findViewById<PlayerView>(R.id.videoView).player)
    }

    @Test
    fun emptyHistoryShowsTheEmptyView() {
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        // With no posts the empty layout shows and the list is hidden.
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.emptyLayout).visibility)
        assertEquals(View.GONE, history.findViewById<View>(R.id.historyRcv).visibility)
    }

    @Test
    fun loggedInHistorySavesTheProfileNames() {
        // With an Instagram session stored, opening history is expected to fetch the profile in
        // the background and save the handle and name.
        prefs.saveBoolean(Constant.LOGGED_IN_INSTA, true)
        prefs.saveString(Constant.COOKIES_INSTAGRAM, "sessionid=abc; ds_user_id=1002")
        Robolectric.buildActivity(HistoryActivity::class.java).setup()
        // INSTA_HANDLE reads null until it is saved, so its appearance marks the end of that
        // fetch.
        waitFor { prefs.getString(Constant.INSTA_HANDLE) != null }
        assertEquals("bob", prefs.getString(Constant.INSTA_HANDLE))
        assertEquals("Bob Example", prefs.getString(Constant.USER_NAME))
    }
}
