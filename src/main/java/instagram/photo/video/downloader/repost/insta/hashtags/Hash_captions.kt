/*
 * Shows server-suggested captions and hashtags for keywords taken from the launching Intent or
 * typed into a chip search field. onCreate styles the views, builds a Retrofit client with a
 * bearer token, cleans the incoming text with cleanArray and passes it to sendPost, whose callback
 * stores the response in keywordsResponse and calls generateList. generateList turns that stored
 * response into cards through putItemFlexbox and addTV, filtered by selectedTab. The tab listener
 * from onStart updates selectedTab and rebuilds from the same response without a new request. Card
 * buttons copy text to the clipboard or open CaptionEditor, log analytics through logCopyClick and
 * logEditClick, and on copy report the text with hashTagAnalysisApi.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.StaticLayout
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.androidnetworking.interceptors.HttpLoggingInterceptor
import com.google.android.material.tabs.TabLayout

import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.hashtags.imagehash.HashtagService
import instagram.photo.video.downloader.repost.insta.hashtags.keywordHash.Keywords
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

import java.util.ArrayList

import kotlinx.android.synthetic.main.both_container.view.*
import kotlinx.android.synthetic.main.hash_captions_layout.*

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import org.jetbrains.anko.margin

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// theme of this build
private const val APP_THEME = "story"

/**
 * The listeners and the Retrofit callbacks that read and write the fields below run on the main
 * thread, since that is where Retrofit delivers enqueue callbacks on Android, so they can touch
 * views directly.
 */
class Hash_captions : AppCompatActivity() {

    /**
     * Assigned in onCreate before any styling. generateList, putItemFlexbox, addTV and
     * hashTagAnalysisApi all dereference it with !!, so it must be set before any of them run.
     */
    private var sharedPrefUtil: SharedPrefUtil? = null
    /**
     * Current tab position. 0 shows caption and hashtags together, 1 shows hashtags only, and any
     * other value shows captions only. generateList picks card content from it, and both log
     * methods pick their type value from it.
     */
    var selectedTab = 0
    val hashtags_values: MutableList<String> = ArrayList()
    /**
     * Trimmed text of the launching Intent's data extra. cleanArray parses it for the first
     * search, and both log methods report it as searchResultFor, even after the user has typed a
     * different search.
     */
    var elements = ""
    /**
     * Counts cards added in the current generateList pass. The extra search card is inserted when
     * this is 1, which is right after the second result card.
     */
    var hashTagCount = 0
    /**
     * Next number shown in a card's hash_tag_count label, as "(1)", "(2)" and so on. generateList
     * resets it to 1 before each rebuild.
     */
    private var count = 1
    /**
     * Latest getKeyWords response, successful or not. Tab switches rebuild the cards from it
     * without a new request, so it stays in place until the next search replaces it.
     */
    var keywordsResponse: Response<Keywords>? = null
    /**
     * Read from the service.url system property, with a built-in default when the property is not
     * set. The search client and the analysis client both use it.
     */
    val BASE_URL : String = System.getProperty("service.url", "https://service.example/")
    val TAG : String = "Hash_captions"

    /**
     * The order of the steps below matters. Styling comes first, then the client, then the first
     * search, then the listeners, because every search path ends in sendPost, which needs
     * retrofit.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hash_captions_layout)
        // Fetched before the theme branches because the night-mode check below dereferences it.
        sharedPrefUtil = SharedPrefUtil.getInstance()
        oopsLayout.visibility = View.GONE
        // With APP_THEME fixed to "story", styling is decided by the IS_NIGHT_MODE branch below.
        // This block applies only when the constant is "hashtag".
        if(APP_THEME == "hashtag"){
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.apply {
                    statusBarColor = ContextCompat.getColor(this@Hash_captions , R.color.hashtag_bg)
                }
            }
            hash_caption.setBackgroundColor(ContextCompat.getColor(this , R.color.hashtag_bg))
            appBar.setBackgroundColor(ContextCompat.getColor(this , R.color.hashtag_bg))
            hascapsSearch.setBackgroundDrawable(ContextCompat.getDrawable(this , R.drawable.edittext_background_hs))
            hascapsSearch.setHintTextColor(ContextCompat.getColor(this , R.color.grey_light))
            hascapsSearch.chipBackground = ContextCompat.getColorStateList(this,R.color.chip_bg_hs)
            hascapsSearch.setTextColor(ContextCompat.getColor(this , R.color.grey_light))
            hascapsSearch.hint = getString(R.string.enter_keyword_refine)
            hascapsSearch.chipTextColor = ContextCompat.getColor(this , R.color.black)
            hashsearch_img.setBackgroundDrawable(ContextCompat.getDrawable(this , R.drawable.flat_bg_hs))
            hashsearch_img.setImageDrawable(ContextCompat.getDrawable(this , R.drawable.search))
            constraintLayout.background = ContextCompat.getDrawable(this , R.drawable.tab_bg_hs)
            caption_tab_bar.background = ContextCompat.getDrawable(this , R.drawable.tab_bg_hs)
            caption_tab_bar.setTabTextColors(ContextCompat.getColor(this , R.color.container_text_color) , ContextCompat.getColor(this , R.color.white))
        }
        if(APP_THEME != "hashtag") {
            // The preference defaults to false, so with no stored value the light styling is used.
            if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) { //dark
                hash_caption.setBackgroundColor(ContextCompat.getColor(this , R.color.dark_mode_color))
                hascapsSearch.setBackgroundDrawable(ContextCompat.getDrawable(this , R.drawable.edittext_background_dark))
                hascapsSearch.setHintTextColor(ContextCompat.getColor(this , R.color.white))
                hascapsSearch.setTextColor(ContextCompat.getColor(this , R.color.white))
                hascapsSearch.chipBackground = ContextCompat.getColorStateList(this,R.color.grey_light)
                hascapsSearch.chipTextColor = ContextCompat.getColor(this , R.color.white)
                hashsearch_img.setBackgroundDrawable(ContextCompat.getDrawable(this , R.drawable.flat_bg_dark))
                oopsLayout.setBackgroundColor(ContextCompat.getColor(this , R.color.dark_mode_color))
                oopsTv.setTextColor(Color.WHITE)
                oops_2_tv.setTextColor(ContextCompat.getColor(this , R.color.grey))
                addNowButton.background = ContextCompat.getDrawable(this , R.drawable.gradient_bordered_button_bg_dark)

            } else { //light
                hash_caption.setBackgroundColor(ContextCompat.getColor(this , R.color.white))
                hascapsSearch.setBackgroundDrawable(ContextCompat.getDrawable(this , R.drawable.edittext_background))
                hascapsSearch.setHintTextColor(ContextCompat.getColor(this , R.color.grey))
                hascapsSearch.setTextColor(ContextCompat.getColor(this , R.color.grey))
                hascapsSearch.chipBackground = ContextCompat.getColorStateList(this,R.color.chip_bg)
                hascapsSearch.chipTextColor = ContextCompat.getColor(this , R.color.black)
                hashsearch_img.setBackgroundDrawable(ContextCompat.getDrawable(this , R.drawable.flat_bg))
                oopsLayout.setBackgroundColor(ContextCompat.getColor(this , R.color.white))
                oopsTv.setTextColor(Color.BLACK)
                oops_2_tv.setTextColor(ContextCompat.getColor(this , R.color.grey))
                addNowButton.background = ContextCompat.getDrawable(this , R.drawable.gradient_bordered_button_bg)
            }

        }

        val primaryColor = ResourcesCompat.getColor(resources, R.color.colorPrimary, null)
        val primaryDarkColor =
            ResourcesCompat.getColor(resources, R.color.colorPrimaryDark, null)
        // Horizontal gradient from colorPrimaryDark at x 0 to colorPrimary at the measured width
        // of the button's current text. With CLAMP, pixels past that width keep colorPrimary. The
        // width is measured once here, so later text changes keep the old span.
        val textShader: Shader = LinearGradient(
            0f, 0f,
            StaticLayout.getDesiredWidth(addNowButton.text, addNowButton.paint).toFloat(),
            0f,
            intArrayOf(
                primaryDarkColor, primaryColor
            ),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
        // Putting the shader on the text paint draws the label itself in the gradient instead of a
        // flat colour.
        addNowButton.paint.shader = textShader
        backArrow.setOnClickListener {
            finish()
        }
        // Everything from the client setup to the listeners sits in one try. If token creation or
        // client building throws, the rest is skipped, so no listener exists that could call
        // sendPost while retrofit is unassigned.
        try {
            Log.d(TAG, "onCreate: ")

            val httpLoggingInterceptor = HttpLoggingInterceptor()
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            // Created once per activity, so every search made on this screen sends the same token.
            val token: String = RSATokenGenerator().getJwtToken()
            // attach the token to every request
            val client: OkHttpClient = OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
                chain.proceed(chain.request().newBuilder().addHeader("Authorization", "Bearer $token").build())
            }).addInterceptor(httpLoggingInterceptor).build()
            // This is the client sendPost uses. Gson converts the response body into Keywords.
            retrofit =
                Retrofit.Builder().baseUrl(BASE_URL).client(client)
                    .addConverterFactory(GsonConverterFactory.create()).build()

            if(intent != null){
                // The extra goes through a string template and is then trimmed, so leading and
                // trailing whitespace never reach cleanArray or the analytics value.
                elements = "${intent.getStringExtra("data")}"
                elements = elements.trim()
                // searchItemsList is what gets searched, while elements keeps the trimmed raw text
                // for the log methods.
                val searchItemsList = cleanArray(elements)
                Log.d(TAG, "onCreate: $searchItemsList")
                // Only an empty trimmed string ends the screen here. Any other text goes to
                // sendPost, which checks the cleaned list again and shows its own toast if it is
                // empty.
                if(elements != ""){
                    sendPost(searchItemsList , 30)
                }
                else{
                    Toast.makeText(this , getString(R.string.nothing_found) , Toast.LENGTH_SHORT).show()
                    // finish does not stop this method. The activity ends only after onCreate
                    // returns, so the lines below still run.
                    finish()
                }
            }
            else{
                Toast.makeText(this , getString(R.string.nothing_found) , Toast.LENGTH_SHORT).show()
                finish()
            }
            // Shown right after the first request is queued. The cards arrive later through the
            // sendPost callback.
            Toast.makeText(this , getString(R.string.loading) , Toast.LENGTH_SHORT).show()
            // Space, semicolon, comma and newline each close the chip being typed.
            hascapsSearch.addChipTerminator(' ', 2)
            hascapsSearch.addChipTerminator(';', 2)
            hascapsSearch.addChipTerminator(',', 2)
           hascapsSearch.addChipTerminator('\n', 2)
            addNowButton.setOnClickListener{
                finish()
            }
            // Only key-down events are handled, so one Enter press starts one search instead of
            // one for the down event and one for the up event.
            hascapsSearch.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            // Appends a comma, one of the terminators registered above, so text
                            // still being typed is closed off before allChips is read.
                            hascapsSearch.append(",")
                            val list = ArrayList<String>()
                            hascapsSearch.allChips.forEach {
                                // Blank chips are dropped on this path.
                                if(it.text.toString().trim() != "")
                                    list.add(it.text.toString())
                            }
                            Log.d(TAG, "onCreate: $list")
                            oopsLayout.visibility = View.GONE
                            // Hides the error view left by an earlier failure before the new
                            // request. A new failure shows it again.
                            sendPost(list, 30)
                            // Consumes Enter so the field does not handle it. Other keys fall
                            // through to false and reach the field as usual.
                            return@setOnKeyListener true
                        }
                        else -> { }
                    }
                }
                false
            }

            //API CALL
            hashsearch_img.setOnClickListener {
                // Same flow as the Enter key, except that blank chips are kept here. sendPost then
                // rejects a list that holds a single empty string.
                hascapsSearch.append(",")
                val list = ArrayList<String>()
                hascapsSearch.allChips.forEach {
                    list.add(it.text.toString())
                }
                oopsLayout.visibility = View.GONE
                sendPost(list, 30)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the search field's content with the given keywords, so after a search the field
     * shows exactly what was sent.
     */
    private fun addToSearchBar(splittedText: List<String>) {
        Log.d(TAG, "addToSearchBar: a")
        hascapsSearch.setText(splittedText)
    }

    /**
     * Assigned in onCreate before the first sendPost. hashTagAnalysisApi builds a client of its own,
     * with its own token, and leaves this one as it is.
     */
    lateinit private var retrofit: Retrofit

    /**
     * Turns free text into search keywords. For example, "Beach  day, sun2023 #fun" becomes "Beach
     * day,sun2023 #fun" after the whitespace loops. It becomes "Beach day,sun2023  fun" after the
     * symbol step, and "Beach,day,sun2023,,fun" once spaces turn into commas. After the digit
     * split and cleanup, the result is [Beach, day, sun, 2023, fun].
     */
    private fun cleanArray(text: String): List<String> {
        var elements = text
        // REMOVE LEADING AND TRAILING WHITESPACES
        elements = elements.trim()

        // REMOVE MULTIPLE WHITESPACES FROM THE STRING
        while (elements.indexOf("  ") != -1)
            elements = elements.replace("  ", " ")
        // This and the neighbouring loops repeat until no match is left, because one replace pass
        // can leave a new pair. Three spaces, for example, become two spaces after one pass.
        while (elements.indexOf(", ") != -1)
            elements = elements.replace(", ", ",")
        while (elements.indexOf(" ,") != -1)
            elements = elements.replace(" ,", ",")
        while (elements.indexOf(" , ") != -1)
            elements = elements.replace(" , ", ",")
        while (elements.indexOf(",,") != -1)
            elements = elements.replace(",,", ",")

        //REMOVE SPECIAL CHARACTERS AND CONVERT THE TEXT TO AN ARRAY BASED ON WHITESPACE
        elements = elements.replace("[^A-Za-z0-9 ,]".toRegex(), " ")
        // Any character outside ASCII letters, digits, space and comma was turned into a space
        // just above. That covers the # sign and letters with accents or from other scripts, and
        // here every such space becomes a separator like a comma.
        elements = elements.replace(" ", ",")
        // Adjacent separators leave empty entries in this split. They are removed at the end.
        var searchItemsList = elements.split(",")

        // SPLIT NUMBERS FROM LETTERS
        elements = searchItemsList.toString().subSequence(1, searchItemsList.toString().length -1).toString()
        // Splits wherever a digit meets a non-digit, using zero-width lookarounds so no character
        // is lost, then joins and strips the brackets the same way. This turns "sun2023" into
        // "sun, 2023".
        elements = elements.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)".toRegex()).toString().subSequence(1,
            elements.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)".toRegex()).toString().length -1
        ).toString()

        //REPLACE OCCURRANCES OF REPEATED COMMAS AND WHITESPACES WITH A SINGLE COMMA AND SINGLE WHITESPACE
        elements = elements.replace(", , ", ", ")
        // Removing the ", " joins leaves plain comma-separated text for the final split.
        elements = elements.replace(", ", ",")
        elements = elements.replace("  ", " ")
        searchItemsList = elements.split(",")
        Log.d(TAG, "cleanArray: " + searchItemsList + " " + searchItemsList.size)
        val keywords = ArrayList<String>()
        // Keeps only non-blank entries, so the result can be an empty list when the input had only
        // symbols.
        searchItemsList.forEach { if (it.trim() != "") keywords.add(it) }
        return keywords
    }

    /**
     * Rejects a null list, an empty list and a list holding a single empty string, each with its
     * own toast. Otherwise it shows the keywords in the search field and queries getKeyWords
     * asynchronously. The keyword parameter is the list's toString form, such as "[beach, sun]".
     * Both callers in this file pass 30 as tagCount.
     */
    private fun sendPost(keywords: List<String>?, tagCount: Int) {
        Log.d(TAG, "sendPost: $keywords")
        if(keywords != null) {
            var invalid = 0
            // Only this exact shape is flagged. A list with a blank entry among other entries is
            // sent as it is.
            if (keywords.size == 1 && keywords[0] == "") {
                Toast.makeText(applicationContext, getString(R.string.invalid_search_option), Toast.LENGTH_SHORT).show()
                invalid = 1
            }
            Log.d(TAG, "sendPost: hashtags $keywords $invalid")

            // SENDS THE SEARCH REQUEST TO THE SERVER
            if (keywords.isNotEmpty() && invalid == 0) {
                // Done before the request, so the field shows the search even when the request
                // fails.
                addToSearchBar(keywords)
                retrofit.create(HashtagService::class.java)
                    .getKeyWords(keywords.toString(), tagCount, "True", "True").enqueue(object: Callback<Keywords>{
                        override fun onResponse(call: Call<Keywords>, response: Response<Keywords>) {
                            // Stored even for an unsuccessful response. In that case body() is
                            // null and generateList shows the no_items toast instead of cards.
                            keywordsResponse = response
                            generateList()
                        }

                        override fun onFailure(call: Call<Keywords>, t: Throwable) {
                            Log.d(TAG, "onFailure: ${t.localizedMessage}")
                            Toast.makeText(
                                applicationContext,
                                getString(R.string.invalid_search),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            // The error view stays visible until the next search from the field or
                            // the search button hides it.
                            oopsLayout.visibility = View.VISIBLE
                        }

                    })

            } else Toast.makeText(applicationContext, getString(R.string.no_items), Toast.LENGTH_SHORT).show()

        }
        else Toast.makeText(applicationContext, getString(R.string.invalid_search), Toast.LENGTH_SHORT).show()

    }

    /**
     * Rebuilds the card list from keywordsResponse for the current selectedTab. Caption i and
     * hashtag list i form one card. Cards appear only when both lists are non-empty, whichever tab
     * is active. Otherwise the existing cards stay and a toast appears.
     */
    @SuppressLint("RestrictedApi")
    private fun generateList() {
        // parses the response received
        Log.d(TAG, "generateList: data ${keywordsResponse?.body()}")

        //GENERATING LAYOUT FOR INDIVIDUAL ELEMENTS
        val baseView = LayoutInflater.from(applicationContext).inflate(R.layout.hashtag_card_item, null)
        // The extra card is inflated fresh on every call, so it never has another parent when it
        // is added to hastags_ll below.
        if(APP_THEME == "hashtag"){
            (baseView.findViewById<LinearLayout>(R.id.lllayout)).background = ContextCompat.getDrawable(this , R.drawable.flat_bg_hs)
            (baseView.findViewById<ImageView>(R.id.hash_card_search)).imageTintList = ContextCompat.getColorStateList(this , R.color.white)
        }
        if(APP_THEME != "hashtag") {
            if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) { //dark
                baseView.findViewById<ConstraintLayout>(R.id.hashtag_card_layout)
                    .setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.hash_tag_card_bg_dark))
                baseView.findViewById<LinearLayout>(R.id.lllayout).setBackgroundColor(ContextCompat.getColor(this , R.color.dark_mode_color))
                (baseView.findViewById<ImageView>(R.id.hash_card_search)).imageTintList =
                    ContextCompat.getColorStateList(this, R.color.white)
            } else { //light
                baseView.findViewById<ConstraintLayout>(R.id.hashtag_card_layout)
                    .setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.hash_tag_card_bg))
                baseView.findViewById<LinearLayout>(R.id.lllayout).setBackgroundColor(ContextCompat.getColor(this , R.color.white))
                (baseView.findViewById<ImageView>(R.id.hash_card_search)).imageTintList =
                    ContextCompat.getColorStateList(this, R.color.black)
            }

        }
        // Tapping the extra card moves focus to the search field and toggles the soft keyboard, so
        // the user can start a new search.
        baseView.setOnClickListener {
            hascapsSearch.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }

        //GENERATING LIST FOR ALL THE ELEMENTS IN THE RESPONSE
        val data = keywordsResponse?.body()
        // Null when the response failed or carried no body.
        if (data != null) {
            if (data.captions.size > 0 && data.hashtags.size > 0) {
                // The list is cleared only once new results exist. count and hashTagCount restart
                // so that numbering and the extra card's position start over.
                hastags_ll.removeAllViews()
                count = 1
                hashTagCount = 0
                // Iterates over the captions. With five results the container ends up as card 1,
                // card 2, the extra card, then cards 3 to 5. With a single result the extra card
                // is never added.
                for (i: Int in 0 until data.captions.size) {
                    // A failure while building one card is printed, and the loop moves on to the
                    // next index, so the other cards still show.
                    try {
                        when (selectedTab) {
                            0 -> {
                                hastags_ll.addView(putItemFlexbox(data.hashtags[i], data.captions[i]))
                                if (hashTagCount == 1)
                                    hastags_ll.addView(baseView)
                                hashTagCount++
                            }
                            1 -> {
                                hastags_ll.addView(putItemFlexbox(data.hashtags[i], null))
                                if (hashTagCount == 1)
                                    hastags_ll.addView(baseView)
                                hashTagCount++
                            }
                            else -> {
                                hastags_ll.addView(putItemFlexbox(null, data.captions[i]))
                                if (hashTagCount == 1)
                                    hastags_ll.addView(baseView)
                                hashTagCount++
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else
                Toast.makeText(applicationContext, getString(R.string.no_items), Toast.LENGTH_SHORT).show()
        } else
            Toast.makeText(applicationContext, getString(R.string.no_items), Toast.LENGTH_SHORT).show()
    }
    /**
     * onStart runs each time the activity becomes visible, so the old listener is cleared first.
     * Without that, each return to the screen would add another listener and rebuild the list once
     * for each listener.
     */
    override fun onStart() {
        super.onStart()
        caption_tab_bar.clearOnTabSelectedListeners()
        caption_tab_bar.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Clears the list even when the stored response has no results, because
                // generateList clears only when it has cards to add. Selecting a tab never sends a
                // new request.
                hastags_ll.removeAllViews()
                selectedTab = tab.position
                generateList()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // unused
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // unused
            }
        })
    }


    /**
     * Builds one result card. A null hashtags_values gives a caption-only card, and a null caption
     * gives a hashtags-only card. copyText is the caption, a blank line, then each tag followed by a
     * space. For example, "Sunny day" with tags beach and sun gives "Sunny day\n\nbeach sun ".
     */
    private fun putItemFlexbox(hashtags_values: List<List<String>>?, caption: String?): View {
        // BASE VIEW
        var copyText = ""
        // Inflated without a parent, so its layout params are set by hand below.
        val baseView: View = LayoutInflater.from(applicationContext).inflate(R.layout.both_container, null)
        val cardParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The Anko margin property sets the same value on all four sides, in pixels.
        cardParams.margin = 10
        baseView.layoutParams = cardParams
        baseView.background = ContextCompat.getDrawable(applicationContext, R.drawable.flat_bg)
        baseView.elevation = 5f
        baseView.flexbox.removeAllViews()
        // Labels the card with count and then advances it, so cards are numbered in build order
        // from the value generateList reset.
        baseView.hash_tag_count.text = "(" + count + ")"
        count++

        if(APP_THEME == "hashtag"){
            (baseView.hash_tag_container).background = ContextCompat.getDrawable(this , R.drawable.both_container_hs)
            (baseView.container_caption).setTextColor(ContextCompat.getColor(this , R.color.white))
            (baseView.textView).setTextColor(ContextCompat.getColor(this , R.color.container_text_color))
            (baseView.textView1).setTextColor(ContextCompat.getColor(this , R.color.container_text_color))
            (baseView.imageView).imageTintList = ContextCompat.getColorStateList(this , R.color.container_text_color)
            (baseView.imageView1).imageTintList = ContextCompat.getColorStateList(this , R.color.container_text_color)
            (baseView.hash_tag_count).setTextColor(ContextCompat.getColor(this , R.color.container_text_color))

        }
        if(APP_THEME != "hashtag") {
            if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) { //dark
                (baseView.hash_tag_container).setBackgroundDrawable(ContextCompat.getDrawable(this , R.drawable.flat_bg_dark))
                baseView.container_caption.setTextColor(ContextCompat.getColor(this , R.color.white))
                baseView.textView.setTextColor(ContextCompat.getColor(this , R.color.grey_light))
                baseView.textView1.setTextColor(ContextCompat.getColor(this , R.color.grey_light))
                baseView.imageView.imageTintList = ContextCompat.getColorStateList(this , R.color.white)
                baseView.imageView1.imageTintList = ContextCompat.getColorStateList(this , R.color.white)
                baseView.hash_tag_count.setTextColor(ContextCompat.getColor(this , R.color.white))

            } else { //light
                (baseView.hash_tag_container).setBackgroundDrawable(ContextCompat.getDrawable(this , R.drawable.flat_bg))
                baseView.container_caption.setTextColor(ContextCompat.getColor(this , R.color.black))
                baseView.textView.setTextColor(ContextCompat.getColor(this , R.color.grey_light))
                baseView.textView1.setTextColor(ContextCompat.getColor(this , R.color.grey_light))
                baseView.imageView.imageTintList = ContextCompat.getColorStateList(this , R.color.grey)
                baseView.imageView1.imageTintList = ContextCompat.getColorStateList(this , R.color.grey)
                baseView.hash_tag_count.setTextColor(ContextCompat.getColor(this , R.color.black))
            }

        }

        // CAPTIONS SECTION INITIALISATION
        if (caption != null) {
            // The caption comes first in copyText, followed by a blank line before any tags.
            baseView.container_caption.visibility = View.VISIBLE
            baseView.container_caption.text = caption
            copyText += "$caption\n\n"
        } else {
            baseView.container_caption.visibility = View.GONE
        }
        baseView.flexbox.removeAllViews()
        baseView.flexbox_full.removeAllViews()
        if (hashtags_values != null) {
            baseView.flexbox.visibility = View.VISIBLE
            baseView.flexbox_full.visibility = View.VISIBLE
            // ATTRIBUTES FOR INDIVIDUAL TEXT VIEW
            val cardIndex = hastags_ll.childCount
            for (hashTag in hashtags_values) {
                val tagParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                tagParams.setMargins(5, 5, 5, 6)
                // Only the first element of each inner list is used as the tag text, both on the
                // chip and in copyText.
                copyText += "${hashTag[0]} "
                // flexbox receives every tag, while flexbox_full receives at most ten tags plus a
                // more chip.
                baseView.flexbox.addView(addTV(tagParams, cardIndex, hashTag[0]))
                when {
                    // Ten tags fill flexbox_full at child counts 0 to 9. At count 10 the more chip
                    // goes in instead of the eleventh tag and gives the number of tags not yet
                    // shown: with 25 tags it reads "+15" and the more string. The count is then
                    // 11, so later tags go only to flexbox. With exactly ten tags, no chip is
                    // added.
                    baseView.flexbox_full.childCount <= 9 -> {
                        baseView.flexbox_full.addView(addTV(tagParams, cardIndex, hashTag[0]))
                    }
                    baseView.flexbox_full.childCount == 10 -> {
                        val moreChip = addTV(tagParams, cardIndex,
                            "+${hashtags_values.size - baseView.flexbox_full.childCount} ${getString(R.string.more)}"
                        )
                        // Tapping the chip swaps the ten-tag row for the row holding every tag.
                        moreChip.setOnClickListener {
                            baseView.flexbox.visibility = View.VISIBLE
                            baseView.flexbox_full.visibility = View.GONE
                        }
                        baseView.flexbox_full.addView(moreChip)
                    }
                    else -> {}
                }
                // Runs on every pass, so the full row stays hidden until the more chip is tapped.
                baseView.flexbox.visibility = View.GONE


                //COPY CONTENT TO CLIPBOARD
                baseView.findViewById<LinearLayout>(R.id.copy_ll).setOnClickListener {
                    logCopyClick(cardIndex)                             //CALL TO LOGCOPYCLICK()
                    val clipboard =
                        getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    // copyText is captured as a variable, not as its current value, so a tap reads
                    // the finished text with every tag, even though the listener is set while tags
                    // are still being appended.
                    val clip = ClipData.newPlainText(getString(R.string.caption), copyText)
                    clipboard.setPrimaryClip(clip)
                    hashTagAnalysisApi(copyText)
                    Toast.makeText(
                        this,
                        getString(R.string.copied_to_clipboard),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                //EDIT CONTENT IN EDIT SECTION
                baseView.edit_ll.setOnClickListener {
                    logEditClick(cardIndex)                             //CALL TO LOGEDITCLICK()
                    val intent = Intent(this, CaptionEditor::class.java)
                    intent.putExtra("data", copyText)
                    intent.putExtra("arr", ArrayList(hashtags_values))
                    startActivity(intent)

                }

            }

        } else {
            // Caption-only cards hide both tag rows.
            baseView.flexbox.visibility = View.GONE
            baseView.flexbox_full.visibility = View.GONE
        }
        //COPY THE CONTENT TO CLIPBOARD
        if (caption != null  || hashtags_values != null) {
            // Every card generateList builds has a caption or tags, so these listeners are set on
            // each of them. A tap logs the copy, puts copyText on the clipboard as plain text
            // labelled with the caption string, reports it through hashTagAnalysisApi and shows a
            // toast.
            baseView.copy_ll.setOnClickListener {
                // cardIndex is the card's position in the container at the time of the click.
                logCopyClick(hastags_ll.indexOfChild(baseView))     //CALL TO LOGCOPYCLICK()
                val clipboard =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(getString(R.string.caption), copyText)
                clipboard.setPrimaryClip(clip)
                // hashTagAnalysisApi catches its own exceptions, so the toast below still shows
                // when the report cannot be built.
                hashTagAnalysisApi(copyText)
                Toast.makeText(
                    this,
                    getString(R.string.copied_to_clipboard),
                    Toast.LENGTH_SHORT
                ).show()
            }

            //EDIT THE CONTENT IN EDIT SECTION
            baseView.edit_ll.setOnClickListener {
                logEditClick(hastags_ll.indexOfChild(baseView))     //CALL TO LOGEDITCLICK()
                val intent = Intent(this, CaptionEditor::class.java)
                intent.putExtra("data", copyText)
                // arr carries the string form of the nested list here. For a caption-only card it
                // carries the text "null", since Kotlin's toString on a null reference returns
                // "null".
                intent.putExtra("arr", hashtags_values.toString())
                startActivity(intent)

            }
        }

        return baseView
    }

    /**
     * Reports copied text to the hashTagAnalysis endpoint using a fresh client whose bearer token
     * the generator builds from that same text. The call is asynchronous and its result is
     * ignored. Failures are only printed, and an exception while building the request is caught,
     * so the copy flow that called it carries on.
     */
    private fun hashTagAnalysisApi(caption: String) {
        try {
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            val jwt: String = RSATokenGenerator().getHashTagAnalysisJwtToken(caption)
            // attach the token to every request
            val client: OkHttpClient = OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
                chain.proceed(chain.request().newBuilder().addHeader("Authorization", "Bearer $jwt").build())
            }).addInterceptor(httpLoggingInterceptor).build()
            val analysisRetrofit =
                Retrofit.Builder().client(client).baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create()).build()
            // The device id stored under DEVICE_ID is sent in the request body together with the
            // caption.
            val deviceId = sharedPrefUtil!!.getString("DEVICE_ID" ,"")
            analysisRetrofit.create(HashtagService::class.java)
                .hashTagAnalysis(HashTagAnalysis(deviceId, caption))
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        // the result is not used
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        t.printStackTrace()
                    }
                })
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    //SEND EVENT FOR EDIT SECTION
    private fun logEditClick(cardIndex: Int) {
        // bundle feeds HashtagsDetailsClicked and editPageBundle feeds EditPageClicked. cardIndex
        // is the card's position in hastags_ll, so it counts the extra search card as well.
        val bundle = Bundle()
        val editPageBundle = Bundle()

        // SETTING VALUES FOR HASHTAGS EVENT BUNDLE
        bundle.putString("searchResultFor", elements)
        bundle.putString("action", "edit")

        //DIFFERENT TYPES OF ATTRIBUTES OF EVENTS FOR COMMON TAB
        when (selectedTab) {
            0 -> {
                bundle.putString("type", "both")
                editPageBundle.putString("type", "both")
            }
            1 -> {
                bundle.putString("type", "hashtags")
                editPageBundle.putString("type", "hashtags")
            }
            else -> {
                bundle.putString("type", "captions")
                editPageBundle.putString("type", "captions")
            }
        }


        //COMMON EVENT VALUES
        bundle.putString("resultNo.", "")
        // The colour code comes from cardIndex. Values 0 to 2 map directly. Higher values use
        // cardIndex % 3, so for example cardIndex 4 gives remainder 1 and "#f8b5b5".
        if (cardIndex == 0) {
            bundle.putString("colorCodeOfCard.", "#c0d6eb")
        } else if (cardIndex == 1) {
            bundle.putString("colorCodeOfCard.", "#b5b7f8")
        } else if (cardIndex == 2) {
            bundle.putString("colorCodeOfCard.", "#f8b5b5")
        } else {
            when (cardIndex % 3) {
                0 -> bundle.putString("colorCodeOfCard.", "#c0d6eb")
                1 -> bundle.putString("colorCodeOfCard.", "#f8b5b5")
                2 -> bundle.putString("colorCodeOfCard.", "#b5b7f8")
                else -> {
                    // Reached only for a negative index such as -1, since Kotlin's % keeps the
                    // sign of the dividend and -1 % 3 is -1. It falls back to the first colour
                    // code.
                    bundle.putString("colorCodeOfCard.", "#c0d6eb")
                }
            }
        }

        //SENDING EVENTS WHEN NOT USING THE HASHTAG THEME
        if(APP_THEME != "hashtag") {
            // Sent only outside the hashtag theme, so with APP_THEME "story" both events go out.
            // selectedHashtagsCount carries the card index as text, for example "3" for the third
            // result card.
            AnalyticsManager.logEvent("HashtagsDetailsClicked", bundle, false)
            editPageBundle.putString("searchResultFor", elements)
            editPageBundle.putString("action", "edit")
            editPageBundle.putString("selectedHashtagsCount", cardIndex.toString())
            AnalyticsManager.logEvent("EditPageClicked", editPageBundle, false)
        }
    }

    //SEND EVENT FOR COPY SECTION
    private fun logCopyClick(cardIndex: Int) {
        // Same as logEditClick but with action "copy" and no selected count.
        val bundle = Bundle()
        val editPageBundle = Bundle()

        // SETTING COMMON VALUES FOR BOTH BUNDLES
        bundle.putString("searchResultFor", elements)
        editPageBundle.putString("searchResultFor", elements)
        bundle.putString("action", "copy")
        editPageBundle.putString("action", "copy")

        //DIFFERENT TYPES OF ATTRIBUTES OF EVENTS FOR COMMON TAB
        when (selectedTab) {
            0 -> {
                bundle.putString("type", "both")
                editPageBundle.putString("type", "both")
            }
            1 -> {
                bundle.putString("type", "hashtags")
                editPageBundle.putString("type", "hashtags")
            }
            else -> {
                bundle.putString("type", "captions")
                editPageBundle.putString("type", "captions")
            }
        }


        //COMMON EVENT VALUES
        bundle.putString("resultNo.", "")
        // Same mapping as in logEditClick. For example, cardIndex 5 gives remainder 2 and
        // "#b5b7f8".
        if (cardIndex == 0) {
            bundle.putString("colorCodeOfCard.", "#c0d6eb")
        } else if (cardIndex == 1) {
            bundle.putString("colorCodeOfCard.", "#b5b7f8")
        } else if (cardIndex == 2) {
            bundle.putString("colorCodeOfCard.", "#f8b5b5")
        } else {
            when (cardIndex % 3) {
                0 -> bundle.putString("colorCodeOfCard.", "#c0d6eb")
                1 -> bundle.putString("colorCodeOfCard.", "#f8b5b5")
                2 -> bundle.putString("colorCodeOfCard.", "#b5b7f8")
                else -> {
                    bundle.putString("colorCodeOfCard.", "#c0d6eb")
                }
            }
        }
        //SENDING EVENTS WHEN NOT USING THE HASHTAG THEME
        if(APP_THEME != "hashtag") {
            AnalyticsManager.logEvent("HashtagsDetailsClicked", bundle, false)
            editPageBundle.putString("searchResultFor", elements)
            editPageBundle.putString("action", "copy")
            AnalyticsManager.logEvent("EditPageClicked", editPageBundle, false)
        }
    }

    /**
     * Builds one tag chip. The background is one of five, chosen by cardIndex % 5 (for example,
     * cardIndex 7 uses the third). The bordered variant is used only when the text ends in "more...", so the
     * more label must keep that ending to look different.
     */
    private fun addTV(lp: LinearLayout.LayoutParams, cardIndex: Int, text: String): TextView {
        val textView = TextView(applicationContext)
        textView.layoutParams = lp
        var drawable1: Drawable?
        var drawable2: Drawable?
        var drawable3: Drawable?
        var drawable4: Drawable?
        var drawable5: Drawable?
        var drawable1b: Drawable?
        var drawable2b: Drawable?
        var drawable3b: Drawable?
        var drawable4b: Drawable?
        var drawable5b: Drawable?

        drawable1 = null
        drawable2 = null
        drawable3 = null
        drawable4 = null
        drawable5 = null
        drawable1b = null
        drawable2b = null
        drawable3b = null
        drawable4b = null
        drawable5b = null

        if(APP_THEME == "hashtag"){
            //GETTING BACKGROUND DRAWABLE FOR INDIVIDUAL TEXT VIEW
            drawable1 = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_1)
            drawable2 = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_2)
            drawable3 =  ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_3)
            drawable4 =  ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_4)
            drawable5 =  ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_5)
            drawable1b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_1)
            drawable2b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_2)
            drawable3b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_3)
            drawable4b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_4)
            drawable5b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_5)

        }
        // With APP_THEME "story", the drawables come from this branch: the _dark set when
        // IS_NIGHT_MODE is true, and the plain set otherwise. In each set, the bordered variants
        // are kept for the more chip.
        if(APP_THEME != "hashtag") {
            if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) { //dark
                drawable1 = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_1_dark)
                drawable2 = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_2_dark)
                drawable3 = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_3_dark)
                drawable4 = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_4_dark)
                drawable5 = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_5_dark)
                drawable1b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_1_dark)
                drawable2b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_2_dark)
                drawable3b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_3_dark)
                drawable4b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_4_dark)
                drawable5b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_5_dark)
            } else { //light
                drawable1 = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_1)
                drawable2 = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_2)
                drawable3 = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_3)
                drawable4 = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_4)
                drawable5 = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_5)
                drawable1b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_1)
                drawable2b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_2)
                drawable3b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_3)
                drawable4b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_4)
                drawable5b = ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_5)
            }

        }
        // SELECTING A PARTICULAR DRAWABLE AND APPLYING IT ON THE BACKGROUND OF THE TEXTVIEW
        if (cardIndex == 0) {
            // Indices 0 to 4 map the same way cardIndex % 5 does below.
            textView.setBackground(drawable1)
            if (text.endsWith("more...")) textView.background = drawable1b
        } else if (cardIndex == 1) {
            textView.setBackground(drawable2)
            if (text.endsWith("more...")) textView.background = drawable2b
        } else if (cardIndex == 2) {
            textView.setBackground(drawable3)
            if (text.endsWith("more...")) textView.background = drawable3b
        } else if (cardIndex == 3) {
            textView.setBackground(drawable4)
            if (text.endsWith("more...")) textView.background = drawable4b
        } else if (cardIndex == 4) {
            textView.setBackground(drawable5)
            if (text.endsWith("more...")) textView.background = drawable5b
        } else {
            // From cardIndex 5 upward, the remainder picks the same pairs as indices 0 to 4. For
            // example, cardIndex 8 gives 3 and uses the fourth pair. The else branch is reached
            // only by a negative index.
            when (cardIndex % 5) {
                0 -> {
                    textView.setBackground(drawable1)
                    if (text.endsWith("more...")) textView.background = drawable1b
                }
                1 -> {
                    textView.setBackground(drawable2)
                    if (text.endsWith("more...")) textView.background = drawable2b
                }
                2 -> {
                    textView.setBackground(drawable3)
                    if (text.endsWith("more...")) textView.background = drawable3b
                }
                3 -> {
                    textView.setBackground(drawable4)
                    if (text.endsWith("more...")) textView.background = drawable4b
                }
                4 -> {
                    textView.setBackground(drawable5)
                    if (text.endsWith("more...")) textView.background = drawable5b
                }
                else -> {
                    textView.setBackground(drawable1)
                    if (text.endsWith("more...")) textView.background = drawable1b
                }
            }
        }
        textView.text = text
        // A plain float passed to setTextSize is read as sp, so the chip text follows the user's
        // font scale.
        textView.textSize = 12f
        // Chip text is white in the hashtag theme and in dark mode, and #111111 in light mode.
        if(APP_THEME == "hashtag")
            textView.setTextColor(Color.parseColor("#ffffff"))
        if(APP_THEME != "hashtag") {
            if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) { //dark
                textView.setTextColor(Color.parseColor("#ffffff"))
            } else { //light
                textView.setTextColor(Color.parseColor("#111111"))
            }

        }
        // setPadding takes raw pixels, not dp, so these values are not scaled for screen density.
        textView.setPadding(8, 6, 8, 6)
        return textView
    }
}
