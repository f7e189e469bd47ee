/*
 * Initializes the networking, download, ads, messaging, analytics and push libraries once per
 * process, creates a notification channel and stores the device's Android ID in preferences. The
 * class also tracks visibility through activity lifecycle callbacks. A resume that follows a
 * background period creates a Billing for the resumed activity, which checks purchases. Each pause
 * ends that Billing and, after a short delay, marks the app backgrounded if no activity has
 * resumed in the meantime.
 */
package instagram.photo.video.downloader.repost.insta

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.androidnetworking.AndroidNetworking
import com.clevertap.android.sdk.Application
import com.downloader.PRDownloader
import com.facebook.FacebookSdk
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.iap.Billing
import instagram.photo.video.downloader.repost.insta.utils.updateInstaCookies
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class App : Application(), android.app.Application.ActivityLifecycleCallbacks {


    val TAG = "App"

    val billingTag = "Billing_App"

    /**
     * Starts true, so the first activity resume in the process counts as entering the foreground.
     */
    private var applicationBackgrounded: AtomicBoolean = AtomicBoolean(true)

    /**
     * Delay in milliseconds before a pause counts as going to the background. During a switch
     * between activities inside the app, the next one normally resumes within this window.
     */
    private val INTERVAL_BACKGROUND_STATE_CHANGE: Long = 750

    /**
     * Holds the resumed activity without keeping it alive. It is null between a pause and the next
     * resume, which is the state the delayed background check looks for.
     */
    private var currentActivityReference: WeakReference<Activity>? = null

    lateinit var sharedPrefUtil: SharedPrefUtil

    private var billing: Billing? = null

    override fun onCreate() {
        super.onCreate()

        registerActivityLifecycleCallbacks(this)
        sharedPrefUtil = SharedPrefUtil.getInstance()!!
        sharedPrefUtil.init(this)
        sharedPrefUtil = SharedPrefUtil.getInstance()!!

        AndroidNetworking.initialize(getApplicationContext())
        PRDownloader.initialize(applicationContext)
        FacebookSdk.sdkInitialize(getApplicationContext())
        AudienceNetworkAds.initialize(this)
        FirebaseMessaging.getInstance().subscribeToTopic("ALLUSERS");
        FirebaseMessaging.getInstance().subscribeToTopic("InstaDownloader");
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true)
        MobileAds.initialize(this) { }
        OneSignal.startInit(this)
            .setNotificationOpenedHandler(OneSignalNotifOpenHandler())
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()

        createNotificationChannels()
        AnalyticsManager.initialize(this)

        val testDeviceIds = listOf("6126DB84710D6B65BDC750B4A7E3459F")
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)

        // Stored under the "DEVICE_ID" key on every process start, replacing any earlier value.
        val androidId = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )

        Log.d(TAG, "onCreate: device id $androidId")
        sharedPrefUtil.saveString("DEVICE_ID", androidId)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    companion object {
        /**
         * Assigned in onCreate. Reading it before App.onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var firebaseAnalytics: FirebaseAnalytics
        val CHANNEL_1_ID = "channel1"
    }


    private fun createNotificationChannels() {
        // Create the NotificationChannels, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel1 = NotificationChannel(
                CHANNEL_1_ID, "General", NotificationManager.IMPORTANCE_HIGH
            )
            channel1.description = "Channel for general notifications"


            val notificationManager =
                getSystemService(NotificationManager::class.java)

            // Creating a channel whose id already exists does not add a second one, so running
            // this on every start keeps a single channel.
            notificationManager!!.createNotificationChannel(channel1)
        }
    }

    inner class OneSignalNotifOpenHandler : OneSignal.NotificationOpenedHandler {
        override fun notificationOpened(result: OSNotificationOpenResult?) {
            try {
                // additionalData is a JSON object, so getString throws when "which" or "url" is
                // absent, and a null result fails the !!. Either way the catch logs the error and
                // no activity starts.
                var which = result!!.notification.payload.additionalData.getString("which")
                var link = result.notification.payload.additionalData.getString("url")
                var title = result.notification.payload.title
                val myIntent =
                    Intent(applicationContext, HomeActivity::class.java)
                // NEW_TASK is required to start an activity from the application context.
                // CLEAR_TASK empties the existing task, so HomeActivity becomes its only activity.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.putExtra("which", which)
                // The notification's "url" value travels under the "link" extra key.
                myIntent.putExtra("link", link)
                myIntent.putExtra("title", title)
                startActivity(myIntent)
            } catch (e: Exception) {
                Log.e(TAG, "checkForNotifications: $e")
            }

        }
    }


    /**
     * Runs after the resumed activity has been stored, so Billing is built with it. The flag is
     * cleared only after onEnterForeground returns.
     */
    private fun determineForegroundStatus() {
        if (applicationBackgrounded.get()) {
            onEnterForeground()
            applicationBackgrounded.set(false)
        }
    }


    private fun determineBackgroundStatus() {
        // Example: when moving from activity A to B, A's pause nulls the reference and B's resume
        // sets it again within 750 ms. The posted check then sees a reference and leaves the app
        // foregrounded.
        Handler().postDelayed({
            if (!applicationBackgrounded.get()) {
                if (currentActivityReference == null) { // There is no Activity in the foreground
                    applicationBackgrounded.set(true)
                    this@App.onEnterBackground()
                }
            }
        }, INTERVAL_BACKGROUND_STATE_CHANGE)
    }

    private fun onEnterForeground() {

        // Code to execute on entering foreground state
        Log.d(billingTag, "onEnterForeground called")
        billing = Billing(currentActivityReference?.get())
        billing?.checkPurchase()
    }


    private fun onEnterBackground() {
        // Code to execute on entering background state
        Log.d(billingTag, "onEnterBackgroundCalled")
    }

    /**
     * The Billing is ended and dropped on every pause. Because onEnterForeground runs only when
     * the flag was set, an activity switch inside the app leaves billing null until the app next
     * returns from the background.
     */
    override fun onActivityPaused(activity: Activity) {
        currentActivityReference = null
        billing?.end()
        billing = null
        determineBackgroundStatus()
    }

    override fun onActivityResumed(activity: Activity) {
        updateInstaCookies()
        currentActivityReference = WeakReference(activity)
        determineForegroundStatus()
    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

}
