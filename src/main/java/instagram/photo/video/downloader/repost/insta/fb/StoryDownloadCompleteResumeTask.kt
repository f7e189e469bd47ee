/*
 * Runs on the UI thread after a story download finishes: records the source URL, owner and saved
 * file path on the fragment's post, stores that post, shows a success toast and restarts story
 * playback.
 */
package instagram.photo.video.downloader.repost.insta.fb

import android.widget.TextView
import android.widget.Toast
import instagram.photo.video.downloader.repost.insta.R
import kotlin.jvm.internal.Ref

class StoryDownloadCompleteResumeTask(
    private val fragment: StorySliderFragmentFb,
    private val path: String,
    private val filePath: Ref.ObjectRef<String>
) : Runnable {
    override fun run() {

        fragment.post.mediaUrls.add(path)
        // The name shown on screen wins; the current owner's first story supplies it only when the
        // view or its text is missing.
        fragment.post.userName = fragment.view?.findViewById<TextView>(R.id.tvUserName)?.text?.toString()
            ?: fragment.stories[fragment.ownerIndex].second[0].ownerName
        fragment.post.userProfilePic = fragment.stories[fragment.ownerIndex].second[0].ownerPic
        fragment.post.localPaths.add(filePath.element)
        fragment.postsDb.postsDao().insert(fragment.post)
        if (fragment.activity != null && fragment.isAdded)
            Toast.makeText(
                fragment.requireActivity(),
                fragment.getString(R.string.story_downloaded_successfully),
                Toast.LENGTH_LONG
            ).show()
        fragment.story!!.resume()
        fragment.updateGallery(filePath.element)
        fragment.story?.setPause(false)

    }
}
