/*
 * Holds the AdMost app id, a log tag and two integer constants, and maps each ADZONES value to a
 * zone id string through getAdId. AdMostUtil reads AMR_APP_ID and TAG from here.
 */
package instagram.photo.video.downloader.repost.insta.utils

import instagram.photo.video.downloader.repost.insta.BuildConfig

internal class AdMostStatics {
    companion object {
        const val AMR_APP_ID = "YOUR_ADMOST_APP_ID"

        const val AD_NATIVE_50 = 50
        const val AD_NATIVE_250 = 250
        const val TAG = "ADMOST_INSTA_DOWNLOADER"

        /**
         * adId is a val with no initializer, so it compiles only because each when covers every
         * ADZONES value. Adding a zone therefore needs a branch in both whens.
         */
        fun getAdId(ads: ADZONES): String {
            val adId: String
            if (BuildConfig.FLAVOR == "story")
                when (ads) {
                    ADZONES.INTERSTITIAL -> adId = "YOUR_ADMOST_INTERSTITIAL_ZONE_ID"
                    ADZONES.BANNER -> adId = "YOUR_ADMOST_BANNER_ZONE_ID"
                }
            else
                when (ads) {
                    ADZONES.INTERSTITIAL -> adId = "YOUR_ADMOST_INTERSTITIAL_ZONE_ID"
                    ADZONES.BANNER -> adId = "YOUR_ADMOST_BANNER_ZONE_ID"
                }

            return adId
        }
    }

    enum class ADZONES {
        INTERSTITIAL,
        BANNER,
    }


}
