package instagram.photo.video.downloader.repost.insta.adapters

/**
 * Implemented by the activity that hosts InStoreCardFragment and TvLensCardFragment.
 */
interface RandomClickListener {
    fun onInStoreFollowClick()
    fun onTvLensItemFollowClick()
}
