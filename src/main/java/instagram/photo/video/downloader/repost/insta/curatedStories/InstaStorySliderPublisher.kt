package instagram.photo.video.downloader.repost.insta.curatedStories

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner

import instagram.photo.video.downloader.repost.insta.instastory.InstaStorySliderFb
import instagram.photo.video.downloader.repost.insta.instastory.StoryCallbackFb
import instagram.photo.video.downloader.repost.insta.instastory.StoryItem
import instagram.photo.video.downloader.repost.insta.instastory.service.StoryCallback
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

/**
 * The curated stories slider: InstaStorySliderFb's views, bars, player and gestures, following the
 * hosting activity's lifecycle, with the callbacks StorySliderFragmentPublishers listens to. It
 * starts at the story the fragment saved as CURRENT_STORY_INDEX, reports each shown item through
 * onNextCalled, and the end of the list through done(). A swipe moves to the next or previous story.
 */
class InstaStorySliderPublisher(
    context: Context,
    container: ConstraintLayout,
    private val items: ArrayList<StoryItem>,
    private val callback: StoryCallback
) {
    private val hostLifecycle = (context as LifecycleOwner).lifecycle

    private val slider = object : InstaStorySliderFb(container, items, hostLifecycle, object : StoryCallbackFb {
        override fun leftSwipe() = callback.leftSwipe()
        override fun rightSwipe() = callback.rightSwipe()
        override fun done() = callback.done()
    }) {
        init {
            val saved = SharedPrefUtil.getInstance()!!.getInt(Constant.CURRENT_STORY_INDEX, 0)
            currentlyShownIndex = if (saved in items.indices) saved else 0
        }

        override fun shown(index: Int) = callback.onNextCalled(items[index], index)

        override fun end() {
            clear()
            callback.done()
        }

        override fun beforeFirst() = callback.previous()

        override fun leftSwipe() {
            callback.leftSwipe()
            next()
        }

        override fun rightSwipe() {
            callback.rightSwipe()
            prev()
        }
    }

    fun start() = slider.start()

    fun resume() = slider.resume()

    fun callPause(pause: Boolean) = slider.setPause(pause)

    fun getCurrentItem(): StoryItem? = slider.currentItem
}
