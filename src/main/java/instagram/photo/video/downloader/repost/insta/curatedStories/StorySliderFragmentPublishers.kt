/*
 * Plays the curated publisher stories kept in the local Room database as a full-screen slider, and
 * lets the user download, share or repost the item on screen. onViewCreated sets up analytics and
 * an interstitial ad, then calls showStory. showStory, or fetchNew, reads the live stories, picks
 * the publisher to show, fills the header and passes the list to displayStories, which builds and
 * starts an InstaStorySliderPublisher. The slider's callbacks mark finished stories as watched,
 * save the current uid under CURRENT_STORY and update the header, and onStop logs the counters
 * they build up. Downloads and video shares go through downloadFiles, while image shares go
 * through Picasso and a cached JPEG; the isShareClicked and shouldResume flags tell onResume to
 * restart the paused slider when the user comes back.
 */
package instagram.photo.video.downloader.repost.insta.curatedStories

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.clevertap.android.sdk.CleverTapAPI
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.facebook.FacebookSdk
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import instagram.photo.video.downloader.repost.insta.FollowingStoriesActivity
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.ViewPostActivity
import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.fragments.DownloadImageTask
import instagram.photo.video.downloader.repost.insta.instastory.StoryItem
import instagram.photo.video.downloader.repost.insta.instastory.service.StoryCallback
import instagram.photo.video.downloader.repost.insta.model.Post
import instagram.photo.video.downloader.repost.insta.room.PostsDb
import instagram.photo.video.downloader.repost.insta.stories.helper.RetrofitRequestHelper
import instagram.photo.video.downloader.repost.insta.stories.model.userstories.Root
import instagram.photo.video.downloader.repost.insta.stories.services.StoriesService
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.getTimeAgo
import instagram.photo.video.downloader.repost.insta.utils.updateInstaCookies

import java.io.File
import java.io.FileOutputStream

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.textColorResource

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * sharedPrefUtil, container, firebaseAnalytics and mInterstitialAd are lateinit and are only
 * assigned inside the launchWhenStarted block of onViewCreated. Any method that reads them has to
 * run after that block has assigned them, or it throws UninitializedPropertyAccessException.
 */
class StorySliderFragmentPublishers : Fragment() {

    private var bundleAd: Bundle? = null
    /**
     * Set by the share and repost buttons. onResume clears it and resumes the slider once, when
     * the user returns from the chooser or the target app.
     */
    private var isShareClicked = false
    private lateinit var mInterstitialAd: InterstitialAd
    val TAG = "PublisherStoryFragment"
    /**
     * watched, imageCount and videoCount count the stories that onNextCalled and done mark as
     * seen. total is the size of the last list given to displayStories. All four are reported by
     * onStop and are never reset.
     */
    var watched = 0
    var imageCount = 0
    var videoCount = 0
    var total = 0
    /**
     * displayStories appends one username per story, so a publisher with three stories appears
     * three times. The list is not cleared, so every later displayStories call appends to it
     * again.
     */
    var arrayOfPublishers : ArrayList<String> = ArrayList<String>()


    /**
     * The running slider. It is null until displayStories builds it with a non-null mContext. The
     * click handlers use story!!, so a tap before it exists throws, and their try blocks catch
     * that.
     */
    internal var story: InstaStorySliderPublisher? = null
    /**
     * Set when the already-downloaded dialog is shown, or when its show action opens a post.
     * onResume clears it and unpauses the slider once.
     */
    private var shouldResume = false
    /** Picasso holds a target only weakly; this keeps the share's target until its load ends. */
    private var shareTarget: Target? = null
    lateinit var postsDb: PostsDb
    lateinit var cleverTapAPI: CleverTapAPI
    /**
     * Set to true by share and repost of a video, and passed to downloadFiles as isShared. Nothing
     * here sets it back to false.
     */
    private var shareVideo = false
    /**
     * Rebuilt on each download tap from the current item's URL and thumbnail.
     */
    lateinit var post: Post
    private lateinit var bundle: Bundle
    /**
     * nextStory and previousStory both increment it.
     */
    var count = 0
    /**
     * Chooses the route in shareImageFromURI and downloadFiles. When false, the content goes to a
     * general share; when true, it is sent straight to the Instagram package. The share button
     * sets it false and the repost button sets it true.
     */
    internal var isRepost = false
    /**
     * Copied from context by showStory and fetchNew. displayStories only builds the slider when it
     * is non-null.
     */
    var mContext: Context? = null


    lateinit var sharedPrefUtil: SharedPrefUtil
    var adLoaded: Boolean = false
    /**
     * Slider items, in the same order as the PublisherStory list given to displayStories, so
     * slider index i matches storyCurr[i]. It is created once in init and never cleared, so a
     * second displayStories call appends a second set of items.
     */
    private lateinit var listOfItems: ArrayList<StoryItem>

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Rebuilt from scratch on each fireCleverTapEvent call.
     */
    var profileUpdate: HashMap<String, Any>? = null
    lateinit var container: ConstraintLayout
    /**
     * Cleared and refilled from getLiveStories by both showStory and fetchNew. The slider
     * callbacks index into it, so it must stay aligned with listOfItems.
     */
    private var storyCurr : ArrayList<PublisherStory> = ArrayList<PublisherStory>()
    /**
     * The story whose publisher is shown in the header. It changes as the slider advances, and the
     * callbacks write it back through the DAO with watched set to true.
     */
    public var storyPub : PublisherStory = PublisherStory()


    /**
     * lateinit, and only assigned next to the header image, in showStory and onNextCalled.
     */
    lateinit var profilePic: String

    init {
        listOfItems = ArrayList<StoryItem>()
    }

    override fun onCreateView(

            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_story_slider_pub, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a host activity, none of the setup below runs and no click listeners are
        // attached.
        if (activity == null) return

        // If getInstance returns null, the !! throws here, before any other setup has run.
        postsDb = PostsDb.getInstance(requireActivity())!!

        // The block starts once the lifecycle reaches STARTED and is suspended while below it. All
        // setup and the button listeners are therefore installed only after the fragment has
        // started.
        lifecycleScope.launchWhenStarted {
            // A failure anywhere in setup is printed and swallowed. The listeners below are still
            // attached, but mInterstitialAd, container or the slider may then be missing.
            try {

                firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity())

                AnalyticsManager.initialize(requireContext())

                sharedPrefUtil = SharedPrefUtil.getInstance()!!

                mInterstitialAd = InterstitialAd(requireContext())
                mInterstitialAd.adUnitId = getString(R.string.stories_interstitial_id)
                // The ad is only requested when SHOW_ADS is true. Otherwise isLoaded stays false,
                // and the close button and BACK leave at once.
                if (sharedPrefUtil.getBoolean("SHOW_ADS"))
                    mInterstitialAd.loadAd(AdRequest.Builder().build())


                container = view.findViewById(R.id.containerView)


                // showStory reads sharedPrefUtil and, through displayStories, container, so both
                // must be assigned first, as they are above.
                showStory()

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // If an interstitial is loaded, it is shown first and navigation back waits for
            // onAdClosed. Otherwise back navigation happens at once. If the host is not a
            // FollowingStoriesActivity, the cast throws and the catch below swallows it.
            requireView().findViewById<ImageView>(R.id.closeStoryP).setOnClickListener {
                try {
                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                        // The listener is attached after show(). Back navigation happens only when
                        // the ad is closed.
                        mInterstitialAd.adListener = object : AdListener() {
                            override fun onAdClosed() {
                                super.onAdClosed()
                                if (activity != null)
                                    (requireActivity() as FollowingStoriesActivity).onBackPressed()
                            }
                        }
                    } else {

                        if (activity != null)
                            (requireActivity() as FollowingStoriesActivity).onBackPressed()

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Download: pauses the slider, reads the current item, logs an analytics event tagged
            // with the matching publisher, and calls downloadFiles with isShared false.
            requireView().findViewById<LinearLayout>(R.id.ivDownloadStoryP).setOnClickListener {

                var currentItem: StoryItem? = null
                try {
                    post = Post()

                    // If the slider has not been built, story!! throws, and the catch below
                    // returns without downloading.
                    story!!.callPause(true)

                    currentItem = story?.getCurrentItem()
                    // Only RemoteImage and Video items are handled. Any other item type returns
                    // with the slider still paused.
                    if (currentItem is StoryItem.RemoteImage) {

                        Log.d(TAG, "onViewCreated: ${(story?.getCurrentItem() as StoryItem.RemoteImage).imageUrl}")
                        post.postUrl = (story?.getCurrentItem() as StoryItem.RemoteImage).imageUrl
                        post.postThumb = (story?.getCurrentItem() as StoryItem.RemoteImage).imageUrl
                        if (activity == null || !isAdded) return@setOnClickListener
                    } else if (currentItem is StoryItem.Video) {

                        Log.d(TAG, "onViewCreated: ${(story?.getCurrentItem() as StoryItem.Video).videoUrl}")
                        post.postUrl = (story?.getCurrentItem() as StoryItem.Video).videoUrl
                        post.postThumb = (story?.getCurrentItem() as StoryItem.Video).displayUrl
                        if (activity == null || !isAdded) return@setOnClickListener
                    } else {
                        return@setOnClickListener
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@setOnClickListener
                }

                if (currentItem is StoryItem.Video) {
                    try {
                        val videoURI = (story?.getCurrentItem() as StoryItem.Video).videoUrl

                        val params = Bundle()
                        // Finds the first stored story whose videoUrl equals the current one and
                        // tags the event with its username. If no story matches, no
                        // downloadedCuratedStory event is logged, but the download still starts.
                        for (story in storyCurr) {
                            if (story.videoUrl == (videoURI)) {
                                params.putString("nameOfPublisher",story.username)
                                params.putString("type", "video");
                                AnalyticsManager.logEvent("downloadedCuratedStory",params,false)
                                break
                            }
                        }

                        // Any exception here, for example from the cast, shows the failure toast.
                        // The inner try covers the case where the fragment has lost its context.
                        downloadFiles((story?.getCurrentItem() as StoryItem.Video).videoUrl, false)
                    } catch (e: Exception) {
                        try {
                            Toast.makeText(requireContext(), "Failed to Download", Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                        }

                    }
                } else {
                    try {
                        val imageURI = (story?.getCurrentItem() as StoryItem.RemoteImage).imageUrl

                        val params = Bundle()
                        for (story in storyCurr) {
                            if (story.imageUrl == (imageURI)) {
                                params.putString("nameOfPublisher",story.username)
                                params.putString("type", "img");
                                AnalyticsManager.logEvent("downloadedCuratedStory",params,false)
                                break
                            }
                        }

                        // The image path logs its analytics the same way as the video path,
                        // matching on imageUrl instead of videoUrl.
                        downloadFiles(imageURI, false)
                    } catch (e: Exception) {
                        try {
                            Toast.makeText(requireContext(), "Failed to Download", Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {

                        }

                    }
                }
            }


            // Share: isShareClicked lets onResume restart the slider afterwards. A video goes
            // through downloadFiles with isShared true, so an already saved file is reused or a
            // new download is handed to DownloadFilesListener. An image goes through Picasso and
            // shareImageFromURI.
            requireView().findViewById<LinearLayout>(R.id.ivShareStoryP).setOnClickListener {

                var currentItem: StoryItem? = null
                try {
                    isShareClicked = true
                    isRepost = false
                    story!!.callPause(true)

                    currentItem = story?.getCurrentItem()
                    if (currentItem is StoryItem.RemoteImage) {
                        if (activity == null || !isAdded) return@setOnClickListener
                    } else if (currentItem is StoryItem.Video) {
                        if (activity == null || !isAdded) return@setOnClickListener
                    } else {
                        return@setOnClickListener
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@setOnClickListener
                }

                if (currentItem is StoryItem.Video) {
                    try {
                        shareVideo = true
                        downloadFiles((story?.getCurrentItem() as StoryItem.Video).videoUrl, shareVideo)
                    } catch (e: Exception) {
                        try {
                            Toast.makeText(requireContext(), getString(R.string.unable_to_share), Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                        }

                    }
                } else {
                    try {
                        shareImageFromURI((story?.getCurrentItem() as StoryItem.RemoteImage).imageUrl)
                    } catch (e: Exception) {
                        try {
                            Toast.makeText(requireContext(), getString(R.string.unable_to_share), Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                        }

                    }
                }

            }


            // Repost: same flow as share, but isRepost is true, so both the image and the video
            // paths target the Instagram package directly instead of a general share.
            requireView().findViewById<LinearLayout>(R.id.icRepostStoryP).setOnClickListener {

                var currentItem: StoryItem? = null
                try {
                    isShareClicked = true
                    isRepost = true

                    story!!.callPause(true)

                    currentItem = story?.getCurrentItem()
                    if (currentItem is StoryItem.RemoteImage) {
                        if (activity == null || !isAdded) return@setOnClickListener
                    } else if (currentItem is StoryItem.Video) {
                        if (activity == null || !isAdded) return@setOnClickListener
                    } else {
                        return@setOnClickListener
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@setOnClickListener
                }

                if (currentItem is StoryItem.Video) {
                    try {

                        shareVideo = true
                        downloadFiles((story?.getCurrentItem() as StoryItem.Video).videoUrl, shareVideo)
                    } catch (e: Exception) {
                        try {
                            Toast.makeText(requireContext(), getString(R.string.unable_to_share), Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                        }

                    }
                } else {
                    try {
                        shareImageFromURI((story?.getCurrentItem() as StoryItem.RemoteImage).imageUrl)
                    } catch (e: Exception) {
                        try {
                            Toast.makeText(requireContext(), getString(R.string.unable_to_share), Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                        }

                    }
                }
            }
        }
    }


    /**
     * Loads the image with Picasso. When the bitmap arrives, it writes it to the cache through
     * getUriForBitmap and either opens a chooser with the share text or, when reposting, sends it
     * to the Instagram package. A failed load does nothing, so the slider stays paused until
     * onResume runs.
     */
    fun shareImageFromURI(url: String?) {
        Picasso.get().load(url).into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
                // isRepost is read when the bitmap arrives, not when the load starts. A different
                // button pressed in between changes which route is taken.
                if (!isRepost) {
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "image/jpeg"
                    share.putExtra(Intent.EXTRA_STREAM, getUriForBitmap(bitmap))
                    // FLAG_ACTIVITY_NEW_TASK is set on the inner intent. The chooser built from it
                    // is what startActivity actually launches.
                    share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
                    startActivity(Intent.createChooser(share, getString(R.string.share_with)))
                } else {
                    var intent: Intent?

                    val manager = requireActivity().packageManager
                    // getLaunchIntentForPackage returns null when the package is not installed. In
                    // that case the store listing is opened through the market URI instead.
                    val launchIntent = manager.getLaunchIntentForPackage("com.instagram.android")
                    try {
                        if (launchIntent == null) {
                            Log.e(TAG, "repost: ")
                            intent = Intent(Intent.ACTION_VIEW)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.data = Uri.parse("market://details?id=com.instagram.android")
                            startActivity(intent)
                            return
                        } else {
                            intent = Intent()
                            intent.action = Intent.ACTION_SEND
                            intent.setPackage("com.instagram.android")
                            intent.putExtra(Intent.EXTRA_STREAM, getUriForBitmap(bitmap))
                            intent.type = "image/jpeg"
                            startActivity(intent)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "repost: " + e.message)
                        intent = Intent(Intent.ACTION_VIEW)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.data = Uri.parse("market://details?id=com.instagram.android")
                        startActivity(intent)
                    }
                }
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

            }
        }.also { shareTarget = it })

    }

    /**
     * Writes the bitmap as a quality-90 JPEG into the external cache, named with the current
     * milliseconds (for example 1700000000123.jpg), and returns a FileProvider content URI with
     * this authority. A null bitmap still produces an empty file and a URI. Any exception,
     * including getUriForFile rejecting a path outside the provider's configured paths, returns
     * null, so the share intent then carries no stream.
     */
    fun getUriForBitmap(bmp: Bitmap?): Uri? {
        var bmpUri: Uri? = null
        try {
            val file = File(requireActivity().externalCacheDir, System.currentTimeMillis().toString() + ".jpg")
            val out = FileOutputStream(file)
            bmp?.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.close()
            bmpUri = FileProvider.getUriForFile(requireContext(),
                        "story.reels.video.downloader.easyfile.fileprovider", file)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bmpUri
    }


    /**
     * Does nothing when no COOKIES string is stored. Otherwise it builds the stories URL for
     * storyPub.userId and queues getUserStories with the cookie string as its session argument. If
     * the client is null, the safe calls skip the request, and failures are only printed.
     */
    private fun showMore() {
        val sessionId = sharedPrefUtil.getString("COOKIES", "")
        if (sessionId == "") return;

        val storyUrl = Constant.getStories(storyPub.userId)
        val retrofit = RetrofitRequestHelper().client
        val storiesService = retrofit?.create(StoriesService::class.java)
        val userStoriesCall = storiesService?.getUserStories(storyUrl, sessionId)
        userStoriesCall?.enqueue(object : Callback<Root> {
            override fun onResponse(call: Call<Root>, response: Response<Root>) {
            }

            override fun onFailure(call: Call<Root>, t: Throwable) {
                t.printStackTrace()
            }
        })

    }

    /**
     * When CURRENT_STORY holds a uid, the live stories are reloaded and that uid's row is looked
     * up. If the row exists and is unwatched, its header is shown and the full live list is
     * played. A watched row, a missing row, or no saved uid hands over to fetchNew. For example,
     * saved uid 42 whose row is already watched leads to fetchNew.
     */
    private fun showStory() {


        val currentStoryUid = sharedPrefUtil.getInt("CURRENT_STORY", -1)

        if (currentStoryUid != -1) {
            val storiesDao = postsDb.storiesDao()

            storyCurr.clear()

            // Milliseconds are divided by 1000, so the DAO receives the current time in seconds.
            var liveStories = storiesDao.getLiveStories(System.currentTimeMillis() / 1000)

            if (liveStories != null && liveStories.isNotEmpty())
                storyCurr.addAll(liveStories)

            mContext = context

            // With no live stories, a toast is shown and the activity finishes. Unlike fetchNew,
            // this path leaves CURRENT_STORY unchanged.
            if (storyCurr == null || storyCurr.isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.no_curated_stories), Toast.LENGTH_SHORT).show()
                requireActivity().finish()
                return
            }

            // getForUid returns a list, and only its first element is used.
            val pub = storiesDao.getForUid(currentStoryUid)


            if (pub != null && !pub.isEmpty()) {
                storyPub = pub[0]
                if (storyPub.watched) {
                    fetchNew()
                    return
                }
                Log.d("curated","setting profile stuff -> ${storyPub.username}")

                // view!! assumes the fragment still has its view. DownloadImageTask loads the
                // profile picture URL into the header image.
                DownloadImageTask(view!!.findViewById(R.id.instaProfileImageP)).execute(storyPub.profilePic)
                profilePic = storyPub.profilePic

                view!!.findViewById<TextView>(R.id.tvUserNameP).text = storyPub.username
                view!!.findViewById<TextView>(R.id.agoText).text = getTimeAgo(storyPub.taken_at_timestamp)

                // liveStories contains the same rows, in the same order, as storyCurr, so slider
                // indices line up with storyCurr in the callbacks.
                displayStories(liveStories)
            } else {
                fetchNew()
            }
        } else {
            fetchNew()
        }
    }

    /**
     * Reloads the live stories and picks the first unwatched one as storyPub. For example, watched
     * flags [true, true, false, false] select storyCurr[2]. If every story is watched, storyPub
     * stays storyCurr[0]. The chosen uid is saved and the whole list is played.
     */
    private fun fetchNew() {
        val storiesDao = postsDb.storiesDao()

        storyCurr.clear()

        var liveStories = storiesDao.getLiveStories(System.currentTimeMillis() / 1000)

        if (liveStories != null && liveStories.isNotEmpty())
            storyCurr.addAll(liveStories)

        mContext = context

        if (storyCurr == null || storyCurr.isEmpty()) {
            // CURRENT_STORY is reset to -1, so the next showStory call does not look up a uid that
            // is no longer live.
            sharedPrefUtil.saveInt("CURRENT_STORY", -1)
            Toast.makeText(requireContext(), getString(R.string.no_curated_stories), Toast.LENGTH_SHORT).show()
            requireActivity().finish()
            return
        }

        storyPub = storyCurr[0]

        // start from the first story that has not been watched yet
        for (i in 0..storyCurr.size-1) {
            if (!storyCurr[i].watched){
                Log.d("curated","NOT WATCHED INDEX IS $i")
                storyPub = storyCurr[i]
                break
            }
        }


        // Saved before displayStories runs, because displayStories reads this key back to record
        // CURRENT_STORY_INDEX.
        sharedPrefUtil.saveInt("CURRENT_STORY", storyPub.uid)


        DownloadImageTask(view!!.findViewById(R.id.instaProfileImageP)).execute(storyPub.profilePic)


        view!!.findViewById<TextView>(R.id.tvUserNameP).text = storyPub.username
        view!!.findViewById<TextView>(R.id.agoText).text = getTimeAgo(storyPub.taken_at_timestamp)

        // The whole list is passed to the slider, not only the part from storyPub onward. Its
        // position is recorded separately as CURRENT_STORY_INDEX.
        displayStories(storyCurr)
    }


    /**
     * Builds a profile map and sends it with onUserLogin on the default CleverTap instance. A
     * logged-in user gets loggedIn Yes plus USER_NAME and then INSTA_HANDLE under the same
     * userName key, so the handle wins when both are set. A logged-out user gets No and an empty
     * name. lastStoryViewed is added from the header text when that text is non-empty. Any error
     * is printed and swallowed.
     */
    private fun fireCleverTapEvent() {
        try {

            profileUpdate = HashMap()
            if (sharedPrefUtil.getBoolean("LOGGED_IN", false)) {
                val userName: String? = sharedPrefUtil.getString("USER_NAME")
                val instahandle: String? = sharedPrefUtil.getString("INSTA_HANDLE")
                profileUpdate?.put("loggedIn", "Yes")
                userName?.let {
                    profileUpdate?.put("userName", userName)
                    Log.d(TAG, "onViewCreated: username $userName")
                }
                instahandle?.let {
                    profileUpdate?.put("userName", instahandle)
                    Log.d(TAG, "onViewCreated: instahandle $instahandle")
                }
            }

            if (!sharedPrefUtil.getBoolean("LOGGED_IN")) {
                profileUpdate?.put("loggedIn", "No")
                profileUpdate?.put("userName", "")
            }

            if (!TextUtils.isEmpty(view!!.findViewById<TextView>(R.id.tvUserNameP).text))
                profileUpdate?.put("lastStoryViewed", view!!.findViewById<TextView>(R.id.tvUserNameP).text)

            cleverTapAPI = CleverTapAPI.getDefaultInstance(FacebookSdk.getApplicationContext())!!
            cleverTapAPI.onUserLogin(profileUpdate)
            Log.i(TAG, "fireCleverTapEvent")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Works in three stages. It first checks that the fragment is attached and logs Save_Post. It
     * then names the file from the path: a path containing .mp4, such as .../clip.mp4?x=1, becomes
     * <millis>.mp4, and any other path becomes <millis>.jpg. Finally it checks the path against
     * the postUrl of every saved Post. A new URL is downloaded, a saved one prompts a dialog, and
     * a saved one being shared reuses its file.
     */
    fun downloadFiles(path: String, isShared: Boolean) {
        try {

            // When detached, it returns without resuming, so the slider stays paused as the click
            // handler left it.
            if (activity == null || context == null || !isAdded) return

            bundle = Bundle()
            bundle.putString("save_direct", "direct saving from post")
            firebaseAnalytics.logEvent("Save_Post", bundle)

            if (activity == null) return
            if (!isAdded) return

        } catch (e: Exception) {
            // If the first analytics step fails, the failure is logged and the slider is resumed.
            Log.d(TAG, "downloadFiles: " + e.localizedMessage)
            story!!.resume()
            return
        }

        var fileName = ""
        try {
            if (path.contains(".mp4")) {
                fileName = "" + System.currentTimeMillis() + ".mp4"

                bundle = Bundle()
                bundle.putString("save_type", "video")
                firebaseAnalytics.logEvent("Save_Post", bundle)

            } else {
                fileName = "" + System.currentTimeMillis() + ".jpg"

                val params = Bundle()
                params.putString("save_type", "image")
                firebaseAnalytics.logEvent("Save_Post", params)

            }

            if (activity == null) return
            if (!isAdded) return
        } catch (e: Exception) {
            try {
                Toast.makeText(requireContext(), getString(R.string.error_downloading), Toast.LENGTH_SHORT).show()
                story!!.resume()
            } catch (e: Exception) {
            }
            return
        }

        try {
            // callPause(true) pauses the slider, and callPause(false), used in the dialog and in
            // onResume, lets it run again.
            story?.callPause(true)

            var posts = postsDb.postsDao().getAll()
            val downloadedUrls = ArrayList<String?>()
            for (post in posts) {
                downloadedUrls.add(post.postUrl)
            }

            // The comparison is an exact string match, so a saved URL that differs only in its
            // query string counts as a new download.
            if (!downloadedUrls.contains(path)) {
                PRDownloader.download(path, Constant.DOWNLOAD_PATH, fileName)
                        .build()
                        .setOnStartOrResumeListener {}
                        .setOnProgressListener {}
                        .start(DownloadFilesListener(isShared, this, Ref.ObjectRef<String>().apply { element = fileName }, path))
                return
            }

            // already downloaded: ask before downloading again
            if (!isShared) {
                shouldResume = true
                val factory = LayoutInflater.from(context)
                val confirmDialogView = factory.inflate(R.layout.already_downloaded_confirmation, null)
                sharedPrefUtil = SharedPrefUtil.getInstance()!!
                if (sharedPrefUtil.getBoolean("IS_NIGHT_MODE")) {
                    confirmDialogView.findViewById<RelativeLayout>(R.id.downloaded_layout).backgroundColorResource = R.color.dark_mode_color
                    confirmDialogView.findViewById<TextView>(R.id.text1_downloaded).textColorResource = R.color.white
                    confirmDialogView.findViewById<TextView>(R.id.text2_downloaded).textColorResource = R.color.tools_text_dark
                }
                val confirmDialog = AlertDialog.Builder(context).create()
                confirmDialog.setView(confirmDialogView)
                confirmDialog.setOnCancelListener {
                    story!!.callPause(false)
                    shouldResume = false
                }
                confirmDialogView.findViewById<TextView>(R.id.yes).setOnClickListener {
                    PRDownloader.download(path, Constant.DOWNLOAD_PATH, fileName)
                            .build()
                            .setOnStartOrResumeListener {}
                            .setOnProgressListener {}
                            .start(DownloadFilesListener(isShared, this, Ref.ObjectRef<String>().apply { element = fileName }, path))
                    confirmDialog.dismiss()
                }
                confirmDialogView.findViewById<TextView>(R.id.no).setOnClickListener {
                    story?.callPause(false)
                    confirmDialog.dismiss()
                }
                confirmDialogView.findViewById<TextView>(R.id.show).setOnClickListener {
                    for (post in posts) {
                        // Uses contains rather than equality, so the first saved post whose URL
                        // includes path is the one opened.
                        if (post.postUrl.contains(path)) {
                            val intent = Intent(requireActivity(), ViewPostActivity::class.java)
                            intent.putExtra("POST", post)
                            requireActivity().startActivity(intent)
                            break
                        }
                    }
                    shouldResume = true
                    confirmDialog.dismiss()
                }
                confirmDialog.show()
                return
            }

            // Sharing an already saved item: the file name is replaced by the first local path of
            // the matching post. If that list is empty, the index throws, and the outer catch
            // shows the error toast and resumes the slider.
            story?.callPause(true)

            for (post in posts) {
                if (post.postUrl == path) {
                    // This value is appended to DOWNLOAD_PATH below, so it has to be a name
                    // relative to that folder, as fileName is for a fresh download.
                    fileName = post.localPaths[0]
                    break
                }
            }

            if (isRepost) {
                val launchIntent = requireActivity().packageManager.getLaunchIntentForPackage("com.instagram.android")
                try {
                    if (launchIntent != null) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        intent.setPackage("com.instagram.android")
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), "story.reels.video.downloader.easyfile.fileprovider", File(Constant.DOWNLOAD_PATH + fileName)))
                        intent.type = "video/*"
                        startActivity(intent)
                    } else {
                        Log.e(TAG, "repost: ")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.data = Uri.parse("market://details?id=com.instagram.android")
                        startActivity(intent)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "repost: " + e.message)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.data = Uri.parse("market://details?id=com.instagram.android")
                    startActivity(intent)
                }
            } else {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), "story.reels.video.downloader.easyfile.fileprovider", File(Constant.DOWNLOAD_PATH + fileName)))
                    intent.type = "video/*"
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
                    startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), getString(R.string.unable_to_share), Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) {
            // Any failure in the final stage shows the error toast and resumes the slider. The
            // inner try covers the case where the fragment has lost its context.
            try {
                Toast.makeText(requireContext(), getString(R.string.error_downloading), Toast.LENGTH_SHORT).show()
                story!!.resume()
            } catch (e: Exception) {
            }

        }
    }


    /**
     * Builds ContentValues for the file DOWNLOAD_PATH + path. A name containing .jpg is inserted
     * into the Images collection and any other name into the Video collection. The !! never fires,
     * because getImageContentForAndroidQ always returns an object. Insert errors are printed.
     */
    fun updateGallery(path: String) {
        if (activity == null) return
        val direct = File(Constant.DOWNLOAD_PATH + path)
        val activity = requireActivity()
        val values: ContentValues = getImageContentForAndroidQ(direct, path, activity)!!
        try {
            if (path.contains(".jpg")) requireActivity().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) else requireActivity().contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * savedFile is the downloaded file itself, not its folder: the bucket id and name are taken from
     * its folder, _size and _data from the file.
     */
    fun getImageContentForAndroidQ(savedFile: File, fileName: String, activity: Activity): ContentValues? {
        // A name containing .jpg gets MIME image/jpg and orientation 0, and any other name gets
        // video/mp4. BUCKET_ID is the hashCode of the lowercased parent path, DATE_ADDED is in
        // seconds, and the method always returns a non-null object.
        val values: ContentValues?
        if (fileName.contains(".jpg")) {

            Log.e(TAG, "onPostExecute: IMG")

            values = ContentValues()
            values.put(MediaStore.Images.Media.TITLE, activity.getString(R.string.app_name))
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            values.put(MediaStore.Images.Media.DESCRIPTION, "")
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg")
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0)
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, savedFile.parentFile.toString().toLowerCase().hashCode())
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, savedFile.parentFile.name.toLowerCase())
            values.put("_size", savedFile.length())
            values.put("_data", savedFile.absolutePath)
        } else {
            values = ContentValues()
            values.put(MediaStore.Images.Media.TITLE, activity.getString(R.string.app_name))
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            values.put(MediaStore.Images.Media.DESCRIPTION, "")
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/mp4")
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, savedFile.parentFile.toString().toLowerCase().hashCode())
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, savedFile.parentFile.name.toLowerCase())
            values.put("_size", savedFile.length())
            values.put("_data", savedFile.absolutePath)
        }
        return values
    }

    /**
     * For each story, appends its username, records the list position of the saved uid, and adds
     * an item. An empty videoUrl becomes RemoteImage(imageUrl, 5), and anything else becomes
     * Video(videoUrl, displayUrl). The slider is then built over container with these callbacks
     * and started. For example, uids [7, 9, 12] with saved uid 9 store CURRENT_STORY_INDEX 1.
     */
    private fun displayStories(data: List<PublisherStory>) {

        var currentStoryUid = sharedPrefUtil.getInt("CURRENT_STORY", -1)

        total = data.size

        for (i in 0..data.size - 1) {
            val story = data[i]

            arrayOfPublishers.add(story.username)

            if (currentStoryUid != -1 && story.uid == currentStoryUid) {
                sharedPrefUtil.saveInt("CURRENT_STORY_INDEX", i)
            }

            if (story.videoUrl == "")
                listOfItems.add(
                        StoryItem.RemoteImage(
                                story.imageUrl,
                                5
                        )
                )
            else
                listOfItems.add(
                        StoryItem.Video(
                                story.videoUrl,
                                story.displayUrl
                        )
                )


        }

        try {
            if (mContext != null) {
                story = InstaStorySliderPublisher(
                        mContext!!,
                        container,
                        listOfItems,
                        object : StoryCallback {

                            // Reaching index i means item i-1 has finished, so storyCurr[i-1] is
                            // marked watched, counted as an image or a video, and saved. Index 3
                            // therefore saves row 2 and shows row 3, and index 0 marks nothing.
                            // The range check comes after the marking, so an index equal to the
                            // size still records the last row before returning.
                            override fun onNextCalled(storyItem: StoryItem, index: Int) {

                                val storiesDao = postsDb.storiesDao()

                                // the previous story has been seen completely
                                if (index > 0) {

                                    storyPub = storyCurr[index - 1]
                                    storyPub.watched = true
                                    watched += 1
                                    if (storyPub.videoUrl == "")
                                        imageCount += 1
                                    else
                                        videoCount += 1
                                    storiesDao.updateStories(storyPub)
                                }



                                if (index < 0 || index > storyCurr.size - 1) return

                                storyPub = storyCurr[index]

                                sharedPrefUtil.saveInt("CURRENT_STORY", storyPub.uid)

                                // When the view is gone, the header is not updated, but the uid
                                // has already been saved above.
                                if (view?.findViewById<ImageView>(R.id.instaProfileImageP) == null) {
                                    Log.d("curated","NULL IMAGEVIEW")
                                    return
                                }

                                DownloadImageTask(view!!.findViewById(R.id.instaProfileImageP)).execute(storyPub.profilePic)
                                profilePic = storyPub.profilePic

                                view!!.findViewById<TextView>(R.id.tvUserNameP).text = storyPub.username
                                view!!.findViewById<TextView>(R.id.agoText).text = getTimeAgo(storyPub.taken_at_timestamp)

                            }

                            // Fires the CleverTap event, marks the last row of storyCurr as
                            // watched and counts it, saves it, then finishes the activity.
                            override fun done() {
                                fireCleverTapEvent()
                                val storiesDao = postsDb.storiesDao()
                                storyPub = storyCurr[storyCurr.size-1]
                                watched += 1
                                if (storyPub.videoUrl == "")
                                    imageCount += 1
                                else
                                    videoCount += 1
                                storyPub.watched = true
                                storiesDao.updateStories(storyPub)
                                activity?.finish()

                            }

                            // Finishes the activity after the CleverTap event, without marking any
                            // story as watched.
                            override fun previous() {
                                fireCleverTapEvent()
                                activity?.finish()

                            }


                            // Swipes only send the CleverTap profile update.
                            override fun leftSwipe() {
                                fireCleverTapEvent()
                            }

                            override fun rightSwipe() {
                                fireCleverTapEvent()
                            }
                        }
                )
            }
        } catch (e: Exception) {
            Log.d(TAG, "displayStories: ${e.printStackTrace()}")
            e.printStackTrace()
        }

        // start runs in its own try, so it is still attempted after a failed construction. With
        // story null, the safe call skips it.
        try {
            Log.d("curated","starting story...")
            story?.start()
        } catch (e: Exception) {
            Log.d("curated","ERROR STARTING -> ${e.stackTrace}")
            e.printStackTrace()
        }
    }

    /**
     * Both this method and previousStory increment count and rerun showStory, which selects the
     * publisher again from the saved uid.
     */
    fun nextStory() {
        count += 1
        Log.d("curated", "nextStory called")
        sendNextStory()
    }

    /**
     * Identical to nextStory except for the log line, so it does not step back to an earlier
     * story.
     */
    fun previousStory() {

        count += 1

        sendNextStory()
    }

    /**
     * showStory reruns the selection. If the slider has already marked the saved uid as watched,
     * fetchNew moves on to the first unwatched story.
     */
    private fun sendNextStory() {
        showStory()
    }

    /**
     * Logs the counters every time the fragment stops, including when the app goes to the
     * background. Because the counters are never reset, each event carries running totals.
     * Publishers ["a","b","a"] are sent as "[a,b,a]".
     */
    override fun onStop() {
        val params = Bundle()
        params.putString("watched", watched.toString())
        params.putString("total", total.toString())
        params.putString("imageCount", imageCount.toString())
        params.putString("videoCount",videoCount.toString())
        params.putString("ArrayOfPublishers",arrayOfPublishers.joinToString(prefix = "[",separator = ",",postfix = "]"))
        AnalyticsManager.logEvent("watchedCuratedStories",params,false)

        super.onStop()
    }

    /**
     * Removes this fragment through its own manager. commitAllowingStateLoss does not throw if
     * state has already been saved, and requireFragmentManager throws if the fragment has no
     * manager.
     */
    override fun onDestroy() {
        super.onDestroy()

        requireFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss()
    }


    /**
     * Refreshes the cookies, then, if the view exists, uses up isShareClicked (resume and unpause)
     * or shouldResume (unpause). Finally it takes focus and installs the BACK handler.
     */
    override fun onResume() {
        super.onResume()
        updateInstaCookies()

        try {
            if (view == null) return

            if (isShareClicked) {
                isShareClicked = false
                story!!.resume()
                story!!.callPause(false)
            }

            if (shouldResume) {
                shouldResume = false
                story!!.callPause(false)
            }
            // A view's key listener only receives keys while it has focus, so the view is made
            // focusable in touch mode and focus is requested.
            requireView().isFocusableInTouchMode = true
            requireView().requestFocus()
            // Only the release of BACK is handled and consumed with true. The press and every
            // other key return false and pass on. The handling mirrors the close button: the
            // interstitial is shown first if loaded, otherwise back navigation happens at once.
            requireView().setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                        mInterstitialAd.adListener = object : AdListener() {
                            override fun onAdClosed() {
                                super.onAdClosed()
                                if (activity != null)
                                    (requireActivity() as FollowingStoriesActivity).onBackPressed()
                            }
                        }
                    } else {

                        if (activity != null)
                            (requireActivity() as FollowingStoriesActivity).onBackPressed()

                    }
                    return@setOnKeyListener true
                } else false
            }
        } catch (e: Exception) {

            // Errors here, such as story!! while the slider is missing, are printed. Once that
            // happens the BACK listener is not installed for this resume.
            e.printStackTrace()

        }

    }


}
