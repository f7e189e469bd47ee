/*
 * Robolectric tests of smaller screens and parts: the preview screen's save and share-to-Instagram
 * buttons, the photo grid, frame and user-search adapters, two pager card fragments, and three
 * DownloadImageTask classes from different packages. Parts that need a host run in Host, a bare
 * FragmentActivity that records the card callbacks and shows one RecyclerView at a time. Before
 * each test, external storage is pointed at the parent of DOWNLOAD_PATH and FileProvider's root
 * cache is emptied, so saves land where savedFile looks and their content URIs resolve. Saves are
 * checked through the media scanner's recorded paths, and shares through the recorded ACTION_SEND
 * intent.
 */
package instagram.photo.video.downloader.repost.insta

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import instagram.photo.video.downloader.repost.insta.adapters.InStoreCardFragment
import instagram.photo.video.downloader.repost.insta.adapters.RandomClickListener
import instagram.photo.video.downloader.repost.insta.adapters.TvLensCardFragment
import instagram.photo.video.downloader.repost.insta.adapters.UserSearchAdapter
import instagram.photo.video.downloader.repost.insta.dpCreator.AdapterListener
import instagram.photo.video.downloader.repost.insta.dpCreator.adapter.FramesAdapter
import instagram.photo.video.downloader.repost.insta.model.usersdetails.User
import instagram.photo.video.downloader.repost.insta.model.usersdetails.UserInfo
import instagram.photo.video.downloader.repost.insta.photogrid.PhotoAdapter
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PreviewAndPartsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Stands where the missing host screens would: it hears the pager cards and shows the lists. */
    class Host : FragmentActivity(), RandomClickListener {
        // Each callback appends its label, so the order of taps can be compared as a list.
        val taps = mutableListOf<String>()
        override fun onInStoreFollowClick() { taps += "inStore" }
        override fun onTvLensItemFollowClick() { taps += "tvLens" }
    }

    @Before
    fun setUp() {
        // Screens read settings, which throws before init.
        SharedPrefUtil.getInstance()!!.init(app)
        // Robolectric gives each test new folders, but Constant's paths and FileProvider's roots keep those of the
        // test that first used them: share one storage root and let FileProvider read its roots again.
        ShadowEnvironment.setExternalStorageDirectory(File(Constant.DOWNLOAD_PATH).parentFile!!.toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Advances the main looper 100 ms so posted layout and click work runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun host() = Robolectric.buildActivity(Host::class.java).setup().get()

    /**
     * Each call replaces the host's content with a new RecyclerView, and idling lets it lay out so
     * row can find view holders.
     */
    private fun show(host: Host, adapter: RecyclerView.Adapter<*>) = RecyclerView(host).also {
        it.layoutManager = LinearLayoutManager(host)
        it.adapter = adapter
        host.setContentView(it)
        idle()
    }

    /**
     * Only laid-out positions have a holder, so the !! fails for a row that was not laid out.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * A small blank bitmap; only the fact that files and tiles exist matters here, not their
     * pixels.
     */
    private fun bitmap() = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)

    /** The one file written to the gallery since the test began. */
    private fun savedFile() = File(ShadowMediaScannerConnection.getSavedPaths().single()).also {
        // single fails unless exactly one path was scanned, and the file has to sit directly in
        // DOWNLOAD_PATH, compared by canonical path.
        assertEquals(File(Constant.DOWNLOAD_PATH).canonicalPath, it.parentFile!!.canonicalPath)
        assertTrue(it.length() > 0)
    }

    private fun sentToInstagram(host: android.app.Activity): Uri {
        val sent = shadowOf(host).nextStartedActivity
        // The share has to be an ACTION_SEND aimed at the com.instagram.android package; its
        // stream URI is returned for the caller to check.
        assertEquals(listOf(Intent.ACTION_SEND, "com.instagram.android"), listOf(sent.action, sent.`package`))
        return sent.getParcelableExtra(Intent.EXTRA_STREAM)!!
    }

    @Test
    fun previewSavesThePictureToTheGalleryAndSharesItToInstagram() {
        // Writes a real PNG so the screen has a file to decode.
        val picture = File(app.cacheDir, "picture.png").also { f -> f.outputStream().use { bitmap().compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // A plain path: a file:// URI goes through ImageDecoder, which needs the JVM flag --add-opens java.base/java.io.
        val preview = Robolectric.buildActivity(PreviewImageActivity::class.java,
            Intent(app, PreviewImageActivity::class.java).putExtra("image", picture.path)).setup().get()
        // Lets the work posted during setup finish before any button is tapped.
        idle()

        preview.findViewById<View>(R.id.btnSaveGallery).performClick()
        // The gallery copy is named with digits only plus .png, not after the source file.
        assertTrue(savedFile().name.matches(Regex("\\d+\\.png")))
        assertEquals(preview.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast())

        preview.findViewById<View>(R.id.btnShareToInsta).performClick()
        // Sharing sends the previewed file itself, not the gallery copy.
        assertEquals("picture.png", sentToInstagram(preview).lastPathSegment)

        shadowOf(app).checkActivities(true) // Instagram is not installed
        preview.findViewById<View>(R.id.btnShareToInsta).performClick()
        // With activity checks on, the unresolved start fails and the screen shows this fixed
        // English text.
        assertEquals("Instagram not installed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun photoGridTapSavesTheTileNumberedFromTheEndAndSharesIt() {
        val host = host()
        // Three tiles with count 3: tapping row 0 saves a file ending in _3, that is 3 minus
        // position 0, and shares that same file.
        show(host, PhotoAdapter(arrayListOf(bitmap(), bitmap(), bitmap()), 3)).row(0).performClick()
        val saved = savedFile()
        assertTrue(saved.name.endsWith("_3.png"))
        assertEquals(saved.name, sentToInstagram(host).lastPathSegment)
    }

    @Test
    fun framesRowZeroReportsNoneAndOtherRowsTheirFrame() {
        val reports = mutableListOf<Pair<Int, Boolean>>()
        val frames = arrayListOf(R.drawable.ic_baseline_block_24, R.drawable.image_hs)
        val list = show(host(), FramesAdapter(frames, app, AdapterListener { id, none -> reports += id to none }, true, "", false))
        list.row(0).findViewById<View>(R.id.frameImage).performClick()
        list.row(1).findViewById<View>(R.id.frameImage).performClick()
        // Row 0 reports its drawable with true and every other row reports its frame with false,
        // in tap order.
        assertEquals(listOf(R.drawable.ic_baseline_block_24 to true, R.drawable.image_hs to false), reports)
    }

    @Test
    fun pagerCardsAndUserRowsReportTheirTaps() {
        val host = host()
        val inStore = InStoreCardFragment.newInstance()
        val tvLens = TvLensCardFragment.newInstance()
        // Both cards go into the same content container in one commitNow, so their views exist
        // before the taps.
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, inStore).add(android.R.id.content, tvLens).commitNow()
        fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()
        inStore.tap(R.id.textView3)
        inStore.tap(R.id.randomPagerImageItem)
        tvLens.tap(R.id.btn_tvlens_btn)
        tvLens.tap(R.id.cv_tvlens)
        idle()
        // Each card sends the same callback from both of its tapped views, so four taps alternate
        // the labels.
        assertEquals(listOf("inStore", "tvLens", "inStore", "tvLens"), host.taps)

        val users = UserSearchAdapter(arrayListOf(User(UserInfo(null, "Alice", "alice")), User(UserInfo(null, "Bob", "bob"))))
        val tapped = mutableListOf<String?>()
        // The listener receives the tapped User, so tapping row 1 has to report bob.
        users.addClickListener { tapped += it.user.username }
        val bob = show(host, users).row(1)
        // The row shows the username after "@".
        assertEquals("@bob", bob.findViewById<TextView>(R.id.tvUserName).text.toString())
        bob.performClick()
        assertEquals(listOf("bob"), tapped)
    }

    @Test
    fun downloadImageTasksPutTheFetchedPictureIntoTheirView() {
        val url = StandInServer.start().base() + "ig/media/bob.png"
        // Three AsyncTask classes named DownloadImageTask, from different packages, each given the
        // target view; the same checks run on all of them.
        val tasks = listOf<(ImageView) -> AsyncTask<String, Void, *>>(
            { DownloadImageTask(it) },
            { instagram.photo.video.downloader.repost.insta.adapters.DownloadImageTask(it) },
            { instagram.photo.video.downloader.repost.insta.fragments.DownloadImageTask(it) })
        for (task in tasks) {
            val view = ImageView(app)
            // get waits up to 10 s for the background fetch, and idle follows because
            // onPostExecute runs on the main looper.
            task(view).execute(url).get(10, TimeUnit.SECONDS)
            idle()
            // The fetched bob.png is expected to decode to 8 pixels wide.
            assertEquals(8, (view.drawable as BitmapDrawable).bitmap.width)
        }
    }
}
