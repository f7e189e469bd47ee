/*
 * Fetches one Facebook user's stories and plays them. onViewCreated sets up the interstitial and
 * both buttons, then enqueues the request. The OkHttp callback moves to the UI thread, where
 * showStories builds StoryItems and starts the slider. Until that happens story stays null, so
 * download taps do nothing. A download builds a Post from the shown item and passes its URL to
 * downloadFiles, which pauses the slider and starts PRDownloader.
 */
package instagram.photo.video.downloader.repost.insta.fb

import android.media.MediaScannerConnection
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.downloader.PRDownloader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.Gson

import instagram.photo.video.downloader.repost.insta.FollowingStoriesActivity
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.fragments.DownloadImageTask
import instagram.photo.video.downloader.repost.insta.instastory.InstaStorySliderFb
import instagram.photo.video.downloader.repost.insta.instastory.StoryCallbackFb
import instagram.photo.video.downloader.repost.insta.instastory.StoryItem
import instagram.photo.video.downloader.repost.insta.model.FbStory
import instagram.photo.video.downloader.repost.insta.model.Post
import instagram.photo.video.downloader.repost.insta.room.PostsDb
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

import java.io.IOException

import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The stories of one Facebook user (argument userId): fetched as a JSON list of FbStory from
 * Constant.FACEBOOK_DOMAIN + "stories/" + userId with the saved Facebook cookies, played by
 * InstaStorySliderFb. Download saves the shown story; StoryDownloadListener then adds the post to
 * posts.db and toasts. None found: toast and close.
 */
class StorySliderFragmentFb : Fragment() {

    val TAG = "StorySliderFragmentFb"
    /**
     * Assigned only in the download click, just before downloadFiles runs.
     */
    lateinit var post: Post
    lateinit var postsDb: PostsDb
    /** The stories by owner id; ownerIndex is the owner shown. */
    val stories = ArrayList<Pair<String, List<FbStory>>>()
    var ownerIndex = 0
    /**
     * Null until showStories builds the slider from a non-empty list.
     */
    var story: InstaStorySliderFb? = null
    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_story_slider_fb, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        postsDb = PostsDb.getInstance(requireContext())
        val sharedPrefUtil = SharedPrefUtil.getInstance()!!

        mInterstitialAd = InterstitialAd(requireContext())
        mInterstitialAd.adUnitId = getString(R.string.stories_interstitial_id)
        // The ad is requested only when SHOW_ADS is set. Otherwise isLoaded stays false and the
        // close button goes straight back.
        if (sharedPrefUtil.getBoolean(Constant.SHOW_ADS)) mInterstitialAd.loadAd(AdRequest.Builder().build())

        view.findViewById<ImageView>(R.id.closeStoryFb).setOnClickListener {
            // Without a loaded ad, close calls the host's onBackPressed. The cast requires the
            // host to be FollowingStoriesActivity.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.adListener = StorySliderAdListener(this)
                mInterstitialAd.show()
            } else {
                (requireActivity() as FollowingStoriesActivity).onBackPressed()
            }
        }

        view.findViewById<View>(R.id.ivDownloadStoryFb).setOnClickListener {
            // Nothing happens while the slider does not exist yet or has no current item.
            val current = story?.currentItem ?: return@setOnClickListener
            post = Post()
            // A video saves its video URL with displayUrl as the thumbnail, and an image uses its
            // URL for both. Any other item kind is not downloadable.
            when (current) {
                is StoryItem.Video -> {
                    post.postUrl = current.videoUrl
                    post.postThumb = current.displayUrl
                }
                is StoryItem.RemoteImage -> {
                    post.postUrl = current.imageUrl
                    post.postThumb = current.imageUrl
                }
                else -> return@setOnClickListener
            }
            downloadFiles(post.postUrl, false)
        }

        // A missing argument gives an empty string, so the URL ends in "stories/".
        val userId = arguments?.getString("userId").orEmpty()
        val request = Request.Builder()
            .url(Constant.FACEBOOK_DOMAIN + "stories/" + userId)
            .header("Cookie", sharedPrefUtil.getString(Constant.COOKIES_FACEBOOK, ""))
            .build()
        // A new OkHttpClient is created per fragment, and both callbacks run on a background
        // thread, hence runOnUiThread.
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A network failure is handled like an empty list: toast, then the activity
                // finishes.
                activity?.runOnUiThread { showStories(null) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response. A non-2xx status gives null, and a null Gson result
                // also becomes null through ?.toList().
                val list = response.use {
                    if (it.isSuccessful) Gson().fromJson(it.body!!.string(), Array<FbStory>::class.java)?.toList() else null
                }
                // If the activity is already gone when the response arrives, nothing runs.
                activity?.runOnUiThread { showStories(list) }
            }
        })
    }

    private fun showStories(list: List<FbStory>?) {
        // The response can arrive after the fragment is detached or its view destroyed, and then
        // it is ignored.
        if (!isAdded || view == null) return
        if (list.isNullOrEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.no_fb_stories), Toast.LENGTH_SHORT).show()
            requireActivity().finish()
            return
        }
        // The name and picture come from the first story's owner, and the whole list is shown
        // under that owner.
        stories.add(Pair(list[0].ownerId, list))
        requireView().findViewById<TextView>(R.id.tvUserName).text = list[0].ownerName
        DownloadImageTask(requireView().findViewById(R.id.instaProfileImageFb)).execute(list[0].ownerPic)

        val items = ArrayList<StoryItem>()
        for (fbStory in list) {
            // Only type "video" becomes a Video built from playUrl and thumbnail. Any other type
            // becomes a RemoteImage from imageUrl with the second argument 5.
            items.add(
                if (fbStory.type == "video") StoryItem.Video(fbStory.playUrl, fbStory.thumbnail)
                else StoryItem.RemoteImage(fbStory.imageUrl, 5)
            )
        }
        // The slider follows the view's lifecycle rather than the fragment's, so it is tied to
        // this view instance.
        story = InstaStorySliderFb(
            requireView().findViewById<ConstraintLayout>(R.id.containerViewFb),
            items,
            viewLifecycleOwner.lifecycle,
            object : StoryCallbackFb {
                // Either swipe, like the end of the list, finishes the activity.
                override fun leftSwipe() {
                    activity?.finish()
                }

                override fun rightSwipe() {
                    activity?.finish()
                }

                override fun done() {
                    activity?.finish()
                }
            }
        )
        story?.start()
    }

    /** Saves path into Constant.DOWNLOAD_PATH as <millis>.mp4 or .jpg; StoryDownloadListener goes on from there. */
    fun downloadFiles(path: String, isShared: Boolean) {
        if (activity == null || !isAdded) return
        // Playback is paused here and not resumed in this method.
        story?.setPause(true)
        val filePath = Ref.ObjectRef<String>()
        // The file name is the current millis plus an extension. A URL that contains ".mp4"
        // anywhere, query included, gets ".mp4", and every other URL gets ".jpg". The ObjectRef
        // passes that same name to the listener.
        filePath.element = "" + System.currentTimeMillis() + if (path.contains(".mp4")) ".mp4" else ".jpg"
        PRDownloader.download(path, Constant.DOWNLOAD_PATH, filePath.element)
            .build()
            .start(StoryDownloadListener(this, isShared, path, filePath))
    }

    /** Has the saved file (a name in Constant.DOWNLOAD_PATH) scanned into the MediaStore. */
    fun updateGallery(name: String) {
        if (activity == null) return
        // The path is rebuilt as DOWNLOAD_PATH + name, the same target downloadFiles wrote to. No
        // MIME type or completion callback is given.
        MediaScannerConnection.scanFile(requireContext(), arrayOf(Constant.DOWNLOAD_PATH + name), null, null)
    }
}
