/*
 * Robolectric tests that drive the hashtag screens against StandInServer: the home screen's
 * categories, trending tags and search box, keyword results with copying, tabs and the caption
 * editor, and a picked image that yields caption cards. setUp starts the server and binds
 * SharedPrefUtil before any activity is built. Checks on loaded views go through waitFor, which
 * keeps idling the main looper until a condition holds. What the server received is read from
 * HashtagPart.REPORTS, and intents one screen starts are launched with start.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.easyfilepicker.filter.entity.ImageFile
import com.google.android.material.tabs.TabLayout
import com.hootsuite.nachos.NachoTextView
import instagram.photo.video.downloader.repost.insta.R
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.HashtagPart
import stubs.server.StandInServer
import java.io.File
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HashtagsTest {
    /**
     * A getter rather than a stored value, since Robolectric creates a fresh application for every
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandInServer.start()
        // Runs before every test because the application, and so the context SharedPrefUtil holds,
        // is new each time.
        SharedPrefUtil.getInstance()!!.init(app)
    }

    /**
     * Polls condition for up to 15 s: each pass sleeps 20 ms so other threads can progress, then
     * idles the main looper so callbacks they posted run. A condition that is already true returns
     * at once; past the deadline the assertion fails, naming what was awaited.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Text of the first item of the primary clip; the !! fails the test when nothing was ever
     * copied.
     */
    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    /**
     * setClass rewrites the component, so an intent captured with nextStartedActivity can be
     * launched here; setup runs create, start and resume.
     */
    private fun <T : Activity> start(intent: Intent, type: Class<T>): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    @Test
    fun homeListsCategoriesAndTrendingAndSearches() {
        val home = Robolectric.buildActivity(HashtagMakerActivity::class.java).setup().get()
        val categories = home.findViewById<LinearLayout>(R.id.category_ll)
        waitFor("categories") { categories.childCount > 0 }
        // five categories: two full rows and the odd last one alone
        assertEquals(3, categories.childCount)
        assertEquals("Love", categories.getChildAt(2).findViewById<TextView>(R.id.category_title).text)
        val top = home.findViewById<LinearLayout>(R.id.trending_ll_top)
        // Child 1 of the top trending row holds #love; clicking it must pass that tag on under the
        // data extra.
        assertEquals("#love", (top.getChildAt(1) as TextView).text)

        top.getChildAt(1).performClick()
        assertEquals("#love", shadowOf(home).nextStartedActivity.getStringExtra("data"))

        val search = home.findViewById<NachoTextView>(R.id.hascapsSearch)
        // ENTER on an empty search must only warn; nextStartedActivity pops the queue, so null
        // proves no screen opened.
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals(app.getString(R.string.enter_keyword), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(home).nextStartedActivity)

        search.setText("dogs")
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        val next = shadowOf(home).nextStartedActivity
        assertEquals(Hash_captions::class.java.name, next.component!!.className)
        // trim lets the keyword arrive padded with whitespace.
        assertEquals("dogs", next.getStringExtra("data")!!.trim())
    }

    @Test
    fun keywordResultsCopyAndEditInTheCaptionEditor() {
        val results = start(Intent().putExtra("data", "beach sunsets"), Hash_captions::class.java)
        val cards = results.findViewById<LinearLayout>(R.id.hastags_ll)
        waitFor("cards") { cards.childCount > 0 }
        val card = cards.getChildAt(0)
        val caption = card.findViewById<TextView>(R.id.container_caption).text.toString()
        assertEquals("Salt in the air, sand in my hair.", caption)
        assertTrue(card.findViewById<ViewGroup>(R.id.flexbox_full).childCount > 0)

        card.findViewById<LinearLayout>(R.id.copy_ll).performClick()
        // The copied text is the caption, a blank line, then each tag followed by a space, the
        // last one included.
        assertEquals("Salt in the air, sand in my hair.\n\n#summer #beach #sea #sun #sunset #goldenhour ", clipboard())
        // Polls HashtagPart.REPORTS until a report starting with analysis and naming one of the
        // copied tags has arrived.
        waitFor("the copy report") { HashtagPart.REPORTS.any { it.startsWith("analysis") && it.contains("#beach") } }
        // the next card's copy is reported with a token for its own caption
        cards.getChildAt(1).findViewById<LinearLayout>(R.id.copy_ll).performClick()
        waitFor("the second copy report") { HashtagPart.REPORTS.any { it.startsWith("analysis") && it.contains("Chasing sunsets.") } }

        results.findViewById<TabLayout>(R.id.caption_tab_bar).getTabAt(1)!!.select()
        // Tab 1 hides the caption on the cards; tab 0 is selected again before the edit click.
        assertEquals(TextView.GONE, cards.getChildAt(0).findViewById<TextView>(R.id.container_caption).visibility)
        results.findViewById<TabLayout>(R.id.caption_tab_bar).getTabAt(0)!!.select()

        cards.getChildAt(0).findViewById<LinearLayout>(R.id.edit_ll).performClick()
        val edit = shadowOf(results).nextStartedActivity
        // The editor gets the card's tags as a string of [tag, post count] pairs, in caption
        // order.
        assertEquals("[[#summer, 420000000], [#beach, 236000000], [#sea, 98000000], [#sun, 64000000], " +
            "[#sunset, 310000000], [#goldenhour, 47000000]]", edit.getStringExtra("arr"))
        val editor = start(edit, CaptionEditor::class.java)
        val rows = editor.findViewById<LinearLayout>(R.id.captionsList)
        assertEquals(6, rows.childCount)
        // 420000000 posts are shown abbreviated as 420M.
        assertEquals("420M", rows.getChildAt(0).findViewById<TextView>(R.id.post_count_tv).text)
        rows.getChildAt(3).findViewById<CheckBox>(R.id.hastag_cb).performClick() // #sun: #sunset stays whole
        val text = editor.findViewById<TextView>(R.id.caption_et).text.toString()
        // Unchecking #sun removes that tag alone: splitting on whitespace and keeping the hashtags
        // shows #sunset intact and the other four in order.
        assertEquals(listOf("#summer", "#beach", "#sea", "#sunset", "#goldenhour"), text.split(Regex("\\s+")).filter { it.startsWith("#") })
        assertTrue(text.startsWith("Salt in the air, sand in my hair."))
        assertEquals("Hashtags(5/6)", editor.findViewById<TextView>(R.id.hashtitlecount).text)
        editor.findViewById<TextView>(R.id.copy_btn).performClick()
        assertEquals(text, clipboard())

        // after the copies, a new search still goes out with the search token
        results.findViewById<NachoTextView>(R.id.hascapsSearch).setText("dogs")
        results.findViewById<android.view.View>(R.id.hashsearch_img).performClick()
        // The cards are rebuilt in place, so the first one changing to the dog caption shows the
        // search succeeded.
        waitFor("the dog cards") { cards.getChildAt(0).findViewById<TextView>(R.id.container_caption).text == "Every dog has its day." }
    }

    @Test
    fun pickedImageShowsItsHashtags() {
        // Synchronized because OkHttp may log from its own threads while the test reads.
        val logged = java.util.Collections.synchronizedList(mutableListOf<String>())
        val okHttpLog = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        // Captures every message OkHttp writes to its java.util.logging logger during the upload.
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(okHttpLog)
        val picture = File(app.cacheDir, "blue.png")
        // A 40x30 bitmap filled with one blue, saved as PNG in the cache folder for the picker
        // result.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 90, 220)) }
            .compress(Bitmap.CompressFormat.PNG, 100, picture.outputStream())
        val home = Robolectric.buildActivity(HashtagMakerActivity::class.java).setup().get()
        home.findViewById<TextView>(R.id.upload_image_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Taps the dialog's second entry, which must launch the file picker for a result.
        dialog.listView.performItemClick(null, 1, 1)
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals("com.easyfilepicker.activity.ImagePickActivity", pick.intent.component!!.className)
        // Hands back RESULT_OK with the chosen ImageFile under ResultPickImage.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("ResultPickImage", arrayListOf(ImageFile(picture.path))))

        val shower = start(shadowOf(home).nextStartedActivity, HashtagShowerActivity::class.java)
        val cards = shower.findViewById<LinearLayout>(R.id.hastags_ll)
        waitFor("image cards") { cards.childCount > 0 }
        // a blue picture gives the sky, sea and beach captions
        assertEquals("Salt in the air, sand in my hair.",
            cards.getChildAt(0).findViewById<TextView>(R.id.container_caption).text)
        shower.findViewById<TextView>(R.id.hascapsSearch).text = "skies"
        // Typing skies filters the cards at once, with no waitFor, down to one.
        assertEquals(1, cards.childCount)
        // Removed before the log assertions, so a failure there leaves no handler on the JVM-wide
        // logger.
        Logger.getLogger("okhttp3.OkHttpClient").removeHandler(okHttpLog)
        // the upload is logged without its token and picture
        assertTrue(logged.any { it.startsWith("--> POST") })
        // No Authorization header line and no JSON image field may appear in the log.
        assertTrue(logged.none { it.startsWith("Authorization") || it.contains("\"image\"") })
    }
}
