/*
 * Shows one downloaded post: the poster's name and avatar, plus either a still image or an
 * ExoPlayer video, chosen by whether the stored file name contains ".mp4". The player is built and
 * released with the fragment's lifecycle, and the API level decides whether start/stop or
 * resume/pause drives it. Position, window and play-when-ready are saved on release and restored
 * on the next build. The inner fullscreen dialog borrows the same player, moving its output from
 * the inline PlayerView to its own view when it starts and back when it stops, and isDialogOpen
 * lets a newly built player go straight to the dialog.
 */
package instagram.photo.video.downloader.repost.insta.fragments

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.Util
import com.google.firebase.analytics.FirebaseAnalytics

import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.updateInstaCookies

import java.io.File

import org.jetbrains.anko.sdk27.coroutines.onClick

class ViewPostFragment : Fragment() {
    /**
     * These three fields are written by releasePlayer and read back by initializePlayer, so
     * playback resumes where it stopped; on the first build they give window 0, position 0 and
     * autoplay.
     */
    private var playWhenReady = true
    private var currentWindow = 0
    private var playbackPosition: Long = 0
    var player: SimpleExoPlayer? = null
    var localMediaFile = ""
    val TAG = "ViewPostFragment"
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Set by the dialog's onStart and onStop so initializePlayer knows whether a new player should
     * render into the dialog.
     */
    private var isDialogOpen = false
    /**
     * Assigned at the end of onViewCreated; the expand click handler and onDestroyView rely on
     * that assignment having run.
     */
    private lateinit var videoDialog: VideoDialog
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_view_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // A missing argument makes !! throw, and the catch below then shows a toast and skips
            // the rest of this block, but analytics and dialog setup still run.
            localMediaFile = requireArguments().getString("MEDIA_LOCAL_PATH")!!
            requireView().findViewById<AppCompatTextView>(R.id.tvUserName)
                    .text = requireArguments().getString("USER_NAME")!!
            Glide.with(requireActivity()).load(requireArguments().getString("USER_IMAGE"))
                    .circleCrop()
                    .into(requireView().findViewById(R.id.ivUserImage))

            // Any name containing ".mp4" anywhere counts as video. Every other name is loaded as
            // an image.
            if (localMediaFile.contains(".mp4")) {
                requireView().findViewById<RelativeLayout>(R.id.rlImageView).visibility =
                        View.GONE
                requireView().findViewById<PlayerView>(R.id.videoView).visibility =
                        View.VISIBLE
                requireView().findViewById<ImageView>(R.id.expand_video).visibility =
                        View.VISIBLE
                requireView().findViewById<ImageView>(R.id.expand_video)
                        .onClick {
                            videoDialog.show()
                        }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlImageView).visibility =
                        View.VISIBLE
                requireView().findViewById<PlayerView>(R.id.videoView).visibility =
                        View.GONE
                requireView().findViewById<ImageView>(R.id.expand_video).visibility =
                        View.GONE
                // The argument is a name relative to Constant.DOWNLOAD_PATH, which is joined by
                // plain string concatenation, as the video URI also is.
                Glide.with(requireActivity()).load(File(Constant.DOWNLOAD_PATH + localMediaFile))
                        .into(requireView().findViewById(R.id.imageVIew))
            }
        } catch (e: Exception) {
            Toast.makeText(
                    requireActivity(),
                    getString(R.string.not_valid_fie),
                    Toast.LENGTH_LONG
            ).show()
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity())
        firebaseAnalytics.logEvent("ViewPost", Bundle())

        // Must stay outside the try so videoDialog is assigned even when the arguments are bad,
        // because onDestroyView dismisses it unconditionally.
        initFullscreenDialog()
    }

    private fun initFullscreenDialog() {
        videoDialog = VideoDialog()
    }

    inner class VideoDialog : Dialog(
            requireContext(),
            android.R.style.Theme_Black_NoTitleBar_Fullscreen
    ), Player.Listener {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_view_post_video)
            findViewById<ImageView>(
                    R.id.videoClose
            ).setOnClickListener { dismiss() }
        }

        /**
         * When playback ends, dismissing triggers the dialog's onStop, which moves output back
         * inline. The player is then rewound and paused so it is ready to play again.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            super.onPlayerStateChanged(playWhenReady, playbackState)
            if (playbackState == Player.STATE_ENDED) {
                dismiss()
                player?.seekTo(0)
                player?.pause()
            }
        }


        override fun onActionModeFinished(mode: ActionMode?) {
            super.onActionModeFinished(mode)
        }

        override fun onStart() {
            super.onStart()
            isDialogOpen = true
            // If no player exists yet, this does nothing, and initializePlayer performs the switch
            // later because isDialogOpen is already true.
            switchToDialog()
        }

        override fun onStop() {
            super.onStop()
            isDialogOpen = false
            switchBackDialog()
        }

        override fun onBackPressed() {
            this.dismiss()
        }

        fun switchToDialog() {
            player?.let { it ->
                PlayerView.switchTargetView(
                        it,
                        this@ViewPostFragment.view?.findViewById(
                                R.id.videoView
                        ),
                        findViewById(
                                R.id.videoViewFull
                        )
                )
                // The listener is attached only while the dialog shows the video, so the end of
                // inline playback never calls dismiss.
                it.addListener(this)
            }
        }

        fun switchBackDialog() {
            player?.let { it ->
                PlayerView.switchTargetView(
                        it,
                        findViewById(R.id.videoViewFull),
                        this@ViewPostFragment.view?.findViewById(
                                R.id.videoView
                        )
                )
                player?.removeListener(this)
            }
        }


    }

    // The fullscreen dialog's window goes with this view, so one still open is closed here.
    override fun onDestroyView() {
        videoDialog.dismiss()
        super.onDestroyView()
    }

    /**
     * Flips llAttribution between visible and gone. A failure, such as calling this with no view,
     * is only printed.
     */
    fun toggleAttribution() {
        try {
            if (requireView().findViewById<View>(R.id.llAttribution).visibility == View.VISIBLE) {
                requireView().findViewById<LinearLayout>(R.id.llAttribution).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.llAttribution).visibility =
                        View.VISIBLE
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun initializePlayer() {
        // A new player is built on every call, so lifecycle callers make sure the previous one was
        // released first.
        player = SimpleExoPlayer.Builder(requireContext())
                .build()
        requireView().findViewById<PlayerView>(R.id.videoView)
                .player = player
        if (isDialogOpen) {
            videoDialog.switchToDialog()
        }

        val mediaItem: MediaItem = MediaItem.fromUri(Constant.DOWNLOAD_PATH + localMediaFile)
        player?.setMediaItem(mediaItem)

        player?.let {
            it.playWhenReady = playWhenReady
            // Seeking before prepare restores the saved window and position.
            it.seekTo(currentWindow, playbackPosition)
            it.prepare()
        }
    }

    private fun releasePlayer() {
        if (player != null) {
            // The state is read before release, because the released player is discarded on the
            // next line.
            playbackPosition = player!!.currentPosition
            currentWindow = player!!.currentWindowIndex
            playWhenReady = player!!.playWhenReady
            player!!.release()
            player = null
        }
    }


    override fun onStart() {
        super.onStart()
        // Above API 23 the player lives from onStart to onStop. At or below it, the player lives
        // from onResume to onPause, matching the checks in the three callbacks below.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        updateInstaCookies()
        // Above API 23 this builds a player only when onStart left none, so a player from onStart
        // is not replaced.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer()
        }
    }

    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        // Releasing here saves the playback state for the next onStart.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }


}
