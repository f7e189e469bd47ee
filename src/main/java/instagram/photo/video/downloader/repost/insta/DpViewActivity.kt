/*
 * Shows one user's profile picture, fetched through a JSON lookup, and lets the user save it to
 * the download folder or share it as a PNG. onCreate reads the intent extras and starts getUserDp.
 * A successful response sets imageUrl and loads the picture with Glide, and the download and share
 * buttons do nothing until imageUrl is set. A failed lookup opens LoginFragment after a second for
 * users who are not logged in, and onResume repeats the lookup while imageUrl is still null. Saved
 * files are recorded in the Room database through one shared Post and registered with MediaStore.
 * Leaving the screen may first show an AdMost or AdMob interstitial, whose close callback then
 * finishes the back navigation.
 */
package instagram.photo.video.downloader.repost.insta

import admost.sdk.AdMostInterstitial
import admost.sdk.listener.AdMostAdListener
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import instagram.photo.video.downloader.repost.insta.fragments.LoginFragment
import instagram.photo.video.downloader.repost.insta.model.Post
import instagram.photo.video.downloader.repost.insta.room.PostsDb
import instagram.photo.video.downloader.repost.insta.utils.AdConstants
import instagram.photo.video.downloader.repost.insta.utils.AdMostStatics
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.android.synthetic.main.activity_dp_view.*
import org.json.JSONObject

class DpViewActivity : AppCompatActivity() {

    val TAG = "DpViewActivity"

    /**
     * Filled from the "user_name" extra; while it is empty, getUserDp sends no request.
     */
    var userName: String = ""

    /**
     * Null until a lookup succeeds; it gates both buttons and the retry in onResume.
     */
    var imageUrl: String? = null
    /**
     * userProfileName and profilePic are copied into the saved Post with !!, so a missing extra
     * makes onDownloadComplete throw inside its own catch; userFullName becomes the shared PNG's
     * file name.
     */
    var userProfileName: String? = null
    var userFullName: String? = null
    var profilePic: String? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var sharedPrefUtil: SharedPrefUtil
    /**
     * One Post is reused for the whole screen, so every completed download appends to the same
     * mediaUrls and localPaths, and updateGallery registers all of those paths again.
     */
    lateinit var post: Post

    override fun attachBaseContext(base: Context?) {
        // Attaches the context returned by updateBaseContextLocale; base!! throws if the system
        // passes null.
        super.attachBaseContext(updateBaseContextLocale(base!!))
    }

    override fun onResume() {
        super.onResume()
        // Closes the login dialog when the user returns, for example after logging in.
        if (loginFragment.isVisible) {
            loginFragment.dismiss()
        }
        // Repeats the lookup only while no picture URL has been obtained.
        if (imageUrl == null) {
            getUserDp(userName)
        }
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            resources
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dp_view)
        backArrow.setOnClickListener {
            onBackPressed()
        }

        // postsDb and sharedPrefUtil must be set before getUserDp runs, because the request reads
        // the stored cookies and the download path reads the database.
        postsDb = PostsDb.getInstance(this)!!
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        post = Post()
        sharedPrefUtil = SharedPrefUtil.getInstance()!!
        val title = findViewById<TextView>(R.id.toolbarTitle)
        // The extras are read in order inside one try, so if "user_name" is missing its !! throws,
        // the other two are skipped, and userName stays empty.
        try {
            userName = intent.getStringExtra("user_name")!!
            profilePic = intent.getStringExtra("profile_pic")!!
            userProfileName = intent.getStringExtra("user_profile_name")!!
        }catch (e: Exception) {
            Log.e(TAG, "intent error", e)
        }
        // Only the success listener hides the progress bar, so it stays visible after a failed
        // lookup.
        progressBar.show()
        getUserDp(userName)

        title.text = userName
        mImageView = findViewById<PhotoView>(R.id.user_dp)
        // The backdrop colour follows the IS_NIGHT_MODE preference, which defaults to false.
        if (sharedPrefUtil.getBoolean("IS_NIGHT_MODE", false)) {
            view_user_dp.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_mode_color))
        } else {
            view_user_dp.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        }

        dp_download.setOnClickListener {
            imageUrl?.let { url -> downloadDpFiles(url) }
        }
        shareDp.setOnClickListener {
            imageUrl?.let { url -> shareDp(url) }
        }
        // Ads load only when SHOW_ADS is true, its default; onBackPressed checks the same flag
        // before it touches the lateinit interstitialAd.
        if (sharedPrefUtil.getBoolean("SHOW_ADS", true)) {
            getAdMostInterstitial()
            interstitialAd = InterstitialAd(this)
            interstitialAd.adUnitId = AdConstants.getAdId(AdConstants.ADS.DP_DOWNLOAD_I)
            interstitialAd.loadAd(AdRequest.Builder().build())
            interstitialAd.adListener = object : AdListener() {
                // After the ad closes, back handling continues through onBackPressedDispatcher so
                // the screen can close.
                override fun onAdClosed() {
                    super.onAdClosed()
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        }

    }

    private lateinit var interstitialAd: InterstitialAd
    var interstitialAdMost: AdMostInterstitial? = null

    /**
     * Builds the AdMost interstitial once and requests a fresh ad on every call.
     */
    private fun getAdMostInterstitial() {
        if (interstitialAdMost == null) {
            val listener = object : AdMostAdListener {
                override fun onReady(network: String?, ecpm: Int) {
                }

                override fun onFail(errorCode: Int) {
                }

                // Leaves the screen once the interstitial is closed
                override fun onDismiss(message: String?) {
                    onBackPressedDispatcher.onBackPressed()
                }

                override fun onComplete(network: String?) {
                }

                override fun onShown(network: String?) {
                }

                override fun onClicked(network: String?) {
                }

                override fun onStatusChanged(statusCode: Int) {
                }
            }
            interstitialAdMost = AdMostInterstitial(this, AdMostStatics.getAdId(AdMostStatics.ADZONES.INTERSTITIAL), listener)
        }
        interstitialAdMost!!.refreshAd(false)
    }

    lateinit var postsDb: PostsDb

    /**
     * Replaced by a new instance each time it is shown, because a dismissed dialog fragment is not
     * reused.
     */
    var loginFragment = LoginFragment()
    /**
     * The tag lets getUserDp find a dialog that is already attached, so a second one is not
     * stacked on top.
     */
    val LOGIN_FRAGMENT_TAG = "LFDpView"

    private var mImageView: PhotoView? = null
    // One queue for every lookup from this screen, stopped in onDestroy.
    private var requestQueue: RequestQueue? = null
    /**
     * Sends a GET to Constant.INSTA_DOMAIN plus the user path, with the stored COOKIES value as
     * the Cookie header. On success it reads graphql.user.profile_pic_url_hd into imageUrl and
     * shows it. On failure it waits 1000 ms and, if LOGGED_IN is false, offers the login dialog.
     */
    fun getUserDp(userName: String) {
        try {
            if(userName.isNotEmpty()) {
                val cookies = sharedPrefUtil.getString("COOKIES")
                // Creates the queue on first use and keeps it in requestQueue, so later lookups
                // reuse it.
                val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
                val url = Constant.INSTA_DOMAIN + Constant.getUserDp(userName)
                val listener = Response.Listener<JSONObject> { response ->
                    Log.d("instagram666", "onResponse volley: $response")
                    var graphql: JSONObject? = null
                    try {
                        if (response != null) {
                            graphql = response.getJSONObject("graphql")
                        }
                        val user = graphql?.getJSONObject("user")
                        if (user != null) {
                            // The as String casts throw if a field is missing or has another type;
                            // the catch then skips progressBar.hide().
                            imageUrl = user.get("profile_pic_url_hd") as String
                            userFullName = user.get("full_name") as String
                            Glide.with(this).load(user.get("profile_pic_url_hd") as String).into(findViewById(R.id.user_dp) as PhotoView)
                        }
                        progressBar.hide()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val errorListener = Response.ErrorListener { error ->
                    Log.d("instagram666", "onResponse:error  " + error.message)
                    Handler().postDelayed({
                        if (!sharedPrefUtil.getBoolean("LOGGED_IN", false)) {
                            try {
                                // Both checks are needed: isAdded covers the current instance, and
                                // the tag lookup covers a dialog restored or added under another
                                // instance.
                                if (!loginFragment.isAdded && supportFragmentManager.findFragmentByTag(LOGIN_FRAGMENT_TAG) == null) {
                                    loginFragment = LoginFragment()
                                    loginFragment.isDpDownload = true
                                    loginFragment.show(supportFragmentManager, LOGIN_FRAGMENT_TAG)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    }, 1000)
                }
                val jsonRequest: JsonObjectRequest = object : JsonObjectRequest(Method.GET, url, null, listener, errorListener) {
                    override fun getHeaders(): Map<String, String> {
                        val headers = HashMap<String, String>()
                        headers["Content-Type"] = "application/json"
                        // cookies.toString() turns a missing value into the text "null".
                        headers["Cookie"] = cookies.toString()
                        return headers
                    }
                }
                queue.add(jsonRequest)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a blocking HTTP connection, so the caller must run it off the main thread; it returns
     * null on any exception, and also when BitmapFactory cannot decode the stream.
     */
    fun getBitmapfromUrl(imageUrl: String?): Bitmap? {
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            // input.use closes the stream, and the finally block releases the connection even when
            // decoding throws.
            try { input.use { BitmapFactory.decodeStream(it) } } finally { connection.disconnect() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Skips a URL already stored as some post's postUrl, otherwise downloads it into
     * Constant.DOWNLOAD_PATH under a millisecond-timestamp name and saves it as a Post. For
     * example, a path without ".mp4" downloaded at 1234567890123 becomes "1234567890123.jpg" and
     * logs save_type "image".
     */
    fun downloadDpFiles(path: String){
        try {
            // Loads every saved post on the calling thread to build the list of URLs already
            // downloaded.
            val posts = postsDb.postsDao().all
            val downloadedUrls = arrayListOf<String>()
            for (item in posts) {
                downloadedUrls.add(item.postUrl)
            }

            if (downloadedUrls.contains(path)) {
                Toast.makeText(this, getString( R.string.downloaded_before), Toast.LENGTH_SHORT).show()
                // Even for a duplicate, the paths gathered in post are registered again, which is
                // nothing if this screen has downloaded nothing yet.
                updateGallery()
                return
            }

            var fileName = ""
            // Only the URL text decides the type: any path containing ".mp4" is saved as video,
            // and everything else is saved as a JPEG.
            if (path.contains(".mp4")) {
                fileName = System.currentTimeMillis().toString() + ".mp4"
                var bundle = Bundle()
                bundle.putString("save_type", "video")
                firebaseAnalytics.logEvent("Save_Post", bundle)
            } else {
                fileName = System.currentTimeMillis().toString() + ".jpg"
                var bundle = Bundle()
                bundle.putString("save_type", "image")
                firebaseAnalytics.logEvent("Save_Post", bundle)
            }
            val downloader = PRDownloader.download(path, Constant.DOWNLOAD_PATH, fileName)
                    .build()
            downloader.setOnStartOrResumeListener {
                try {
                    runOnUiThread() {
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }.setOnProgressListener { progress ->
                try {
                    runOnUiThread() {
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    android.util.Log.e(TAG, "downloadFiles:" + e.message)
                }
            }
                    .start(object : OnDownloadListener {
                        // PRDownloader may report completion off the UI thread, so the database
                        // insert, toast and gallery update are posted to it.
                        override fun onDownloadComplete() {
                            try {
                                runOnUiThread() {
                                    // Storing path as postUrl is what makes the duplicate check
                                    // above match a later tap on the same picture.
                                    post.postUrl = path
                                    post.postThumb = path
                                    post.mediaUrls.add(path)
                                    post.userName = userProfileName!!
                                    post.userProfilePic = profilePic!!

                                    post.localPaths.add(fileName)
                                    postsDb.postsDao().insert(post)
                                    Toast.makeText(this@DpViewActivity, getString(R.string.dp_downloaded_success), Toast.LENGTH_LONG).show()
                                    updateGallery()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // Retries by calling downloadDpFiles with the same path, which picks a new
                        // timestamped file name.
                        override fun onError(error: com.downloader.Error) {
                            try {
                                downloadDpFiles(path)
                            } catch (e: Exception) {
                                try {
                                    Toast.makeText(this@DpViewActivity, getString( R.string.failed_to_download), Toast.LENGTH_SHORT).show()
                                } catch (e: Exception) {
                                }
                            }
                        }
                    })
        } catch (e: Exception) {
            try {
                Toast.makeText(this, getString( R.string.error_downloading), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Shares the bitmap currently shown in the PhotoView, not a fresh download. It writes that
     * bitmap to the public Pictures folder as "<userFullName>.png", then sends it through a
     * chooser.
     */
    private fun shareDp(imageUrl: String) {
        try {
            var f: File? = null
            val drawable: Drawable? = findViewById<PhotoView>(R.id.user_dp).drawable
            // If the view holds no BitmapDrawable, this cast throws, the outer catch logs it, and
            // nothing is shared.
            val bitmap: Bitmap = (drawable as BitmapDrawable).bitmap
            val picturesPath: String? = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
            f = File(picturesPath + "/" + userFullName + ".png")
            val baseDir = File(picturesPath)
            // Stops without sharing when the name built from userFullName resolves outside
            // Pictures, for example a name containing "../".
            if (!f.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
                return
            }
            f.also {
                try {
                    FileOutputStream(it).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        out.flush()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            // A content URI from the app's FileProvider (its external-path root holds Pictures);
            // the receiving app reads it through the granted permission.
            val uri = FileProvider.getUriForFile(this, "story.reels.video.downloader.easyfile.fileprovider", f)


            val shareIntent = Intent(Intent.ACTION_SEND)
            // The read grant lets the chosen app open the content URI, and NEW_TASK starts the
            // chooser in its own task.
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

            shareIntent.type = "image/png"
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)))
        } catch( ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Inserts a MediaStore row for each file in post.localPaths, sending names containing ".jpg"
     * to the Images table and all others to the Video table.
     */
    fun updateGallery() {
        try {
            for(item in post.localPaths) {
                val location = File(Constant.DOWNLOAD_PATH + item)
                val values = getImageContentForAndroidQ(location, item, this)
                if(item.contains(".jpg")) {
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                } else {
                    contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                }
            }
        } catch( e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * savedFile is the downloaded file itself. BUCKET_ID is the hash of its folder's lowercased path,
     * the bucket name is the folder's name, and "_data" points MediaStore at the file's path.
     */
    fun getImageContentForAndroidQ(savedFile: File, fileName: String, activity: Activity): ContentValues {
        val values: ContentValues

        when {
            fileName.contains(".jpg") -> {
                Log.e(TAG, "onPostExecute: IMG")

                values = ContentValues()
                values.put(MediaStore.Images.Media.TITLE, activity.getString(R.string.app_name))
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                values.put(MediaStore.Images.Media.DESCRIPTION, "")
                // Audio.AudioColumns.DATE_ADDED is the shared "date_added" column, stored in
                // seconds, so 1234567890123 ms becomes 1234567890.
                values.put(MediaStore.Audio.AudioColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
                // The image and video branches write the same set of columns, except that only the
                // image branch sets ORIENTATION.
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg")
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0)
                val file = File(savedFile.toString())
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.parent.toString().toLowerCase().hashCode())
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.parentFile.name.toLowerCase())
                values.put("_size", file.length())
                values.put("_data", file.absolutePath)
            }
            else -> {
                values = ContentValues()
                values.put(MediaStore.Video.Media.TITLE, activity.getString(R.string.app_name))
                values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName)
                values.put(MediaStore.Video.Media.DESCRIPTION, "")
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                val file = File(savedFile.toString())
                values.put(MediaStore.Video.Media.BUCKET_ID, file.parent.toString().toLowerCase().hashCode())
                values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, file.parentFile.name.toLowerCase())
                values.put("_size", file.length())
                values.put("_data", file.absolutePath)
            }
        }
        return values
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers so no further queued lookup is sent after the activity is
        // gone.
        requestQueue?.stop()
        super.onDestroy()
    }

    /**
     * Without ads, this simply goes back. With ads, it shows a loaded interstitial, whose close
     * callback then leaves the screen, and otherwise it goes back at once.
     */
    override fun onBackPressed() {
        if (!sharedPrefUtil.getBoolean("SHOW_ADS", true)) {
            super.onBackPressed()
            return
        }
        var showAdMost = "";
        showAdMost = "story";
        // showAdMost is always "story", so the AdMost path is taken whenever interstitialAdMost
        // exists, and the AdMob branch below runs only when it is null.
        if (showAdMost == "story") {
            if (interstitialAdMost != null) {
                // An AdMost ad that is not yet loaded does not delay leaving, and the AdMob ad is
                // not tried in that case.
                if (interstitialAdMost!!.isLoaded()) {
                    interstitialAdMost!!.show("I_DpView - BackPressed")
                } else {
                    super.onBackPressed()
                }
                return
            }
        }
        // Falls back to the AdMob interstitial when no AdMost one exists
        if (interstitialAd.isLoaded()) {
            interstitialAd.show()
        } else {
            super.onBackPressed()
        }
    }
}
