package instagram.photo.video.downloader.repost.insta.adapters

/**
 * The accounts sheet that AccountsAdapter asks to close after a tap.
 */
interface CloseSheetListener {
    fun closeSheet()
}
