/*
 * Starts the given intent from the hashtag activity after the ad closes, so the ad comes before
 * navigation.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import android.content.Intent

import com.google.android.gms.ads.AdListener

class SecondCategoryAdListener(
    private val activity: HashtagMakerActivity,
    private val intent: Intent
): AdListener() {
    override fun onAdClosed() {
        super.onAdClosed()
        activity.startActivity(intent)
    }
}
