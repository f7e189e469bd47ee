/*
 * Starts the stored intent from the hashtag activity after the ad is closed, so the ad is seen
 * first.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import android.content.Intent

import com.google.android.gms.ads.AdListener

class TrendingAdListener(
    private val activity: HashtagMakerActivity,
    private val intent: Intent
): AdListener() {
    override fun onAdClosed() {
        super.onAdClosed()
        activity.startActivity(intent)
    }
}
