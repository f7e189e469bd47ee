package instagram.photo.video.downloader.repost.insta.fb

// Stand-in for the Facebook sign-in screen: sign-in is not rebuilt. It takes the name, the user id
// and the session's cookie string (with c_user=<id>) and stores the account as AccountsUtils and
// the accounts sheet read it, then goes back to the caller.

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.accounts.AccountsUtils
import instagram.photo.video.downloader.repost.insta.model.Account
import instagram.photo.video.downloader.repost.insta.room.PostsDb
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale

class FbLoginActivity : AppCompatActivity() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(updateBaseContextLocale(base!!))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fb_login)

        findViewById<Button>(R.id.loginSave).setOnClickListener {
            val name = findViewById<EditText>(R.id.loginHandle).text.toString().trim()
            val userId = findViewById<EditText>(R.id.loginUserId).text.toString().trim()
            val cookie = findViewById<EditText>(R.id.loginCookie).text.toString().trim()
            if (name.isEmpty() || userId.isEmpty() || cookie.isEmpty()) {
                Toast.makeText(this, getString(R.string.login_enter_handle), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // As the account table keeps Facebook rows (PostsDb.MIGRATION_5_6): handle is the user id.
            val account = Account(0, cookie, userId, false, Constant.FB, name, userId, "")
            account.uid = PostsDb.getInstance(this).accountsDao().insert(account).toInt()
            SharedPrefUtil.getInstance()!!.saveBoolean(Constant.LOGGED_IN_FACEBOOK, true)
            AccountsUtils.selectAccount(account) { finish() }
        }
    }
}
