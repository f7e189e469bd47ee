/*
 * Shows a list of story items one at a time inside a given container, each with its own progress
 * bar, and moves between them by timer, tap and swipe. The constructor builds one view and one bar
 * per item and registers for lifecycle events; start() must then be called to show the first item.
 * Showing goes through show(), which fills earlier bars, zeroes later ones and starts the current
 * bar; for remote images and videos it stays paused until Picasso or ExoPlayer reports back.
 * next() and prev() call clear() and then show() for the new index, and the watcher given to each
 * bar calls next() when that bar ends. currentlyShownIndex, currentItem, pausedState and the
 * single ExoPlayer are shared by the touch, lifecycle and navigation paths.
 */
package instagram.photo.video.downloader.repost.insta.instastory

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.instastory.service.ProgressTimeWatcher

/**
 * The slider adds itself to container and uses its context. Each bar is built with
 * mProgressDrawable. lifecycle is observed from construction until the view is detached.
 * storyCallback receives the swipe and done events.
 */
open class InstaStorySliderFb(private val container: ViewGroup, private val storyItems: List<StoryItem>,private val lifecycle: Lifecycle,private var storyCallback: StoryCallbackFb,private var mProgressDrawable:Int = R.drawable.white_lightgrey_drawable) : ConstraintLayout(container.context) , LifecycleObserver {
    private lateinit var view: View
    /**
     * Index i of this list is the bar for storyItems[i]; show(), pause() and resume() index both
     * lists with currentlyShownIndex.
     */
    private var progressBars: MutableList<MyProgressBar> = ArrayList()
    private var downX = 0f
    private var upX = 0f
    private var upY = 0f
    private var downY = 0f
    /**
     * A horizontal move must exceed this many pixels, in MotionEvent coordinates, to count as a
     * swipe.
     */
    private val min_distance = 50
    private var downTime = 0L
    private var upTime = 0L
    lateinit var gestureDetector: GestureDetector
    /**
     * Set to true when setPause(true) actually pauses and to false when setPause(false) actually
     * resumes. While it is true, onPause and onResume return before touching the player.
     */
    var skipLifeCycle = false
    private var callNextStory = true
    private var callPreviousStory = true
    val TAG = "InstaStorySlider"
    /**
     * After next() passes the last item, this stays equal to storyItems.size. The bounds checks in
     * pause(), resume(), onResume() and initializePlayer() exist for that case.
     */
    protected var currentlyShownIndex = 0
    private var isVideoPlaying = false

    private var playWhenReady = false
    /**
     * Together with playbackPosition, this is saved by releasePlayer() and handed back to seekTo
     * in initializePlayer(). show() zeroes playbackPosition for each newly shown video.
     */
    private var currentWindow = 0
    private var playbackPosition = 0L
    private var videoListener: Player.Listener? = null
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * True while the current bar and video are halted. setPause() acts only when the requested
     * state differs from this one.
     */
    private var pausedState = false
    /**
     * Assigned by show(), onResume() and initializePlayer(). next() and prev() read it, so start()
     * must run before either of them is called.
     */
    lateinit var currentItem: StoryItem


    init {
        // Starts paused so that the first setPause(false), e.g. from onResume, actually calls
        // resume(); set before init() registers the observer, which may run onResume at once.
        pausedState = true
        initView()
        init()
        // Each item's view is built once here and is reused every time the item is shown again.
        for (item in storyItems) {
            item.view = fillView(item = item, context = context)
        }
        playWhenReady = true
    }

    /**
     * Maps each item kind to its view. A RemoteImage gets an empty ImageView that
     * loadRemoteImage() fills later. A Video gets a controller-less PlayerView, and
     * initializePlayer() attaches the player to it. A CustomView item supplies its own view. A
     * CustomLayout is inflated without a parent, and show() later replaces its layout params.
     */
    private fun fillView(item: StoryItem, context: Context): View {
        return when (item) {
            is StoryItem.Text -> {
                val textView = TextView(context)
                textView.text = item.text
                textView.setTextSize(20f)
                textView.gravity = Gravity.CENTER
                textView.setTextColor(Color.parseColor("#ffffff"))
                textView
            }
            is StoryItem.RemoteImage -> {
                ImageView(context)
            }
            is StoryItem.Video -> {
                val playerView = PlayerView(context)
                playerView.useController = false
                playerView.layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                playerView
            }
            is StoryItem.LocalImage -> {
                val imageView = ImageView(context)
                imageView.setImageDrawable(ContextCompat.getDrawable(context, item.drawableRes))
                imageView
            }
            is StoryItem.CustomView -> {
                item.customView
            }
            is StoryItem.CustomLayout -> {
                LayoutInflater.from(context).inflate(item.layout, null)
            }
        }
    }

    /**
     * Builds one bar per item, using that item's duration, and then starts observing the
     * lifecycle.
     */
    private fun init() {
        for ((i, item) in storyItems.withIndex()) {
            val progressBar = MyProgressBar(
                context,
                i,
                item.durationInSeconds,
                object : ProgressTimeWatcher {
                    override fun onEnd(indexFinished: Int) {
                       next()
                        Log.d(TAG, "onEnd: init ")
                    }
                },mProgressDrawable
            )
            progressBars.add(progressBar)
            // The bars are added to the layout later, from its message queue. progressBars is
            // filled right away, so its indices already match storyItems.
            view.findViewById<LinearLayout>(R.id.linearProgressIndicatorLay).post {
                view.findViewById<LinearLayout>(R.id.linearProgressIndicatorLay).addView(progressBar)
            }


        }
        // This runs only after every bar exists, so a resume dispatched right away finds bar 0.
        lifecycle.addObserver(this)
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {
        view = inflate(context, R.layout.progress_story_view, this)
        val backParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // SingleTapConfirm returns true only from onSingleTapUp. onTouchEvent is therefore true
        // only on the up event of a tap, and the down event still reaches the when below.
        gestureDetector = GestureDetector(context, SingleTapConfirm());
        val onTouchListener =
            OnTouchListener { view, event ->
                if (gestureDetector.onTouchEvent(event)) {
                    // A tap's up event: the pause its down event made ends before moving on.
                    setPause(false)
                    // The touched half is told apart by comparing view ids: rightLay goes forward
                    // and leftLay goes back.
                    if (view?.id == this.view.findViewById<FrameLayout>(R.id.rightLay).id) next() else if (view?.id == this.view.findViewById<FrameLayout>(
                            R.id.leftLay
                        ).id
                    ) prev()
                    return@OnTouchListener true
                }

                when (event.action) {
                    // Pressing pauses the bar and the video, so holding a finger down freezes the
                    // story.
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.x
                        downY = event.y
                        downTime = System.currentTimeMillis()
                        setPause(true)
                        return@OnTouchListener true
                    }
                    // This is reached only when the up event is not a tap, as after a hold or a
                    // drag; playback resumes either way.
                    MotionEvent.ACTION_UP -> {
                        setPause(false)
                        upX = event.x
                        upY = event.y
                        upTime = System.currentTimeMillis()
                        // A positive deltaX means the finger moved left. For example, down at
                        // x=300 and up at x=200 gives 100, which is above 50, so leftSwipe() runs.
                        // Down at 100 and up at 300 gives -200, so rightSwipe() runs.
                        val deltaX = downX - upX
                        val deltaY = downY - upY

                        // swipe horizontal?
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (Math.abs(deltaX) > min_distance) {
                                if (deltaX < 0) {
                                    rightSwipe()
                                    callPreviousStory = false
                                    callNextStory = false
                                    Log.d(TAG, "onTouch: right swipe ")
                                    return@OnTouchListener true
                                }
                                if (deltaX > 0) {
                                    leftSwipe()
                                    callNextStory = false
                                    callPreviousStory = false
                                    Log.d(TAG, "onTouch: left swipe ")
                                    return@OnTouchListener true
                                }
                            } else {
                                return@OnTouchListener true

                            }
                        }
                        else {
                            return@OnTouchListener true
                        }

                    }
                }
                // Move and cancel events fall through here unconsumed, and neither one changes the
                // pause state.
                false
            }
        view.findViewById<FrameLayout>(R.id.leftLay).setOnTouchListener(onTouchListener)
        view.findViewById<FrameLayout>(R.id.rightLay).setOnTouchListener(onTouchListener)
        layoutParams = backParams
        container.addView(this)

    }

    //LifeCycle Callbacks.
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // If the story was running, setPause(true) pauses it and sets skipLifeCycle, so the method
        // returns with the player kept. The player is released only when the story was already
        // paused and a video is current.
        setPause(true)
        if (skipLifeCycle) return
       if (!isVideoPlaying) return
        releasePlayer()


    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // If this call does resume, it clears skipLifeCycle. The player is then rebuilt only when
        // the current item is a video, as marked by isVideoPlaying.
        setPause(false)
        if (skipLifeCycle) return
        if (currentlyShownIndex >= storyItems.size) return
        if (!isVideoPlaying) return
        currentItem = storyItems[currentlyShownIndex]
        if (currentItem is StoryItem.Video) {
            initializePlayer()
        }
    }

    /**
     * Returns early when a player already exists, so repeated calls never stack players. For a
     * video item, it attaches a fresh player to the item's PlayerView, loads the URL and restores
     * the saved position. It also listens for the first ready-and-playing state, which restarts
     * the bar with the real length of the video. Failures are reported to Crashlytics.
     */
    fun initializePlayer() {
        if (currentlyShownIndex >= storyItems.size) return
        if (exoPlayer != null) return
        exoPlayer = SimpleExoPlayer.Builder(context).build()
        currentItem = storyItems[currentlyShownIndex]
        if (currentItem is StoryItem.Video) {

            try {

                exoPlayer?.stop()
                exoPlayer?.release()

                exoPlayer = SimpleExoPlayer.Builder(context).build()
                videoListener = object : Player.Listener {
                    override fun onPlayerStateChanged(
                        playWhenReady: Boolean,
                        playbackState: Int
                    ) {
                        // duration is in milliseconds and is cut to whole seconds: 15800 ms gives
                        // a 15 s bar. The listener then removes itself, so only the first READY
                        // state changes the duration.
                        if (playWhenReady && playbackState == Player.STATE_READY) {
                            // media actually playing
                            editDurationAndResume(exoPlayer!!.duration.toInt() / 1000)
                            exoPlayer?.removeListener(this)
                        }
                    }
                }
                exoPlayer?.addListener(videoListener!!)
                (currentItem.view as PlayerView).player = exoPlayer
                exoPlayer?.playWhenReady = true
                val mediaItem =
                    MediaItem.Builder().setUri((currentItem as StoryItem.Video).videoUrl).build()

                exoPlayer?.setMediaItem(mediaItem)
                // Restores the position and window saved by releasePlayer(), after setMediaItem,
                // which resets the position.
                exoPlayer?.seekTo(currentWindow, playbackPosition)
                exoPlayer?.prepare()
                Log.d(
                    TAG,
                    "Playing " + currentlyShownIndex + " of " + progressBars + " " + this
                )
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

    }

    fun releasePlayer() {
        if (exoPlayer != null) {
            // State is read before release(). Setting the field to null afterwards lets
            // initializePlayer() build a new player.
            playbackPosition = exoPlayer!!.currentPosition
            currentWindow = exoPlayer!!.currentWindowIndex
            playWhenReady = exoPlayer!!.playWhenReady
            exoPlayer!!.release()
            exoPlayer = null
        }
    }
        /**
         * Halts video playback and the current bar, and shows the loader when asked. With a single
         * item the index is forced to 0, so its only bar is paused even after next() has run past
         * the end. When the index equals the size, the method stops before indexing progressBars.
         */
        fun pause(withLoader : Boolean) {
            exoPlayer?.playWhenReady = false
            pausedState = true

            try {
                if (withLoader){
                    view.findViewById<ProgressBar>(R.id.loaderProgressbar).visibility = View.VISIBLE
                }
                if (storyItems.size == 1) currentlyShownIndex = 0
                if (currentlyShownIndex == storyItems.size) return
                progressBars[currentlyShownIndex].pauseProgress();
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Hides the loader, resumes the current bar and restarts video playback if the item is a
         * video. pausedState is cleared only after the bar resumes without an exception.
         */
        fun resume() {
            try {
                view.findViewById<ProgressBar>(R.id.loaderProgressbar).visibility = View.GONE
                if (currentlyShownIndex < progressBars.size) progressBars[currentlyShownIndex].resumeProgress();
                pausedState = false
                if (currentlyShownIndex < storyItems.size) {
                    if (storyItems[currentlyShownIndex] is StoryItem.Video) exoPlayer?.playWhenReady = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    /**
     * Touch and lifecycle code calls this, not pause() and resume() directly, so that repeated
     * requests for the same state do nothing. Pausing here never shows the loader.
     */
    fun setPause(isPause: Boolean) {
        try {
            if (isPause) {
                if (!pausedState) {
                    pause(false)
                    skipLifeCycle = true
                }
            } else {
                if (pausedState) {
                    pausedState = !pausedState
                    resume()
                    skipLifeCycle = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }





    //actions
    fun start() {
        show()
    }

    /**
     * Both swipes notify the callback and then clear(); they leave currentlyShownIndex unchanged.
     */
    open fun leftSwipe() {
        storyCallback.leftSwipe()
        clear()

    }

    open fun rightSwipe() {
        storyCallback.rightSwipe()
        clear()
    }

    /**
     * Cancels every bar, empties the display area and releases the player. It also clears the
     * video flag, so lifecycle events no longer rebuild a player.
     */
    fun clear() {
        for (i in progressBars.indices) {
            progressBars[i].cancelProgress()
        }
        isVideoPlaying = false
        view.findViewById<LinearLayout>(R.id.currentlyDisplayedView).removeAllViews()
            releasePlayer()
    }

    private fun show() {

        view.findViewById<ProgressBar>(R.id.loaderProgressbar).visibility = View.GONE
        if (currentlyShownIndex != 0) {
            // For index 3 the loop covers bars 0 to 2, and each one is set to full. For index 0
            // this block is skipped.
            for (i in 0 until (currentlyShownIndex - 1).coerceAtLeast(0) + 1) {
                progressBars[i].setProgress(100);
                progressBars[i].cancelProgress()
            }

        }
        // With 5 bars and index 2, bars 3 and 4 are zeroed. The current bar is left for
        // startProgress() below. The index must be less than progressBars.size, or the
        // startProgress() call below throws.
        if (currentlyShownIndex != progressBars.size - 1) {
            val resetFrom = if ((currentlyShownIndex + 1) < progressBars.size) {
                currentlyShownIndex + 1
            } else {
                currentlyShownIndex
            }
            for (i in resetFrom until progressBars.size) {
                progressBars[i].setProgress(0)
                progressBars[i].cancelProgress()
            }
        }
        if (currentlyShownIndex < storyItems.size) {
            currentItem = storyItems[currentlyShownIndex]
        }
        progressBars[currentlyShownIndex].startProgress()
        // Remote images and videos pause with the loader shown. Picasso's callback or the
        // player's first READY state resumes them.
        if (currentItem is StoryItem.RemoteImage) {
            pause(true)
           loadRemoteImage(currentItem as StoryItem.RemoteImage)
        } else if (currentItem is StoryItem.Video){
                pause(true)
                // A newly shown video starts at its beginning, not where the last one stopped.
                playbackPosition = 0L
                playVideo()
        }
        try {
            // Each change to the display area is posted, not done at once. If the item's view
            // still has a parent, it is detached in one later post and added in another, and only
            // if it is still unparented then.
            view.findViewById<LinearLayout>(R.id.currentlyDisplayedView).post {
                view.findViewById<LinearLayout>(R.id.currentlyDisplayedView).removeAllViews()
                 when (currentItem.view.parent == null) {
                   true ->  view.findViewById<LinearLayout>(R.id.currentlyDisplayedView).addView(currentItem.view)
                   else -> currentItem.view.post {
                       try {
                           (currentItem.view.parent as ViewGroup).removeView(currentItem.view)
                           view.findViewById<LinearLayout>(R.id.currentlyDisplayedView).post{
                               if (currentItem.view.parent == null)  view.findViewById<LinearLayout>(R.id.currentlyDisplayedView).addView(currentItem.view) }
                       }catch (e: Exception) {
                           e.printStackTrace()
                       }
                   }
               }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            view.findViewById<LinearLayout>(R.id.currentlyDisplayedView).post{
                view.findViewById<LinearLayout>(R.id.currentlyDisplayedView).removeAllViews()
            }
        }

        // The weight of 1 lets the item fill the display LinearLayout. Every item view's layout
        // params are replaced here.
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, 1f

        )
        //for images set scaleType to FIT_CENTER
        if (currentItem.view is ImageView) {
            (currentItem.view as ImageView).scaleType = ImageView.ScaleType.FIT_CENTER
            (currentItem.view as ImageView).adjustViewBounds =true
        }

        currentItem.view.layoutParams = params
        shown(currentlyShownIndex)
    }

    /** For a subclass: the item at index is now shown. */
    protected open fun shown(index: Int) {}

    /** Past the last item; a subclass may end instead of swiping. */
    protected open fun end() = leftSwipe()

    /** Back before the first item. */
    protected open fun beforeFirst() = rightSwipe()

    private fun loadRemoteImage(remoteImage: StoryItem.RemoteImage) {
        // NO_CACHE and NO_STORE make Picasso skip its memory cache on both read and write. If
        // loading fails, the item resumes without its image.
        Picasso.get().load(remoteImage.imageUrl).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(remoteImage.view as ImageView, object : Callback{
            override fun onSuccess() {
                resume()
            }

            override fun onError(e: Exception?) {
                e?.printStackTrace()
                resume()
            }

        })
    }

    /**
     * Marks the current item as a video, so that onPause() and onResume() can release and rebuild
     * the player. clear() resets the mark.
     */
    private fun playVideo() {
        isVideoPlaying = true
        initializePlayer()
    }

    /**
     * Called from the player listener once playback is ready. The bar itself restarts with the new
     * length, so this only has to clear pausedState rather than call resume().
     */
    fun editDurationAndResume(newDurationInSeconds: Int) {
        view.findViewById<ProgressBar>(R.id.loaderProgressbar).visibility = View.GONE
        progressBars[currentlyShownIndex].editDurationAndResume(newDurationInSeconds)
        pausedState = false
    }


    /**
     * clear() first stops every bar and the player. With 3 items at index 2, the index becomes 3,
     * which is not less than 3, so end() runs; by default that is leftSwipe(). A later next() then
     * throws IndexOutOfBoundsException at storyItems[3], and that exception is only logged.
     */
    fun next() {

        clear()
        try {
        if (currentItem == storyItems[currentlyShownIndex]) {
            view.findViewById<LinearLayout>(R.id.currentlyDisplayedView).removeAllViews()
            currentlyShownIndex++
            if (storyItems.size <= currentlyShownIndex) {
                Log.d(TAG, "next: done")
                end()
                return
            }
        }
            show()
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "next: done exception", e )

        }

    }

    /**
     * Tells the callback the story is done and then shows every bar as full after cancelling it.
     */
    fun finish() {
        Log.d(TAG, "finish: done")
        storyCallback.done()
        for (i in progressBars.indices) {
            progressBars[i].cancelProgress()
            progressBars[i].setProgress(100)
        }
    }

    /**
     * At index 0 the index drops to -1, is clamped back to 0 and beforeFirst() runs, which by
     * default is rightSwipe(). An out-of-range index is reported to Crashlytics.
     */
    fun prev() {

        clear()
        try {
        if (currentItem == storyItems[currentlyShownIndex]) {
            view.findViewById<LinearLayout>(R.id.currentlyDisplayedView).removeAllViews()

            currentlyShownIndex--
            if (currentlyShownIndex < 0) {
                currentlyShownIndex = 0
                Log.d(TAG, "prev: previous story")
                beforeFirst()
                return
            }
        }
            show()
        } catch (e: IndexOutOfBoundsException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the player, stops the bars and stops following the lifecycle when the view
        // leaves the window.
        clear()
        lifecycle.removeObserver(this)
    }

    /**
     * onDown keeps its default of false, so only a tap's up event makes the detector return true.
     */
    private inner class SingleTapConfirm : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            return true
        }
    }

}
