/*
 * Download callbacks for a story file: success hands the recording work to
 * StoryDownloadCompleteResumeTask on the UI thread, and failure shows a toast and resumes the
 * story.
 */
package instagram.photo.video.downloader.repost.insta.fb

import android.util.Log
import android.widget.Toast
import com.downloader.Error
import com.downloader.OnDownloadListener
import instagram.photo.video.downloader.repost.insta.R
import kotlin.jvm.internal.Ref

class StoryDownloadListener(
    private val fragment: StorySliderFragmentFb,
    private val isShared: Boolean,
    private val path: String,
    private val filePath: Ref.ObjectRef<String>
) : OnDownloadListener {
    override fun onDownloadComplete() {
        try {
            Log.d(fragment.TAG, "onDownloadComplete: value for shared $isShared")
            // requireActivity throws once the fragment is detached; the catch then drops the
            // result, so no post is saved.
            fragment.requireActivity()
                .runOnUiThread(StoryDownloadCompleteResumeTask(fragment, path, filePath))
        } catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * Nothing happens when the fragment is detached, and any exception inside, including a null
     * story, is ignored.
     */
    override fun onError(error: Error) {
        if (fragment.activity != null && fragment.isAdded) {
            // The download is not started again: the failure toast, then the story resumes.
            try {

                Toast.makeText(
                    fragment.requireContext(),
                    fragment.getString(R.string.failed_to_download),
                    Toast.LENGTH_SHORT
                ).show()

                fragment.story!!.resume()

            } catch (e: Exception) {

            }
        }
    }
}
