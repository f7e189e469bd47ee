/*
 * Hides the container when its ad fails to load, so no empty slot is left. Clicks only reach the
 * base listener.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import android.view.View
import android.widget.LinearLayout

import com.google.android.gms.ads.AdListener

class NativeBannerAdListener(
    private val adContainer: LinearLayout
): AdListener() {
    override fun onAdFailedToLoad(errorCode: Int) {
        adContainer.visibility = View.GONE
    }

    override fun onAdClicked() {
        super.onAdClicked()
    }
}
