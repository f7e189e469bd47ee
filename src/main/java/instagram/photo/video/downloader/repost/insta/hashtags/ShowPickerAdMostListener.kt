/*
 * Waits for the AdMost ad to be dismissed and then opens the activity's image picker dialog. All
 * other events, failure included, are ignored here.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import admost.sdk.listener.AdMostAdListener

class ShowPickerAdMostListener(
    private val activity: HashtagMakerActivity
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
     * The dialog opens for any network name. This listener never opens it after a failed load.
     */
    override fun onDismiss(network: String) {
        activity.showImagePickerDialog()
    }

    override fun onFail(errorCode: Int) {
        // no-op
    }

    override fun onComplete(network: String) {
        // no-op
    }
}
