/*
 * Same completion step as the resume task but without calling resume on the story: it adds the
 * URL, owner details and saved path to the fragment's post, inserts that post, toasts success,
 * refreshes the gallery with the file and unpauses the story.
 */
package instagram.photo.video.downloader.repost.insta.fb

import android.widget.TextView
import android.widget.Toast
import instagram.photo.video.downloader.repost.insta.R
import kotlin.jvm.internal.Ref

class StoryDownloadCompleteTask(
    private val fragment: StorySliderFragmentFb,
    private val path: String,
    private val filePath: Ref.ObjectRef<String>
) : Runnable {
    override fun run() {
        fragment.post.mediaUrls.add(path)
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
        // The toast is skipped when the fragment is detached, but the gallery update and unpause
        // still run.
        fragment.updateGallery(filePath.element)
        fragment.story?.setPause(false)

    }
}
