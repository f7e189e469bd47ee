/*
 * Handles the end of a story download. Without sharing, it records the post on the UI thread,
 * stores it through postsDao, shows a toast and resumes the story. With sharing, it builds a
 * FileProvider content Uri for the saved file and sends it to one named package, opens that
 * package's store page, or offers it to any app. Failures are printed, logged or toasted, and the
 * download is never retried.
 */
package instagram.photo.video.downloader.repost.insta.curatedStories

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.downloader.Error
import com.downloader.OnDownloadListener

import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.Constant

import java.io.File

import kotlin.jvm.internal.Ref

class DownloadFilesListener(
    private val isShared: Boolean,
    private val publishers: StorySliderFragmentPublishers,
    private val filePath: Ref.ObjectRef<String>,
    private val path: String
) : OnDownloadListener {
    override fun onDownloadComplete() {
        if (!isShared) {
            // filePath is a shared Ref, not a copy; the block below reads element when it runs on
            // the UI thread.
            try {
                // runOnUiThread runs the block at once when it is called on the UI thread and
                // otherwise queues it, so only in the first case can an exception inside the block
                // reach this catch; the catch also covers requireActivity throwing when the
                // fragment is detached.
                publishers.requireActivity().runOnUiThread {
                    publishers.post.mediaUrls.add(path)
                    publishers.post.userName =
                        publishers.view?.findViewById<TextView>(R.id.tvUserNameP)
                            ?.text?.toString() ?: publishers.storyPub.username
                    publishers.post.userProfilePic =
                        publishers.profilePic
                    publishers.post.localPaths.add(filePath.element)
                    publishers.postsDb.postsDao()
                        .insert(publishers.post)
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
                    // The story is resumed before updateGallery gets the same local path added to
                    // localPaths above; story!! throws a NullPointerException if story is null by
                    // then.
                    publishers.story!!.resume()
                    publishers.updateGallery(filePath.element)
                    publishers.story?.callPause(false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // isRepost selects a send limited to one package; otherwise any app that accepts the
            // intent may receive the file.
            if (publishers.isRepost) {
                // getLaunchIntentForPackage returns null when the package is not installed, which
                // picks the store-page branch below; if the lookup itself throws, nothing is
                // shared.
                val launchIntent = try {
                    publishers.requireActivity().packageManager
                        .getLaunchIntentForPackage(
                            "com.instagram.android"
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                try {
                    if (launchIntent != null) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        intent.setPackage("com.instagram.android")
                        // The file is Constant.DOWNLOAD_PATH joined to filePath.element by plain
                        // concatenation. getUriForFile throws for a file outside the provider's
                        // configured paths, and that lands in the catch that opens the store page.
                        intent.putExtra(
                            Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(
                                publishers.requireContext(), "story.reels.video.downloader.easyfile.fileprovider",
                                File(Constant.DOWNLOAD_PATH + filePath.element)
                            )
                        )
                        intent.type = "video/*"
                        publishers.startActivity(intent)
                    } else {
                        // With no launch intent, the user is sent to the store listing for the
                        // package instead.
                        Log.e(publishers.TAG, "repost: ")
                        val intent =
                            Intent(
                                Intent.ACTION_VIEW
                            )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.data =
                            Uri.parse("market://details?id=" + "com.instagram.android")
                        publishers.startActivity(intent)
                    }
                } catch (ex: Exception) {
                    // Any failure while building or sending the share intent also falls back to
                    // the store page; if that launch fails too, only a stack trace is printed.
                    try {
                        Log.e(publishers.TAG, "repost: " + ex.message)
                        val intent =
                            Intent(
                                Intent.ACTION_VIEW
                            )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.data =
                            Uri.parse("market://details?id=" + "com.instagram.android")
                        publishers.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                            publishers.requireContext(), "story.reels.video.downloader.easyfile.fileprovider",
                            File(Constant.DOWNLOAD_PATH + filePath.element)
                        )
                    )
                    intent.type = "video/*"
                    // The share text goes with the video as EXTRA_TEXT only in this general share.
                    intent.putExtra(
                        Intent.EXTRA_TEXT,
                        publishers.getString(
                            R.string.share_text
                        )
                    )
                    publishers.startActivity(intent)
                } catch (e: Exception) {
                    // The toast is guarded again because requireContext throws once the fragment
                    // is detached.
                    try {
                        Toast.makeText(
                            publishers.requireContext(),
                            publishers.getString(
                                R.string.unable_to_share
                            ),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Failure feedback is given only while the fragment is attached; otherwise the error is
     * dropped and the story is not resumed here.
     */
    override fun onError(error: Error) {
        if (publishers.activity != null && publishers.isAdded) {
            // The download is not started again: tell the user and resume the story
            try {
                Toast.makeText(
                    publishers.requireContext(),
                    publishers.getString(R.string.failed_to_download),
                    Toast.LENGTH_SHORT
                ).show()
                // A null story throws here and is swallowed by the empty catch, so the toast still
                // shows but nothing resumes.
                publishers.story!!.resume()
            } catch (e1: Exception) {

            }
        }
    }
}
