/*
 * Robolectric tests of how notifications and web pages reach the user. FCM data messages become
 * notifications whose taps start HomeActivity with link, title and which extras, and Home hands a
 * web link on to NativeNotificationWebViewActivity; a OneSignal open starts Home the same way.
 * Other tests drive the notification page's share, WhatsApp and offline-retry actions, the
 * WebViewActivity back arrow over its history, and the how-to Lottie screen. Only the settings
 * singleton is initialised per test, and web checks read what the WebView shadow recorded.
 */
package instagram.photo.video.downloader.repost.insta

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.firebase.messaging.RemoteMessage
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OSNotificationPayload
import im.delight.android.webview.AdvancedWebView
import instagram.photo.video.downloader.repost.insta.services.MyFirebaseMessagingService
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationsWebTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The "#tip" and "#next" variants differ only by fragment, so each check can tell which
     * message or navigation produced an intent.
     */
    private val link = "http://127.0.0.1/pages/news.html"

    @Before
    fun setUp() = SharedPrefUtil.getInstance()!!.init(app)

    /**
     * Runs all work already due on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Carries only a data payload, the kind the service is expected to build a notification from
     * itself.
     */
    private fun message(data: Map<String, String>) = RemoteMessage.Builder("418736205914@fcm.googleapis.com").setData(data).build()

    /**
     * Every notification path is expected to start HomeActivity carrying the page link, its title
     * and which "web".
     */
    private fun assertOpensHome(intent: Intent, title: String) {
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        assertEquals(link, intent.getStringExtra("link"))
        assertEquals(title, intent.getStringExtra("title"))
        assertEquals("web", intent.getStringExtra("which"))
    }

    @Test
    fun dataMessagesPostNotificationsWhoseTapsOpenHomeThenTheirPages() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val manager = app.getSystemService(NotificationManager::class.java)
        repeat(10) { // the app's random ids may coincide, and then the second notification replaces the first
            // Retries only while fewer than two notifications exist; if the ids still clash after
            // ten rounds, the single lookups below fail.
            if (shadowOf(manager).allNotifications.size < 2) {
                manager.cancelAll()
                service.onMessageReceived(message(mapOf("title" to "News", "message" to "Read it", "link" to link, "which" to "web")))
                service.onMessageReceived(message(mapOf("title" to "Tip", "message" to "Try it", "link" to "$link#tip", "which" to "web")))
            }
        }
        fun tap(title: String): Intent {
            // single fails on zero or duplicate matches, and every notification must use the
            // messenger_general channel.
            val notification = shadowOf(manager).allNotifications.single { it.extras.getString("android.title") == title }
            assertEquals("messenger_general", notification.channelId)
            // Sending the PendingIntent makes Robolectric record the start it stands for, which is
            // then read back as nextStartedActivity.
            notification.contentIntent.send()
            return shadowOf(app).nextStartedActivity
        }
        val tap = tap("News")
        assertOpensHome(tap, "News")
        // The second tap carries its own link, so the two notifications keep separate extras.
        assertEquals("$link#tip", tap("Tip").getStringExtra("link"))

        val home = Robolectric.buildActivity(HomeActivity::class.java, tap).setup().get()
        // Built with the tap's intent, Home goes straight on to the notification page with the
        // same link and title.
        val page = shadowOf(home).nextStartedActivity
        assertEquals(NativeNotificationWebViewActivity::class.java.name, page.component!!.className)
        assertEquals(link, page.getStringExtra("link"))
        assertEquals("News", page.getStringExtra("title"))
    }

    @Test
    fun oneSignalTapOpensHome() {
        (app as App).OneSignalNotifOpenHandler().notificationOpened(OSNotificationOpenResult().apply {
            notification = OSNotification().apply {
                payload = OSNotificationPayload().apply {
                    title = "Tip"
                    additionalData = JSONObject(mapOf("which" to "web", "url" to link))
                }
            }
        })
        assertOpensHome(shadowOf(app).nextStartedActivity, "Tip")
    }

    @Test
    fun notificationPageLoadsSharesAndOffersRetryOffline() {
        val activity = Robolectric.buildActivity(NativeNotificationWebViewActivity::class.java,
            Intent().putExtra("link", link).putExtra("title", "News")).setup().get()
        // Runs the work posted during creation so the page load has been recorded.
        idle()
        val web = activity.findViewById<WebView>(R.id.nativeWebView)
        assertEquals(link, shadowOf(web).lastLoadedUrl)
        val menu = activity.findViewById<BottomAppBar>(R.id.nativeBottomBar).menu

        menu.performIdentifierAction(R.id.nativeShare, 0)
        // Share goes through a chooser, and the expected text is the title, " \n ", the link,
        // share_text_2 and the package name joined with no further spaces.
        val sent = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("News \n $link" + activity.getString(R.string.share_text_2) + activity.packageName,
            sent.getStringExtra(Intent.EXTRA_TEXT))

        // With activity checks on, starting an intent that nothing resolves throws, and the screen
        // shows whatsapp_not_installed.
        shadowOf(app).checkActivities(true) // no WhatsApp here
        menu.performIdentifierAction(R.id.whatsApp, 0)
        assertEquals(activity.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast())

        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(null)
        // Calls the client's navigation hook the way a tapped link would; with no network it opens
        // the offline dialog instead of loading.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "$link#next")
        val offline = ShadowDialog.getLatestDialog() as AlertDialog
        val retry = offline.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.retry), retry.text.toString())
        retry.performClick() // still offline: asked again
        idle()
        // Retry checks the network again and, still offline, shows a new dialog without ever
        // calling reload.
        assertNotSame(offline, ShadowDialog.getLatestDialog())
        assertEquals(0, shadowOf(web).reloadInvocations)
    }

    @Test
    fun webViewLoadsUrlAndBackWalksHistoryThenCloses() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent().putExtra("url", link).putExtra("title", "Privacy")).setup().get()
        val web = activity.findViewById<AdvancedWebView>(R.id.advWebView)
        // The url extra is loaded at creation, and the title extra goes into the toolbar.
        assertEquals(link, shadowOf(web).lastLoadedUrl)
        assertEquals("Privacy", activity.findViewById<TextView>(R.id.toolbarTitle).text.toString())

        shadowOf(web).pushEntryToHistory(link) // the shadow keeps no history itself: the page, then a link in it
        shadowOf(web).pushEntryToHistory("$link#second")
        activity.findViewById<ImageView>(R.id.backArrow).performClick()
        // With two history entries the arrow goes back one page and keeps the screen open.
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.findViewById<ImageView>(R.id.backArrow).performClick()
        // Once no earlier page remains, the arrow finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun howToDownloadPlaysAndCloses() {
        val activity = Robolectric.buildActivity(HowToDownloadActivity::class.java).setup().get()
        val view = activity.findViewById<LottieAnimationView>(R.id.how_to_download1)
        // the composition is parsed on a worker thread, then set on the main thread
        repeat(100) { if ((view.drawable as? LottieDrawable)?.composition == null) { Thread.sleep(50); idle() } }
        // The loop above allows up to 100 rounds of 50 ms, about 5 s; if the composition never
        // arrived, this cast fails.
        val drawable = view.drawable as LottieDrawable
        assertEquals(1, drawable.composition.layers.size)
        // it has played (Robolectric runs an endless repeat as one repeat, so it may be over by now)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One second of looper time moves the frame past 0, so playback started without a tap.
        assertTrue(drawable.frame > 0)
        activity.findViewById<ImageView>(R.id.close).performClick()
        assertTrue(activity.isFinishing)
    }
}
