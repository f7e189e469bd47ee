/*
 * When the ad is closed, it calls onBackPressed on the host if the fragment still has an activity.
 * That host must be a FollowingStoriesActivity, or the cast throws.
 */
package instagram.photo.video.downloader.repost.insta.curatedStories

import com.google.android.gms.ads.AdListener

import instagram.photo.video.downloader.repost.insta.FollowingStoriesActivity

class OnViewCreatedAdListener(val publishers: StorySliderFragmentPublishers) : AdListener() {
    override fun onAdClosed() {
        super.onAdClosed()
        if (publishers.activity != null) {
            (publishers.requireActivity() as FollowingStoriesActivity).onBackPressed()
        }
    }
}
