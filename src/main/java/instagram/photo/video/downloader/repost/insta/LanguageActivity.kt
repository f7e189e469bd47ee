/*
 * Lets the user pick the app language from a fixed set of sixteen codes and stores the choice
 * under "LANGUAGE_DEVICE" in SharedPrefUtil. Each activity's base context is wrapped by
 * updateBaseContextLocale, so the stored code decides the locale of every screen created
 * afterwards. onCreate builds a LanguageAdapter from three parallel lists and the stored code, and
 * the done button writes adapter.selected back. On a first-time launch (extra "firstTime") the
 * back arrow is hidden, English is stored as the default, and done moves on to the next onboarding
 * screen; otherwise done just closes this screen. onResume recreates the activity when the stored
 * code no longer matches lang.
 */
package instagram.photo.video.downloader.repost.insta

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import instagram.photo.video.downloader.repost.insta.adapters.LanguageAdapter
import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.hashtags.HashtagMakerActivity
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.textColorResource

class LanguageActivity : AppCompatActivity() {
    /**
     * Language code the current UI was built with; empty until onCreate reads it from preferences.
     */
    var lang = ""
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(updateBaseContextLocale(base!!))
    }

    override fun onResume() {
        super.onResume()
        val sharedPref = SharedPrefUtil.getInstance()!!
        val languageInApp = sharedPref.getString("LANGUAGE_DEVICE", "en")!!
        // onCreate sets lang from the same key, so this only fires when the stored language
        // changed while this screen was in the background, e.g. lang "en" and stored "hi" triggers
        // a recreate.
        if (languageInApp != lang) {
            recreate()
            lang = languageInApp
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyOverrideConfiguration(cfgOverride: Configuration?) {
        // On API levels 21 through 27 this reads getResources() before super applies the override
        // configuration; the returned value is discarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            resources
        }
        super.applyOverrideConfiguration(cfgOverride)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        // Captured by the done listener to choose between the onboarding path and a plain finish.
        var isLanguageSelectionFirstTime = false
        val isFirstTime = intent.getBooleanExtra("firstTime", false)

        if (isFirstTime) {
            findViewById<ImageView>(R.id.backArrowLang).visibility = View.GONE
            val sharedPref = SharedPrefUtil.getInstance()!!
            sharedPref.apply {
                // Written before the read further down, so on a first launch the adapter always
                // starts with English highlighted, whatever was stored before.
                saveString("LANGUAGE_DEVICE", "en")
                saveBoolean("LANGUAGE_DEVICE_SELECTED", true)
            }
            isLanguageSelectionFirstTime = true
        } else {
            findViewById<ImageView>(R.id.backArrowLang).setOnClickListener {
                finish()
            }
        }

        // These three lists are parallel: index i in codes, names and greetings describes one
        // language, e.g. index 3 is "en", "English", "Hello", so all three must keep the same
        // order and length.
        val languageList = listOf<String>("ar", "bn", "de", "en", "es", "fr", "gu", "hi", "in", "kn", "ml", "mr", "pt", "ta", "te", "ur")

        val languageNames = listOf<String>(
                "Arabic",
                "Bengali",
                "German",
                "English",
                "Spanish",
                "French",
                "Gujarati",
                "Hindi",
                "Indonesian",
                "Kannada",
                "Malayalam",
                "Marathi",
                "Portuguese",
                "Tamil",
                "Telugu",
                "Urdu")
        val languageGreetings = listOf<String>("مرحبا",
                "হ্যালো",
                "Hallo",
                "Hello",
                "Hola",
                "Bonjour",
                "નમસ્તે",
                "नमस्ते",
                "Halo",
                "ಹಲೋ",
                "ഹലോ",
                "नमस्कार",
                "Olá",
                "வணக்கம்",
                "హలో",
                "ہیلو")

        val sharedPref = SharedPrefUtil.getInstance()!!
        lang = sharedPref.getString("LANGUAGE_DEVICE", "en")!!

        val isNightMode = sharedPref.getBoolean("IS_NIGHT_MODE", false)
        if(isNightMode){
            findViewById<ConstraintLayout>(R.id.mainLang).backgroundColorResource = R.color.dark_mode_color
            findViewById<TextView>(R.id.titleLanguage).textColorResource = R.color.white
        }

        val selectedLanguage = sharedPref.getString("LANGUAGE_DEVICE", "en")!!
        // The adapter tracks the tapped language in its selected property, which the done listener
        // reads; the two theme colors and the night-mode flag only affect how rows are drawn.
        val adapter = LanguageAdapter(isNightMode, languageList, languageNames, languageGreetings, selectedLanguage, ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimaryDark))
        findViewById<RecyclerView>(R.id.languageRecycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.languageRecycler).adapter = adapter
        findViewById<TextView>(R.id.doneLang).setOnClickListener {
            // Saved before the branch, so both paths persist the choice.
            sharedPref.saveString("LANGUAGE_DEVICE", adapter.selected)
            val eventsBundle = Bundle()
            eventsBundle.putLong("currentTime", System.currentTimeMillis())
            eventsBundle.putString("language", adapter.selected)
            AnalyticsManager.logEvent("loginLanding", eventsBundle, false)
            if (isLanguageSelectionFirstTime) {
                // The toast and navigation run 100 ms after the tap; the next screen is
                // HashtagMakerActivity for the "hashtag" flavor and PermissionActivity for every
                // other flavor.
                Handler().postDelayed({
                    Toast.makeText(this, getString(R.string.lang_changed_text), Toast.LENGTH_SHORT).show()
                    if (BuildConfig.FLAVOR == "hashtag") {
                        val i = Intent(this, HashtagMakerActivity::class.java)
                        this.startActivity(i)
                        this.finish()
                    } else {
                        val i = Intent(this, PermissionActivity::class.java)
                        this.startActivity(i)
                        this.finish()
                    }
                }, 100)
            } else {
                finish()
            }

        }
    }
}
