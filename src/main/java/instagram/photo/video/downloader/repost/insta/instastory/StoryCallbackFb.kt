package instagram.photo.video.downloader.repost.insta.instastory

/**
 * What InstaStorySliderFb reports: a swipe (left also past the last item, right also before the
 * first) and the end of the stories.
 */
interface StoryCallbackFb {
    fun leftSwipe()
    fun rightSwipe()
    fun done()
}
