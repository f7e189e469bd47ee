package instagram.photo.video.downloader.repost.insta

// Stand-in for the Instagram sign-in screen: sign-in is not rebuilt. It takes a handle and the
// session's cookie string and stores the account as AccountsUtils and the accounts sheet read it.

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import instagram.photo.video.downloader.repost.insta.accounts.AccountsUtils
import instagram.photo.video.downloader.repost.insta.model.Account
import instagram.photo.video.downloader.repost.insta.room.PostsDb
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale

class InstaLoginActivity : AppCompatActivity() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(updateBaseContextLocale(base!!))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insta_login)

        // isLoginOnly (the accounts sheet, the login sheet) and isDp (the profile picture screen,
        // which fetches again on resume) go back to the caller; otherwise (the landing) Home follows.
        val backToCaller = intent.getBooleanExtra("isLoginOnly", false) || intent.getBooleanExtra("isDp", false)

        findViewById<Button>(R.id.loginSave).setOnClickListener {
            val handle = findViewById<EditText>(R.id.loginHandle).text.toString().trim()
            val cookie = findViewById<EditText>(R.id.loginCookie).text.toString().trim()
            if (handle.isEmpty() || cookie.isEmpty()) {
                Toast.makeText(this, getString(R.string.login_enter_handle), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val account = Account(0, cookie, handle, false, Constant.INSTA)
            account.uid = PostsDb.getInstance(this).accountsDao().insert(account).toInt()
            val sharedPrefUtil = SharedPrefUtil.getInstance()!!
            sharedPrefUtil.saveBoolean(Constant.LOGGED_IN, true)
            sharedPrefUtil.saveBoolean(Constant.LOGGED_IN_INSTA, true)
            sharedPrefUtil.saveString(Constant.INSTA_HANDLE, handle)
            AccountsUtils.selectAccount(account) {
                if (!backToCaller) {
                    startActivity(Intent(this, HomeActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        putExtra("POST_URL", "")
                    })
                }
                finish()
            }
        }
    }
}
