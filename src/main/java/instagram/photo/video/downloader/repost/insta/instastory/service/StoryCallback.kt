package instagram.photo.video.downloader.repost.insta.instastory.service

import instagram.photo.video.downloader.repost.insta.instastory.StoryItem

/**
 * What the curated stories slider reports: the item shown at index, the end of the list, a step
 * back before the first item, and swipes.
 */
interface StoryCallback {
    fun onNextCalled(storyItem: StoryItem, index: Int)
    fun done()
    fun previous()
    fun leftSwipe()
    fun rightSwipe()
}
