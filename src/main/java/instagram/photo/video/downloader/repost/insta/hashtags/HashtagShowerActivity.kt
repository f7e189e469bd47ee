/*
 * Shows hashtag and caption suggestions for one image. onCreate themes the screen, loads the image
 * named by the intent extras into an ImageView with Glide, Base64-encodes the image bytes and
 * posts them through Retrofit. The reply is kept in hashtagsResponse, and generateList turns it
 * into cards in hastags_ll through putItemFlexbox, which builds tag chips with addTV. The tab
 * index in tabno and the search text decide which parts of each reply entry appear and which cards
 * stay; every tab or text change clears the list and rebuilds it from the stored reply. A card's
 * copy and edit buttons put its text on the clipboard or open CaptionEditor, send the text to a
 * second analysis service and log analytics events. The shared retrofit field must be built in
 * onCreate before sendPost runs, and imageHashTagAnalysisApi replaces it.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.androidnetworking.interceptors.HttpLoggingInterceptor
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

import instagram.photo.video.downloader.repost.insta.BuildConfig
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.hashtags.imagehash.HashTagRequest
import instagram.photo.video.downloader.repost.insta.hashtags.imagehash.HashtagService
import instagram.photo.video.downloader.repost.insta.hashtags.imagehash.Hashtags
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import org.jetbrains.anko.margin

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class HashtagShowerActivity : AppCompatActivity() {
    val TAG: String = "HashtagShowerActivity"
    /**
     * Selected tab index: 0 shows captions with their hashtags, 1 shows only hashtags, and any
     * other value shows only captions. It also picks the type string in the analytics bundles.
     */
    var tabno = 0
    /**
     * Built in onCreate and rebuilt by imageHashTagAnalysisApi. sendPost uses whichever instance
     * is current, so calling it before onCreate throws, because the lateinit property is still
     * unset.
     */
    private lateinit var retrofit: Retrofit
    /**
     * Set in onCreate. Every later read of the night-mode flag or the device id unwraps it with
     * !!, so those reads rely on onCreate having run first.
     */
    private var sharedPrefUtil: SharedPrefUtil? = null

    /**
     * Wraps the encoded image, the file name and the tag count in a HashTagRequest with two fixed
     * "True" flags, then enqueues it. Both calls in onCreate pass 5 as the tag count.
     */
    fun sendPost(encodedImage: String, fileName: String, tagCount: Int) {
        val hashtagService = retrofit.create(HashtagService::class.java)
        val request = HashTagRequest(encodedImage, fileName, tagCount, "True", "True")


        // On Android, Retrofit delivers these callbacks on the main thread, so views can be
        // touched directly. A failure leaves hashtagsResponse unchanged, adds no cards and shows a toast.
        hashtagService.getHashtags(request).enqueue(object : Callback<Hashtags> {
            override fun onResponse(call: Call<Hashtags>, response: Response<Hashtags>) {
                // Stored even when the status is an error. Retrofit then returns null from body(),
                // so generateList shows the nothing_found toast.
                hashtagsResponse = response

                // Uses whatever search text is already typed, so a query entered while waiting
                // still filters the first result. onCreate emptied the list before sending, so
                // this call only appends.
                generateList(findViewById<EditText>(R.id.hascapsSearch).text.toString())

            }

            override fun onFailure(call: Call<Hashtags>, t: Throwable) {
                Toast.makeText(applicationContext, getString(R.string.error_occurred), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Base URL for the hashtag request. It is read when the activity object is created, and the
     * tags.service.url system property overrides the default host.
     */
    val BASE_URL = System.getProperty("tags.service.url", "https://tags.service.example")

    /**
     * Wraps the incoming context with the locale applied by updateBaseContextLocale before the
     * activity uses it. A null context throws at the !!.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase!!.updateBaseContextLocale())
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // On API 21 to 25 only, the resources property is read before the configuration is passed
        // to super. The value read is not kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            resources
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }





    /**
     * Only used as searchResultFor in the analytics bundles built by logEditClick and
     * logCopyClick.
     */
    private var fname = ""
    /**
     * Running card number shown as "(n)". generateList resets it to 1 before each rebuild, and
     * putItemFlexbox adds one for every card it builds, including cards the search filter later
     * drops.
     */
    private var count: Int = 1
    /**
     * Last reply from the hashtag service. It stays null until a reply arrives, and generateList
     * does nothing while it is null.
     */
    var hashtagsResponse: Response<Hashtags>? = null
    /**
     * Steps run in a fixed order: theme the views, read the extras and show the image, build the
     * authorised HTTP client, then send the image. sendPost needs retrofit, so the client has to
     * be built before the request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hastag_shower_layout)
        sharedPrefUtil = SharedPrefUtil.getInstance()
        // The hashtag flavor always uses its own colours. Other flavors pick dark or light
        // resources from the IS_NIGHT_MODE preference, which defaults to false, so light is used
        // when it is unset.
        if(BuildConfig.FLAVOR == "hashtag") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = ContextCompat.getColor(this, R.color.hashtag_bg)
            }
            findViewById<AppBarLayout>(R.id.appBar).setBackgroundColor(ContextCompat.getColor(this, R.color.hashtag_bg))
            findViewById<ConstraintLayout>(R.id.view_result_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.hashtag_bg))
            findViewById<ImageView>(R.id.hashtag_imv).background = ContextCompat.getDrawable(
                this,
                R.drawable.flat_bg_hs
            )
            findViewById<EditText>(R.id.hascapsSearch).setBackgroundDrawable( ContextCompat.getDrawable(
                this,
                R.drawable.edittext_background_hs
            ))

            findViewById<EditText>(R.id.hascapsSearch).setHintTextColor(ContextCompat.getColor(this, R.color.grey_light))
            findViewById<EditText>(R.id.hascapsSearch).setTextColor(ContextCompat.getColor(this, R.color.grey_light))

            findViewById<LinearLayout>(R.id.hastags_ll).background = ContextCompat.getDrawable(
                this,
                R.drawable.flat_bg_hs
            )
            // setTabTextColors takes the unselected colour first, then the selected one.
            findViewById<TabLayout>(R.id.caption_tab_bar).setTabTextColors(ContextCompat.getColor(this, R.color.container_text_color) , ContextCompat.getColor(this, R.color.white))
        }
        if(BuildConfig.FLAVOR != "hashtag"){
            if(sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE",false)) {
                findViewById<LinearLayout>(R.id.hashtag_shower_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.dark_mode_color))
                findViewById<ImageView>(R.id.hashtag_imv).background = ContextCompat.getDrawable(this, R.drawable.flat_bg_dark)
                findViewById<EditText>(R.id.hascapsSearch).setBackgroundDrawable( ContextCompat.getDrawable(this, R.drawable.edittext_background_dark))
                findViewById<EditText>(R.id.hascapsSearch).setHintTextColor(ContextCompat.getColor(this, R.color.white))
                findViewById<EditText>(R.id.hascapsSearch).setTextColor(ContextCompat.getColor(this, R.color.white))

                findViewById<LinearLayout>(R.id.hastags_ll).background = ContextCompat.getDrawable(this, R.drawable.flat_bg_dark)



            }else {
                findViewById<LinearLayout>(R.id.hashtag_shower_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                findViewById<ImageView>(R.id.hashtag_imv).background = ContextCompat.getDrawable(this,R.drawable.flat_bg)
                findViewById<EditText>(R.id.hascapsSearch).background = ContextCompat.getDrawable(this, R.drawable.edittext_background)


                findViewById<EditText>(R.id.hascapsSearch).setHintTextColor(ContextCompat.getColor(this, R.color.grey))
                findViewById<EditText>(R.id.hascapsSearch).setTextColor(ContextCompat.getColor(this, R.color.grey))

                findViewById<LinearLayout>(R.id.hastags_ll).background = ContextCompat.getDrawable(this, R.drawable.flat_bg)

            }
        }
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.hashtags)
        // Holds the file whose name is sent with the image. It stays null when neither path extra
        // is present, and then no request is sent at all.
        var path: File? =null
        findViewById<ImageView>(R.id.backArrow).setOnClickListener {
            finish()
        }
        // The property keeps the extra (or "") for the analytics bundles in logEditClick and
        // logCopyClick.
        val fname = intent.getStringExtra("fname")
        this.fname = fname ?: ""
        // Two more optional extras: a path to an image, and raw image bytes that are encoded as
        // they are when present.
        val bitmapPath = intent.getStringExtra("bitmapPath")
        val byteArray = intent.getByteArrayExtra("byteArray")
        Log.d(TAG, "onCreate: bit map $bitmapPath")
        if(bitmapPath != null) {
            setImage(
                bitmapPath,
                findViewById<ImageView>(R.id.hashtag_imv)
            )

            // path points at the bitmapPath file unless the fname check below replaces it.
            path  = File(bitmapPath)
        }
        // This checks the local nullable extra, not the property. It runs after the bitmapPath
        // branch, so when both extras are present the fname image is loaded last and path refers
        // to it.
        if (fname != null) {
            setImage(
                fname,
                findViewById<ImageView>(R.id.hashtag_imv)
            )
            path = File(fname)

            Log.d(TAG, "onCreate: ${path.absolutePath} ${path.length()}")
        }

        Log.d(TAG, "onCreate: ")
        val interceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        // The token is fetched once here, and the same value is attached to every request sent
        // through this client.
        val jwtToken = RSATokenGenerator().getJwtToken()

        val authInterceptor = Interceptor { chain ->
            val request = chain.request()
            val newrequest = request.newBuilder()
                .addHeader("Authorization", jwtToken)
                .build()
            chain.proceed(newrequest)
        }
        // Interceptors run in the order added, so the logging interceptor sees the request with
        // the Authorization header already set. At BASIC level it logs only the request and
        // response lines, not that header or the upload.
        val client =
            OkHttpClient.Builder().addInterceptor(authInterceptor).addInterceptor(interceptor).build()

        // Gson turns the JSON reply into Hashtags. The client adds the Authorization header and
        // the logging to each call.
        retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())

            .build()


        // path only supplies the file name sent with the image. The bytes come from the byteArray
        // extra when it exists, otherwise from decoding that file.
        if (path != null) {
            try {
                // The extra is read again here; byteArray holds the same bytes, and those are what
                // get encoded.
                if (intent.getByteArrayExtra("byteArray") != null ) {
                    // Cleared so the reply's cards are the only ones in the list.
                    findViewById<LinearLayout>(R.id.hastags_ll).removeAllViews()
                    // Base64.DEFAULT wraps its output with line breaks every 76 characters, and
                    // the request carries the text with those breaks.
                    val encoded = Base64.encodeToString(byteArray,Base64.DEFAULT)
                    sendPost(encoded, path.name,5)
                    Toast.makeText(this,getString(R.string.loading),Toast.LENGTH_SHORT).show()
                } else {
                    // Decodes the file at full size with default options, then re-encodes it as
                    // JPEG at quality 50, so a JPEG is sent whatever the source format. A file
                    // that cannot be decoded gives a null bitmap, compress then throws, and the
                    // catch below ends the step with no request and no loading toast.
                    val bitmap = BitmapFactory.Options().run { BitmapFactory.decodeFile(path.absolutePath, this) }
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                    var jpegImageData = baos.toByteArray()
                    val encoded = Base64.encodeToString(jpegImageData,Base64.DEFAULT)

                    // Cleared before sending so the generateList run in onResponse starts from an
                    // empty list.
                    findViewById<LinearLayout>(R.id.hastags_ll).removeAllViews()

                    //generate hashtags
                    sendPost(encoded, path.name, 5)
                    Toast.makeText(this,getString(R.string.loading),Toast.LENGTH_SHORT).show()
                }
            }catch (e:Exception){
                // Any exception while reading or encoding is only printed. The screen then shows
                // the image with no cards.
                e.printStackTrace()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Listeners are added on every onStart; the tab listener replaces the earlier ones. Text
        // watchers pile up: after a stop and start each change runs once per copy, and each copy
        // clears hastags_ll before rebuilding, so a single set of cards shows.
        findViewById<TabLayout>(R.id.caption_tab_bar).clearOnTabSelectedListeners()
        findViewById<TabLayout>(R.id.caption_tab_bar).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Clears the list and rebuilds it for the new tab, keeping the current search text.
            // Before a reply arrives, generateList leaves the list empty.
            override fun onTabSelected(tab: TabLayout.Tab) {
                findViewById<LinearLayout>(R.id.hastags_ll).removeAllViews()
                tabno = tab.position
                generateList(findViewById<EditText>(R.id.hascapsSearch).text.toString())
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        findViewById<EditText>(R.id.hascapsSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Each keystroke rebuilds every card from the stored reply; the actual filtering
            // happens at the end of putItemFlexbox.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<LinearLayout>(R.id.hastags_ll).removeAllViews()
                generateList(s.toString())
            }

        })
    }
    var captions: String? = null
    var hashtagsList : List<String>? = null

    /**
     * Walks the stored reply and adds one card per caption index. It never clears hastags_ll
     * itself, so every caller empties the list first. Exceptions are printed, and any cards
     * already added stay.
     */
    private fun generateList(search:String) {
        try {
            // While no reply has arrived, nothing happens and no toast is shown.
            if (hashtagsResponse != null) {
                val payload: Hashtags? = hashtagsResponse?.body()
                Log.d(TAG, "generateList: payload $payload")
                if (payload != null) {
                    // Entries are counted by captions, so payload.hashtags[index] must exist for
                    // each caption index. Otherwise the out-of-range read is caught below, and the
                    // remaining cards are not built.
                    if (payload.captions.size > 0) {
                        // Numbering restarts at 1 on each rebuild. Example: with three entries and
                        // a search that drops the second, the cards show (1) and (3), because
                        // count also advances for dropped cards.
                        count = 1
                        for (index in 0 until payload.captions.size) {

                            // Tab 0 passes both parts, tab 1 passes null for the caption, and
                            // other tabs pass null for the tags. The null part is hidden on the
                            // card and left out of its copy text and its search text.
                            when(tabno){
                                0->{
                                        putItemFlexbox(
                                            payload.hashtags[index],
                                            payload.captions[index],
                                            search
                                        )
                                }
                                1->{
                                        putItemFlexbox(
                                            payload.hashtags[index],
                                            null, search
                                        )
                                }
                                else->{ putItemFlexbox(
                                    null,
                                    payload.captions[index], search
                                )}
                            }

                        }

                    } else {
                        Toast.makeText(applicationContext, getString(R.string.nothing_found), Toast.LENGTH_SHORT).show()
                    }


                } else {
                    Toast.makeText(applicationContext, getString(R.string.nothing_found), Toast.LENGTH_SHORT).show()
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds one result card and appends it to hastags_ll unless the search filter rejects it. A
     * null hashTags hides the tag rows, and a null caption hides the caption view.
     */
    private fun putItemFlexbox(
        hashTags: List<List<String>>?,
        caption: String?,
        search: String
    ) {
        val inflater = LayoutInflater.from(applicationContext)
        // Inflated with no parent, so the layout params below are set by hand before the card is
        // added to the list.
        val rowview_both = inflater.inflate(R.layout.both_container, null)

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // Anko's margin property sets all four margins to 10 raw pixels.
        params.margin = 10
        rowview_both.layoutParams = params
        rowview_both.background = ContextCompat.getDrawable(applicationContext, R.drawable.flat_bg)
        rowview_both.elevation = 5F
        rowview_both.findViewById<FlexboxLayout>(R.id.flexbox).removeAllViews()
        // Shows the current count, then advances it for the next card.
        rowview_both.findViewById<TextView>(R.id.hash_tag_count).text = "(" + count + ")"
        count++
        var copytoClipboard = ""
        // Card colours follow the same flavor and night-mode rule as onCreate.
        if(BuildConfig.FLAVOR == "hashtag") {
            rowview_both.findViewById<ConstraintLayout>(R.id.hash_tag_container).background =
                ContextCompat.getDrawable(this, R.drawable.both_container_hs)
            rowview_both.findViewById<TextView>(R.id.container_caption).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            rowview_both.findViewById<TextView>(R.id.textView).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.container_text_color
                )
            )
            rowview_both.findViewById<TextView>(R.id.textView1).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.container_text_color
                )
            )
            rowview_both.findViewById<ImageView>(R.id.imageView).imageTintList =
                ContextCompat.getColorStateList(this, R.color.container_text_color)
            rowview_both.findViewById<ImageView>(R.id.imageView1).imageTintList =
                ContextCompat.getColorStateList(this, R.color.container_text_color)

            rowview_both.findViewById<TextView>(R.id.hash_tag_count).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.container_text_color
                )
            )

        }

        if(BuildConfig.FLAVOR != "hashtag") {
            if (sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false)) {
                rowview_both.findViewById<ConstraintLayout>(R.id.hash_tag_container).background = ContextCompat.getDrawable(this, R.drawable.flat_bg_dark)
                rowview_both.findViewById<TextView>(R.id.container_caption).setTextColor(ContextCompat.getColor(this, R.color.white))
                rowview_both.findViewById<TextView>(R.id.textView).setTextColor(ContextCompat.getColor(this, R.color.grey_light))
                rowview_both.findViewById<TextView>(R.id.textView1).setTextColor(ContextCompat.getColor(this, R.color.grey_light))
                rowview_both.findViewById<ImageView>(R.id.imageView).imageTintList = ContextCompat.getColorStateList(this, R.color.white)
                rowview_both.findViewById<ImageView>(R.id.imageView1).imageTintList = ContextCompat.getColorStateList(this, R.color.white)
                rowview_both.findViewById<TextView>(R.id.hash_tag_count).setTextColor(ContextCompat.getColor(this, R.color.white))

            } else {
                rowview_both.findViewById<ConstraintLayout>(R.id.hash_tag_container).background = ContextCompat.getDrawable(this, R.drawable.flat_bg)
                rowview_both.findViewById<TextView>(R.id.container_caption).setTextColor(ContextCompat.getColor(this, R.color.black))
                rowview_both.findViewById<TextView>(R.id.textView).setTextColor(ContextCompat.getColor(this, R.color.grey_light))
                rowview_both.findViewById<TextView>(R.id.textView1).setTextColor(ContextCompat.getColor(this, R.color.grey_light))
                rowview_both.findViewById<ImageView>(R.id.imageView).imageTintList = ContextCompat.getColorStateList(this, R.color.grey)
                rowview_both.findViewById<ImageView>(R.id.imageView1).imageTintList = ContextCompat.getColorStateList(this, R.color.grey)
                rowview_both.findViewById<TextView>(R.id.hash_tag_count).setTextColor(ContextCompat.getColor(this, R.color.black))

            }
        }
            if (caption != null) {
                rowview_both.findViewById<TextView>(R.id.container_caption).visibility =
                    View.VISIBLE
                rowview_both.findViewById<TextView>(R.id.container_caption).text = caption
                // The caption is followed by a blank line, then the tags. Example: caption "Sunny
                // day" with tags #sun and #beach gives "Sunny day\n\n#sun #beach ".
                copytoClipboard = copytoClipboard + caption + "\n" + "\n"
            } else {
                rowview_both.findViewById<TextView>(R.id.container_caption).visibility = View.GONE

            }

        // Both chip boxes start empty: flexbox receives every tag, and flexbox_full receives a
        // short preview.
        rowview_both.findViewById<FlexboxLayout>(R.id.flexbox).removeAllViews()
        rowview_both.findViewById<FlexboxLayout>(R.id.flexbox_full).removeAllViews()


        if (hashTags != null) {

            // If hashTags is an empty list, the loop below never runs. Both boxes then stay
            // visible and empty, and no copy or edit handler is set inside the loop.
            rowview_both.findViewById<FlexboxLayout>(R.id.flexbox).visibility = View.VISIBLE
            rowview_both.findViewById<FlexboxLayout>(R.id.flexbox_full).visibility = View.VISIBLE

            // Number of cards already in the list, which is the index this card takes if the
            // filter keeps it. It chooses the chip colours in addTV and the index passed by the
            // in-loop handlers.
            val position:Int = findViewById<LinearLayout>(R.id.hastags_ll).childCount
            for (hashTag in hashTags) {
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                lp.setMargins(5, 10, 5, 10)
                // Only the first string of each inner list is shown and copied, and each tag is
                // followed by a space.
                copytoClipboard = copytoClipboard  + hashTag[0] + " "
                rowview_both.findViewById<FlexboxLayout>(R.id.flexbox).addView(addTV(lp, position,hashTag[0]))
                // The preview takes the first ten tags. When it already holds ten, the eleventh
                // tag adds a "more" chip instead; after that the box has eleven children and
                // nothing more is added. Example: 14 tags show ten chips plus "+4" followed by the
                // more string.
                if(rowview_both.findViewById<FlexboxLayout>(R.id.flexbox_full).childCount <=9){
                    rowview_both.findViewById<FlexboxLayout>(R.id.flexbox_full).addView(addTV(lp, position,hashTag[0]))
                } else if(rowview_both.findViewById<FlexboxLayout>(R.id.flexbox_full).childCount ==10){
                    val moreChip = addTV(lp, position, "+" + (hashTags.size -  rowview_both.findViewById<FlexboxLayout>(R.id.flexbox_full).childCount) + " " + getString(R.string.more))
                    // Tapping the more chip swaps the preview for the box holding every tag.
                    moreChip.setOnClickListener {
                        rowview_both.findViewById<FlexboxLayout>(R.id.flexbox).visibility = View.VISIBLE
                        rowview_both.findViewById<FlexboxLayout>(R.id.flexbox_full).visibility = View.GONE                }
                    rowview_both.findViewById<FlexboxLayout>(R.id.flexbox_full).addView(moreChip)
                }

                // Hidden on every pass so the preview shows first. The full box stays hidden until
                // the more chip is tapped.
                rowview_both.findViewById<FlexboxLayout>(R.id.flexbox).visibility = View.GONE

               // Set again on each pass, using the fixed position from above rather than the
               // card's index at click time.
               rowview_both.findViewById<LinearLayout>(R.id.copy_ll).setOnClickListener {
                    logCopyClick(position)

                    //copy hashtags
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clip: ClipData = ClipData.newPlainText(getString(R.string.caption), copytoClipboard)
                    clipboard.setPrimaryClip(clip)

                    imageHashTagAnalysisApi(copytoClipboard)

                    Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show()
                }

               rowview_both.findViewById<LinearLayout>(R.id.edit_ll).setOnClickListener {
                    logEditClick(position)

                    //edit caption
                    val myIntent = Intent(this, CaptionEditor::class.java)
                    myIntent.putExtra("data", copytoClipboard)
                    // Here the tag lists go in as an ArrayList extra; the handler set after the
                    // loop sends their string form instead.
                    myIntent.putExtra("arr", ArrayList(hashTags))
                    startActivity(myIntent)
                }
            }
        } else {
            // Only flexbox is hidden here; flexbox_full keeps the visibility set in the layout.
            rowview_both.findViewById<FlexboxLayout>(R.id.flexbox).visibility = View.GONE
        }
        if (caption != null || hashTags!= null) {
           // setOnClickListener keeps only the last listener, so these handlers replace the ones
           // set inside the hashtag loop. logCopyClick and logEditClick receive the card's
           // position in the list at click time.
           rowview_both.findViewById<LinearLayout>(R.id.copy_ll).setOnClickListener {
                logCopyClick(findViewById<LinearLayout>(R.id.hastags_ll).indexOfChild(rowview_both))
                //copy caption
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData =
                    ClipData.newPlainText(getString(R.string.caption), copytoClipboard)
                clipboard.setPrimaryClip(clip)

                imageHashTagAnalysisApi(copytoClipboard)

                Toast.makeText(
                    this,
                    getString(R.string.copied_to_clipboard),
                    Toast.LENGTH_SHORT
                ).show()
            }
           rowview_both.findViewById<LinearLayout>(R.id.edit_ll).setOnClickListener {
                logEditClick(findViewById<LinearLayout>(R.id.hastags_ll).indexOfChild(rowview_both))
                //edit caption
                val myIntent = Intent(this, CaptionEditor::class.java)
                 myIntent.putExtra("data", copytoClipboard)
                 // hashTags.toString() gives the list's text form, for example "[[#sun],
                 // [#beach]]", or the string "null" on the captions-only tab.
                 myIntent.putExtra("arr", hashTags.toString())
                startActivity(myIntent)
            }

        }

            // An empty search keeps every card. Otherwise the card is kept only if its copy text
            // contains the search, with both lowercased under English rules. Example: "SUN"
            // matches "Sunny day\n\n#sun #beach ". On tab 1 only the tags are searched, and on tab
            // 2 only the caption.
            if (search != ""){

                if( !copytoClipboard.lowercase(Locale.ENGLISH).contains(search.lowercase(Locale.ENGLISH))) {
                    // A dropped card is never attached, although count has already advanced and
                    // its handlers are already set.
                    return
                }

            }
            findViewById<LinearLayout>(R.id.hastags_ll).addView(rowview_both)

    }


    /**
     * Glide loads the path string asynchronously into the view. onCreate calls this once for each
     * path extra present.
     */
    private fun setImage(image: String, image_imv: ImageView) {
        Log.d(TAG, "setImage: set image camera " +image)
        Glide.with(this)
            .load(image)
            .into(image_imv)
    }

    /**
     * Sends the copied text and the device id to the analysis service, with a token made from that
     * text. The reply is ignored, and exceptions are only printed.
     */
    private fun imageHashTagAnalysisApi(copytoClipboard: String) {
        try {
            val interceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            }
            // A new token is made on each call, derived from the copied text.
            val jwtTokenAnalysis = RSATokenGenerator().getHashTagAnalysisJwtToken(copytoClipboard)

            val authInterceptor = Interceptor { chain ->
                val request = chain.request()
                val newrequest = request.newBuilder()
                    .addHeader("Authorization", jwtTokenAnalysis)
                    .build()
                chain.proceed(newrequest)
            }
            val client =
                OkHttpClient.Builder().addInterceptor(authInterceptor).addInterceptor(interceptor).build()

            retrofit = Retrofit.Builder()
                .client(client)
                .baseUrl(System.getProperty("analysis.service.url", "https://analysis.service.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            // retrofit is replaced with a client for the analysis host, so every later create()
            // in this activity, including the one in sendPost, uses this base URL and this token.
            // The device id falls back to an empty string when none is stored.
            val deviceId = sharedPrefUtil!!.getString("DEVICE_ID", "")
            retrofit.create(HashtagService::class.java)
                .imageHashTagAnalysis(HashTagAnalysis(deviceId, copytoClipboard)).enqueue(
                    // the analysis result is not used
                    object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        }

                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        }
                    }
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logs two events, and only for flavors other than hashtag: HashtagsDetailsClicked with the
     * card's colour code, and EditPageClicked with the card index as selectedHashtagsCount. Both
     * carry the fname value, the action and a type chosen from tabno.
     */
    private fun logEditClick(position: Int) {
        val editBundle = Bundle()
        val editBundleOfPage = Bundle()
        editBundle.putString("searchResultFor",fname )
        editBundle.putString("action", "edit")

        if (tabno == 0) {
            editBundle.putString("type", "both")
            editBundleOfPage.putString("type", "both")
        }
        else if (tabno == 1) {
            editBundle.putString("type", "hashtags")
            editBundleOfPage.putString("type", "hashtags")
        }
        else {
            editBundle.putString("type", "captions")
            editBundleOfPage.putString("type", "captions")
        }
        // resultNo. is always sent as an empty string.
        editBundle.putString("resultNo.", "")
        // Indices 0, 1 and 2 get the three codes in the order written. From 3 on, the code follows
        // position % 3, with the last two codes swapped. Example: index 1 gives #b5b7f8, but index
        // 4 (4 % 3 = 1) gives #f8b5b5.
        if (position == 0) {
            editBundle.putString("colorCodeOfCard.", "#c0d6eb")
        } else if (position == 1) {
            editBundle.putString("colorCodeOfCard.", "#b5b7f8")
        } else if (position == 2) {
            editBundle.putString("colorCodeOfCard.", "#f8b5b5")
        } else {
            // A negative index falls through to the last branch and gets #c0d6eb, because Kotlin's
            // % keeps the sign; for example, -1 % 3 is -1. indexOfChild returns -1 for a view that
            // is not in the list.
            if (position % 3 == 0) {
                editBundle.putString("colorCodeOfCard.", "#c0d6eb")
            } else if (position % 3 == 1) {
                editBundle.putString("colorCodeOfCard.", "#f8b5b5")
            } else if (position % 3 == 2) {
                editBundle.putString("colorCodeOfCard.", "#b5b7f8")
            } else
                editBundle.putString("colorCodeOfCard.", "#c0d6eb")
        }
        // For the hashtag flavor nothing is logged, and the bundles are built and then dropped.
        if(BuildConfig.FLAVOR != "hashtag") {
            AnalyticsManager.logEvent("HashtagsDetailsClicked", editBundle, false)

            editBundleOfPage.putString("searchResultFor", fname)
            editBundleOfPage.putString("action", "edit")
            // The card index goes in as text, for example "2" for the third card.
            editBundleOfPage.putString("selectedHashtagsCount", position.toString())
            AnalyticsManager.logEvent("EditPageClicked", editBundleOfPage, false)
        }
    }

    /**
     * Follows the same steps as logEditClick with action "copy". The second event is also named
     * EditPageClicked.
     */
    private fun logCopyClick(position: Int) {
        val copyBundle = Bundle()
        val copyBundleOfPage = Bundle()
        copyBundle.putString("searchResultFor",fname )
        // Unlike logEditClick, the page bundle gets searchResultFor and action at the start and
        // never gets a selectedHashtagsCount.
        copyBundleOfPage.putString("searchResultFor",fname )


        copyBundle.putString("action", "copy")
        copyBundleOfPage.putString("action", "copy")
        if (tabno == 0) {
            copyBundle.putString("type", "both")
            copyBundleOfPage.putString("type", "both")
        }
        else if (tabno == 1) {
            copyBundle.putString("type", "hashtags")
            copyBundleOfPage.putString("type", "hashtags")
        }
        else {
            copyBundle.putString("type", "captions")
            copyBundleOfPage.putString("type", "captions")
        }
        copyBundle.putString("resultNo.", "")
        // Same index-to-code mapping as logEditClick, including the swapped order from index 3 on.
        if (position == 0) {
            copyBundle.putString("colorCodeOfCard.", "#c0d6eb")
        } else if (position == 1) {
            copyBundle.putString("colorCodeOfCard.", "#b5b7f8")
        } else if (position == 2) {
            copyBundle.putString("colorCodeOfCard.", "#f8b5b5")
        } else {
            if (position % 3 == 0) {
                copyBundle.putString("colorCodeOfCard.", "#c0d6eb")
            } else if (position % 3 == 1) {
                copyBundle.putString("colorCodeOfCard.", "#f8b5b5")
            } else if (position % 3 == 2) {
                copyBundle.putString("colorCodeOfCard.", "#b5b7f8")
            } else {
                copyBundle.putString("colorCodeOfCard.", "#c0d6eb")
            }
        }

        if(BuildConfig.FLAVOR != "hashtag") {
            AnalyticsManager.logEvent("HashtagsDetailsClicked", copyBundle, false)


            // These put the same values set at the start again, so the page bundle does not
            // change.
            copyBundleOfPage.putString("searchResultFor", fname)

            copyBundleOfPage.putString("action", "copy")
            AnalyticsManager.logEvent("EditPageClicked", copyBundleOfPage, false)
        }
    }

    /**
     * Builds one chip. Its background comes from ten drawables by position % 5, using the bordered
     * set when the text ends with "more...", and its text colour follows flavor and night mode.
     * Example: position 7 gives background2, or background7 for such text. All ten drawables are
     * loaded on every call, although only one is used.
     */
    private fun addTV(lp: LinearLayout.LayoutParams, position: Int, text:String): TextView {
        val tv = TextView(applicationContext)
        tv.layoutParams = lp
        var background0: Drawable? = null
        var background1: Drawable? = null
        var background2: Drawable? = null
        var background3: Drawable? = null
        var background4: Drawable? = null
        var background5: Drawable? = null
        var background6: Drawable? = null
        var background7: Drawable? = null
        var background8: Drawable? = null
        var background9:Drawable? = null
        // The hashtag flavor and the light theme load the same ten resources; night mode loads the
        // _dark versions.
        if (BuildConfig.FLAVOR == "hashtag") {
            background0 = ContextCompat.getDrawable(
                applicationContext,
                R.drawable.flexbox_item_bg_1
            )
            background1 =
                ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_2)
            background2 =
                ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_3)
            background3 =
                ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_4)
            background4 =
                ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_5)
            background5 =
                ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_1)
            background6 =
                ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_2)
            background7 =
                ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_3)
            background8 =
                ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_4)
            background9 =
                ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_5)
        }

        if(BuildConfig.FLAVOR != "hashtag"){
            if(sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE",false)) {
                background0 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_1_dark)
                background1 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_2_dark)
                background2 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_3_dark)
                background3 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_4_dark)
                background4 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_5_dark)
                background5 =
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.flexbox_item_bg_bordered_1_dark
                    )
                background6 =
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.flexbox_item_bg_bordered_2_dark
                    )
                background7 =
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.flexbox_item_bg_bordered_3_dark
                    )
                background8 =
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.flexbox_item_bg_bordered_4_dark
                    )
                background9 =
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.flexbox_item_bg_bordered_5_dark
                    )

            }
            else {
                background0 =  ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.flexbox_item_bg_1
                )
                background1 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_2)
                background2 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_3)
                background3 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_4)
                background4 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_5)
                background5 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_1)
                background6 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_2)
                background7 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_3)
                background8 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_4)
                background9 =
                    ContextCompat.getDrawable(applicationContext, R.drawable.flexbox_item_bg_bordered_5)
            }


        }
        // Positions 0 to 4 are written out one by one, but they give the same result as the % 5
        // branches below.
        if (position == 0) {
            tv.background = background0
            if(text.endsWith("more...")){
                tv.background = background5
            }
        } else if (position == 1) {
            tv.background = background1
            if(text.endsWith("more...")){
                tv.background = background6
            }
        } else if (position == 2) {
            tv.background = background2
            if(text.endsWith("more...")){
                tv.background = background7
            }
        } else if (position == 3) {
            tv.background = background3
            if(text.endsWith("more...")){
                tv.background = background8
            }
        } else if (position == 4) {
            tv.background = background4
            if(text.endsWith("more...")){
                tv.background = background9
            }
        } else {
            if (position % 5 == 0) {
                tv.background = background0
                if(text.endsWith("more...")){
                    tv.background = background5
                }
            } else if (position % 5 == 1) {
                tv.background = background1
                if(text.endsWith("more...")){
                    tv.background = background6
                }
            } else if (position % 5 == 2) {
                tv.background = background2
                if(text.endsWith("more...")){
                    tv.background = background7
                }
            } else if (position % 5 == 3) {
                tv.background = background3
                if(text.endsWith("more...")){
                    tv.background = background8
                }
            } else if (position % 5 == 4) {
                tv.background = background4
                if(text.endsWith("more...")){
                    tv.background = background9
                }
            } else {
                  // Only a negative position reaches this branch. It uses background0, or
                  // background3 for text ending in "more...".
                  tv.background = background0
                if(text.endsWith("more...")){
                    tv.background = background3
                }
            }
        }
        tv.text = text
        // setTextSize(float) takes scaled pixels, so the chip text follows the user's font scale.
        tv.setTextSize(12F)
        // White text for the hashtag flavor and for night mode; #111111 otherwise.
        if(BuildConfig.FLAVOR == "hashtag") {
            tv.setTextColor(Color.parseColor("#ffffff"))
        }
        if(BuildConfig.FLAVOR != "hashtag"){
            if(sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE",false)){
                tv.setTextColor(Color.parseColor("#ffffff"))
            }

            else{
                tv.setTextColor(Color.parseColor("#111111"))
            }


        }
        // Padding values are raw pixels, not dp.
        tv.setPadding(8, 6, 8, 6)
        return tv
    }

}
