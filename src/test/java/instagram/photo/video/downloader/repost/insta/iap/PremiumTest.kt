/*
 * Robolectric tests of the premium screen, run on the BillingClient under stubs, which connects at
 * once, prices each product from its id and answers every purchase flow with USER_CANCELED.
 * Billing callbacks are posted to the main looper, so each step is followed by idle, which runs
 * that looper for 500 ms. setUp turns ads on first, so each test can see whether a purchase turned
 * them off. The tests cover plan prices and card choice, a cancelled and a paid purchase, the
 * resume check that turns ads back on, and the feedback mail.
 */
package instagram.photo.video.downloader.repost.insta.iap

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import instagram.photo.video.downloader.repost.insta.FeedBackActivity
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private val prefs get() = SharedPrefUtil.getInstance()!!

    @Before
    fun setUp() {
        prefs.init(RuntimeEnvironment.getApplication())
        prefs.saveBoolean(Constant.SHOW_ADS, true)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Builds the screen and lets the connection and price queries post their answers.
     */
    private fun premium() = Robolectric.buildActivity(IapActivity::class.java).setup().get().also { idle() }

    private fun IapActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun plansShowPricesAndBuyingEndsUnpaid() {
        val iap = premium()
        // SkuDetails turns 4,990,000 micros into $4.99, and likewise 19.99 and 29.99 for the other
        // two plans.
        assertEquals("$4.99 total", iap.text(R.id.perMonthTop))
        assertEquals("$1.25", iap.text(R.id.costWeeklyTop))
        assertEquals("$19.99 total", iap.text(R.id.perMonthMid))
        assertEquals("$29.99 total", iap.text(R.id.perMonthBot))

        iap.findViewById<android.view.View>(R.id.middleCard).performClick()
        // Choosing a plan card activates it and leaves the top card inactive.
        assertTrue(iap.findViewById<android.view.View>(R.id.middleCard).isActivated)
        assertFalse(iap.findViewById<android.view.View>(R.id.topCard).isActivated)

        iap.findViewById<TextView>(R.id.purchaseButton).performClick()
        // launchBillingFlow posts USER_CANCELED with null purchases; once that runs, ads stay on
        // and no success screen opens.
        idle()
        assertTrue(prefs.getBoolean(Constant.SHOW_ADS))
        assertEquals(null, shadowOf(iap).nextStartedActivity)
    }

    @Test
    fun paidPurchaseTurnsAdsOffUntilTheForegroundCheckFindsItGone() {
        // The controller is kept so the screen can be paused and resumed later.
        val screen = Robolectric.buildActivity(IapActivity::class.java).setup().also { idle() }
        val iap = screen.get()
        // no Play Store here: the test hands a paid purchase to the app's own PurchasesUpdatedListener
        Billing(iap).onPurchasesUpdated(BillingResult(), mutableListOf(Purchase("token")))
        idle()
        // A PURCHASED, unacknowledged purchase turns ads off and opens SuccessActivity.
        assertFalse(prefs.getBoolean(Constant.SHOW_ADS))
        assertEquals(SuccessActivity::class.java.name, shadowOf(iap).nextStartedActivity.component!!.className)

        // back from the background, App checks what is owned; the billing stand-in owns nothing: ads on again
        screen.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Pausing alone, even after a second, leaves ads off; only resume triggers the check,
        // whose queryPurchases returns an empty list.
        assertFalse(prefs.getBoolean(Constant.SHOW_ADS))
        screen.resume()
        idle()
        assertTrue(prefs.getBoolean(Constant.SHOW_ADS))
    }

    @Test
    fun contactUsOpensFeedbackThatMailsTheText() {
        val iap = premium()
        iap.findViewById<TextView>(R.id.billingContactUs).performClick()
        val started = shadowOf(iap).nextStartedActivity
        assertEquals(FeedBackActivity::class.java.name, started.component!!.className)

        val feedback = Robolectric.buildActivity(FeedBackActivity::class.java, started).setup().get()
        feedback.findViewById<android.view.View>(R.id.subit_button).performClick()
        // An empty feedback only warns and opens nothing.
        assertEquals(feedback.getString(R.string.feedback_empty_warning_2), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(feedback).nextStartedActivity)

        feedback.findViewById<EditText>(R.id.feedback_text).setText("Great app")
        feedback.findViewById<android.view.View>(R.id.subit_button).performClick()
        // The mail intent arrives wrapped in a chooser, under EXTRA_INTENT.
        val mail = shadowOf(feedback).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertArrayEquals(arrayOf("feedback@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(feedback.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Great app", mail.getStringExtra(Intent.EXTRA_TEXT))
    }
}
