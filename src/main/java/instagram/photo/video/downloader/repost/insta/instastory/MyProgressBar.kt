/*
 * Draws one story item's timed bar. fill animates progress from a start value to 100 over a
 * duration, and calls timeWatcher.onEnd(index) only when the animation finishes on its own.
 * startProgress restarts from 0, pause and resume act on the running animator, and cancelProgress
 * drops it. editDurationAndResume rescales the rest of the fill to a new length. Only one animator
 * runs at a time, because fill cancels the previous one first.
 */
package instagram.photo.video.downloader.repost.insta.instastory

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import instagram.photo.video.downloader.repost.insta.instastory.service.ProgressTimeWatcher

/**
 * The bar of one story item, an equal share of the slider's bar row. It fills from 0 to 100 over
 * the item's duration and then tells the watcher its index.
 */
class MyProgressBar(
    context: Context,
    private val index: Int,
    durationInSeconds: Int,
    private val timeWatcher: ProgressTimeWatcher,
    drawableRes: Int
) : ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal) {

    /**
     * Kept in milliseconds as a Long, so 15 seconds gives 15000.
     */
    private var durationMillis = durationInSeconds * 1000L
    private var animator: ValueAnimator? = null

    init {
        isIndeterminate = false
        max = 100
        progressDrawable = ContextCompat.getDrawable(context, drawableRes)
        // Zero width with weight 1 splits the row equally among the bars. The margins are raw
        // pixels.
        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply {
            marginStart = 2
            marginEnd = 2
        }
    }

    fun startProgress() {
        fill(0, durationMillis)
    }

    fun pauseProgress() {
        animator?.pause()
    }

    fun resumeProgress() {
        animator?.resume()
    }

    fun cancelProgress() {
        // With the animator gone, later pause and resume calls do nothing, and the bar keeps its
        // current progress.
        animator?.cancel()
        animator = null
    }

    /** The real length (a video's) replaces the duration; the rest of the bar runs over what is left. */
    fun editDurationAndResume(newDurationInSeconds: Int) {
        // A zero or negative length is raised to one second. Example: 20 seconds at progress 40
        // sets 20000 ms and fills the remaining 60 in 20000 * 60 / 100 = 12000 ms.
        durationMillis = newDurationInSeconds.coerceAtLeast(1) * 1000L
        fill(progress, durationMillis * (max - progress) / max)
    }

    private fun fill(from: Int, millis: Long) {
        // Cancelling the old animator sets that animator's own cancelled flag, so it never reports
        // onEnd.
        animator?.cancel()
        val fillAnimator = ValueAnimator.ofInt(from, max)
        fillAnimator.duration = millis
        fillAnimator.interpolator = LinearInterpolator()
        fillAnimator.addUpdateListener { progress = it.animatedValue as Int }
        fillAnimator.addListener(object : AnimatorListenerAdapter() {
            // onAnimationEnd also follows a cancel, so this flag keeps a cancelled fill from
            // advancing the story.
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled) timeWatcher.onEnd(index)
            }
        })
        animator = fillAnimator
        fillAnimator.start()
    }
}
