/*
 * Opens the activity's image picker dialog once the ad is closed.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import com.google.android.gms.ads.AdListener

class ShowPickerAdListener(
    private val activity: HashtagMakerActivity
): AdListener() {
    override fun onAdClosed() {
        super.onAdClosed()
        activity.showImagePickerDialog()
    }
}
