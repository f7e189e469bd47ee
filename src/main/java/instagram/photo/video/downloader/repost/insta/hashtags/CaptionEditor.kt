/*
 * Shows a caption from the "data" extra in an editable field and, below it, one checkbox row per
 * hashtag parsed from the "arr" extra, keeping the two in step. Ticking a row appends its tag to
 * the caption and unticking removes it, while typing in the field ticks exactly the rows whose tag
 * equals some space- or newline-separated word. The local copiedText string carries the caption
 * between the text watcher and the checkbox listeners. The ignore and ignoreCheck flags stop each
 * side from reacting to changes made by the other. A header counter shows checked rows over total
 * rows, and the copy button puts the field's current text on the clipboard.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.allViews

import com.google.android.material.appbar.AppBarLayout

import instagram.photo.video.downloader.repost.insta.BuildConfig
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

import kotlinx.android.synthetic.main.caption_editor_layout.*
import kotlinx.android.synthetic.main.caption_list.view.*

import org.jetbrains.anko.backgroundDrawable

class CaptionEditor : AppCompatActivity() {
    val TAG = "insta"
    /**
     * Set in onCreate before any use, and read only for the "IS_NIGHT_MODE" flag that picks dark
     * or light colours.
     */
    private var sharedPrefUtil: SharedPrefUtil? = null

    /**
     * Set to true just before a checkbox listener calls setText, so the text watcher skips the one
     * afterTextChanged that call triggers instead of re-syncing the checkboxes.
     */
    private var ignore : Boolean = false
    /**
     * True only while the text watcher is ticking or unticking rows, so the checkbox listeners do
     * not rewrite the caption in response.
     */
    private var ignoreCheck : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.caption_editor_layout)
        sharedPrefUtil = SharedPrefUtil.getInstance()



        // The "hashtag" flavor gets its fixed colour scheme only on API 21 and up, since
        // statusBarColor needs Lollipop; below that none of these views are recoloured.
        if (BuildConfig.FLAVOR == "hashtag"){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = ContextCompat.getColor(this, R.color.hashtag_bg)
                findViewById<AppBarLayout>(R.id.appBar).setBackgroundColor(ContextCompat.getColor(this, R.color.hashtag_bg))
                findViewById<AppCompatButton>(R.id.copy_btn).background = ContextCompat.getDrawable(this ,R.drawable.flat_bg_splash_hs)
                findViewById<ConstraintLayout>(R.id.caption_edit_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.hashtag_bg))
                val captionEditText = findViewById<EditText>(R.id.caption_et)
                captionEditText.background = ContextCompat.getDrawable(this ,R.drawable.flat_bg_hs)
                captionEditText.setTextColor(ContextCompat.getColor(this ,R.color.white))
                findViewById<LinearLayout>(R.id.caption_title_ll).background = ContextCompat.getDrawable(this ,R.drawable.flat_bg_hs)
                findViewById<TextView>(R.id.postscount).setTextColor(ContextCompat.getColor(this ,R.color.white))
                findViewById<TextView>(R.id.hashtitlecount).setTextColor(ContextCompat.getColor(this ,R.color.white))
                findViewById<AppCompatButton>(R.id.select_all_btn).setTextColor(ContextCompat.getColor(this ,R.color.white))
            }
        }


            // Other flavors choose dark or light colours from the stored night-mode flag,
            // defaulting to light when it was never saved.
            if (BuildConfig.FLAVOR != "hashtag") {
                if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) {
                    findViewById<ScrollView>(R.id.scroll_view_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.dark_mode_color))
                    caption_et.backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.flat_bg_dark)
                    caption_et.setTextColor(ContextCompat.getColor(this, R.color.white))
                    postscount.setTextColor(ContextCompat.getColor(this, R.color.white))
                    hashtitlecount.setTextColor(ContextCompat.getColor(this, R.color.white))
                } else {
                    findViewById<ScrollView>(R.id.scroll_view_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                    caption_et.backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.flat_bg)
                    caption_et.setTextColor(ContextCompat.getColor(this, R.color.black))
                    postscount.setTextColor(ContextCompat.getColor(this, R.color.black))
                    hashtitlecount.setTextColor(ContextCompat.getColor(this, R.color.black))
                }
            }

        toolbarTitle.text = getString(R.string.edit)
        backArrow.setOnClickListener {
            finish()
        }

        // The copy button, the text watcher and the hashtag rows are all wired up only when a
        // "data" extra is present; without it only the back arrow and select-all respond.
        if (intent != null && intent.getStringExtra("data") != null) {


            // Mutable local captured by both the watcher and every checkbox listener, so it always
            // holds the caption as last written by either side.
            var copiedText = intent.getStringExtra("data")!!
            caption_et.setText(copiedText)


            // Copies what the field currently shows, not copiedText, so unsynced edits are
            // included.
            copy_btn.setOnClickListener {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(getString(R.string.caption), caption_et.text.toString())
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, getString(R.string.copied_to_clipboard_1), Toast.LENGTH_SHORT).show()
            }


            caption_et.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (!ignore) {
                        // A tag glued to other text, such as "#cat,#dog", stays one token and
                        // matches no row; the comparison below is case-sensitive.
                        val splitText = s.toString().split(('\n'), (' '))
                        // Must be set before changing any checkbox, because each isChecked change
                        // fires the row's listener synchronously.
                        ignoreCheck = true
                        for (child in captionsList.allViews) {
                            if (child.id == story.reels.video.downloader.R.id.caption_item_layout) {
                                var same = false
                                for (token in splitText) {
                                    val tag = child.findViewById<TextView>(R.id.hashtag_tv).text.toString().trim()
                                    if (tag == token.trim()) {
                                        same = true
                                        break
                                    }
                                }
                                // Rows are only touched when their state differs, so unchanged
                                // rows fire no listener at all.
                                if (same){
                                    if (!child.findViewById<CheckBox>(R.id.hastag_cb).isChecked) {
                                        child.findViewById<CheckBox>(R.id.hastag_cb).isChecked = true
                                    }
                                }else if (child.findViewById<CheckBox>(R.id.hastag_cb).isChecked){
                                    child.findViewById<CheckBox>(R.id.hastag_cb).isChecked = false
                                }
                            }
                        }
                        // Keeps copiedText equal to the typed text so later tick and untick edits
                        // start from what the user wrote.
                        copiedText = s.toString()
                        ignoreCheck = false
                        hashtitlecount.text = getString(R.string.hashtags) + "(" + selectCount() + "/" + captionsList.childCount + ")"
                    } else {
                        // Consumes the single callback caused by the programmatic setText, so the
                        // next user edit is synced again.
                        ignore = false
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })


            val hashtagsText = intent.getStringExtra("arr")
            if (hashtagsText != null) {


                // Strips two characters from each end and splits on "], [", so "[[#a, 1500000],
                // [#b, 20]]" yields entries "#a, 1500000" and "#b, 20"; the extra needs at least
                // four characters.
                val inner = hashtagsText.substring(2, hashtagsText.length - 2)
                val entries = inner.split("], [")
                for (entry in entries) {
                    val view = LayoutInflater.from(applicationContext).inflate(R.layout.caption_list, null)
                    // Field 0 is the tag and field 1 its post count; an entry with no ", " gives
                    // one field and gets no row.
                    val fields = entry.split(", ")
                    Log.d(TAG, "onCreate: sarrsize ${fields.size}")

                    if (BuildConfig.FLAVOR == "hashtag") {
                        view.findViewById<TextView>(R.id.post_count_tv).setTextColor(ContextCompat.getColor(this, R.color.grey_light))
                        view.findViewById<TextView>(R.id.hashtag_tv).setTextColor(ContextCompat.getColor(this, R.color.white))
                        view.hastag_cb.setButtonTintList(ContextCompat.getColorStateList(this, R.color.hashtag_statusbar_color));

                    }

                    if (BuildConfig.FLAVOR != "hashtag") {
                        if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) {
                            view.findViewById<ConstraintLayout>(R.id.caption_item_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.dark_mode_color))
                            view.findViewById<TextView>(R.id.post_count_tv).setTextColor(ContextCompat.getColor(this, R.color.grey_light))
                            view.findViewById<TextView>(R.id.hashtag_tv).setTextColor(ContextCompat.getColor(this, R.color.grey_light))
                        } else {
                            view.findViewById<ConstraintLayout>(R.id.caption_item_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                            view.findViewById<TextView>(R.id.post_count_tv).setTextColor(ContextCompat.getColor(this, R.color.grey_light))
                            view.findViewById<TextView>(R.id.hashtag_tv).setTextColor(ContextCompat.getColor(this, R.color.black))
                        }
                    }
                    // A valid entry shows the title and list; an entry without a post count hides
                    // them only while no row has been added.
                    if (fields.size > 1) {
                        findViewById<LinearLayout>(R.id.caption_title_ll).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.captionsList).visibility = View.VISIBLE
                        try {
                            // CEILING rounds up at two decimals, so 1234567 shows "1.24M" and 20
                            // shows "0.01M"; the decimal separator follows the default locale.
                            val df = DecimalFormat("#.##")
                            df.roundingMode = RoundingMode.CEILING
                            view.findViewById<TextView>(R.id.post_count_tv).text = "" + df.format(fields[1].toFloat() / 1000000) + "M"
                        } catch (e: Exception) {
                            if (fields.size > 1) {
                                view.findViewById<TextView>(R.id.post_count_tv).text = fields[1]
                            } else {
                                view.findViewById<TextView>(R.id.post_count_tv).visibility = View.GONE
                            }
                        }
                        view.hashtag_tv.text = fields[0]
                        // The tag stored on the checkbox is what its listener appends or removes.
                        view.hastag_cb.tag = fields[0]
                        // Ticked before the listener is attached, so the initial state does not
                        // append the tag to the caption again.
                        view.hastag_cb.isChecked = true



                        view.hastag_cb.setOnCheckedChangeListener { buttonView, isChecked ->
                            if (!ignoreCheck) {
                                if (isChecked) {
                                    // Appends with a leading space so the tag becomes its own
                                    // token for the text watcher.
                                    copiedText += " ${buttonView.tag}"
                                    // Set before setText because setText runs afterTextChanged at
                                    // once.
                                    ignore = true
                                    caption_et.setText(copiedText)
                                    hashtitlecount.text = getString(R.string.hashtags) + "(" + selectCount() + "/" + captionsList.childCount + ")"
                                } else {

                                    Log.d(TAG, "onCreate: $copiedText")
                                    // Example: removing "#cat" from "hi #cat #catlover" first
                                    // drops "#cat " giving "hi #catlover", then the regex skips
                                    // "#catlover" because a letter follows, leaving "hi
                                    // #catlover".
                                    val removedTag = buttonView.tag.toString().toLowerCase(Locale.getDefault())

                                    // The tag is removed ignoring case, so the caption keeps
                                    // its own capitalisation.
                                    copiedText = copiedText.replace("$removedTag ", "", true).replace(Regex(Regex.escape(removedTag) + "(?![\\p{L}\\p{N}_])", RegexOption.IGNORE_CASE), "").trim()
                                    Log.d(TAG, "onCreate: $copiedText")
                                    ignore = true
                                    caption_et.setText(copiedText)
                                    hashtitlecount.text = getString(R.string.hashtags) + "(" + selectCount() + "/" + captionsList.childCount + ")"

                                    Log.d(TAG, "onCreate: $isChecked ${buttonView.tag}")

                                }
                                // Waits 200 ms before scrolling to the top, after setText has run.
                                if (!isChecked) {
                                    Handler().postDelayed(Runnable {
                                        scroll_view_layout.fullScroll(View.FOCUS_UP)
                                    }, 200)
                                }
                            }
                        }

                        // Only rows with a post count are added, so captionsList.childCount is the
                        // total shown in the counter.
                        findViewById<LinearLayout>(R.id.captionsList).addView(view)

                    } else if (findViewById<LinearLayout>(R.id.captionsList).childCount == 0) {
                        findViewById<LinearLayout>(R.id.caption_title_ll).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.captionsList).visibility = View.GONE
                    }
                }

            }
        }

        // Ticks every checkbox under the list; each one that was unticked fires its listener and
        // appends its tag, while already ticked ones fire nothing.
        select_all_btn.setOnClickListener {
            for (child in captionsList.allViews) {
                if (child.id == story.reels.video.downloader.R.id.hastag_cb) {
                    child.findViewById<CheckBox>(R.id.hastag_cb).isChecked = true
                }
            }
        }

        // Shows "(checked/total)" after the hashtags label even when no rows were added, giving
        // 0/0.
        hashtitlecount.text = getString(R.string.hashtags) + "(" + selectCount() + "/" + captionsList.childCount + ")"
        selectCount()


    }

    /**
     * Walks every descendant of the list, counting the views with the checkbox id whose checkbox
     * is checked.
     */
    fun selectCount(): Int {
        var count = 0
        for (child in captionsList.allViews) {
            if (child.id == story.reels.video.downloader.R.id.hastag_cb) {
                if (child.findViewById<CheckBox>(R.id.hastag_cb).isChecked) {
                    count += 1
                }
            }
        }
        Log.d(TAG, "selectCount: $count")
        return count
    }


}
