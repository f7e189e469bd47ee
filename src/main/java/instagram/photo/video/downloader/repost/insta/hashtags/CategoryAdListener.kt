/*
 * Starts the intent it was given from the hashtag activity once this ad is closed, so the ad is
 * shown before navigating.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import android.content.Intent

import com.google.android.gms.ads.AdListener

class CategoryAdListener(
    private val activity: HashtagMakerActivity,
    private val intent: Intent
): AdListener() {
    override fun onAdClosed() {
        super.onAdClosed()
        activity.startActivity(intent)
    }
}
