/*
 * Checks the caption styler: typed text is shown in many styles, a picked style fills the field,
 * copy puts it on the clipboard, and styles fetched from Remote Config come after the built-in
 * ones. The first test opens the screen once so it fetches and caches the fonts config, then opens
 * it again, and that second screen uses the cache. The second test answers the config fetch from
 * its own local server by pointing the remote.config.url property at it, and restores the old
 * value afterwards.
 */
package instagram.photo.video.downloader.repost.insta.captioncreator

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CaptionStylerTest {

    @Test
    fun typedTextIsStyledPickedAndCopied() {
        SharedPrefUtil.getInstance()!!.init(RuntimeEnvironment.getApplication())
        // the first opening fetches Remote Config `fonts` from the stand-in server and caches its styles for the next
        Robolectric.buildActivity(CaptionCreatorActivity::class.java).setup().also { shadowOf(Looper.getMainLooper()).idle() }.destroy()
        val activity = Robolectric.buildActivity(CaptionCreatorActivity::class.java).setup().get()
        val field = activity.findViewById<EditText>(R.id.caption_text)

        activity.findViewById<View>(R.id.open_captions).performClick()
        // With the field empty, opening the list only shows a toast.
        assertEquals(activity.getString(R.string.enter_any_caption), ShadowToast.getTextOfLatestToast())

        field.setText("hello world")
        activity.findViewById<View>(R.id.open_captions).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.captionListFragment!!.requireView().findViewById<RecyclerView>(R.id.caption_list_recyclerview)
        // Measured and laid out at 600 by 3000 so every item gets a view holder; otherwise
        // findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 3000)
        val styles = (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.caption_item_text)
        }
        assertTrue(styles.size >= 5)
        assertEquals("\uD835\uDC21\uD835\uDC1E\uD835\uDC25\uD835\uDC25\uD835\uDC28 \uD835\uDC30\uD835\uDC28\uD835\uDC2B\uD835\uDC25\uD835\uDC1D", styles[0].text.toString()) // bold
        // All but the last three (the fetched styles) must render the text differently, so their
        // set holds as many strings as the list.
        assertEquals(styles.size - 3, styles.dropLast(3).map { it.text.toString() }.toSet().size) // own styles differ
        // the `fonts` styles (cool, fancy, formal) after the own ones
        assertEquals(listOf("ɥǝllo ʍoɹlp", "ⓗⓔⓛⓛⓞ ⓦⓞⓡⓛⓓ", "ʜᴇʟʟᴏ ᴡᴏʀʟᴅ"), styles.takeLast(3).map { it.text.toString() })

        val picked = styles[3].text.toString()
        styles[3].performClick()
        // 250 ms of looper time lets the picked style reach the field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertEquals(picked, field.text.toString())

        activity.findViewById<View>(R.id.copy_caption).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(picked, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun anEmptyStyleGroupKeepsTheOthers() {
        SharedPrefUtil.getInstance()!!.init(RuntimeEnvironment.getApplication())
        // a Remote Config answer whose `cool` group is empty
        val fonts = """{"cool":{},"fancy":{"circled":"ⓐⓑⓒ"},"formal":{"small_caps":"ᴀʙᴄ"}}"""
        // Port 0 lets the system choose a free loopback port; the URL set below uses the chosen
        // one.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/fetch") { ex ->
            val body = JSONObject().put("entries", JSONObject().put("fonts", fonts)).toString().toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        val url = System.getProperty("remote.config.url")
        System.setProperty("remote.config.url", "http://127.0.0.1:${server.address.port}/")
        try {
            val activity = Robolectric.buildActivity(CaptionCreatorActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // The empty cool group must not keep the fancy and formal groups from being cached.
            assertEquals(hashMapOf("circled" to "ⓐⓑⓒ"), activity.getCache("fancy"))
            assertEquals(hashMapOf("small_caps" to "ᴀʙᴄ"), activity.getCache("formal"))
        } finally {
            // Puts the previous URL back so later tests fetch from their usual server.
            System.setProperty("remote.config.url", url)
            server.stop(0)
        }
    }
}
