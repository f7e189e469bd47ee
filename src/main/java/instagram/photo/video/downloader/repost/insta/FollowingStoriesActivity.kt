/*
 * Opens one of three story viewers inside a navigation host, chosen from the launching intent's
 * extras, and can also fetch native ads into a public list. onCreate reads the extras, pops the
 * graph's start entry and navigates to the chosen fragment with a one-key Bundle.
 * loadNativeBigNativeAd returns early unless the SHOW_ADS preference is true. Otherwise each
 * delivered ad is appended to nativeAds and adLoaded tracks the latest outcome; clearAdList
 * empties that list. Back presses close the activity outright.
 */
package instagram.photo.video.downloader.repost.insta

import admost.sdk.AdMostView

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

import instagram.photo.video.downloader.repost.insta.utils.AdConstants
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale

import java.util.ArrayList

class FollowingStoriesActivity : AppCompatActivity() {
    val TAG = "FollowingStories"
    /**
     * Set in onCreate; calling loadNativeBigNativeAd before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sharedPrefUtil: SharedPrefUtil
    /**
     * Grows by one for each delivered ad and is emptied only by clearAdList.
     */
    var nativeAds: ArrayList<UnifiedNativeAd> = ArrayList()
    lateinit var adLoader: AdLoader
    var adLoaded: Boolean = false
    var ad: AdMostView? = null


    //Function to change locale of this activity.
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base!!.updateBaseContextLocale())
    }

    //Loads the resources before the override is applied on API 21 to 25.
    override fun applyOverrideConfiguration(cfgOverride: Configuration?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.O
        ) {
            resources
        }
        super.applyOverrideConfiguration(cfgOverride)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_following_stories)
        // The !! turns a null instance into a crash here rather than at first use.
        sharedPrefUtil = SharedPrefUtil.getInstance()!!
        // getStringExtra gives null when the extra is absent, and null does not match the
        // empty-string branch below.
        val story = intent.getStringExtra("STORY_FOLLOWER");
        val position = intent.getIntExtra("STORY_POSITION", 0);
        val facebookUserId = intent.getStringExtra("userId")
        // Branches are checked in order, so an empty story wins even when userId is present.
        // Example: story "" goes to sliderStoryFragmentPublishers; story absent and userId "42"
        // goes to sliderStoryFragmentFb; both absent goes to sliderStoryFragment with a null name.
        when {
            story == "" -> {
                // Popping first removes the graph's start destination, so the story fragment is
                // not stacked on top of it.
                Navigation.findNavController(
                    this, R.id.nav_host_fragment
                ).popBackStack()
                Navigation.findNavController(
                    this, R.id.nav_host_fragment
                ).navigate(
                    R.id.sliderStoryFragmentPublishers,
                    prepareBundleForPost(story)
                )
            }
            facebookUserId.isNullOrEmpty().not() -> {
                Navigation.findNavController(
                    this, R.id.nav_host_fragment
                ).popBackStack()
                Navigation.findNavController(
                    this, R.id.nav_host_fragment
                ).navigate(
                    R.id.sliderStoryFragmentFb,
                    prepareBundleForPostFb(facebookUserId)
                )
            }
            else -> {
                Navigation.findNavController(
                    this, R.id.nav_host_fragment
                ).popBackStack()
                Navigation.findNavController(
                    this, R.id.nav_host_fragment
                ).navigate(
                    R.id.sliderStoryFragment,
                    prepareBundleForPost(story)
                )

            }
        }
    }

    private fun prepareBundleForPost(userName: String?): Bundle {
        val bundle = Bundle()
        // A String is Serializable, so the target fragment reads it back under the same key; a
        // null name is stored as null.
        bundle.putSerializable("STORY_FOLLOWER", userName)
        return bundle
    }

    private fun prepareBundleForPostFb(userId: String?): Bundle {
        val bundle = Bundle()
        bundle.putSerializable("userId", userId)
        return bundle
    }

    /**
     * Empties the list that the ad callback appends to; adLoaded is left unchanged.
     */
    fun clearAdList() {
        nativeAds.clear()
    }

    fun loadNativeBigNativeAd() {
        // When SHOW_ADS is false, no loader is built and adLoader stays uninitialized.
        if (!sharedPrefUtil.getBoolean("SHOW_ADS")) return

        adLoader =
            AdLoader.Builder(
                this, AdConstants.getAdId(AdConstants.ADS.HOME_PAGE_N)
            )
                .forUnifiedNativeAd { unifiedNativeAd ->
                    try {
                        adLoaded = true
                        nativeAds.add(unifiedNativeAd)
                    } catch (e: Exception) {
                        adLoaded = false
                        e.printStackTrace()
                    }
                }
                .withAdListener(object : AdListener() {
                    // This integer overload is the only failure callback that resets adLoaded; the
                    // LoadAdError overload only logs and defers to the base class.
                    override fun onAdFailedToLoad(errorCode: Int) {
                        adLoaded = false
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                        if (loadAdError != null) {
                            Log.d(TAG, "onAdFailedToLoad: error message " + loadAdError.message)
                        }
                        super.onAdFailedToLoad(loadAdError)
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        adLoaded = true
                    }
                })
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build()
                )
                .build()
        // Loading is asynchronous and results arrive later through the callbacks above, so
        // nativeAds is still unchanged when this call returns.
        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish closes the activity even when super only consumed the press inside the navigation
        // host.
        finish()


    }
}
