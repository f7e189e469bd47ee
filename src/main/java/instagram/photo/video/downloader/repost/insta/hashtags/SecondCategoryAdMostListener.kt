/*
 * An AdMost listener that ignores every event except dismissal. On dismissal it starts the stored
 * intent from the hashtag activity, whichever network served the ad.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import admost.sdk.listener.AdMostAdListener

import android.content.Intent

class SecondCategoryAdMostListener(
    private val activity: HashtagMakerActivity,
    private val intent: Intent
): AdMostAdListener {
    override fun onStatusChanged(status: Int) {
        // no-op
    }

    override fun onReady(network: String, ecpm: Int) {
        // no-op
    }

    override fun onClicked(network: String) {
        // no-op
    }

    override fun onShown(network: String) {
        // no-op
    }

    /**
     * Only dismissal navigates. A failure reaches onFail, which does nothing, so this listener
     * does not start the intent then.
     */
    override fun onDismiss(network: String) {
        activity.startActivity(intent)
    }

    override fun onFail(errorCode: Int) {
        // no-op
    }

    override fun onComplete(network: String) {
        // no-op
    }
}
