/*
 * Shows a hashtag search screen where the user can type keywords, tap a fetched category or
 * trending tag, or supply an image, and passes that choice to other screens. onCreate styles the
 * views for the build flavor and the night-mode preference, then wires the search box, the search
 * button and the upload button. onStart enqueues a Retrofit request; its response replaces
 * popularList and trendingList, and showCategories and showTrending turn those lists into
 * clickable rows. Keyword, category and trending clicks share one pattern: a loaded interstitial
 * is shown first and the next screen starts when it closes, otherwise the screen starts at once.
 * Camera and gallery picks return through onRequestPermissionsResult and onActivityResult, and
 * onDestroy cancels the calls still held in calls.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import admost.sdk.AdMostInterstitial
import admost.sdk.AdMostView
import admost.sdk.listener.AdMostAdListener

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidnetworking.interceptors.HttpLoggingInterceptor
import com.bumptech.glide.Glide
import com.easyfilepicker.filter.entity.ImageFile
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import com.google.gson.GsonBuilder
import com.hootsuite.nachos.NachoTextView

import instagram.photo.video.downloader.repost.insta.BuildConfig
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.WebViewActivity
import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.hashtags.categories.Categories
import instagram.photo.video.downloader.repost.insta.hashtags.categories.Popular
import instagram.photo.video.downloader.repost.insta.hashtags.categories.Trending
import instagram.photo.video.downloader.repost.insta.hashtags.imagehash.HashtagService
import instagram.photo.video.downloader.repost.insta.photoEditor.dpToPx
import instagram.photo.video.downloader.repost.insta.utils.AdConstants
import instagram.photo.video.downloader.repost.insta.utils.AdMostStatics
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale

import java.io.ByteArrayOutputStream

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import org.jetbrains.anko.margin
import org.jetbrains.anko.textColorResource

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the ad objects, the fetched category lists and the pending network calls that the
 * lifecycle methods and the drawing methods share.
 */
class HashtagMakerActivity : AppCompatActivity() {

    /**
     * Set in onCreate before anything reads it and set again in getCategories. onResume, loadAd
     * and the drawing methods read it with !!, so onCreate must assign it before its own loadAd
     * call.
     */
    var sharedPrefUtil: SharedPrefUtil? = null
    /**
     * A new instance is created on every loadAd call. A click handler shows whichever instance is
     * current and attaches its own onAdClosed listener to it.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Shown from onBackPressed in the "hashtag" flavor only, before the exit prompt.
     */
    var exitInterstitial: InterstitialAd? = null
    /**
     * Log tag for the Log.d calls in this class.
     */
    var TAG = "HashtagMakerActivity"

    // categories
    var categoryList = HashMap<String, Int>()
    /**
     * Both lists start empty so showCategories and showTrending draw nothing before the first
     * response.
     */
    var popularList: List<Popular>? = ArrayList()
    /**
     * Read by showTrending, which alternates its items between a top row and a bottom row.
     */
    var trendingList: List<Trending>? = ArrayList()

    /**
     * Assigned in setupNavView. Because it is lateinit, reading it before setupNavView has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var navHeader: View
    var ISNEEDCAMERA = "IsNeedCamera"
    /**
     * Request code for the ACTION_IMAGE_CAPTURE intent; onActivityResult matches it, together with
     * RESULT_OK, to handle a camera photo.
     */
    var REQUEST_CAMERA = 1

    /**
     * Used only in the "story" flavor. getAdMostInterstitial creates it on first use and reuses it
     * afterwards, so the listener set by the most recent click replaces any earlier one.
     */
    var interstitialAdMost: AdMostInterstitial? = null
    /**
     * Created lazily in getAdMostInterstitialExit from the same interstitial zone as
     * interstitialAdMost.
     */
    var interstitialAdMostExit: AdMostInterstitial? = null

    /**
     * Read from a JVM system property, with a built-in fallback. Retrofit rejects a base URL that
     * does not end in "/", so any override must keep the trailing slash.
     */
    val BASE_URL = System.getProperty("hashtag.api.url", "https://hashtag-api.example/")
    /**
     * Rebuilt on every getCategories call, together with its OkHttp client.
     */
    private lateinit var retrofit: Retrofit
    /**
     * Category calls that have been enqueued. A call is removed when a successful response with a
     * body arrives, and onDestroy cancels whatever is left; cancelling a call that has already
     * finished has no effect.
     */
    var calls = mutableListOf<Call<Categories>>()
    var ad: AdMostView? = null
    /**
     * Language code that was in effect when the activity was created; onResume compares it with
     * the stored preference to decide whether to rebuild the screen.
     */
    var lang: String = ""

    /**
     * Returns false only for an Activity that is destroyed or finishing; any other Context returns
     * true. Glide.with throws for a destroyed activity, so showCategories checks this before
     * loading icons, because a late network response can redraw after the user has left.
     */
    fun Context.isValidGlideContext(): Boolean {
        if (this is Activity) {
            if (this.isDestroyed || this.isFinishing) {
                return false
            }
        }
        return true
    }

    /**
     * Reloads the interstitials on every resume. If the stored language differs from lang, for
     * example lang is "en" and the preference is now "de", recreate rebuilds the activity so that
     * attachBaseContext applies the new locale.
     */
    override fun onResume() {
        super.onResume()
        // onCreate also calls loadAd, so the first resume after creation replaces the instances
        // onCreate just made with new ones.
        loadAd()
        val localeCode = sharedPrefUtil!!.getString("LANGUAGE_DEVICE", "en")!!
        if (localeCode != lang) {
            recreate()
            lang = localeCode
        }
    }


    /**
     * Wraps the incoming context with the locale from updateBaseContextLocale before any resource
     * is read, so every string and layout inflated afterwards uses the chosen language. newBase!!
     * throws if the platform passes null.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase!!.updateBaseContextLocale())
    }

    /**
     * Builds the screen in a fixed order: analytics, layout, preferences, flavor styling, drawer
     * and back handlers, ads, night-mode styling, then the input handlers. Every findViewById call
     * depends on setContentView having run first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Analytics must be initialized before logEvent records the "ToolsPage" event with the
        // time, feature and section.
        AnalyticsManager.initialize(this@HashtagMakerActivity)
        val bundle = Bundle()
        bundle.putLong("currentTime", System.currentTimeMillis())
        bundle.putString("feature", "hashtags")
        bundle.putString("section", "Get your captions")
        AnalyticsManager.logEvent("ToolsPage", bundle, false)

        // Must come before any findViewById call; otherwise every lookup returns null and the
        // chained calls throw.
        setContentView(R.layout.hashtag_maker_layout)

        // Must be assigned before the language read on the next line and before loadAd, since both
        // use sharedPrefUtil!!.
        sharedPrefUtil = SharedPrefUtil.getInstance()!!
        lang = sharedPrefUtil!!.getString("LANGUAGE_DEVICE", "en")!!

        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.hashtag_captions)
        // The "hashtag" flavor gets its own palette and a navigation drawer in place of the back
        // arrow. Other flavors are styled by the night-mode block further down.
        if (BuildConfig.FLAVOR == "hashtag") {
            // Window.statusBarColor exists only from API 21, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = ContextCompat.getColor(this, R.color.hashtag_bg)
            }
            findViewById<TextView>(R.id.toolbarTitle).visibility = View.GONE
            findViewById<ImageView>(R.id.hash_tag_img).visibility = View.VISIBLE
            findViewById<AppBarLayout>(R.id.appBar).setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.hashtag_bg
                )
            )
            findViewById<NachoTextView>(R.id.hascapsSearch).setBackgroundDrawable(
                ContextCompat.getDrawable(this, R.drawable.edittext_background_hs)
            )
            findViewById<NachoTextView>(R.id.hascapsSearch).setHintTextColor(
                ContextCompat.getColor(
                    this, R.color.grey_light
                )
            )
            findViewById<NachoTextView>(R.id.hascapsSearch).setTextColor(
                ContextCompat.getColor(
                    this, R.color.grey_light
                )
            )
            findViewById<NachoTextView>(R.id.hascapsSearch).hint =
                getString(R.string.get_hashtags_hint)
            findViewById<NachoTextView>(R.id.hascapsSearch).setChipBackground(
                ContextCompat.getColorStateList(
                    this, R.color.chip_bg_hs
                )
            )
            findViewById<NachoTextView>(R.id.hascapsSearch).setChipTextColor(
                ContextCompat.getColor(
                    this, R.color.black
                )
            )
            findViewById<ImageButton>(R.id.hashsearch_img).setBackgroundDrawable(
                ContextCompat.getDrawable(this, R.drawable.flat_bg_hs)
            )
            findViewById<ImageButton>(R.id.hashsearch_img).setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.search
                )
            )
            findViewById<ScrollView>(R.id.scroll_view).setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.hashtag_bg
                )
            )
            findViewById<LinearLayout>(R.id.hastag_top_cl).setBackgroundDrawable(
                ContextCompat.getDrawable(this, R.drawable.image_upload_hs)
            )
            findViewById<TextView>(R.id.textView3).setTextColor(
                ContextCompat.getColor(
                    this, R.color.grey_search
                )
            )
            findViewById<AppCompatButton>(R.id.upload_image_button).setBackgroundDrawable(
                ContextCompat.getDrawable(this, R.drawable.button_bg_hs)
            )
            findViewById<TextView>(R.id.trendingSearchTitle).setTextColor(
                ContextCompat.getColor(
                    this, R.color.white
                )
            )
            // setCompoundDrawableTintList exists only from API 23, so on older devices the
            // trending title icon keeps its default tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                findViewById<TextView>(R.id.trendingSearchTitle).setCompoundDrawableTintList(
                    ContextCompat.getColorStateList(
                        this, R.color.white
                    )
                )
            }
            findViewById<ImageView>(R.id.imageView2).setImageDrawable(
                ContextCompat.getDrawable(
                    this, R.drawable.image_hs
                )
            )
            findViewById<LinearLayout>(R.id.card_view1).setBackground(
                ContextCompat.getDrawable(
                    this, R.drawable.hs_card_bg
                )
            )

            findViewById<TextView>(R.id.card_view1_text).setTextColor(
                ContextCompat.getColor(
                    this, R.color.white
                )
            )
            findViewById<TextView>(R.id.card_view2_text).setTextColor(
                ContextCompat.getColor(
                    this, R.color.white
                )
            )
            findViewById<TextView>(R.id.hashtag_text).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            // In this flavor the screen is a top-level page, so the back arrow is hidden and the
            // drawer icon opens the navigation view.
            findViewById<ImageView>(R.id.backArrow).visibility = View.GONE
            findViewById<ImageView>(R.id.drawer).visibility = View.VISIBLE
            findViewById<NavigationView>(R.id.navView).visibility = View.VISIBLE

            // Each time the drawer opens, the header text is set and the header rows that do not
            // apply are hidden, leaving share, privacy and the df_text row visible and recoloured
            // for this flavor.
            findViewById<ImageView>(R.id.drawer).setOnClickListener {
                findViewById<DrawerLayout>(R.id.hashDrawer).openDrawer(Gravity.LEFT, true)
                findViewById<TextView>(R.id.headerText).text = getString(R.string.hasntag_captions)
                findViewById<TextView>(R.id.subscriptions_button).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.navSettings).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.navHowTo).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.more_apps).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.share_feedback).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.navDownloadedFiles).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.navLanguage).visibility = View.GONE
                findViewById<LinearLayout>(R.id.nav_header_layout).setBackground(
                    ContextCompat.getDrawable(this, R.drawable.splash_bg_hs)
                )
                findViewById<NavigationView>(R.id.navView).setBackgroundColor(
                    ContextCompat.getColor(this, R.color.hashtag_bg)
                )
                findViewById<TextView>(R.id.share_text).setTextColor(
                    ContextCompat.getColor(this, R.color.white)
                )
                findViewById<TextView>(R.id.privacy_text).setTextColor(
                    ContextCompat.getColor(this, R.color.white)
                )
                findViewById<TextView>(R.id.df_text).setTextColor(
                    ContextCompat.getColor(this, R.color.white)
                )
            }
        } else {
            // Other flavors show the plain text title and a back arrow; the drawer and the
            // navigation view stay hidden.
            findViewById<TextView>(R.id.toolbarTitle).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.hash_tag_img).visibility = View.GONE
            findViewById<ImageView>(R.id.backArrow).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.drawer).visibility = View.GONE
            findViewById<NavigationView>(R.id.navView).visibility = View.GONE
        }
        // Wrapped in try so that a layout whose header lacks the expected rows does not abort
        // onCreate; the error is only printed.
        try {
            setupNavView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.colorPrimaryDark)
        // Pull-to-refresh enqueues a new category request and hides the spinner at once. The lists
        // are redrawn later, when the response arrives.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            getCategories()
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }

        findViewById<ImageView>(R.id.backArrow).setOnClickListener {
            finish()
        }
        // Starts loading the interstitials so that one may be ready by the time the user taps
        // something.
        loadAd()

        // Night mode applies only outside the "hashtag" flavor. IS_NIGHT_MODE defaults to false,
        // so a missing preference gives the light styling.
        if (BuildConfig.FLAVOR != "hashtag") {
            if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) {
                findViewById<NachoTextView>(R.id.hascapsSearch).background =
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.edittext_background_dark
                    )
                findViewById<NachoTextView>(R.id.hascapsSearch).setHintTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                findViewById<NachoTextView>(R.id.hascapsSearch).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                findViewById<ImageButton>(R.id.hashsearch_img).background =
                    ContextCompat.getDrawable(this, R.drawable.flat_bg_dark)
                findViewById<LinearLayout>(R.id.hastag_top_cl).background =
                    ContextCompat.getDrawable(this, R.drawable.flat_bg_dark)
                findViewById<TextView>(R.id.textView3).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.grey_light
                    )
                )
                findViewById<ScrollView>(R.id.scroll_view).setBackgroundColor(
                    ContextCompat.getColor(
                        this, R.color.dark_mode_color
                    )
                )
                findViewById<TextView>(R.id.trendingSearchTitle).textColorResource = R.color.white
                // Array entries are null where no drawable is set, so the tint uses ?. to skip
                // empty positions.
                findViewById<TextView>(R.id.trendingSearchTitle).compoundDrawablesRelative.forEach { drawable ->
                    drawable?.setTint(ContextCompat.getColor(this, R.color.white))
                }
                findViewById<LinearLayout>(R.id.card_view1).background = ContextCompat.getDrawable(
                    this, R.drawable.flat_bg_dark
                )
                findViewById<TextView>(R.id.card_view1_text).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.white
                    )
                )
                findViewById<TextView>(R.id.card_view2_text).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.white
                    )
                )
                findViewById<TextView>(R.id.hashtag_text).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.white
                    )
                )
            } else {
                findViewById<TextView>(R.id.trendingSearchTitle).textColorResource = R.color.black
                findViewById<TextView>(R.id.trendingSearchTitle).compoundDrawablesRelative.forEach { drawable ->
                    drawable?.setTint(ContextCompat.getColor(this, R.color.black))
                }
                findViewById<NachoTextView>(R.id.hascapsSearch).background =
                    ContextCompat.getDrawable(this, R.drawable.edittext_background)
                findViewById<NachoTextView>(R.id.hascapsSearch).setHintTextColor(
                    ContextCompat.getColor(
                        this, R.color.grey
                    )
                )
                findViewById<NachoTextView>(R.id.hascapsSearch).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.grey
                    )
                )
                findViewById<ImageButton>(R.id.hashsearch_img).background =
                    ContextCompat.getDrawable(this, R.drawable.flat_bg)
                findViewById<LinearLayout>(R.id.hastag_top_cl).background =
                    ContextCompat.getDrawable(this, R.drawable.flat_bg)
                findViewById<TextView>(R.id.textView3).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.black
                    )
                )
                findViewById<ScrollView>(R.id.scroll_view).setBackgroundColor(
                    ContextCompat.getColor(
                        this, R.color.white
                    )
                )
                findViewById<LinearLayout>(R.id.card_view1).background = ContextCompat.getDrawable(
                    this, R.drawable.flat_bg
                )
                findViewById<TextView>(R.id.card_view1_text).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.black
                    )
                )
                findViewById<TextView>(R.id.card_view2_text).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.black
                    )
                )
                findViewById<TextView>(R.id.hashtag_text).setTextColor(
                    ContextCompat.getColor(
                        this, R.color.black
                    )
                )
            }
        }

        // Opens the camera-or-gallery chooser. It logs analytics outside the "hashtag" flavor, and
        // the ad shown first depends on the flavor: AdMost for "story", AdMob otherwise.
        findViewById<AppCompatButton>(R.id.upload_image_button).setOnClickListener {

            if (BuildConfig.FLAVOR != "hashtag") {
                val bundle = Bundle()
                bundle.putString("type", "image search")
                bundle.putString("otherUserName", "NA")
                AnalyticsManager.logEvent("HashtagsClicked", bundle, false)
            }

            if (BuildConfig.FLAVOR == "story") {
                // An AdMost interstitial that is not yet loaded is skipped, so the user is never
                // blocked waiting for an ad.
                if (interstitialAdMost != null && interstitialAdMost!!.isLoaded) {
                    val interstitialListener: AdMostAdListener = object : AdMostAdListener {
                        override fun onAction(value: Int) {
                            // The AdMost listener reports several actions through one int; only
                            // CLOSED continues to the picker.
                            if (value == AdMostAdListener.CLOSED) {
                                showImagePickerDialog()
                            }
                        }
                    }
                    interstitialAdMost!!.setListener(interstitialListener)
                    interstitialAdMost!!.show("I_Hashtag - UploadImage")
                } else {
                    showImagePickerDialog()
                }
            } else {
                // Comparing with true covers both a null ad and an ad that has not loaded.
                if (interstitialAd?.isLoaded == true) {
                    interstitialAd?.show()
                    interstitialAd?.adListener = object : AdListener() {
                        override fun onAdClosed() {
                            super.onAdClosed()
                            showImagePickerDialog()
                        }
                    }
                } else {
                    showImagePickerDialog()
                }
            }
        }

        // characters that turn the typed text into chips
        findViewById<NachoTextView>(R.id.hascapsSearch).addChipTerminator(',', 2);
        findViewById<NachoTextView>(R.id.hascapsSearch).addChipTerminator(
            ' ', 2
        );
        findViewById<NachoTextView>(R.id.hascapsSearch).addChipTerminator(
            ';',
            2
        );
        findViewById<NachoTextView>(R.id.hascapsSearch).addChipTerminator(
            '\n',
            2
        );

        // Handles the Enter key press. Any other key or action returns false, so normal typing
        // goes on to the view.
        findViewById<NachoTextView>(R.id.hascapsSearch).setOnKeyListener { view, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // A comma is one of the chip terminators, so appending it turns the word still
                // being typed into a chip before the text is read.
                findViewById<NachoTextView>(R.id.hascapsSearch).append(",")
                if (findViewById<NachoTextView>(R.id.hascapsSearch).text != null) {
                    val searchText = findViewById<NachoTextView>(R.id.hascapsSearch).text
                    // Blank input such as "   " falls through to the toast. Otherwise the whole
                    // box text, chips included, is sent as the "data" extra.
                    if (searchText.toString().trim() != "") {
                        if (BuildConfig.FLAVOR != "hashtag") {
                            val bundle = Bundle()
                            bundle.putString("type", "keyword search")
                            bundle.putString(
                                "otherUserName",
                                findViewById<NachoTextView>(R.id.hascapsSearch).text!!.toString()
                            )
                            AnalyticsManager.logEvent("HashtagsClicked", bundle, false)
                        }
                        // The intent is built before any ad is shown, so the ad-closed listener
                        // starts the same intent that was prepared here.
                        val intent = Intent(this, Hash_captions::class.java)
                        intent.putExtra(
                            "data",
                            findViewById<NachoTextView>(R.id.hascapsSearch).text!!.toString()
                        )

                        if (BuildConfig.FLAVOR == "story") {
                            if (interstitialAdMost != null && interstitialAdMost!!.isLoaded) {
                                val interstitialListener: AdMostAdListener = object : AdMostAdListener {
                                    override fun onAction(value: Int) {
                                        if (value == AdMostAdListener.CLOSED) {
                                            startActivity(intent)
                                        }
                                    }
                                }
                                interstitialAdMost!!.setListener(interstitialListener)
                                interstitialAdMost!!.show("I_Hashtag - Search")
                            } else {
                                startActivity(intent)
                            }
                        } else {
                            if (interstitialAd?.isLoaded == true) {
                                interstitialAd?.show()
                                interstitialAd?.adListener = object : AdListener() {
                                    override fun onAdClosed() {
                                        super.onAdClosed()
                                        startActivity(intent)
                                    }
                                }
                            } else {
                                startActivity(intent)
                            }
                        }
                        // Returning true consumes Enter, so no new line is added to the box.
                        true
                    } else {
                        Toast.makeText(this, getString(R.string.enter_keyword), Toast.LENGTH_SHORT)
                            .show()
                        true
                    }
                } else {
                    Toast.makeText(this, getString(R.string.enter_keyword), Toast.LENGTH_SHORT)
                        .show()
                    true
                }
            } else {
                false
            }
        }
        // Joins the chip texts with a trailing space after each one. For chips "cat" and "dog" the
        // extra is "cat dog ". This path opens the results screen without an interstitial.
        findViewById<ImageButton>(R.id.hashsearch_img).setOnClickListener {
            // Appending the terminator first turns any half-typed word into a chip, so allChips
            // includes it.
            findViewById<NachoTextView>(R.id.hascapsSearch).append(",")
            val chips = findViewById<NachoTextView>(R.id.hascapsSearch).allChips
            var keywords = ""
            for (chip in chips) {
                keywords = keywords + chip.text + " "
            }
            // Any chip makes keywords non-empty, since each one adds at least the separating space.
            if (keywords.length > 0) {
                val intent = Intent(applicationContext, Hash_captions::class.java)
                Log.d(TAG, "onCreate: $keywords")
                intent.putExtra("data", keywords)
                startActivity(intent)
            } else {
                Toast.makeText(
                    applicationContext,
                    getString(R.string.enter_keyword),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    /**
     * Categories are refetched on every start. showCategories first draws whatever lists are
     * already held, empty at first, and draws again when the response comes in.
     */
    override fun onStart() {
        super.onStart()

        // The request is asynchronous; its callback redraws the lists when the response arrives.
        getCategories()
        // The "story" flavor hides the native ad area, while the other flavors load a small native
        // ad into it.
        if (BuildConfig.FLAVOR == "story") {
            findViewById<FrameLayout>(R.id.nativeAdArea).visibility = View.GONE
        } else
            loadNativeBannerSmall()

        // Draws whatever lists are already held, which are empty on the first start and the
        // previous results on later starts.
        showCategories()
    }

    override fun applyOverrideConfiguration(cfgOverride: Configuration?) {
        // resources are loaded before the override is applied on API 21 to 25
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Called only for its side effect of loading the resources before the override is
            // applied.
            getResources()
        }
        super.applyOverrideConfiguration(cfgOverride)
    }

    /**
     * Each cancelled call completes through onFailure, which only logs, so no callback updates the
     * lists after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        for (call in calls) {
            call.cancel()
        }
        // Emptied so the list holds no references to the cancelled calls.
        calls.clear()
    }

    /**
     * Wires the share and privacy rows in the first header view of the navigation view. Each row
     * closes the drawer before acting.
     */
    private fun setupNavView() {
        navHeader = findViewById<NavigationView>(R.id.navView).getHeaderView(0)
        navHeader.findViewById<RelativeLayout>(R.id.navShare).setOnClickListener {
            findViewById<DrawerLayout>(R.id.hashDrawer).closeDrawer(Gravity.LEFT, true)
            shareApp()
        }
        navHeader.findViewById<RelativeLayout>(R.id.navPrivacy).setOnClickListener {
            findViewById<DrawerLayout>(R.id.hashDrawer).closeDrawer(Gravity.LEFT, true)
            // Opens the in-app web view with the privacy policy URL and a localized title passed
            // as extras.
            startActivity(
                Intent(
                    this@HashtagMakerActivity, WebViewActivity::class.java
                ).putExtra(
                    "url",
                    "https://policy-host.example/privacy-policy/"
                ).putExtra(
                    "title", getString(R.string.privacy_policy_title)
                )
            )
        }
    }

    /**
     * Offers a plain-text share of a localized message followed by this app's package name,
     * through the system chooser.
     */
    private fun shareApp() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(
            Intent.EXTRA_TEXT, getString(R.string.share_text_1) + packageName
        )
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, getString(R.string.share_with)))
    }

    /**
     * Offers two choices. "Camera" asks for the CAMERA permission with request code 102, which
     * onRequestPermissionsResult handles. "Gallery" is passed to ImagePickerDialogListener.
     */
    fun showImagePickerDialog() {
        val items = arrayOf<CharSequence>("Camera", "Gallery")
        val builder = AlertDialog.Builder(this@HashtagMakerActivity)
        builder.setTitle(getString(R.string.select_image))
        builder.setItems(items, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // The branch compares the label strings themselves, so changing or translating the
                // items array without changing these comparisons disables both choices.
                if (items[which] == "Camera") {
                    ActivityCompat.requestPermissions(
                        this@HashtagMakerActivity, arrayOf(Manifest.permission.CAMERA), 102
                    )
                } else if (items[which] == "Gallery") {
                    ImagePickerDialogListener(items, this@HashtagMakerActivity).onClick(dialog, which)
                }
            }
        })
        builder.show()
    }

    /**
     * Handles only request code 102. It checks the current permission state instead of
     * grantResults, then starts a camera capture with REQUEST_CAMERA whose result arrives in
     * onActivityResult.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode === 102) {
            if (ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA
                ) === PackageManager.PERMISSION_GRANTED
            ) {
                startActivityForResult(
                    Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA
                )
            } else {
                // When the permission is denied, a toast appears and no capture is started.
                Toast.makeText(this, getString(R.string.permissions_camera), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Request code matched in onActivityResult for a gallery result that carries the
     * "ResultPickImage" list.
     */
    var IMAGE_HASH_REQUEST = 25
    /**
     * File paths from the most recent gallery result; cleared before each result is read.
     */
    private val images: ArrayList<String> = ArrayList()

    /**
     * A camera result holds a thumbnail Bitmap under "data", because the capture intent gives no
     * output file. The thumbnail is saved to MediaStore, and both its file path and its PNG bytes
     * are sent to HashtagShowerActivity. Any exception is printed and nothing opens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {
            images.clear()

            try {
                val extra = data!!.extras
                val capturedImage = extra!!["data"] as Bitmap
                val tempUri = getImageUri(this, capturedImage)
                // The path is looked up again inside the block, and that second lookup is what
                // goes into the "bitmapPath" extra.
                getRealPathFromURI(tempUri)
                    .let {
                        val intent = Intent(this, HashtagShowerActivity::class.java)
                        intent.putExtra("bitmapPath", getRealPathFromURI(tempUri))
                        intent.putExtra("byteArray", getByteArray(capturedImage))
                        startActivity(intent)
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The picked files are copied into images, and HashtagShowerActivity opens only when
        // exactly one image was picked. With zero or several, nothing happens; an exception shows
        // the error toast.
        if (requestCode == IMAGE_HASH_REQUEST) {
            images.clear()
            try {
                val parcelableArrayListExtra = data!!.getParcelableArrayListExtra<ImageFile>(
                    "ResultPickImage"
                )
                Log.d(TAG, "onActivityResult: images ${parcelableArrayListExtra != null}")
                if (parcelableArrayListExtra != null) {
                    for (imageFile in parcelableArrayListExtra) {
                        images.add(imageFile.path)
                    }
                }
                Log.d(TAG, "onActivityResult: image size ${images.size}")
                if (images.size == 1) {
                    val intent = Intent(this, HashtagShowerActivity::class.java)
                    intent.putExtra("fname", images[0])
                    startActivity(intent)
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this,
                    getString(R.string.error_occurred),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /*
    getting the real path of the image from the URI
     */
    fun getRealPathFromURI(uri: Uri?): String {
        return if (contentResolver != null) {
            val cursor =
                contentResolver.query(uri!!, null, null, null, null)
            if (cursor != null) {
                // The cursor starts before the first row, so it must be moved before getString can
                // read a value.
                cursor.moveToFirst()
                val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                val path: String = cursor.getString(idx)
                cursor.close()
                path
            } else ""
        } else ""
    }

    /*
    getting the URI of the image
     */
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(
            Bitmap.CompressFormat.JPEG,
            100,
            bytes
        )
        val path: String =
            MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    /*
    converting the bitmap into byte array
     */
    fun getByteArray(bitmap: Bitmap): ByteArray {
        val bytes = ByteArrayOutputStream()
        bitmap.compress(
            Bitmap.CompressFormat.PNG,
            100,
            bytes
        )
        return bytes.toByteArray()
    }

    /**
     * In the "hashtag" flavor, back opens the exit prompt, after the exit interstitial if one is
     * loaded. Every other flavor keeps the default back behavior.
     */
    override fun onBackPressed() {
        if (BuildConfig.FLAVOR == "hashtag") {
            if (exitInterstitial?.isLoaded == true) {
                exitInterstitial?.show()
                exitInterstitial?.adListener = object : AdListener() {
                    // Only forwards to the superclass; a failed load is not handled here.
                    override fun onAdFailedToLoad(error: LoadAdError?) {
                        super.onAdFailedToLoad(error)
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        showExitPopup()
                    }
                }
            } else {
                showExitPopup()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The native ad loads asynchronously into adContainer after the dialog is built. adContainer
     * is hidden if loading fails.
     */
    private fun showExitPopup() {
        val adContainer = LinearLayout(this@HashtagMakerActivity)
        // Loading starts before the dialog is built; the ad fills adContainer whenever it arrives,
        // even while the dialog is already showing.
        loadNativeBannerBig(adContainer)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // setMargins takes raw pixels, so the 20 px top gap looks smaller on dense screens.
        layoutParams.setMargins(0, 20, 0, 0)
        adContainer.layoutParams = layoutParams
        // Not cancelable, so back and outside taps do not dismiss the prompt; only Yes or No
        // closes it.
        AlertDialog.Builder(this@HashtagMakerActivity)
            .setTitle(getString(R.string.exit_prompt))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.yes)) { dialog: DialogInterface, id: Int ->
                dialog.dismiss()
                // Yes closes the dialog and finishes the activity; No only closes the dialog.
                finish()
            }
            .setNegativeButton(getString(R.string.no)) { dialog: DialogInterface, id: Int ->
                dialog.dismiss()
            }
            .setView(adContainer)
            .show()
    }

    /**
     * Loads one native ad into the given container. On success it replaces the container's
     * children with the populated ad layout and shows the container; on failure it hides the
     * container.
     */
    private fun loadNativeBannerBig(adContainer: LinearLayout) {
        val builder: AdLoader.Builder = AdLoader.Builder(this, AdConstants.getAdId(AdConstants.ADS.EXIT_NATIVE_N))
            .forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->
                val frameLayout = layoutInflater
                    .inflate(R.layout.layout_nativead_small, null) as FrameLayout
                // The UnifiedNativeAdView sits inside the inflated FrameLayout, and the whole
                // frame is added to the container.
                val unifiedNativeAdView =
                    frameLayout.findViewById<UnifiedNativeAdView>(R.id.ad_view)
                populateUnifiedNativeAdView(unifiedNativeAd, unifiedNativeAdView)
                adContainer.visibility = View.VISIBLE
                adContainer.removeAllViews()
                adContainer.addView(frameLayout)
            }
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                adContainer.visibility = View.GONE
            }
        }).withNativeAdOptions(NativeAdOptions.Builder().build()).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Builds a fresh OkHttp client and Retrofit instance on every call, then enqueues one
     * categories request. On a successful response with a body, both lists are replaced and
     * redrawn. HTTP errors and failures leave the lists as they were and only log.
     */
    private fun getCategories() {

        val logging = HttpLoggingInterceptor()
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC)
        // The token is generated once per getCategories call and captured by the interceptor, so
        // every request sent through this client carries the same token.
        var jwt = RSATokenGenerator().getJwtToken()
        Log.d(TAG, "jwt token generated")
        // sends the generated token as a bearer authorization header
        val jwtInterceptor = Interceptor { chain ->
            val modifiedRequest = chain.request().newBuilder()
                .header("Authorization", "Bearer $jwt")
                .build()
            chain.proceed(modifiedRequest)
        }
        // Interceptors run in the order they are added, so the logger sees the request after the
        // Authorization header has been set.
        var httpClient = OkHttpClient.Builder()
            .addInterceptor(jwtInterceptor)
            .addInterceptor(
                logging
            )
            .build()
        // Lenient parsing accepts slightly malformed JSON instead of failing the whole response.
        val gson: com.google.gson.Gson = GsonBuilder().setLenient().create()
        retrofit = Retrofit.Builder().baseUrl(BASE_URL)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        sharedPrefUtil = SharedPrefUtil.getInstance()
        // Both values default to "", so the early return below happens only if the preference read
        // itself returns null.
        val country: String? = sharedPrefUtil?.getString("COUNTRY", "")
        val deviceId: String? = sharedPrefUtil?.getString("DEVICE_ID", "")
        if (country == null || deviceId == null)
            // Returning here enqueues nothing and adds nothing to calls.
            return
        val service = retrofit.create(HashtagService::class.java)
        // The first argument is a fixed string passed unchanged to the service.
        val categoriesCall = service.getCategories("1.1.4", country, deviceId)

        categoriesCall.enqueue(object : Callback<Categories> {
            override fun onResponse(call: Call<Categories>, response: Response<Categories>) {
                if (response.isSuccessful) {
                    val categoryData = response.body()
                    categoryData?.let {
                        // Either list may become null if the response leaves that field out.
                        // showCategories and showTrending iterate with ?. so a null list draws
                        // nothing.
                        popularList = it.popular
                        Log.d(TAG, "onResponse: categories $popularList")
                        trendingList = it.trending
                        // Removing the finished call keeps calls limited to requests that can
                        // still be cancelled.
                        calls.remove(call)
                        // Redraws both the popular and the trending rows from the new lists.
                        showCategories()
                    }
                }
            }

            override fun onFailure(call: Call<Categories>, t: Throwable) {
                // Failures, including calls cancelled in onDestroy, are only logged, so the screen
                // keeps its previous rows.
                Log.d(TAG, "onFailure: error ${t.message}")
            }
        })
        // The call is added after enqueue. Retrofit delivers callbacks on the Android main thread,
        // which is busy running this method, so the call is in the list before onResponse can
        // remove it.
        calls.add(categoriesCall)
    }

    /**
     * Lays out popular categories two per inflated row: slot 0 fills the right slot and slot 1 the
     * left slot. A row is attached only once both slots are set, so 4 categories give two rows.
     */
    fun showCategories() {

        // The trending rows are rebuilt on every category redraw as well.
        showTrending()
        // showCategories runs from onStart and again after each response, so old rows are cleared
        // first to avoid duplicates.
        findViewById<LinearLayout>(R.id.category_ll).removeAllViews()
        // A row is inflated with no parent, so the root's own layout_ attributes are not applied
        // when it is added later.
        var view = LayoutInflater.from(applicationContext)
            .inflate(R.layout.hash_category_layout, null)
        // 0 means the next category fills the right slot of the current row; 1 means it fills the
        // left slot.
        var slot = 0

        popularList?.iterator()?.forEach { popular ->
            Log.d(TAG, "showCategories: size ${popularList!!.size}")
            val name = popular.categName
            // The first category of each row goes into right_ll, styled for the flavor and night
            // mode before the title and icon are set.
            if (slot == 0) {
                if (BuildConfig.FLAVOR == "hashtag") {
                    view.findViewById<LinearLayout>(R.id.right_ll).background =
                        ContextCompat.getDrawable(
                            this, R.drawable.hs_card_bg
                        )
                    view.findViewById<TextView>(R.id.category_title)
                        .setTextColor(ContextCompat.getColor(this, R.color.white))
                }
                if (BuildConfig.FLAVOR != "hashtag") {
                    if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) {
                        view.findViewById<LinearLayout>(R.id.right_ll).background =
                            ContextCompat.getDrawable(
                                this, R.drawable.flat_bg_dark
                            )
                        view.findViewById<TextView>(R.id.category_title)
                            .setTextColor(ContextCompat.getColor(this, R.color.white))
                    } else {
                        view.findViewById<LinearLayout>(R.id.right_ll).background =
                            ContextCompat.getDrawable(
                                this, R.drawable.flat_bg
                            )
                        view.findViewById<TextView>(R.id.category_title)
                            .setTextColor(ContextCompat.getColor(this, R.color.black))
                    }
                }
                view.findViewById<TextView>(R.id.category_title).text = name
                // Icons are skipped once the activity is finishing or destroyed, which a late
                // network response can cause.
                if (this.isValidGlideContext())
                    Glide.with(this).load(popular.icon)
                        .into(view.findViewById<ImageView>(R.id.category_image))

                // name is captured per item, so each card sends its own category as the "data"
                // extra. Category clicks are logged to analytics only outside the "hashtag"
                // flavor.
                view.findViewById<LinearLayout>(R.id.right_ll).setOnClickListener {
                    if (BuildConfig.FLAVOR != "hashtag") {
                        val bundle = Bundle()
                        bundle.putString("type", "category clicked")
                        bundle.putString("otherUserName", name)
                        AnalyticsManager.logEvent("HashtagsClicked", bundle, false)
                    }
                    val intent = Intent(this, Hash_captions::class.java)
                    intent.putExtra("data", name)
                    if (BuildConfig.FLAVOR == "story") {
                        if (interstitialAdMost != null && interstitialAdMost!!.isLoaded) {
                            val interstitialListener: AdMostAdListener = object : AdMostAdListener {
                                override fun onAction(value: Int) {
                                    if (value == AdMostAdListener.CLOSED) {
                                        startActivity(intent)
                                    }
                                }
                            }
                            interstitialAdMost!!.setListener(interstitialListener)
                            interstitialAdMost!!.show("I_Hashtag - ViewRight")
                        } else {
                            startActivity(intent)
                        }
                    } else {
                        if (interstitialAd?.isLoaded == true) {
                            interstitialAd?.show()
                            interstitialAd?.adListener = object : AdListener() {
                                override fun onAdClosed() {
                                    super.onAdClosed()
                                    startActivity(intent)
                                }
                            }
                        } else {
                            startActivity(intent)
                        }
                    }
                }
            }
            // The second category of each row goes into left_ll, styled the same way as the right
            // slot.
            if (slot == 1) {
                if (BuildConfig.FLAVOR == "hashtag") {
                    view.findViewById<LinearLayout>(R.id.left_ll).background = ContextCompat.getDrawable(
                        this, R.drawable.hs_card_bg
                    )
                    view.findViewById<TextView>(R.id.category_title_1)
                        .setTextColor(ContextCompat.getColor(this, R.color.white))
                }
                if (BuildConfig.FLAVOR != "hashtag") {
                    if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) {
                        view.findViewById<LinearLayout>(R.id.left_ll).background = ContextCompat.getDrawable(
                            this, R.drawable.flat_bg_dark
                        )
                        view.findViewById<TextView>(R.id.category_title_1)
                            .setTextColor(ContextCompat.getColor(this, R.color.white))
                    } else {
                        view.findViewById<LinearLayout>(R.id.left_ll).background = ContextCompat.getDrawable(
                            this, R.drawable.flat_bg
                        )
                        view.findViewById<TextView>(R.id.category_title_1)
                            .setTextColor(ContextCompat.getColor(this, R.color.black))
                    }
                }
                view.findViewById<TextView>(R.id.category_title_1).text = name
                if (this.isValidGlideContext())
                    Glide.with(this).load(popular.icon)
                        .into(view.findViewById<ImageView>(R.id.category_image_1))
                view.findViewById<LinearLayout>(R.id.left_ll).setOnClickListener {
                    if (BuildConfig.FLAVOR != "hashtag") {
                        val bundle = Bundle()
                        bundle.putString("type", "category clicked")
                        bundle.putString("otherUserName", name)
                        AnalyticsManager.logEvent("HashtagsClicked", bundle, false)
                    }
                    val intent = Intent(this, Hash_captions::class.java)
                    intent.putExtra("data", name)
                    if (BuildConfig.FLAVOR == "story") {
                        if (interstitialAdMost != null && interstitialAdMost!!.isLoaded) {
                            val interstitialListener: AdMostAdListener = object : AdMostAdListener {
                                override fun onAction(value: Int) {
                                    if (value == AdMostAdListener.CLOSED) {
                                        startActivity(intent)
                                    }
                                }
                            }
                            interstitialAdMost!!.setListener(interstitialListener)
                            interstitialAdMost!!.show("I_Hashtag - ViewLeft")
                        } else {
                            startActivity(intent)
                        }
                    } else {
                        if (interstitialAd?.isLoaded == true) {
                            interstitialAd?.show()
                            interstitialAd?.adListener = object : AdListener() {
                                override fun onAdClosed() {
                                    super.onAdClosed()
                                    startActivity(intent)
                                }
                            }
                        } else {
                            startActivity(intent)
                        }
                    }
                }
            }
            // After two categories the row is attached and a new one inflated. For 5 categories,
            // slot goes 1, 2 to attach, 1, 2 to attach, then 1, so a fifth card is left pending.
            slot++
            if (slot == 2) {
                findViewById<LinearLayout>(R.id.category_ll).addView(view)
                view = LayoutInflater.from(applicationContext)
                    .inflate(R.layout.hash_category_layout, null)
                slot = 0
            }
        }
        // For an odd count the last row has only its right slot filled. INVISIBLE hides left_ll
        // but keeps its space, so the lone card keeps the same width as the others.
        if (slot == 1) {
            view.findViewById<LinearLayout>(R.id.left_ll).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.category_ll).addView(view)
        }
    }

    /**
     * Fills two horizontal rows, top and bottom, with one text chip per trending tag. Each row
     * starts and ends with a 14 dp spacer, and both rows are cleared first, so redrawing does not
     * duplicate chips.
     */
    fun showTrending() {

        findViewById<LinearLayout>(R.id.trending_ll_top).removeAllViews()
        findViewById<LinearLayout>(R.id.trending_ll_bot).removeAllViews()
        // The spacers share one LayoutParams object: 14 dp wide and as tall as the row.
        var space = View(this)
        var spaceParam = LinearLayout.LayoutParams(
            dpToPx(14f, this).toInt(), ViewGroup.LayoutParams.MATCH_PARENT
        )
        space.layoutParams = spaceParam
        space.background = null
        findViewById<LinearLayout>(R.id.trending_ll_bot).addView(space)
        // A new View is needed because a view can have only one parent; adding the same view to a
        // second row throws IllegalStateException.
        space = View(this)
        space.layoutParams = spaceParam
        space.background = null
        findViewById<LinearLayout>(R.id.trending_ll_top).addView(space)

        var row = 0
        trendingList?.iterator()?.forEach { trending ->
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The Anko margin extension sets 2 dp on all four sides of each chip.
            params.margin = dpToPx(2f, this).toInt()
            val tv = TextView(this).apply {
                setPadding(
                    dpToPx(6f, context).toInt(),
                    dpToPx(6f, context).toInt(),
                    dpToPx(6f, context).toInt(),
                    dpToPx(6f, context).toInt()
                )
                gravity = Gravity.CENTER_VERTICAL
                textAlignment = View.TEXT_ALIGNMENT_GRAVITY
                layoutParams = params
                // The trending icon sits to the left of the text; the tinting below recolours it
                // along with the text.
                this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trending_small, 0, 0, 0)
                compoundDrawablePadding = dpToPx(4f, context).toInt()
                this.text = trending.categName
                setBackgroundResource(R.drawable.trending_bg_card)
            }
            if (BuildConfig.FLAVOR == "hashtag") {
                tv.textColorResource = R.color.white
                tv.compoundDrawables.forEach { drawable ->
                    drawable?.setTint(ContextCompat.getColor(this, R.color.white))
                }
            }

            if (BuildConfig.FLAVOR != "hashtag") {
                if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) {
                    tv.textColorResource = R.color.white
                    tv.compoundDrawables.forEach { drawable ->
                        drawable?.setTint(ContextCompat.getColor(this, R.color.white))
                    }
                } else {
                    tv.textColorResource = R.color.trending_grey
                    tv.compoundDrawables.forEach { drawable ->
                        drawable?.setTint(ContextCompat.getColor(this, R.color.trending_grey))
                    }
                }
            }


            val name = trending.categName
            // Unlike category clicks, trending clicks are logged to analytics in every flavor
            // before the results screen opens.
            tv.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("type", "trending clicked")
                bundle.putString("otherUserName", name)
                AnalyticsManager.logEvent("HashtagsClicked", bundle, false)
                val intent = Intent(this, Hash_captions::class.java)
                intent.putExtra("data", name)
                if (BuildConfig.FLAVOR == "story") {
                    if (interstitialAdMost != null && interstitialAdMost!!.isLoaded) {
                        val interstitialListener: AdMostAdListener = object : AdMostAdListener {
                            override fun onAction(value: Int) {
                                if (value == AdMostAdListener.CLOSED) {
                                    startActivity(intent)
                                }
                            }
                        }
                        interstitialAdMost!!.setListener(interstitialListener)
                        interstitialAdMost!!.show("I_Hashtag - Trending")
                    } else {
                        startActivity(intent)
                    }
                } else {
                    if (interstitialAd?.isLoaded == true) {
                        interstitialAd?.show()
                        interstitialAd?.adListener = object : AdListener() {
                            override fun onAdClosed() {
                                super.onAdClosed()
                                startActivity(intent)
                            }
                        }
                    } else {
                        startActivity(intent)
                    }
                }
            }
            // row is only ever 0 or 1, so exactly one of these two branches runs for each item.
            if (row == 0) {
                findViewById<LinearLayout>(R.id.trending_ll_top).addView(tv)
            }
            if (row == 1) {
                findViewById<LinearLayout>(R.id.trending_ll_bot).addView(tv)
            }
            // row alternates 0, 1, 0, 1, so items go top, bottom, top, bottom.
            row++
            row %= 2

        }
        // Closing spacers are added after the last chip so that the final chip in each row has the
        // same 14 dp gap at its end.
        space = View(this)
        space.layoutParams = spaceParam
        space.background = null
        var bottomSpace = View(this)
        bottomSpace.layoutParams = spaceParam
        bottomSpace.background = null
        findViewById<LinearLayout>(R.id.trending_ll_top).addView(space)
        findViewById<LinearLayout>(R.id.trending_ll_bot).addView(bottomSpace)
    }

    /**
     * Creates new AdMob interstitials on every call and assigns their unit ids. Requests are sent
     * only if SHOW_ADS is true, which is the default when the preference is missing. The "story"
     * flavor also refreshes both AdMost interstitials.
     */
    private fun loadAd() {
        interstitialAd = InterstitialAd(this)
        exitInterstitial = InterstitialAd(this)
        exitInterstitial?.adUnitId = AdConstants.getAdId(AdConstants.ADS.EXIT_I)
        interstitialAd?.adUnitId = AdConstants.getAdId(AdConstants.ADS.HASHTAG_I)

        if (sharedPrefUtil!!.getBoolean("SHOW_ADS", true)) {
            interstitialAd?.loadAd(AdRequest.Builder().build())
            exitInterstitial?.loadAd(AdRequest.Builder().build())
            if (BuildConfig.FLAVOR == "story") {
                getAdMostInterstitial()
                getAdMostInterstitialExit()
            }
        }
    }

    /**
     * Creates the AdMost interstitial once, then requests a fresh ad on every call.
     */
    private fun getAdMostInterstitial() {
        if (interstitialAdMost == null) interstitialAdMost =
            AdMostInterstitial(this, AdMostStatics.getAdId(AdMostStatics.ADZONES.INTERSTITIAL), null)
        interstitialAdMost!!.refreshAd(false)
    }

    /**
     * Same pattern as getAdMostInterstitial, using the same interstitial zone but a separate
     * instance.
     */
    private fun getAdMostInterstitialExit() {
        if (interstitialAdMostExit == null) interstitialAdMostExit =
            AdMostInterstitial(this, AdMostStatics.getAdId(AdMostStatics.ADZONES.INTERSTITIAL), null)
        interstitialAdMostExit!!.refreshAd(false)
    }

    /**
     * Loads one native ad into nativeAdArea when SHOW_ADS allows it. The ad view is styled for the
     * flavor and night mode, populated, and then replaces the area's content. Any exception while
     * building the view, or a failed load, hides the area.
     */
    fun loadNativeBannerSmall() {
        if (sharedPrefUtil!!.getBoolean("SHOW_ADS", true)) {
            val adLoader = AdLoader.Builder(this, AdConstants.getAdId(AdConstants.ADS.HOME_PAGE_N))
                .forUnifiedNativeAd { unifiedNativeAd ->
                    try {
                        val adView = layoutInflater.inflate(
                            R.layout.layout_nativead_small,
                            null
                        ) as UnifiedNativeAdView
                        val adViewBackground: LinearLayout =
                            adView.findViewById(story.reels.video.downloader.R.id.ad_view)
                        val title: TextView = adView.findViewById(story.reels.video.downloader.R.id.ad_headline)
                        val body: TextView = adView.findViewById(story.reels.video.downloader.R.id.ad_body)
                        if (BuildConfig.FLAVOR == "hashtag") {
                            adViewBackground.setBackgroundDrawable(
                                ContextCompat.getDrawable(
                                    this,
                                    R.drawable.hs_card_bg
                                )
                            )
                            title.setTextColor(ContextCompat.getColor(this, R.color.grey_light))
                            body.setTextColor(ContextCompat.getColor(this, R.color.grey_light))
                        }
                        if (BuildConfig.FLAVOR != "hashtag") {
                            if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) {
                                adViewBackground.setBackgroundDrawable(
                                    ContextCompat.getDrawable(
                                        this,
                                        R.drawable.flat_bg_dark
                                    )
                                )
                                title.setTextColor(ContextCompat.getColor(this, R.color.grey_light))
                                body.setTextColor(ContextCompat.getColor(this, R.color.grey_light))
                            } else {
                                adViewBackground.setBackgroundDrawable(
                                    ContextCompat.getDrawable(
                                        this,
                                        R.drawable.flat_bg
                                    )
                                )
                                title.setTextColor(ContextCompat.getColor(this, R.color.native_title))
                                body.setTextColor(
                                    ContextCompat.getColor(
                                        this,
                                        R.color.native_text_body
                                    )
                                )
                            }
                        }

                        populateUnifiedNativeAdView(
                            unifiedNativeAd,
                            adView
                        )

                        // Removing the old children first keeps the area showing a single ad even
                        // when this runs again on each start.
                        findViewById<FrameLayout>(R.id.nativeAdArea).removeAllViews()
                        findViewById<FrameLayout>(R.id.nativeAdArea).addView(adView)
                        findViewById<FrameLayout>(R.id.nativeAdArea).visibility = View.VISIBLE
                    } catch (e: Exception) {
                        findViewById<FrameLayout>(R.id.nativeAdArea).visibility = View.GONE
                    }
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        findViewById<FrameLayout>(R.id.nativeAdArea).visibility = View.GONE
                    }
                })
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .build()
                )
                .build()

            if (sharedPrefUtil!!.getBoolean("SHOW_ADS", true)) {
                adLoader.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * Registers each asset view with the ad view and fills it. Icon, star rating and price are
     * optional: a missing icon or price is GONE, while a missing rating is INVISIBLE and keeps its
     * space. Nothing is done when SHOW_ADS is false.
     */
    private fun populateUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView
    ) {
        if (sharedPrefUtil!!.getBoolean("SHOW_ADS", true)) {
            val iconView = adView.findViewById<ImageView>(R.id.ad_icon)
            Log.e("nativead", "ad body : " + nativeAd.body)
            val icon = nativeAd.icon
            adView.iconView = iconView
            if (icon == null) {
                adView.iconView.visibility = View.GONE
            } else {
                (adView.iconView as ImageView).setImageDrawable(icon.drawable)
                adView.iconView.visibility = View.VISIBLE
            }
            adView.starRatingView = adView.findViewById(R.id.ad_stars)
            if (nativeAd.starRating == null) {
                adView.starRatingView.visibility = View.INVISIBLE
            } else {
                (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
                adView.starRatingView.visibility = View.VISIBLE
            }
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            (adView.headlineView as TextView).text = nativeAd.headline
            adView.bodyView = adView.findViewById(R.id.ad_body)
            (adView.bodyView as TextView).text = nativeAd.body
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            (adView.callToActionView as Button).text = nativeAd.callToAction
            adView.priceView = adView.findViewById(R.id.ad_price)
            if (nativeAd.price == null) {
                adView.priceView.visibility = View.GONE
            } else {
                adView.priceView.visibility = View.VISIBLE
                (adView.priceView as TextView).text = nativeAd.price
            }
            val imageView = adView.findViewById<ImageView>(R.id.playAttribution)
            // The playAttribution image appears only when the ad has both a price and a star
            // rating; otherwise it is hidden.
            if (nativeAd.price != null && nativeAd.starRating != null) {
                imageView.visibility = View.VISIBLE
            } else imageView.visibility = View.GONE
            // Called last, after every asset view has been registered, so the SDK binds the ad to
            // the complete set of views it reports on.
            adView.setNativeAd(nativeAd)
        }
    }
}
