/*
 * Starts the stored intent from the hashtag activity when this ad is dismissed. Every other
 * callback is empty, so loading, showing, clicks and completion have no effect on navigation.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import admost.sdk.listener.AdMostAdListener

import android.content.Intent

class CategoryAdMostListener(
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
     * This is the only place the intent is started, and the network name is not checked. onFail
     * does nothing, so this listener never navigates after a failed ad.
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
