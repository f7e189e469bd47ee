/*
 * Shows a full-screen native ad between stories and returns to a story slider when it is closed.
 * When the view is created, the fragment reads the ad list held by the hosting
 * FollowingStoriesActivity. For each ad it inflates a native ad layout, fills in the headline,
 * body, icon, rating, call-to-action and media slots, and places the result in the ad area. The
 * close button pops this fragment off the navigation back stack. It then opens one of two slider
 * destinations, chosen by the FROM_PUBLISHER argument.
 */
package instagram.photo.video.downloader.repost.insta.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import instagram.photo.video.downloader.repost.insta.FollowingStoriesActivity
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

class InstaNativeAdFragment : Fragment() {


    /**
     * Set from the SharedPrefUtil singleton in onViewCreated; the non-null assertion there throws
     * if getInstance returns null.
     */
    lateinit var sharedPrefUtil: SharedPrefUtil
    val TAG = "InstaNativeAdFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_insta_native_ad, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        sharedPrefUtil = SharedPrefUtil.getInstance()!!

        loadNativeBigNativeAd()

        view?.findViewById<ImageView>(R.id.closeButton).apply {
            this!!.setOnClickListener {

                // The same bundle goes to whichever slider destination is chosen below.
                val bundle = Bundle()
                bundle.putString("from", "instaNative")
                // Popping first takes this ad screen off the back stack, so Back from the slider
                // opened next does not land on the ad again.
                Navigation.findNavController(
                    requireActivity(),
                    R.id.nav_host_fragment
                ).popBackStack()

                // A missing arguments bundle and a missing FROM_PUBLISHER key both lead to the
                // else branch, so the plain slider is the default.
                if (arguments != null && arguments?.getBoolean("FROM_PUBLISHER", false)!!) {


                    Navigation.findNavController(
                        requireActivity(),
                        R.id.nav_host_fragment
                    ).navigate(R.id.sliderStoryFragmentPublishers, bundle)
                } else {

                    Navigation.findNavController(
                        requireActivity(),
                        R.id.nav_host_fragment
                    ).navigate(R.id.sliderStoryFragment, bundle)
                }


            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes this fragment with state loss allowed, so the commit does not throw if the
        // fragment manager has already saved its state.
        requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss()
    }


    /**
     * The host activity must be a FollowingStoriesActivity, because the cast sits outside the try
     * block and throws otherwise. Each pass through the loop clears the ad area before adding its
     * view. After the loop, only the last ad that was populated without an exception stays on
     * screen. An empty list leaves the area as the layout defines it.
     */
    fun loadNativeBigNativeAd() {

        for (ad in (activity as FollowingStoriesActivity).nativeAds) {
            Log.d(TAG, "onViewCreated: ad $ad")
            try {

                // Inflated with a null parent, so the root comes back unattached and can be added
                // to the ad area below.
                val unifiedNativeAdView = layoutInflater.inflate(
                    R.layout.story_native_ad,
                    null
                ) as UnifiedNativeAdView

                populateNativeUnifiedNativeAdView(ad, unifiedNativeAdView)

                requireView().findViewById<LinearLayout>(R.id.instaStoryAdArea).removeAllViews()
                requireView().findViewById<LinearLayout>(R.id.instaStoryAdArea)
                    .addView(unifiedNativeAdView)

                Log.d(TAG, "loadNativeBigNativeAd: ad loaded")
            } catch (e: Exception) {
                Log.d(TAG, "loadNativeBigNativeAd: error ${e.printStackTrace()}")
                e.printStackTrace()
            }
        }

    }

    /**
     * Every asset view is assigned first and nativeAd last, the order the ad view needs to link
     * the ad to the views already registered.
     */
    private fun populateNativeUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView
    ) {
        adView.mediaView = adView.findViewById<View>(R.id.native_media_view) as MediaView

        adView.headlineView = adView.findViewById<TextView>(R.id.native_ad_headline).apply {
            text = nativeAd.headline

        }

        adView.bodyView =
            adView.findViewById<TextView>(R.id.native_ad_advertiser).apply {
                text = nativeAd.body
            }


        val iconView = adView.findViewById<ImageView>(R.id.native_ad_icon)
        // With no icon, the icon view keeps the visibility the layout gives it, and it is never
        // registered as the ad view's iconView.
        if (nativeAd.icon != null) {
            iconView.setImageDrawable(nativeAd.icon.drawable)
            iconView.visibility = View.VISIBLE
        }


        val ratingBar = adView.findViewById<RatingBar>(R.id.native_ad_stars)
        if (nativeAd.starRating == null) {
            ratingBar.visibility = View.GONE
        } else {
            // starRating is a Double, for example 4.5, and is narrowed to 4.5f for the RatingBar.
            ratingBar.rating = convertToFloat(nativeAd.starRating)
            ratingBar.visibility = View.VISIBLE
        }
        adView.starRatingView = ratingBar

        adView.callToActionView = adView.findViewById<Button>(R.id.native_add_cal_to_action).apply {
            text = nativeAd.callToAction
        }


        // The attribution label is only shown when the ad has a star rating.
        val attribution = adView.findViewById<TextView>(R.id.ad_attribution)
        if ((nativeAd.starRating == null)) {
            attribution.visibility = View.GONE
        } else {
            attribution.visibility = View.VISIBLE
        }

        adView.nativeAd = nativeAd
    }

    /**
     * Narrows a Double to a Float; magnitudes beyond the Float range become infinity.
     */
    fun convertToFloat(doubleValue: Double): Float {
        return doubleValue.toFloat()
    }


}
