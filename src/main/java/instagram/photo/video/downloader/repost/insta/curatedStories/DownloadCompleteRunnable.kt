package instagram.photo.video.downloader.repost.insta.curatedStories

import android.widget.TextView
import android.widget.Toast

import instagram.photo.video.downloader.repost.insta.R

import kotlin.jvm.internal.Ref

/**
 * Same steps as the non-shared completion in DownloadFilesListener, for posting to the UI thread
 * directly. story must be non-null when it runs, or !! throws; without the view the user name
 * comes from the story shown.
 */
class DownloadCompleteRunnable(
    private val publishers: StorySliderFragmentPublishers,
    private val path: String,
    private val filePath: Ref.ObjectRef<String>
) : Runnable {

    override fun run() {
        publishers.post.mediaUrls.add(path)
        publishers.post.userName =
            publishers.view?.findViewById<TextView>(R.id.tvUserNameP)?.text?.toString() ?: publishers.storyPub.username
        publishers.post.userProfilePic = publishers.profilePic
        publishers.post.localPaths.add(filePath.element)
        publishers.postsDb.postsDao().insert(publishers.post)
        if (publishers.activity != null
            && publishers.isAdded
        ) {
            Toast.makeText(
                publishers.requireActivity(),
                publishers.getString(
                    R.string.story_downloaded_successfully
                ),
                Toast.LENGTH_LONG
            ).show()

        }
        publishers.story!!.resume()
        publishers.updateGallery(filePath.element)
        publishers.story?.callPause(false)
    }
}
