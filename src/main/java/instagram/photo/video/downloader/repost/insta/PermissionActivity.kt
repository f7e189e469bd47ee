/*
 * Asks for read and write external storage permissions and sends the user on once both are
 * granted. onCreate starts a Firebase Remote Config fetch whose callback sets showLanding from the
 * "show" field of the "loginScreen" JSON. It also initializes AnalyticsManager and wires the
 * continue button to a permission request with code 102. onRequestPermissionsResult records the
 * grant state, logs Accept or Deny, and picks the next screen: HashtagMakerActivity for the
 * "hashtag" flavor, HomeActivity for logged-in users, LoginLandingActivity when the remote flag
 * and SHOW_LANDING both allow it, and HomeActivity otherwise. showLanding is only set inside the
 * asynchronous callback, so a result that arrives before the fetch completes sees false.
 */
package instagram.photo.video.downloader.repost.insta

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.hashtags.HashtagMakerActivity
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale

import org.json.JSONObject

class PermissionActivity : AppCompatActivity() {
    lateinit var sharedPrefUtil: SharedPrefUtil
    /**
     * Starts false; only the Remote Config callback ever sets it to true.
     */
    private var showLanding = false
    val TAG = "PermissionActivity"

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(updateBaseContextLocale(base!!))
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyOverrideConfiguration(cfgOverride: Configuration?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            resources
        }
        super.applyOverrideConfiguration(cfgOverride)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // The defaults from R.xml.remote_config give getString a value when the fetch fails.
        remoteConfig.setDefaultsAsync(R.xml.remote_config)
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        remoteConfig.activate()
                    }

                    // Runs whether or not the fetch succeeded, reading fetched or default values;
                    // JSONObject throws if "loginScreen" is not valid JSON and getString throws if
                    // "show" is missing. Any value other than "yes" leaves showLanding false.
                    val json = JSONObject(remoteConfig.getString("loginScreen"))

                    if (json.getString("show") == "yes") {
                        showLanding = true
                    }

                }

        AnalyticsManager.initialize(this)
        // Must be assigned here, before any permission result can arrive, because
        // onRequestPermissionsResult uses it.
        sharedPrefUtil = SharedPrefUtil.getInstance()!!

        findViewById<TextView>(R.id.continueBtn).setOnClickListener {
            try {
                // The code 102 is matched in onRequestPermissionsResult; an exception from the
                // request is swallowed, so the button then does nothing.
                ActivityCompat.requestPermissions(
                        this@PermissionActivity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        102
                )
            } catch (e: Exception) {

            }
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 102) {
            // Checks the current permission state rather than grantResults, so both permissions
            // must be held; if either one is denied, the else branch runs.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                sharedPrefUtil.saveBoolean("STORAGE_PERM_GRANTED", true)
                val eventsBundle = Bundle()
                eventsBundle.putString("mediaPermission", "Accept")
                AnalyticsManager.logEvent("Permissions", eventsBundle, false)

                if (BuildConfig.FLAVOR == "hashtag") {
                    val i = Intent(this, HashtagMakerActivity::class.java)
                    // Clearing the task means pressing back on the next screen does not return
                    // here.
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    this.startActivity(i)
                    this.finish()
                } else if (sharedPrefUtil.getBoolean("LOGGED_IN", false)) {
                    proceedNormally()

                } else if (showLanding && sharedPrefUtil.getBoolean("SHOW_LANDING", true)) {
                        proceedToLoginLanding()
                } else {
                    proceedNormally()
                }



            } else {
                sharedPrefUtil.saveBoolean("STORAGE_PERM_GRANTED", false)
                val eventsBundle = Bundle()
                eventsBundle.putString("mediaPermission", "Deny")
                AnalyticsManager.logEvent("Permissions", eventsBundle, false)
                // The user stays on this screen and can press continue to be asked again.
                Toast.makeText(this, getString(R.string.grant_permission), Toast.LENGTH_LONG).show()
            }
        }
    }


    private fun proceedNormally() {
        Log.d("Login", "Proceeding, permission")
        val i = Intent(this, HomeActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        // Passes an empty POST_URL extra.
        i.putExtra("POST_URL", "")
        this.startActivity(i)
        this.finish()
    }

    private fun proceedToLoginLanding() {
        val i = Intent(this, LoginLandingActivity::class.java)
        this.startActivity(i)
        this.finish()
    }
}
