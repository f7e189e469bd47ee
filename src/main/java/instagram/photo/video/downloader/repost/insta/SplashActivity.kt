/*
 * Runs the launch screen. It moves old download folders to the current download path, stores
 * Firebase Remote Config flags in shared preferences, and may load and show a splash interstitial.
 * It then asks Google Play for an app update before sending the user to the next screen. Control
 * runs from onCreate to getRemoteConfig, which either loads an ad or calls checkForLatestVersion;
 * ad callbacks and the update result also lead there, and it ends in nextActivity. The timeOut and
 * adSkipped flags are shared by lifecycle callbacks and ad listeners and decide whether an ad that
 * arrives late is still shown.
 */
package instagram.photo.video.downloader.repost.insta

import admost.sdk.AdMostInterstitial
import admost.sdk.listener.AdMostAdListener

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.hashtags.HashtagMakerActivity
import instagram.photo.video.downloader.repost.insta.utils.AdConstants
import instagram.photo.video.downloader.repost.insta.utils.AdMostStatics
import instagram.photo.video.downloader.repost.insta.utils.AdMostUtil
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

import java.io.File

import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before getRemoteConfig is called, so the config listener, the ad
     * listeners and nextActivity can all read it.
     */
    lateinit var sharedPrefUtil: SharedPrefUtil
    /**
     * Set only from the "show" field of the "loginScreen" JSON in the first config fetch.
     * nextActivity shows the login landing only when this is true and the stored SHOW_LANDING
     * flag, which defaults to true, allows it.
     */
    var showLanding = false
    /**
     * Set by onPause or by the fallback runnable. Once true, a late ad is no longer shown, and
     * remote config goes straight to the update check. onResume clears it again when no loaded ad
     * waits there, so an ad still loading continues the flow once it loads.
     */
    var timeOut = false
    /** Set when the first launch skips a loaded ad, so onResume does not show it afterwards. */
    var adSkipped = false

    /**
     * Assigned only outside the story flavor. In the story flavor onResume returns before using
     * it, because onCreate has already created interstitialAdMost there.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * Created in onCreate in the story flavor, so from then on it is non-null in that flavor.
     */
    var interstitialAdMost: AdMostInterstitial? = null

    val TAG = "SplashActivity"

    /**
     * Overwritten by getRemoteConfig. It is true only when "display_ads" is "yes" and the stored
     * SHOW_ADS flag is also true.
     */
    var showAds = true
    var showAdsString = "yes"
    var showInstaTab = true
    var showInstaTabString = "yes"
    /**
     * Text shared with the launch intent, read from EXTRA_TEXT and passed on as POST_URL. When the
     * extra is absent, calling toString on the null value gives the text "null", not an empty
     * string.
     */
    var instaUrl = ""
    /**
     * Uses the looper of the thread that constructs the activity. Ad callbacks remove the runnable
     * from it, so that runnable cannot continue the flow a second time.
     */
    val proceedWithoutAdHandler = Handler()

    /**
     * When run, it marks the splash as timed out, so a later ad is ignored, and goes on to the
     * update check without an ad.
     */
    val proceedWithoutAdRunnable = Runnable {
        timeOut = true
        Log.d("splashBoot", "Setting timeout to true and launching new activity")
        checkForLatestVersion()
    }

    /**
     * Wraps the base context with the stored locale, so every resource this screen loads uses the
     * chosen language. A null base throws here.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(updateBaseContextLocale(base!!))
    }

    override fun applyOverrideConfiguration(cfgOverride: Configuration?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            resources
        }
        super.applyOverrideConfiguration(cfgOverride)
    }

    /**
     * Order matters here: the ad object and sharedPrefUtil must exist before getRemoteConfig runs,
     * because its success listener reads both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        Log.d("splashBoot", "1")

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // AdMost is initialized before getAdMostInterstitial creates the interstitial further down
        // in this same flavor branch.
        if (BuildConfig.FLAVOR == "story") {
            AdMostUtil.initAdMost(this)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.hashtag_bg)
        }


        val remoteConfig = FirebaseRemoteConfig.getInstance()

        remoteConfig.setDefaultsAsync(R.xml.remote_config)
        var thresholdAd = 0L
        // The listener runs on success and on failure. On failure it reads the defaults or the
        // last activated values. If the "loginScreen" value is not a JSON object with a "show"
        // key, the listener throws JSONException.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    remoteConfig.activate()
                }

                val loginScreen = JSONObject(remoteConfig.getString("loginScreen"))
                val visibilityLogin = loginScreen.getString("show")

                if (visibilityLogin == "yes") {
                    showLanding = true
                }

                thresholdAd = remoteConfig.getLong("ad_threshold")
            }

        thresholdAd = remoteConfig.getLong("ad_threshold")

        Log.d("splashBoot", "2")

        AnalyticsManager.initialize(this)

        setContentView(R.layout.activity_splash)

        // The three old locations are tried in the order listed, each one renamed to the same new
        // path.
        val old = File(Constant.DOWNLOAD_PATH_OLD)
        val old2 = File(Constant.DOWNLOAD_PATH_OLD_2)
        val old3 = File(Constant.DOWNLOAD_PATH_OLD_3)
        val new = File(Constant.DOWNLOAD_PATH)

        checkAndRenameFolder(old, new)
        checkAndRenameFolder(old2, new)
        checkAndRenameFolder(old3, new)

        sharedPrefUtil = SharedPrefUtil.getInstance()!!

        // Written as true on every launch, whatever value it had before.
        sharedPrefUtil.saveBoolean("SAVEDSTORIES", true)

        // The story flavor only creates the AdMost interstitial here, without loading it. Other
        // flavors build an AdMob interstitial for the splash ad unit. In both cases
        // getRemoteConfig later decides whether an ad is requested.
        if (BuildConfig.FLAVOR == "story") {
            getAdMostInterstitial(false)
        } else {
            mInterstitialAd = InterstitialAd(this).apply {
                adUnitId = AdConstants.getAdId(AdConstants.ADS.SPLASH_I)
            }

            Log.d("splashBoot", "3")

            mInterstitialAd.adListener = object : AdListener() {
                // On the first launch FIRST_TIME_OPEN is missing and reads as true. The loaded ad
                // is skipped, the flow continues and the flag is saved as false. From the second
                // launch on, a loaded ad is shown instead. Either way nothing happens once timeOut
                // is set.
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.d("splashBoot", "4")
                    if (!timeOut) {
                        if (sharedPrefUtil.getBoolean("FIRST_TIME_OPEN", true)) {
                            proceedWithoutAdHandler.removeCallbacks(proceedWithoutAdRunnable)
                            checkForLatestVersion()
                            sharedPrefUtil.saveBoolean("FIRST_TIME_OPEN", false)
                            adSkipped = true
                        } else {
                            mInterstitialAd.show()
                        }
                    }
                }

                // A closed ad and a failed load both continue to the update check, so each ad
                // outcome reaches checkForLatestVersion.
                override fun onAdClosed() {
                    super.onAdClosed()
                    checkForLatestVersion()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    checkForLatestVersion()
                }
            }
        }

        getRemoteConfig()
    }

    /**
     * The interstitial object is created once and reused. Each call with load asks it for a fresh
     * ad; onCreate only creates it, and the remote config decides whether an ad is loaded.
     */
    private fun getAdMostInterstitial(load: Boolean = true) {
        if (interstitialAdMost == null) {
            interstitialAdMost = AdMostInterstitial(
                this, AdMostStatics.getAdId(AdMostStatics.ADZONES.INTERSTITIAL),
                object : AdMostAdListener {
                    override fun onComplete(network: String) {

                    }

                    override fun onShown(network: String) {

                    }

                    override fun onStatusChanged(statusCode: Int) {

                    }

                    // Makes the same first-launch decision as the AdMob listener in onCreate. Here
                    // the ad is shown under the "I_Splash" placement.
                    override fun onReady(network: String, ecpm: Int) {
                        if (!timeOut) {
                            if (sharedPrefUtil.getBoolean("FIRST_TIME_OPEN", true)) {
                                proceedWithoutAdHandler.removeCallbacks(proceedWithoutAdRunnable)
                                checkForLatestVersion()
                                sharedPrefUtil.saveBoolean("FIRST_TIME_OPEN", false)
                                adSkipped = true
                            } else {
                                interstitialAdMost!!.show("I_Splash")
                            }
                        }
                    }

                    // onFail and onDismiss both continue the flow, as the AdMob close and failure
                    // callbacks do.
                    override fun onFail(errorCode: Int) {
                        checkForLatestVersion()
                    }

                    override fun onDismiss(message: String) {
                        checkForLatestVersion()
                    }

                    override fun onClicked(network: String) {

                    }
                })
        }

        if (load) interstitialAdMost!!.refreshAd(false)
    }

    // Moves a non-empty legacy download folder to the current download path
    private fun checkAndRenameFolder(oldFolder: File, newFolder: File) {
        // A folder that cannot be listed gives null and is left as it is. renameTo reports failure
        // by returning false, which is ignored, so the catch only sees thrown exceptions.
        if (oldFolder.exists()) {
            val files = oldFolder.listFiles()
            if (files != null && files.isNotEmpty()) {
                try {
                    oldFolder.renameTo(newFolder)
                } catch (e: Exception) {
                    Log.d(TAG, "onCreate: ${e.localizedMessage}")
                }
            }
        }

        Log.d("splashBoot", "144")
    }

    /**
     * Showing the interstitial pauses this activity too, so timeOut is also true while an ad
     * covers the screen. The ad's close or dismiss callback then continues the flow.
     */
    override fun onPause() {
        super.onPause()
        timeOut = true
    }

    /**
     * An ad that loaded while the screen was away is shown on return, unless the first launch
     * skipped it. Its close or dismiss callback then continues the flow. Otherwise timeOut is
     * cleared, so an ad that loads later still continues the flow.
     */
    override fun onResume() {
        super.onResume()

        if (BuildConfig.FLAVOR == "story") {
            interstitialAdMost?.apply {
                if (isLoaded && !adSkipped) {
                    Log.d("splashBoot", "154")
                    show("I_Splash")
                    proceedWithoutAdHandler.removeCallbacks(proceedWithoutAdRunnable)
                } else if (timeOut) {
                    Log.d("splashBoot", "158")
                    proceedWithoutAdHandler.removeCallbacks(proceedWithoutAdRunnable)
                    timeOut = false
                }
                return
            }
        }
        if (mInterstitialAd.isLoaded && !adSkipped) {
            Log.d("splashBoot", "154")
            mInterstitialAd.show()
            proceedWithoutAdHandler.removeCallbacks(proceedWithoutAdRunnable)
        } else if (timeOut) {
            Log.d("splashBoot", "158")
            proceedWithoutAdHandler.removeCallbacks(proceedWithoutAdRunnable)
            timeOut = false
        }
    }

    /**
     * Replaces the stored intent so that nextActivity later reads EXTRA_TEXT from the newest
     * launch. A null intent, or any exception, leaves instaUrl empty.
     */
    override fun onNewIntent(intent: Intent?) {
        try {
            super.onNewIntent(intent)
            setIntent(intent)
            instaUrl = intent!!.getStringExtra(Intent.EXTRA_TEXT).toString()
            Log.e(TAG, "onCreate: SP $instaUrl")
        } catch (e: Exception) {
            instaUrl = ""
        }
    }

    /**
     * Fetches the config again with a minimum interval, stores the ad, tab and script-version
     * flags, and then either requests an ad or goes to the update check. Only the success or
     * failure listener continues the flow, so nothing moves on until the fetch finishes.
     */
    private fun getRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // Within 420 seconds of the last fetch, the cached values are reused instead of being
        // fetched again.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(420).build()
        remoteConfig.setConfigSettingsAsync(configSettings)

        remoteConfig.setDefaultsAsync(R.xml.remote_config)
        remoteConfig.fetchAndActivate().addOnSuccessListener {
            showAdsString = remoteConfig.getString("display_ads")
            showInstaTabString = remoteConfig.getString("display_insta_tab")

            // Example: "yes" with stored SHOW_ADS true gives true, and "no" gives false. Because
            // the result is saved back to SHOW_ADS, one "no" keeps ads off on later launches even
            // after the value is "yes" again, unless some other code writes SHOW_ADS.
            showAds = showAdsString == "yes"
            if (showAds) {
                showAds = sharedPrefUtil.getBoolean("SHOW_ADS")
            }
            showInstaTab = showInstaTabString == "yes"
            Log.e(TAG, "getRemoteConfig: ${showAds}")
            Log.e(TAG, "getRemoteConfig: $showAdsString")
            Log.e(TAG, "getRemoteConfig: $showInstaTab")
            Log.e(TAG, "getRemoteConfig: $showInstaTabString")
            sharedPrefUtil.saveBoolean("SHOW_ADS", showAds)
            sharedPrefUtil.saveBoolean("SHOW_INSTA_TAB", showInstaTab)

            val version = sharedPrefUtil.getString("SAVE_MEDIA_JS_VERSION", "0")
            val newVersion = remoteConfig.getString("js_file_version")

            // The versions are compared without regard to case. With stored "2" and remote "3",
            // UPDATE_LOCAL_JS becomes true and "3" is stored, so the next launch with the same
            // remote value sets it to false. On the first run the stored default is "0".
            if (version.equals(newVersion, true)) {
                sharedPrefUtil.saveBoolean("UPDATE_LOCAL_JS", false)
            } else {
                sharedPrefUtil.saveBoolean("UPDATE_LOCAL_JS", true)
            }

            sharedPrefUtil.saveString("SAVE_MEDIA_JS_VERSION", remoteConfig.getString("js_file_version"))

            if (showAds) {
                Log.e(TAG, "getRemoteConfig: SHOW")

                if (BuildConfig.FLAVOR == "story") {
                    // If the screen was paused or timed out before the config arrived, no ad is
                    // requested and the flow continues straight away.
                    if (!timeOut) {
                        getAdMostInterstitial()
                    } else {
                        checkForLatestVersion()
                    }
                } else {
                    if (!timeOut) {
                        mInterstitialAd.loadAd(AdRequest.Builder().build())
                    } else {
                        checkForLatestVersion()
                    }
                }
            } else {
                Log.e(TAG, "getRemoteConfig: DO NOT SHOW")
                checkForLatestVersion()
            }
        }
            .addOnFailureListener { e ->
                Log.e("splashBoot", "999", e)
                checkForLatestVersion()
            }

        Log.d("splashBoot", "2929")
        Log.d("splashBoot", "228")
    }

    /**
     * Chooses the next screen from stored flags. With storage permission granted it goes to the
     * hashtag, login landing or home screen. Without it, it goes to the permission, hashtag or
     * language screen. Each branch finishes this activity, or a config callback does so later.
     */
    fun nextActivity() {
        try {
            instaUrl = intent.getStringExtra(Intent.EXTRA_TEXT).toString()
            Log.e(TAG, "onCreate: SP $instaUrl")
        } catch (e: Exception) {
            instaUrl = ""
            Log.e(TAG, "onCreate: SP $instaUrl")
        }

        Log.d("splashBoot", "239")

        if (sharedPrefUtil.getBoolean("STORAGE_PERM_GRANTED", false)) {
            Log.e("PERMISSIONSSSS", "Permissions are NOT being called")
            if (BuildConfig.FLAVOR == "hashtag") {
                startActivity(Intent(this, HashtagMakerActivity::class.java).apply {
                    // clear back stack
                    this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    this.putExtra("POST_URL", instaUrl)
                })
                finish()
            } else {
                // The count is one more than the stored value. It is sent with the analytics
                // event, but this method does not save it.
                val times = sharedPrefUtil.getInt("times_since_login", 0) + 1

                val bundle = Bundle()
                bundle.putInt("times_since_login", times)

                if (sharedPrefUtil.getBoolean("LOGGED_IN", false)) {
                    Log.d("Login", "Logged in")
                    bundle.putString("showing_login", "false")
                    AnalyticsManager.logEvent("loginLanding", bundle, false)
                    proceedNormally()
                } else {
                    if (showLanding && sharedPrefUtil.getBoolean("SHOW_LANDING", true)) {
                        Log.d("Login", "Not logged in, show loading <- RemoteConfig")
                        bundle.putString("showing_login", "true")
                        AnalyticsManager.logEvent("loginLanding", bundle, false)
                        startActivity(Intent(this, LoginLandingActivity::class.java))
                        finish()
                    } else {
                        Log.d("Login", "Not logged in but don't show login")
                        proceedNormally()
                    }
                }
            }
            Log.d("splashBoot", "276")
        } else {
            // Once a language has been chosen, the user goes straight on. Otherwise a fresh config
            // fetch decides whether the language screen comes first.
            if (sharedPrefUtil.getBoolean("LANGUAGE_DEVICE_SELECTED", false)) {
                if (BuildConfig.FLAVOR == "hashtag") {
                    startActivity(
                        Intent(
                            this,
                            HashtagMakerActivity::class.java
                        )
                    )
                    finish()
                } else {
                    startActivity(Intent(this, PermissionActivity::class.java))
                    finish()
                }
            } else {
                val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                firebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener {
                        if (it.isSuccessful) {
                            try {
                                val show = firebaseRemoteConfig.getString("show_language_choice")
                                // String.toBoolean is true only for "true", ignoring case. Any
                                // other text goes to the permission or hashtag screen. A failed
                                // fetch or an exception shows the language screen.
                                if (show.toBoolean()) {
                                    showLangScreen()
                                } else {
                                    // go to permission screen
                                    if (BuildConfig.FLAVOR == "hashtag") {
                                        startActivity(
                                            Intent(
                                                this,
                                                HashtagMakerActivity::class.java
                                            )
                                        )
                                        finish()
                                    } else {
                                        Log.e("PERMISSIONSSSS", "Permissions are being called")
                                        startActivity(
                                            Intent(
                                                this,
                                                PermissionActivity::class.java
                                            )
                                        )
                                        finish()
                                    }

                                }
                            } catch (e: Exception) {
                                showLangScreen()
                            }
                        } else {
                            showLangScreen()
                        }
                    }
            }
            Log.d("splashBoot", "293")
        }
    }

    /**
     * Clears the task so that back does not return to the splash. The firstTime extra tells the
     * language screen that it was opened from the launch flow.
     */
    private fun showLangScreen() {
        val languageIntent = Intent(this, LanguageActivity::class.java).apply {
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            this.putExtra("firstTime", true)
        }
        startActivity(languageIntent)
        finish()
    }

    /**
     * Starts the home screen with a cleared task and passes any shared text as POST_URL.
     */
    private fun proceedNormally() {
        val homeIntent = Intent(this, HomeActivity::class.java).apply {
            // clear back stack
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            this.putExtra("POST_URL", instaUrl)
        }
        startActivity(homeIntent)
        finish()
    }

    /**
     * Queries Play for update info. An update that is already in progress is resumed with the
     * flexible flow. When the query fails, or no update applies, the flow goes straight to
     * nextActivity. Request code 212 ties the result to onActivityResult.
     */
    private fun checkForLatestVersion() {
        Log.d("splashBoot", "318")
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            ) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        this,
                        212
                    )
                    Log.d("splashBoot", "332")
                } catch (e: Exception) {
                    e.printStackTrace()
                    nextActivity()
                }
            } else {
                // An available update that allows the flexible type starts the flexible flow. Any
                // other state goes on to nextActivity.
                appUpdateManager.appUpdateInfo.addOnSuccessListener { latestUpdateInfo ->
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                    ) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                latestUpdateInfo,
                                AppUpdateType.FLEXIBLE,
                                this,
                                212
                            )
                            Log.d("splashBoot", "356")
                        } catch (e: IntentSender.SendIntentException) {
                            e.printStackTrace()
                            nextActivity()
                        }
                    } else {
                        nextActivity()
                    }
                }
            }
        }.addOnFailureListener {
            nextActivity()
        }
        Log.d("splashBoot", "368")
    }

    /**
     * Only request code 212 is handled. If the user cancels or declines, the result is not OK and
     * the check runs again, so an update that is still available prompts again. An OK result
     * continues to nextActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 212) {
            if (resultCode != RESULT_OK) {
                checkForLatestVersion()
            } else {
                nextActivity()
            }
        }
        Log.d("splashBoot", "382")
    }

}
