/*
 * Shows the saved-post history. Rows are read from PostsDb and posts whose downloaded files are
 * gone are dropped; the newest remaining post goes into a one-item vertical list and the rest into
 * a three-column grid. When the SHOW_ADS preference is set, a native banner is placed in
 * history_native_ad and native ads are loaded and spliced into the grid's item list, using AdMost
 * views in the "story" flavor and Google UnifiedNativeAds otherwise. The profileUpdate map is
 * filled from preferences and the post count and pushed to CleverTap, while getProfileJson reads
 * the user id from the stored cookies, fetches profile names and saves them to preferences.
 * onCreate must call getAllPosts before anything reads sharedPrefUtil, because that field is first
 * assigned there.
 */
package instagram.photo.video.downloader.repost.insta

import admost.sdk.AdMostView
import admost.sdk.AdMostViewBinder
import admost.sdk.listener.AdMostViewListener

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.clevertap.android.sdk.CleverTapAPI
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.firebase.analytics.FirebaseAnalytics

import instagram.photo.video.downloader.repost.insta.adapters.HistoryAdapter
import instagram.photo.video.downloader.repost.insta.adapters.HistoryGridAdapter
import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.model.Post
import instagram.photo.video.downloader.repost.insta.model.reelInfo.ReelInfo
import instagram.photo.video.downloader.repost.insta.room.PostsDb
import instagram.photo.video.downloader.repost.insta.services.UserProfileService
import instagram.photo.video.downloader.repost.insta.stories.helper.RetrofitRequestHelper
import instagram.photo.video.downloader.repost.insta.utils.AdConstants
import instagram.photo.video.downloader.repost.insta.utils.AdMostStatics
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale
import instagram.photo.video.downloader.repost.insta.utils.updateInstaCookies

import java.io.File

import org.jetbrains.anko.backgroundDrawable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryActivity : AppCompatActivity() {

    val TAG: String = "HistoryFragment"
    /**
     * Obtained in onCreate and again in onResume; getAllPosts reads through it, so it must be set
     * before that call.
     */
    lateinit var postsDb: PostsDb
    /**
     * After getAllPosts this holds only the single newest kept post shown in historyRcv; the list
     * read from the database is reused and cleared down to that one entry.
     */
    lateinit var posts: ArrayList<Post>
    /**
     * Grid items after the first post, typed Any because insertAds splices ad objects (AdMost
     * Views or UnifiedNativeAds) between the Post entries; the span lookup tells them apart by
     * type.
     */
    lateinit var postsForGrid: ArrayList<Any>
    lateinit var historyGridAdapter: HistoryGridAdapter
    /**
     * Total row count from the DAO at the last getAllPosts, taken before files are filtered, so
     * onResume can compare it with a fresh count; it is also reported to CleverTap as postsSaved.
     */
    var prevSize=0
    /**
     * ad holds the top banner and is destroyed before a replacement loads; adGrid holds only the
     * most recent view of the grid ad chain.
     */
    var ad: AdMostView? = null; var adGrid: AdMostView? = null;
    // Grid ads stay shown in the grid, so each one is kept here and destroyed with the screen.
    val adGrids = ArrayList<AdMostView>()
    /**
     * Number of grid ads wanted, worked out by loadNativeAds from the grid size and read by the
     * AdMost load chain.
     */
    var NO_OF_ADS_TO_LOAD = 0
    lateinit var gridLayoutManager: GridLayoutManager
    /**
     * One ad follows every nine grid posts, which with three columns is three full rows.
     */
    var ITEMS_PER_AD = 9
    lateinit var historyAdapter: HistoryAdapter
    lateinit var adLoader: AdLoader
    /**
     * Google ads collected by one loadAds batch and inserted once the loader stops loading.
     */
    lateinit var nativeAds: ArrayList<UnifiedNativeAd>
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var sharedPrefUtil: SharedPrefUtil
    lateinit var cleverTapAPI: CleverTapAPI
    /**
     * Profile fields sent to CleverTap. It is replaced by a new map in updateLoginData and in the
     * profile response callback, so later pushes send only what the current map holds.
     */
    var profileUpdate: HashMap<String, Any>? = null
    /**
     * AdMost views gathered by the grid load chain; created fresh in loadNativeAds for the story
     * flavor before insertAds can read it.
     */
    lateinit var nativeAdsAdMost: ArrayList<View>

    /**
     * Every resource lookup of this activity goes through the context returned by
     * updateBaseContextLocale rather than the raw base context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(updateBaseContextLocale(newBase))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Load the resources before the override is applied
            resources
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_history)
        findViewById<TextView>(R.id.toolbarTitle).text =getString(R.string.history_small)
        findViewById<ImageView>(R.id.backArrow).setOnClickListener { onBackPressed() }

        // The !! throws if getInstance returns null, which would stop the activity before any view
        // is filled.
        postsDb = PostsDb.getInstance(this)!!

        findViewById<RecyclerView>(R.id.historyRcv).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Three columns; insertAds later sets a span lookup so each ad item fills a whole row.
        gridLayoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.historyGridRcv).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.historyRcv).isNestedScrollingEnabled=false

        // onCreate runs on the UI thread, so runOnUiThread inside getAllPosts runs its block at
        // once; that block assigns sharedPrefUtil, which the next lines and getProfileJson read,
        // so this call must stay ahead of them.
        getAllPosts()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        AnalyticsManager.initialize(this)
        firebaseAnalytics.logEvent("History", Bundle())

        // If getAllPosts found no posts, the adapters were never created; the theme methods set
        // the background first and then catch the lateinit failure from notifyDataSetChanged.
        if (sharedPrefUtil.getBoolean("IS_NIGHT_MODE", false)) switchToDarkMode() else switchToLightMode()
        //clever tap
        getProfileJson()
        // Fresh map for the login call below; both branches add postsSaved from prevSize, which
        // getAllPosts has just set.
        profileUpdate = HashMap<String, Any>()
        var userName: String?
        var instaHandle: String?
        if (sharedPrefUtil.getBoolean("LOGGED_IN_INSTA", false)) {
            // These keys are written by the profile response in getProfileJson; each is put into
            // the map only when it is not null.
            userName = sharedPrefUtil.getString("USER_NAME")
            instaHandle = sharedPrefUtil.getString("INSTA_HANDLE")
            profileUpdate?.put("loggedIn", "Yes")
            profileUpdate?.put("postsSaved", prevSize)
            if (userName != null) {
                profileUpdate?.put("userName", userName)
                Log.d(TAG, "onViewCreated: username $userName")
            }
            if (instaHandle != null) {
                profileUpdate?.put("instaHandle", instaHandle)
                Log.d(TAG, "onViewCreated: instahandle $instaHandle")
            }
        }
        // A logged-out profile is sent with loggedIn set to No and an empty userName.
        if (!sharedPrefUtil.getBoolean("LOGGED_IN_INSTA")) {
            profileUpdate?.put("loggedIn", "No")
            profileUpdate?.put("postsSaved", prevSize)
            profileUpdate?.put("userName", "")
        }

        // The !! throws if CleverTap has no default instance; onUserLogin sends the map built
        // above.
        cleverTapAPI = CleverTapAPI.getDefaultInstance(applicationContext)!!
        cleverTapAPI.onUserLogin(profileUpdate)
        Log.d(TAG, "onViewCreated: clever tap id " + cleverTapAPI.cleverTapID)

    }


    /**
     * adGrids includes every grid AdMostView created, so the latest adGrid is destroyed through
     * the list as well; super runs last.
     */
    override fun onDestroy() {
        ad?.destroy()
        adGrids.forEach { it.destroy() }
        super.onDestroy()
    }

    /**
     * The background is set before the adapters are notified, so it still changes when an
     * uninitialized adapter makes notifyDataSetChanged throw.
     */
    fun switchToDarkMode() {
        try {
            findViewById<NestedScrollView>(R.id.history_layout).background = ContextCompat.getDrawable(this, R.color.dark_mode_color)
            historyAdapter.notifyDataSetChanged()
            historyGridAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same steps as switchToDarkMode with a white background.
     */
    fun switchToLightMode() {
        try {
            findViewById<NestedScrollView>(R.id.history_layout).background = ContextCompat.getDrawable(this, R.color.white)
            historyAdapter.notifyDataSetChanged()
            historyGridAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Runs only for a logged-in user: the ds_user_id value is pulled from the stored cookie string
     * and saved as USER_ID, then the profile for that id is requested asynchronously and the
     * returned names are saved and pushed to CleverTap.
     */
    private fun getProfileJson() {
        if (sharedPrefUtil.getBoolean("LOGGED_IN_INSTA", false)) {
            var userId: String = ""
            var cookies: String?

            sharedPrefUtil.getString("COOKIES","")?.split(";")?.let {
                it.forEach {
                    Log.e(TAG, "postData: " + it.substringBefore("="))
                    // For a part such as ds_user_id=42, the split gives a leading piece and 42,
                    // and index 1 becomes userId; when no part matches, userId keeps its initial
                    // value.
                    if (it.contains("ds_user_id", true)) {
                        userId = it.split("ds_user_id=").also { parts->
                            parts.forEach {part->
                                Log.e(TAG, "postData: UA " + part); }}[1]
                        sharedPrefUtil.saveString("USER_ID",userId)

                    }
                }
            }

            // The whole cookie string is passed as the cookie argument of getProfileJson.
            cookies = sharedPrefUtil.getString("COOKIES").toString()
            val url = Constant.getUserDetails(userId)
            val retrofitInstance = RetrofitRequestHelper().getUserDetails()
            var userProfileServices: UserProfileService? = null
            // Either the Retrofit instance or the service can be null here; in that case no
            // request is sent.
            if (retrofitInstance != null) {
                userProfileServices = retrofitInstance.create(UserProfileService::class.java)
            }
            if (userProfileServices != null) {
                userProfileServices.getProfileJson(url, cookies)?.enqueue(object : Callback<ReelInfo?> {
                    override fun onFailure(call: Call<ReelInfo?>, t: Throwable) {
                        Log.d(TAG, "111__ " + t.localizedMessage + " => " + t.message + " => " + t.cause)
                    }

                    // Only a successful response is used; a null body or user gives null names,
                    // and toString turns those into the text null before they are saved.
                    override fun onResponse(call: Call<ReelInfo?>, response: Response<ReelInfo?>) {
                        if (response.isSuccessful) {
                            val reelInfo = response.body()
                            val fullName = reelInfo?.user?.fullName
                            val username = reelInfo?.user?.username
                            //save user name and insta handle
                            sharedPrefUtil.saveString("USER_NAME", fullName.toString())
                            sharedPrefUtil.saveString("INSTA_HANDLE", username.toString())
                            //save to clever tap
                            profileUpdate = HashMap()
                            profileUpdate?.put("userName", fullName.toString())
                            profileUpdate?.put("instaHandle", username.toString())
                            cleverTapAPI.pushProfile(profileUpdate)
                        }
                    }
                })
            }
        }
    }

    /**
     * Cookies are refreshed on each return to the screen. Because the reload depends only on the
     * row count, a change that keeps the count, such as one delete plus one save, is not shown
     * until the next reload.
     */
    override fun onResume() {
        super.onResume()
        Log.e(TAG, "onResume: ")
        updateInstaCookies()
        postsDb = PostsDb.getInstance(this)!!
        if (prevSize!=postsDb.postsDao().all.size){
            getAllPosts()
        }

        // profileUpdate is the shared map, so postsSaved is added to whatever entries it holds at
        // this point and the whole map is pushed again.
        profileUpdate?.put("postsSaved", postsDb.postsDao().all.size)

        cleverTapAPI.pushProfile(profileUpdate)
    }

    /**
     * Rebuilds profileUpdate from scratch; for a logged-in user getProfileJson is started first,
     * and its response later replaces the map again with the fetched names.
     */
    public fun updateLoginData() {
        profileUpdate = HashMap<String, Any>()
        if (sharedPrefUtil.getBoolean("LOGGED_IN_INSTA")) {
            getProfileJson()
            profileUpdate?.put("loggedIn", "Yes")
            cleverTapAPI.pushProfile(profileUpdate)
        }
        if (!sharedPrefUtil.getBoolean("LOGGED_IN_INSTA")) {
            profileUpdate?.put("loggedIn", "No")
            profileUpdate?.put("userName", "")
            cleverTapAPI.pushProfile(profileUpdate)
        }
    }

    /**
     * Rebuilds both lists from the database and, when ads are on, starts the banner and grid ad
     * loads; called from onCreate and from onResume.
     */
    fun getAllPosts() {
        try {
            // Called only from the UI thread here, so the block runs immediately and any exception
            // in it, including a failed cast of the DAO list, reaches the catch below.
            runOnUiThread {
                sharedPrefUtil = SharedPrefUtil.getInstance()!!
                posts = ArrayList()
                postsForGrid = ArrayList()
                posts= postsDb.postsDao().all as ArrayList<Post>
                // Recorded before filtering so it matches the raw count that onResume compares
                // against.
                prevSize=posts.size
                // An ascending sort by postId followed by reverse leaves the highest postId first;
                // for example, ids 3, 1, 2 become 3, 2, 1.
                if (posts.size > 1)
                    posts.sortBy { post ->
                        post.postId

                    }
                posts.reverse()
                Log.e(TAG, "getAllPosts: ${posts.size}")
                val filterList = ArrayList<Post>()
                // A post is kept when its localPaths list is empty or when its last path exists
                // under DOWNLOAD_PATH. Each pass overwrites keepPost, so only the last path
                // decides, and a throwing check leaves it false.
                for (post in posts) {
                    var keepPost = true
                    for (localPath in post.localPaths) {
                        keepPost = false
                        try {
                            keepPost = File(Constant.DOWNLOAD_PATH + localPath).exists()
                        } catch (e: Exception) {
                        }
                    }
                    if (keepPost)
                        filterList.add(post)

                    Log.e(TAG, "getAllPosts:" + post.postThumb )
                    Log.e(TAG, "getAllPosts:" + post.postUrl)
                }
                Log.e(TAG, "getAllPosts: " + filterList.size)
                // The first kept post becomes the only item of historyRcv and the rest fill the
                // grid; for example, 5 kept posts give 1 list item and 4 grid items.
                if (filterList.size > 0) {
                    Log.e(TAG, "getAllPosts: F " + filterList.size)
                    posts.clear()
                    posts.add(filterList[0])
                    for (i in 1 until filterList.size) {
                        postsForGrid.add(filterList[i])
                    }
                    // New adapters are built on each reload, replacing the ones used by the theme
                    // methods and insertAds.
                    historyAdapter = HistoryAdapter(this, posts)
                    findViewById<RecyclerView>(R.id.historyRcv).adapter = historyAdapter
                    findViewById<RecyclerView>(R.id.historyGridRcv).adapter = HistoryGridAdapter(this, postsForGrid,false).also { historyGridAdapter = it }

                    if (posts.size==0){
                        findViewById<RecyclerView>(R.id.historyRcv).visibility=View.GONE
                        findViewById<LinearLayout>(R.id.gridLayout).visibility=View.GONE
                        findViewById<LinearLayout>(R.id.emptyLayout).visibility=View.VISIBLE
                        //empty layout ad
                        findViewById<LinearLayout>(R.id.history_native_ad).visibility=View.GONE
                    }
                     else{
                        findViewById<LinearLayout>(R.id.history_native_ad).visibility=View.VISIBLE
                        findViewById<LinearLayout>(R.id.emptyLayout).visibility=View.GONE

                        findViewById<RecyclerView>(R.id.historyRcv).visibility=View.VISIBLE
                        // The grid section is shown only when at least one post is left after the
                        // first.
                        if (postsForGrid.size>=1) {
                            findViewById<LinearLayout>(R.id.gridLayout).visibility = View.VISIBLE
                        }else{
                            findViewById<LinearLayout>(R.id.gridLayout).visibility=View.GONE
                        }

                    }
                    //ads
                    Log.e(TAG, "getAllPosts: ads "+   sharedPrefUtil.getBoolean("SHOW_ADS") )
                    // Story builds use AdMost for both the banner and the grid ads; other flavors
                    // use Google ads.
                    if (sharedPrefUtil.getBoolean("SHOW_ADS")) {
                        if (BuildConfig.FLAVOR == "story") getNativeBannerAdMost(50) else loadNativeBannerSmall()
                        loadNativeAds()
                    }

                } else {
                    // No post survived the filter: only the empty layout is shown and no ads are
                    // loaded.
                    Log.e(TAG, "getAllPosts: F 0")
                    findViewById<RecyclerView>(R.id.historyRcv).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.gridLayout).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.emptyLayout).visibility=View.VISIBLE
                 }
            }


        } catch (e: Exception) {
            // Reached when the database read or the cast fails; the screen falls back to the empty
            // layout.
            e.printStackTrace()
            Log.e(TAG, "getAllPosts: " + e.message)
            findViewById<RecyclerView>(R.id.historyRcv).visibility=View.GONE
            findViewById<LinearLayout>(R.id.gridLayout).visibility=View.GONE
            findViewById<LinearLayout>(R.id.emptyLayout).visibility=View.VISIBLE
        }
    }

    /**
     * Loads one AdMost native banner into history_native_ad. A size of 250 picks the larger layout
     * with a main image and any other size picks the 50 layout without one, each in a dark variant
     * when IS_NIGHT_MODE is set.
     */
    private fun getNativeBannerAdMost(size: Int) {
        //  Creating an instance of AdMostView with correct parameters and adding to view.
        if (ad != null) {
            // The previous banner is destroyed so each reload of posts keeps only one live banner.
            ad!!.destroy()
        }

        var layout: Int
        if (sharedPrefUtil.getBoolean("IS_NIGHT_MODE", false)) {
            layout = if (size == 250)
                R.layout.ad_native_250_dark
            else
                R.layout.ad_native_50_dark
        } else {
            layout = if (size == 250)
                R.layout.ad_native_250
            else
                R.layout.ad_native_50
        }
        var adViewBinder: AdMostViewBinder? = null
        adViewBinder = if (size == 250) {
            AdMostViewBinder.Builder(layout)
                    .iconImageId(R.id.ad_app_icon)
                    .titleId(story.reels.video.downloader.R.id.ad_headline)
                    .callToActionId(story.reels.video.downloader.R.id.ad_call_to_action)
                    .textId(story.reels.video.downloader.R.id.ad_body)
                    .attributionId(R.id.ad_attribution)
                    .mainImageId(R.id.ad_image)
                    .isRoundedMode(true)
                    .build()
        } else {
            AdMostViewBinder.Builder(layout)
                    .iconImageId(R.id.ad_app_icon)
                    .titleId(story.reels.video.downloader.R.id.ad_headline)
                    .callToActionId(story.reels.video.downloader.R.id.ad_call_to_action)
                    .textId(story.reels.video.downloader.R.id.ad_body)
                    .attributionId(R.id.ad_attribution)
                    .isRoundedMode(true)
                    .build()
        }
        //loading for actual
        ad = AdMostView(this, AdMostStatics.getAdId(AdMostStatics.ADZONES.BANNER), object : AdMostViewListener {
                override fun onReady(adapterName: String, ecpm: Int, view: View) {
                    // The container is emptied first so a reload shows one ad, not a stack.
                    findViewById<LinearLayout>(R.id.history_native_ad).removeAllViews()
                    findViewById<LinearLayout>(R.id.history_native_ad).addView(view)
                }

                // On failure nothing changes and the container keeps what it showed before.
                override fun onFail(errorCode: Int) {}
                override fun onClick(s: String) {}

            }, adViewBinder)
        ad!!.load("N_HistoryActivity")
    }

    /**
     * Loads grid ads one at a time. Each ready view is stored and either ends the chain through
     * insertAds once NO_OF_ADS_TO_LOAD views are held, or starts the next load; a failure inserts
     * whatever has arrived so far. The first load starts whatever NO_OF_ADS_TO_LOAD is, so with 0
     * the first ready view already triggers insertAds.
     */
    private fun getNativeBannerAdMostGrid(size: Int) {
        //  Creating an instance of AdMostView with correct parameters and adding to view.
        var layout: Int
        if (sharedPrefUtil.getBoolean("IS_NIGHT_MODE", false)) {
            layout = if (size == 250)
                R.layout.ad_native_250_dark
            else
                R.layout.ad_native_50_dark
        } else {
            layout = if (size == 250)
                R.layout.ad_native_250
            else
                R.layout.ad_native_50
        }
        var adViewBinder: AdMostViewBinder? = null
        adViewBinder = if (size == 250) {
            AdMostViewBinder.Builder(
                    layout)
                    .iconImageId(R.id.ad_app_icon)
                    .titleId(story.reels.video.downloader.R.id.ad_headline)
                    .callToActionId(story.reels.video.downloader.R.id.ad_call_to_action)
                    .textId(story.reels.video.downloader.R.id.ad_body)
                    .attributionId(R.id.ad_attribution)
                    .mainImageId(R.id.ad_image)
                    .isRoundedMode(true)
                    .build()
        } else {
            AdMostViewBinder.Builder(
                    layout)
                    .iconImageId(R.id.ad_app_icon)
                    .titleId(story.reels.video.downloader.R.id.ad_headline)
                    .callToActionId(story.reels.video.downloader.R.id.ad_call_to_action)
                    .textId(story.reels.video.downloader.R.id.ad_body)
                    .attributionId(R.id.ad_attribution)
                    .isRoundedMode(true)
                    .build()
        }
        //loading for actual
        adGrid = AdMostView(this, AdMostStatics.getAdId(AdMostStatics.ADZONES.BANNER), object : AdMostViewListener {
                override fun onReady(adapterName: String, ecpm: Int, view: View) {
                    nativeAdsAdMost.add(view)
                    if (nativeAdsAdMost.size >= NO_OF_ADS_TO_LOAD) {
                        insertAds()
                    } else {
                        getNativeBannerAdMostGrid(50)
                    }

                }

                override fun onFail(errorCode: Int) {
                    insertAds()
                }

                override fun onClick(s: String) {}

            }, adViewBinder)
        // Kept in adGrids so onDestroy can destroy every view of the chain, not just the latest
        // one.
        adGrids.add(adGrid!!)
        adGrid!!.load("N_HistoryGrid")
    }

    /**
     * Works out how many grid ads are wanted and starts loading them; insertAds splices in the
     * results.
     */
    fun loadNativeAds() {
        if (!sharedPrefUtil.getBoolean("SHOW_ADS")) return

        try {
            // One ad per nine grid items, plus one when the remainder is 7 or 8. For example, 20
            // items give 20 / 9 = 2 with remainder 2, so 2 ads, and 25 items give 2 plus 1 for
            // remainder 7, so 3; below nine items, only 7 or 8 items want one ad.
            if (postsForGrid.size >= ITEMS_PER_AD) {
                NO_OF_ADS_TO_LOAD = postsForGrid.size / ITEMS_PER_AD
                if (postsForGrid.size % ITEMS_PER_AD == 7 || postsForGrid.size % ITEMS_PER_AD == 8)
                    NO_OF_ADS_TO_LOAD++
            } else if (postsForGrid.size % ITEMS_PER_AD == 7 || postsForGrid.size % ITEMS_PER_AD == 8)
                NO_OF_ADS_TO_LOAD = 1
            else
                NO_OF_ADS_TO_LOAD = 0
            Log.e(TAG, "loadNativeAds: " + NO_OF_ADS_TO_LOAD)


            if (BuildConfig.FLAVOR == "story") {
                nativeAdsAdMost = ArrayList<View>()
                getNativeBannerAdMostGrid(50)
            } else {
                nativeAds = ArrayList()
                // The callbacks below check isLoading on this field, so it must be assigned before
                // loadAds runs.
                adLoader = AdLoader.Builder(this, AdConstants.getAdId(AdConstants.ADS.HOME_PAGE_N))
                        .forUnifiedNativeAd { ad: UnifiedNativeAd ->
                            // A native ad loaded successfully, check if the ad loader has finished loading
                            // and if so, insert the ads into the list.
                            nativeAds.add(ad)
                            if (!adLoader.isLoading) {
                                insertAds()
                            }
                        }.withAdListener(object : AdListener() {
                            override fun onAdFailedToLoad(errorCode: Int) {
                                // A native ad failed to load, check if the ad loader has finished loading
                                // and if so, insert the ads into the list.
                                if (!adLoader.isLoading) {
                                    insertAds()
                                }
                            }
                        }).withNativeAdOptions(NativeAdOptions.Builder().build()).build()
                // A single request for NO_OF_ADS_TO_LOAD ads; callbacks fire once per ad, and
                // insertAds runs when the loader reports it is no longer loading.
                adLoader.loadAds(AdRequest.Builder().build(), NO_OF_ADS_TO_LOAD)
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Splices ads into postsForGrid at index 9 and then at every 10th index, so nine posts come
     * before each ad. An ad is placed only while its index is at most the current list size, which
     * lets one land at the very end; for example, 20 posts and 2 ads insert at 9 (size 21) and
     * then at 19 (size 22).
     */
    private fun insertAds() {
        if (BuildConfig.FLAVOR == "story") {
            if (nativeAdsAdMost.size > 0) {
                var i: Int = ITEMS_PER_AD
                val step: Int = ITEMS_PER_AD + 1
                for (ad in nativeAdsAdMost) {
                    if (i <= postsForGrid.size) {
                        postsForGrid.add(i, ad)
                        i += step
                    }
                }
                historyGridAdapter.notifyDataSetChanged()
                // Items that are Views, here the AdMost ads, take all three columns and everything
                // else takes one; the lookup is set right after the notify so the next layout pass
                // uses it.
                gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return (if (postsForGrid[position] is View) 3 else 1)
                    }
                }
            }
        } else {
            if (nativeAds.size > 0) {
                var i: Int = ITEMS_PER_AD
                val step: Int = ITEMS_PER_AD + 1
                for (ad in nativeAds) {
                    if (i <= postsForGrid.size) {
                        postsForGrid.add(i, ad)
                        i += step
                    }
                }
                historyGridAdapter.notifyDataSetChanged()
                // UnifiedNativeAd items take a full row of three columns; posts take one cell.
                gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return (if (postsForGrid[position] is UnifiedNativeAd) 3 else 1)
                    }
                }
            }
        }
    }

    /**
     * Loads one Google native ad into history_native_ad, styled for night or day mode; this local
     * adLoader is separate from the grid loader field.
     */
    private fun loadNativeBannerSmall() {
        val adLoader: AdLoader = AdLoader.Builder(this, AdConstants.getAdId(AdConstants.ADS.HOME_PAGE_N))
                .forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->
                    try {
                        // Inflated without a parent; it gets one when it is added to the container
                        // below.
                        val adView = layoutInflater.inflate(R.layout.layout_nativead_small, null) as UnifiedNativeAdView
                        val adLayout = adView.findViewById<LinearLayout>(R.id.native_ad_layout)
                        val headlineView = adView.findViewById<TextView>(story.reels.video.downloader.R.id.ad_headline)
                        val bodyView = adView.findViewById<TextView>(story.reels.video.downloader.R.id.ad_body)
                        if (sharedPrefUtil.getBoolean("IS_NIGHT_MODE", false)) {
                            adLayout.backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.flat_bg_dark)
                            headlineView.setTextColor(ContextCompat.getColor(this, R.color.white))
                            bodyView.setTextColor(ContextCompat.getColor(this, R.color.white))
                        } else {
                            adLayout.backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.flat_bg)
                            headlineView.setTextColor(ContextCompat.getColor(this, R.color.native_title))
                            bodyView.setTextColor(ContextCompat.getColor(this, R.color.native_text_body))
                        }
                        populateUnifiedNativeAdView(unifiedNativeAd, adView)
                        findViewById<LinearLayout>(R.id.history_native_ad).removeAllViews()
                        findViewById<LinearLayout>(R.id.history_native_ad).addView(adView)
                    } catch (e: Exception) { }
                }.withAdListener(object : AdListener() {
                    // A failed load leaves the container unchanged.
                    override fun onAdFailedToLoad(errorCode: Int) { }
                }).withNativeAdOptions(NativeAdOptions.Builder().build()).build()
        // The loader is built in every case, but a request is sent only when SHOW_ADS is set.
        if (sharedPrefUtil.getBoolean("SHOW_ADS")) adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Registers each asset view with adView and fills it from nativeAd; setting adView.nativeAd
     * last lets the ads SDK bind to the views already registered.
     */
    private fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        val adIcon: ImageView = adView.findViewById(R.id.ad_icon)
        Log.e("nativead", "ad body : " + nativeAd.body)
        val icon = nativeAd.icon
        adView.iconView = adIcon
        // A missing icon gives up its space with GONE, whereas a missing star rating below uses
        // INVISIBLE and keeps its space.
        if (icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        (adView.headlineView as TextView).text = nativeAd.headline
        adView.bodyView = adView.findViewById(R.id.ad_body)
        (adView.bodyView as TextView).text = nativeAd.body
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        (adView.callToActionView as Button).text = nativeAd.callToAction
        adView.priceView = adView.findViewById(R.id.ad_price)
        if (nativeAd.price == null) {
            adView.priceView.visibility = View.GONE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }
        val playAttribution = adView.findViewById<ImageView>(R.id.playAttribution)
        // The attribution image shows only when both a price and a star rating exist.
        if (nativeAd.price != null && nativeAd.starRating != null) playAttribution.visibility = View.VISIBLE else playAttribution.visibility = View.GONE
        adView.nativeAd = nativeAd
    }


}
