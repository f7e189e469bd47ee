/*
 * A Robolectric test that follows a status from the WhatsApp status folder through the slider
 * screen into the saved list and back out. Three small files are written under external storage
 * and listed by WhatsappStatusFragment; WaSliderActivity, opened on one file, saves, shares or
 * deletes it, and a fresh WhatsappSavedFragment each time shows the saved folder's state. show
 * hosts a fragment in a plain activity, and rows lays a list out so its rows exist.
 */
package instagram.photo.video.downloader.repost.insta.whatsapp

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.whatsapp.fragments.WhatsappSavedFragment
import instagram.photo.video.downloader.repost.insta.whatsapp.fragments.WhatsappStatusFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WhatsappTest {

    @After
    fun tearDown() = Locale.setDefault(Locale.US)

    private fun show(fragment: Fragment): View {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment at once and idle runs what it posted, so requireView and
        // the list adapter are ready.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment.requireView()
    }

    private fun rows(view: View, id: Int): RecyclerView {
        val list = view.findViewById<RecyclerView>(id)
        // A RecyclerView creates no view holders until it is measured and laid out; an exact
        // 600x1200 size makes findViewHolderForAdapterPosition work.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 1200)
        return list
    }

    private fun slider(intent: Intent) = Robolectric.buildActivity(WaSliderActivity::class.java, intent).setup().get()

    /**
     * Opens the slider on a one-file list at position 0; isStatus 0 is what the status list sends,
     * and 1 is used here for the saved copy.
     */
    private fun sliderOn(file: File, isStatus: Int) = slider(Intent(RuntimeEnvironment.getApplication(), WaSliderActivity::class.java)
        .putExtra("ImageDataFile", arrayListOf(file)).putExtra("isStatus", isStatus).putExtra("Position", 0))

    private fun click(activity: WaSliderActivity, id: Int) =
        activity.findViewById<ViewPager>(R.id.vp_wa_slider).getChildAt(0).findViewById<View>(id).performClick()

    @Test
    fun statusesAreListedSavedSharedAndDeleted() {
        SharedPrefUtil.getInstance()!!.init(RuntimeEnvironment.getApplication())
        // Saved before any screen is built; the slider must come up in German.
        SharedPrefUtil.getInstance()!!.saveString(Constant.LANGUAGE, "de")
        val statuses = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses")
        statuses.mkdirs()
        // Three 3-byte files, two images and a video, all expected in the list.
        listOf("a.jpg", "b.png", "c.mp4").forEach { File(statuses, it).writeBytes(byteArrayOf(1, 2, 3)) }

        val status = WhatsappStatusFragment()
        val list = rows(show(status), R.id.rv_wa_status)
        assertEquals(3, list.adapter!!.itemCount)
        // Tapping row 2 opens the slider showing item 2.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val opened = shadowOf(status.requireActivity()).nextStartedActivity
        assertEquals(WaSliderActivity::class.java.name, opened.component!!.className)
        assertEquals(0, opened.getIntExtra("isStatus", -1))
        val openedSlider = slider(opened)
        assertEquals("de", openedSlider.resources.configuration.locales[0].language)
        val pager = openedSlider.findViewById<ViewPager>(R.id.vp_wa_slider)
        assertEquals(2, pager.currentItem)
        // Uses the fragment's own File object for c.mp4 rather than building a path.
        val video = status.fileArrayList!!.first { it.name == "c.mp4" }

        // Save a status: it shows in the saved list
        val statusSlider = sliderOn(video, 0)
        statusSlider.findViewById<View>(R.id.btn_wa_save).performClick()
        val saved = File(WaUtils.getWhatsappDir(), "c.mp4")
        // Saving copies the file into WaUtils.getWhatsappDir(), and a new saved fragment lists it.
        assertTrue(saved.exists())
        assertEquals(1, rows(show(WhatsappSavedFragment()), R.id.rv_wa_saved).adapter!!.itemCount)

        // Share it
        click(statusSlider, R.id.im_share)
        val chooser = shadowOf(statusSlider).nextStartedActivity
        // Sharing goes through a chooser wrapping an ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        // Delete the saved one: the saved list is empty again
        val savedSlider = sliderOn(saved, 1)
        click(savedSlider, R.id.im_delete)
        assertFalse(saved.exists())
        // Deleting removes the file and closes the slider.
        assertTrue(savedSlider.isFinishing)
        val savedView = show(WhatsappSavedFragment())
        assertEquals(0, rows(savedView, R.id.rv_wa_saved).adapter!!.itemCount)
        // An empty saved list shows the no-result text.
        assertEquals(View.VISIBLE, savedView.findViewById<TextView>(R.id.tv_wa_no_result).visibility)

        // No WhatsApp folder
        File(Environment.getExternalStorageDirectory(), "WhatsApp").deleteRecursively()
        val none = show(WhatsappStatusFragment())
        // With no WhatsApp folder at all, the status screen shows the no-WhatsApp text instead.
        assertEquals(View.VISIBLE, none.findViewById<TextView>(R.id.tv_wa_no_whatsapp).visibility)
    }
}
