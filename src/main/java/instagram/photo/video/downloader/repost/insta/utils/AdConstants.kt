/*
 * Maps each ad slot in ADS to an AdMob ad unit id string, chosen by the build flavor. getAdId
 * compares BuildConfig.FLAVOR with "base", "story" and "hashtag" in that order, and any other
 * flavor falls into the last branch. Each branch is its own when over ADS, and its else returns an
 * empty string for slots that flavor does not map. The class holds no state, so the result depends
 * only on the slot passed in and the flavor fixed at build time.
 */
package instagram.photo.video.downloader.repost.insta.utils

import instagram.photo.video.downloader.repost.insta.BuildConfig

class AdConstants {
    /**
     * These are the slot keys accepted by getAdId. EXIT_NATIVE_N is mapped only in the hashtag
     * branch, so every other flavor returns the empty string for it.
     */
    enum class ADS {
        RESIZE_I,
        PHOTO_GRID_I,
        STORIES_I,
        STORIES_N,
        TOOLS_N,
        PUSH_EXIT_I,
        HOME_PAGE_N,
        SPLASH_I,
        EXIT_I,
        DOWNLOAD_N,
        HOME_BANNER_N,
        COLLAGE_I,
        DP_DOWNLOAD_I,
        HASHTAG_I,
        WHATSAPP_N,
        WHATSAPP_REPOST_I,
        WHATSAPP_CLOSE_I,
        EXIT_NATIVE_N
    }

    companion object {
        /**
         * The flavor check is plain string equality on a build-time constant, so the same flavor
         * always takes the same branch. A new flavor name gets the last branch's table, not an
         * empty result.
         */
        fun getAdId(ads: ADS): String {
            // The base table maps 17 of the 18 slots, leaving out only EXIT_NATIVE_N. Every slot
            // here has its own id except none shared.
            return if (BuildConfig.FLAVOR == "base") {
                when (ads) {
                    ADS.RESIZE_I -> "YOUR_ADMOB_AD_UNIT_ID_01"
                    ADS.PHOTO_GRID_I -> "YOUR_ADMOB_AD_UNIT_ID_02"
                    ADS.STORIES_I -> "YOUR_ADMOB_AD_UNIT_ID_03"
                    ADS.STORIES_N -> "YOUR_ADMOB_AD_UNIT_ID_12"
                    ADS.TOOLS_N -> "YOUR_ADMOB_AD_UNIT_ID_13"
                    ADS.PUSH_EXIT_I -> "YOUR_ADMOB_AD_UNIT_ID_11"
                    ADS.HOME_PAGE_N -> "YOUR_ADMOB_AD_UNIT_ID_17"
                    ADS.EXIT_I -> "YOUR_ADMOB_AD_UNIT_ID_06"
                    ADS.SPLASH_I -> "YOUR_ADMOB_AD_UNIT_ID_04"
                    ADS.DOWNLOAD_N -> "YOUR_ADMOB_AD_UNIT_ID_14"
                    ADS.HOME_BANNER_N -> "YOUR_ADMOB_AD_UNIT_ID_16"
                    ADS.COLLAGE_I -> "YOUR_ADMOB_AD_UNIT_ID_07"
                    ADS.DP_DOWNLOAD_I -> "YOUR_ADMOB_AD_UNIT_ID_05"
                    ADS.HASHTAG_I -> "YOUR_ADMOB_AD_UNIT_ID_10"
                    ADS.WHATSAPP_REPOST_I -> "YOUR_ADMOB_AD_UNIT_ID_08"
                    ADS.WHATSAPP_CLOSE_I -> "YOUR_ADMOB_AD_UNIT_ID_09"
                    ADS.WHATSAPP_N -> "YOUR_ADMOB_AD_UNIT_ID_15"
                    else -> ""
                }
            } else if (BuildConfig.FLAVOR == "story") {
                // In the story table, STORIES_I, HASHTAG_I, WHATSAPP_REPOST_I and WHATSAPP_CLOSE_I
                // all return unit 20. STORIES_N, TOOLS_N, HOME_BANNER_N and WHATSAPP_N reuse the
                // same ids as the base table (12, 13, 16, 15).
                when (ads) {
                    ADS.RESIZE_I -> "YOUR_ADMOB_AD_UNIT_ID_18"
                    ADS.PHOTO_GRID_I -> "YOUR_ADMOB_AD_UNIT_ID_19"
                    ADS.STORIES_I -> "YOUR_ADMOB_AD_UNIT_ID_20"
                    ADS.SPLASH_I -> "YOUR_ADMOB_AD_UNIT_ID_21"
                    ADS.DP_DOWNLOAD_I -> "YOUR_ADMOB_AD_UNIT_ID_22"
                    ADS.EXIT_I -> "YOUR_ADMOB_AD_UNIT_ID_23"
                    ADS.HASHTAG_I -> "YOUR_ADMOB_AD_UNIT_ID_20"
                    ADS.COLLAGE_I -> "YOUR_ADMOB_AD_UNIT_ID_24"
                    ADS.STORIES_N -> "YOUR_ADMOB_AD_UNIT_ID_12"
                    ADS.PUSH_EXIT_I -> "YOUR_ADMOB_AD_UNIT_ID_25"
                    ADS.DOWNLOAD_N -> "YOUR_ADMOB_AD_UNIT_ID_26"
                    ADS.TOOLS_N -> "YOUR_ADMOB_AD_UNIT_ID_13"
                    ADS.HOME_PAGE_N -> "YOUR_ADMOB_AD_UNIT_ID_27"
                    ADS.HOME_BANNER_N -> "YOUR_ADMOB_AD_UNIT_ID_16"
                    ADS.WHATSAPP_REPOST_I -> "YOUR_ADMOB_AD_UNIT_ID_20"
                    ADS.WHATSAPP_CLOSE_I -> "YOUR_ADMOB_AD_UNIT_ID_20"
                    ADS.WHATSAPP_N -> "YOUR_ADMOB_AD_UNIT_ID_15"
                    else -> ""
                }
            } else if (BuildConfig.FLAVOR == "hashtag") {
                // The hashtag table maps only six slots, with EXIT_I and PUSH_EXIT_I sharing one
                // id. For example, RESIZE_I falls to else and returns "".
                when (ads) {
                    ADS.EXIT_I, ADS.PUSH_EXIT_I -> "YOUR_ADMOB_AD_UNIT_ID_28"
                    ADS.HASHTAG_I -> "YOUR_ADMOB_AD_UNIT_ID_30"
                    ADS.SPLASH_I -> "YOUR_ADMOB_AD_UNIT_ID_29"
                    ADS.HOME_PAGE_N -> "YOUR_ADMOB_AD_UNIT_ID_32"
                    ADS.EXIT_NATIVE_N -> "YOUR_ADMOB_AD_UNIT_ID_31"
                    else -> ""
                }
            } else {
                // This table matches the story table entry for entry, except for WHATSAPP_N.
                when (ads) {
                    ADS.RESIZE_I -> "YOUR_ADMOB_AD_UNIT_ID_18"
                    ADS.PHOTO_GRID_I -> "YOUR_ADMOB_AD_UNIT_ID_19"
                    ADS.STORIES_I -> "YOUR_ADMOB_AD_UNIT_ID_20"
                    ADS.SPLASH_I -> "YOUR_ADMOB_AD_UNIT_ID_21"
                    ADS.DP_DOWNLOAD_I -> "YOUR_ADMOB_AD_UNIT_ID_22"
                    ADS.EXIT_I -> "YOUR_ADMOB_AD_UNIT_ID_23"
                    ADS.COLLAGE_I -> "YOUR_ADMOB_AD_UNIT_ID_24"
                    ADS.STORIES_N -> "YOUR_ADMOB_AD_UNIT_ID_12"
                    ADS.PUSH_EXIT_I -> "YOUR_ADMOB_AD_UNIT_ID_25"
                    ADS.DOWNLOAD_N -> "YOUR_ADMOB_AD_UNIT_ID_26"
                    ADS.TOOLS_N -> "YOUR_ADMOB_AD_UNIT_ID_13"
                    ADS.HOME_PAGE_N -> "YOUR_ADMOB_AD_UNIT_ID_27"
                    // WHATSAPP_N shares HOME_BANNER_N's unit 16 here, whereas the story and base
                    // tables give it 15.
                    ADS.HOME_BANNER_N, ADS.WHATSAPP_N -> "YOUR_ADMOB_AD_UNIT_ID_16"
                    ADS.HASHTAG_I -> "YOUR_ADMOB_AD_UNIT_ID_20"
                    ADS.WHATSAPP_REPOST_I -> "YOUR_ADMOB_AD_UNIT_ID_20"
                    ADS.WHATSAPP_CLOSE_I -> "YOUR_ADMOB_AD_UNIT_ID_20"
                    else -> ""
                }
            }

        }
    }
}
