/*
 * Shows a feedback form whose colors follow a stored night-mode flag, then hands the typed text to
 * an email app. The locale is applied to the base context before the activity attaches, and on API
 * 21 to 25 resources are loaded before any configuration override. In onCreate the preferences
 * singleton is read once to pick dark or light colors for the container, the text frame and the
 * text. The submit button then either warns about an empty box or sends a mailto intent with a
 * fixed recipient, a subject and the typed body.
 */
package instagram.photo.video.downloader.repost.insta

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale

import org.jetbrains.anko.backgroundDrawable

class FeedBackActivity : AppCompatActivity() {
    var sharedPrefUtil: SharedPrefUtil? = null

    //Function to change locale of this activity.
    override fun attachBaseContext(base: Context?) {
        // base!! throws if the framework passes null; every later resource lookup in this activity
        // reads from the locale-updated context.
        super.attachBaseContext(base!!.updateBaseContextLocale())
    }

    //Loads the resources before the override is applied on API 21 to 25.
    override fun applyOverrideConfiguration(cfgOverride: Configuration?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.O
        ) {
            resources
        }
        super.applyOverrideConfiguration(cfgOverride)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        // getInstance() may return null by its type, and the !! on the next preference read would
        // then throw.
        sharedPrefUtil = SharedPrefUtil.getInstance()
        findViewById<ImageView>(R.id.backArrow).setOnClickListener { onBackPressed() }

        // A missing key reads as false, so the light branch is the default. Both branches set the
        // same three views, so neither look depends on the layout's own colors.
        if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) {
            findViewById<ConstraintLayout>(R.id.feedback_layout).setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.dark_mode_color
                )
            )
            findViewById<LinearLayout>(R.id.feedback_Etext_layout).backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.feedback_bg_dark)
            findViewById<EditText>(R.id.feedback_text).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
        } else {
            findViewById<ConstraintLayout>(R.id.feedback_layout).setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.white
                )
            )
            findViewById<LinearLayout>(R.id.feedback_Etext_layout).backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.feedback_bg)
            findViewById<EditText>(R.id.feedback_text).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.black
                )
            )
        }

        findViewById<LinearLayout>(R.id.subit_button).setOnClickListener {
            // isEmpty checks length only, so text made only of spaces passes and is sent.
            if (findViewById<EditText>(R.id.feedback_text).text.isEmpty()) {
                Toast.makeText(
                    this, getString(R.string.feedback_empty_warning_2), Toast.LENGTH_SHORT
                ).show()
            } else {
                val subj = getString(R.string.feedback_subject)
                val content = findViewById<EditText>(R.id.feedback_text).text.toString()
                // ACTION_SENDTO with a bare mailto: URI limits matching apps to email handlers.
                // The recipient goes in EXTRA_EMAIL, which takes a String array, not in the URI.
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, subj)
                intent.putExtra(
                    Intent.EXTRA_TEXT, content
                )
                intent.data = Uri.parse("mailto:")
                // The chooser shows the app picker every time instead of using a saved default
                // app.
                startActivity(Intent.createChooser(intent, getString(R.string.choose_email_client_2)))
            }
        }

    }
}
