/*
 * Shows one web page in an in-app browser, with the address and toolbar title taken from the
 * launching intent's "url" and "title" extras. onCreate reads preferences and prepares a Google
 * interstitial, plus an AdMost interstitial when ads are enabled. It then wires the web view
 * listener, sets forced dark mode from the night-mode preference and loads the page. The lifecycle
 * overrides pass pause, resume, destroy and activity results on to the web view. A back press
 * first steps back through web history, and once none is left the screen closes, sometimes only
 * after an interstitial is shown and dismissed.
 */
package instagram.photo.video.downloader.repost.insta

import admost.sdk.AdMostInterstitial
import admost.sdk.listener.AdMostAdListener

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import im.delight.android.webview.AdvancedWebView

import instagram.photo.video.downloader.repost.insta.utils.AdConstants
import instagram.photo.video.downloader.repost.insta.utils.AdMostStatics
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale

class WebViewActivity : AppCompatActivity() {
    /**
     * Always created in onCreate, so onBackPressed can read its loaded state without a null check.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    private var sharedPrefUtil: SharedPrefUtil? = null
    /**
     * Stays null unless onCreate calls getAdMostInterstitial, which it does only when "SHOW_ADS"
     * is true (default true); onBackPressed treats null as having no AdMost ad.
     */
    var interstitialAdMost: AdMostInterstitial? = null
    val TAG = "WebViewActivity"
    /**
     * Replaced in onCreate by the intent extra; getStringExtra returns null for a missing extra,
     * and then no page is loaded.
     */
    var url : String? = ""
    var title : String ? = ""
    override fun applyOverrideConfiguration(cfgOverride: Configuration?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            resources
        }
        super.applyOverrideConfiguration(cfgOverride)
    }

    override fun attachBaseContext(base: Context?) {
        // The base context is wrapped with the app's locale before the activity uses it, so
        // strings on this screen follow that locale; a null base throws here.
        super.attachBaseContext(updateBaseContextLocale(base!!))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        sharedPrefUtil = SharedPrefUtil.getInstance()

        // Only the "hashtag" flavor recolors the app bar.
        if(BuildConfig.FLAVOR == "hashtag"){
            findViewById<com.google.android.material.appbar.AppBarLayout>(R.id.appBar).setBackgroundColor(ContextCompat.getColor(this@WebViewActivity, R.color.hashtag_bg))
        }

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = AdConstants.getAdId(AdConstants.ADS.PUSH_EXIT_I)
        if (sharedPrefUtil?.getBoolean("SHOW_ADS", true) == true) {
            getAdMostInterstitial()
        }
        // The Google interstitial is requested whatever SHOW_ADS holds; only the AdMost ad depends
        // on that preference.
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        if (intent != null) {
            title = intent.getStringExtra("title")
            url = intent.getStringExtra("url")
        }

        findViewById<ImageView>(R.id.backArrow).setOnClickListener{
            onBackPressed()
        }
        findViewById<TextView>(R.id.toolbarTitle).text =  title

        findViewById<AdvancedWebView>(R.id.advWebView).setListener(this, object : AdvancedWebView.Listener {
            override fun onPageStarted(url: String?, favicon: Bitmap?) {
                // The progress bar is visible from the start of each page load until
                // onPageFinished hides it.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }

            override fun onPageFinished(url: String?) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }

            override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
                // Network addresses only get logged here, while any other scheme is passed to
                // ACTION_VIEW so another app can open it; if no app can, the exception is logged
                // and nothing else happens.
                Log.e(TAG,"onPageError: " + description)

                // Non-network links are handed to an external app
                if (!URLUtil.isNetworkUrl(failingUrl)) {
                    try {
                        val showIntent = Intent(Intent.ACTION_VIEW)
                        showIntent.data = Uri.parse(failingUrl)
                        startActivity(showIntent)
                    } catch (e: ActivityNotFoundException) {
                        Log.e("AndroiRide", e.toString())
                    }
                    return
                }
            }

            // Download and external-page requests are left empty, so the web view does nothing
            // extra for them.
            override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) {

            }

            override fun onExternalPageRequest(url: String?) {

            }

        })

        val settings: WebSettings = findViewById<AdvancedWebView>(R.id.advWebView).settings
        // Forced dark is touched only where the web view supports it: on when "IS_NIGHT_MODE" is
        // true, off otherwise.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)){
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
            }
            else if (!sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)){
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_OFF)
            }
        }

        url?.let {
            findViewById<AdvancedWebView>(R.id.advWebView).loadUrl(it)
        }
    }

    /**
     * Builds the AdMost interstitial only on the first call and reuses it later; every call asks
     * for a new ad through refreshAd(false).
     */
    private fun getAdMostInterstitial() {
        if (interstitialAdMost == null) {
            val adMostAdListener: AdMostAdListener = object : AdMostAdListener {
                override fun onClicked(network: String) { //Reklam tıklandığında
                }

                override fun onComplete(network: String) { //İzlenme şartları tamamlandığında
                }

                override fun onDismiss(message: String) { //InterstitialAd kapatıldığında
                    // Dismissing the ad ends the activity, which finishes the exit that
                    // onBackPressed starts with show().
                    finish()
                }

                override fun onFail(errorCode: Int) { //Reklam yüklenme başarısızsa
                }

                override fun onReady(network: String, ecpm: Int) { //Reklam yüklendiyse
                }

                override fun onShown(network: String) { //Reklam gösterildiğinde
                }

                override fun onStatusChanged(status: Int) {
                }
            }
            interstitialAdMost = AdMostInterstitial(this, AdMostStatics.getAdId(AdMostStatics.ADZONES.INTERSTITIAL), adMostAdListener)
        }
        interstitialAdMost!!.refreshAd(false)
    }

    override fun onResume() {
        super.onResume()
        findViewById<AdvancedWebView>(R.id.advWebView).onResume()
    }

    override fun onPause() {
        // The web view is paused before super.onPause and destroyed before super.onDestroy, while
        // it is resumed after super.onResume.
        findViewById<AdvancedWebView>(R.id.advWebView).onPause()
        super.onPause()
    }

    override fun onDestroy() {
        findViewById<AdvancedWebView>(R.id.advWebView).onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results are forwarded so the web view gets the outcome of activities it launched itself.
        findViewById<AdvancedWebView>(R.id.advWebView).onActivityResult(requestCode, resultCode, intent)
    }

    override fun onBackPressed() {

        // Example: after following two links, two back presses walk back through the pages, and
        // only the third one reaches the exit logic.
        if (findViewById<AdvancedWebView>(R.id.advWebView).canGoBack()) {
            findViewById<AdvancedWebView>(R.id.advWebView).goBack();
        }
        else {
            // In the "story" flavor with an AdMost ad, a loaded ad is shown and its onDismiss
            // calls finish; if it isn't loaded, the activity closes at once, and the Google ad is
            // never tried.
            if (BuildConfig.FLAVOR == "story" && interstitialAdMost != null) {
                if (interstitialAdMost!!.isLoaded()) {
                    interstitialAdMost!!.show("I_WebViewActivity - BackPressed")
                } else finish()
            } else if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
                // The listener is set after show(), and its onAdClosed closes the activity once
                // the user dismisses the Google ad.
                mInterstitialAd.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        finish()
                    }
                }
            } else {
                finish()
            }
        }

    }


}
