/*
 * Shows an image whose URI string arrives in the "image" extra and offers two buttons: save to the
 * gallery and share to Instagram. Colors follow the IS_NIGHT_MODE preference. Both buttons set
 * RESULT_OK for the calling screen. Analytics depend on the intent: a "saveImage" extra logs
 * resizeShared with a new bundle, while a "ctBundle" extra supplies the bundle that gets sharedOn
 * added and is logged as collageShared. Saving renders the ImageView to a bitmap, while sharing
 * passes the original path to shareImageToInsta. loadAd creates an interstitial only when SHOW_ADS
 * is true and shows it as soon as it loads.
 */
package instagram.photo.video.downloader.repost.insta

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.photoEditor.getBitmapFromView
import instagram.photo.video.downloader.repost.insta.photoEditor.saveImageToLocal
import instagram.photo.video.downloader.repost.insta.photoEditor.shareImageToInsta
import instagram.photo.video.downloader.repost.insta.utils.AdConstants
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale

import org.jetbrains.anko.backgroundDrawable

class PreviewImageActivity : AppCompatActivity() {
    /**
     * lateinit; only loadAd assigns it, so it must not be touched before loadAd has run past its
     * SHOW_ADS check.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    private var sharedPrefUtil: SharedPrefUtil? = null
    /**
     * Raw text of the "image" extra; sharing reads it, saving does not.
     */
    var path = ""

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(updateBaseContextLocale(base!!))
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyOverrideConfiguration(cfgOverride: Configuration?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            resources
        }
        super.applyOverrideConfiguration(cfgOverride)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_image)

        sharedPrefUtil = SharedPrefUtil.getInstance()
        val isNightMode = sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)

        // Both branches set the background, button drawable and text color, so the look never
        // depends on layout defaults.
        if (isNightMode) {
            findViewById<LinearLayout>(R.id.previewLayout).setBackgroundColor(
                    ContextCompat.getColor(
                            this,
                            R.color.dark_mode_color
                    )
            )
            findViewById<AppCompatButton>(R.id.btnSaveGallery).backgroundDrawable = ContextCompat.getDrawable(
                    this,
                    R.drawable.insta_one_step_outline_dark
            )
            findViewById<AppCompatButton>(R.id.btnSaveGallery).setTextColor(
                    ContextCompat.getColor(
                            this,
                            R.color.white
                    )
            )
        } else {
            findViewById<LinearLayout>(R.id.previewLayout).setBackgroundColor(
                    ContextCompat.getColor(
                            this,
                            R.color.white
                    )
            )
            findViewById<AppCompatButton>(R.id.btnSaveGallery).backgroundDrawable = ContextCompat.getDrawable(
                    this,
                    R.drawable.insta_one_step_outline
            )
            findViewById<AppCompatButton>(R.id.btnSaveGallery).setTextColor(
                    ContextCompat.getColor(
                            this,
                            R.color.colorPrimary
                    )
            )
        }
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.app_name)

        // When the extra is absent, toString turns null into the text "null", so path is never
        // null.
        path = intent.getStringExtra("image").toString()
        // A failure to load the URI is only printed, leaving the image view empty while the
        // buttons still work.
        try {
            findViewById<AppCompatImageView>(R.id.outputImage).setImageURI(Uri.parse(path))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<AppCompatButton>(R.id.btnSaveGallery).setOnClickListener {
            // The result is set on every tap, so the caller gets RESULT_OK after any use of either
            // button.
            setResult(RESULT_OK)
            if (intent.hasExtra("saveImage")) {
                // The bitmap comes from the view as displayed, so the saved file matches what is
                // on screen; the !! throws if getBitmapFromView returns null.
                val bitmap = getBitmapFromView(findViewById<AppCompatImageView>(R.id.outputImage))!!
                saveImageToLocal(bitmap, this)
                val eventsBundle = Bundle()
                eventsBundle.putString("sharedOn", "gallery")
                AnalyticsManager.logEvent("resizeShared", eventsBundle, false)

                Toast.makeText(this, getString(R.string.image_saved), Toast.LENGTH_SHORT).show()
            } else {
                // The save is the same as above; only the event differs, logged as collageShared
                // and only when the caller passed ctBundle.
                val bitmap = getBitmapFromView(findViewById<AppCompatImageView>(R.id.outputImage))!!
                saveImageToLocal(bitmap, this)
                if (intent.hasExtra("ctBundle")) {
                    // The caller's bundle is changed in place with sharedOn; getBundleExtra can
                    // return null, and the null-aware calls then skip the event.
                    val eventsBundle = intent.getBundleExtra("ctBundle")
                    eventsBundle?.putString("sharedOn", "gallery")
                    eventsBundle?.let { AnalyticsManager.logEvent("collageShared", it, false) }
                }
                Toast.makeText(this, getString(R.string.image_saved), Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<AppCompatButton>(R.id.btnShareToInsta).setOnClickListener {
            setResult(RESULT_OK)
            // "saveImage" takes precedence over "ctBundle"; with neither extra, no event is logged
            // but the share still happens.
            if (intent.hasExtra("saveImage")) {
                val eventsBundle = Bundle()
                eventsBundle.putString("sharedOn", "Instagram")
                AnalyticsManager.logEvent("resizeShared", eventsBundle, false)
            } else if (intent.hasExtra("ctBundle")) {
                val eventsBundle = intent.getBundleExtra("ctBundle")
                eventsBundle?.putString("sharedOn", "Instagram")
                eventsBundle?.let { AnalyticsManager.logEvent("collageShared", it, false) }
            }
            // Shares the file at path, not the rendered bitmap used for saving.
            shareImageToInsta(path, this)
        }
        findViewById<ImageView>(R.id.backArrow).setOnClickListener {
            onBackPressed()
        }
    }

    private fun loadAd() {
        val sharedPref = SharedPrefUtil.getInstance()!!
        if (!sharedPref.getBoolean("SHOW_ADS"))
            return
        mInterstitialAd = InterstitialAd(this)
        // Uses the SPLASH_I ad unit from AdConstants; the listener shows the ad as soon as loading
        // completes.
        mInterstitialAd.adUnitId = AdConstants.getAdId(AdConstants.ADS.SPLASH_I)
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                mInterstitialAd.show()
            }
        }
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }
}
