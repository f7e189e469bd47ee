/*
 * Shows a how-to screen with a looping Lottie animation on a background chosen by the stored
 * night-mode flag. Locale and resource handling before attach match the other activities in this
 * package. onCreate sets the background and wires the close button to finish. It then loads a raw
 * animation asynchronously, and the load callback puts a configured LottieDrawable into the
 * layout's animation view. onDestroy cancels that drawable's animation.
 */
package instagram.photo.video.downloader.repost.insta

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable

import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale

class HowToDownloadActivity : AppCompatActivity() {
    val TAG = "HowToDownloadActivity"
    var sharedPrefUtil: SharedPrefUtil? = null

    //Function to change locale of this activity.
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(
            base!!.updateBaseContextLocale()
        )
    }

    //Loads the resources before the override is applied on API 21 to 25.
    override fun applyOverrideConfiguration(cfgOverride: Configuration?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            resources
        }
        super.applyOverrideConfiguration(cfgOverride)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_download)
        sharedPrefUtil = SharedPrefUtil.getInstance()
        // !! throws if getInstance returned null; a missing IS_NIGHT_MODE key selects the white
        // background.
        if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) {
            findViewById<ConstraintLayout>(R.id.how_to_download_layout).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.dark_mode_color
                )
            )
        } else {
            findViewById<ConstraintLayout>(R.id.how_to_download_layout).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
        }
        findViewById<ImageView>(R.id.close).setOnClickListener { finish() }

        val lottieDrawable = LottieDrawable()
        val lottieAnimationView = LottieAnimationView(this)
        // The composition loads asynchronously, so the view shows nothing until this callback
        // runs; a null composition is passed straight to setComposition.
        LottieComposition.Factory.fromRawFile(
            this,
            R.raw.hwtodownload1
        ) { composition: LottieComposition? ->
            lottieDrawable.setComposition(composition)
            lottieDrawable.playAnimation()
            // INFINITE makes the loop endless, which is why onDestroy cancels it.
            lottieDrawable.repeatCount = LottieDrawable.INFINITE
            // Scale multiplies the drawable's intrinsic size; for example, a 100 by 100
            // composition is sized 400 by 400.
            lottieDrawable.scale = 4f
            findViewById<LottieAnimationView>(R.id.how_to_download1).setImageDrawable(
                lottieDrawable
            )

        }
    }

    // The endlessly repeating animation stops with the screen.
    override fun onDestroy() {
        (findViewById<LottieAnimationView>(R.id.how_to_download1).drawable as? LottieDrawable)?.cancelAnimation()
        // as? yields null when the view's drawable is not a LottieDrawable, for example before the
        // load callback has run, and then no cancel call is made.
        super.onDestroy()
    }
}
