/*
 * When the ad closes, a back press is sent to the host, which is cast to FollowingStoriesActivity;
 * nothing happens without an activity.
 */
package instagram.photo.video.downloader.repost.insta.fb

import com.google.android.gms.ads.AdListener
import instagram.photo.video.downloader.repost.insta.FollowingStoriesActivity

class StorySliderAdListener(private val fragment: StorySliderFragmentFb) : AdListener() {
    override fun onAdClosed() {
        super.onAdClosed()
        if (fragment.activity != null)
            (fragment.requireActivity() as FollowingStoriesActivity).onBackPressed()
    }
}
