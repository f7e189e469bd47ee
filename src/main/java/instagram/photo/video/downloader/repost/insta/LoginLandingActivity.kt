package instagram.photo.video.downloader.repost.insta

// Stand-in for the sign-in landing screen: sign-in is not rebuilt. It offers log in (the
// InstaLoginActivity stand-in, which goes on to Home) or skip (Home).

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale

class LoginLandingActivity : AppCompatActivity() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(updateBaseContextLocale(base!!))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_landing)

        findViewById<Button>(R.id.landingLogIn).setOnClickListener {
            startActivity(Intent(this, InstaLoginActivity::class.java))
            finish()
        }
        findViewById<Button>(R.id.landingSkip).setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("POST_URL", "")
            })
            finish()
        }
    }
}
