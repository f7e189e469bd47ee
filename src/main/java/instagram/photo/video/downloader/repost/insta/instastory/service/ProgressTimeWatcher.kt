package instagram.photo.video.downloader.repost.insta.instastory.service

/** Told by a MyProgressBar when its time has run out (not when it is cancelled). */
interface ProgressTimeWatcher {
    fun onEnd(indexFinished: Int)
}
