/*
 * Collects account helpers: opening the Facebook or Instagram login screens, switching the active
 * account, and restarting the home screen. selectAccount saves the chosen account's session data
 * to preferences and clears the whole web view cookie store. It then replays both stored cookie
 * strings onto their domains and records the current account, and the callback runs only after
 * that. restartActivity relaunches HomeActivity in a fresh task after a short delay.
 */
package instagram.photo.video.downloader.repost.insta.accounts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.webkit.CookieManager
import android.widget.Toast

import instagram.photo.video.downloader.repost.insta.HomeActivity
import instagram.photo.video.downloader.repost.insta.InstaLoginActivity
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.fb.FbLoginActivity
import instagram.photo.video.downloader.repost.insta.model.Account
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateProfileJson

object AccountsUtils {

    fun openFacebookLogin(context: Context) {
        val intent = Intent(context, FbLoginActivity::class.java)
        context.startActivity(intent)
    }

    fun openInstaLogin(context: Context) {
        val intent = Intent(context, InstaLoginActivity::class.java)
        intent.putExtra("isLoginOnly", true)
        context.startActivity(intent)
    }

    fun selectAccount(account: Account, callback: () -> Unit) {
        // Throws if SharedPrefUtil has no instance yet.
        val sharedPrefUtil = SharedPrefUtil.getInstance()!!

        // Account type 1 is a Facebook account
        if (account.type == 1) {
            // Only the chosen type's keys are overwritten, so the other type's stored cookies stay
            // and are replayed below as well.
            sharedPrefUtil.saveString("COOKIES_FACEBOOK", account.cookie)
            sharedPrefUtil.saveBoolean("SAVEDSTORIES_FB", true)
            sharedPrefUtil.saveString("USER_ID_FB", account.id_fb)
            sharedPrefUtil.saveString("FB_DTSG", account.fb_dtsg)
        } else {
            sharedPrefUtil.saveString("COOKIES", account.cookie)
            sharedPrefUtil.saveBoolean("SAVEDSTORIES", true)
            updateProfileJson()
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // removeAllCookies runs its lambda once clearing is done, so the stored cookies are set
        // afterwards and not wiped by it.
        cookieManager.removeAllCookies{
            val cookies:String? = sharedPrefUtil.getString("COOKIES","")
            val fbcookies:String? = sharedPrefUtil.getString("COOKIES_FACEBOOK","")
            if (cookies != "") {
                // Example: "a=1; b=2" splits on ";" into "a=1" and "b=2" after trimming, and each
                // is set on both Instagram hosts; an empty string sets none.
                for (cookie in cookies!!.split(";")) {
                    CookieManager.getInstance().setCookie("https://www.instagram.com/", cookie.trim())
                    CookieManager.getInstance().setCookie("https://i.instagram.com/", cookie.trim())
                }
            }

            if (fbcookies != "") {
                for (cookie in fbcookies!!.split(";")) {
                    CookieManager.getInstance().setCookie("https://www.facebook.com/", cookie.trim())
                }
            }
            // The current account is recorded only once the cookies are in place, just before the
            // callback.
            sharedPrefUtil.saveInt("CURRENT_UID", account.uid)
            sharedPrefUtil.saveInt("CURRENT_ACCOUNT", account.type)

            callback.invoke()
        }
    }

    fun restartActivity(activity: Activity) {
        val newIntent = Intent(activity, HomeActivity::class.java)
        // NEW_TASK together with CLEAR_TASK clears the existing task, so HomeActivity starts as
        // its only activity.
        newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_CLEAR_TASK
        newIntent.putExtra("POST_URL", "")
        Toast.makeText(activity, activity.getString(R.string.applying_changes), Toast.LENGTH_SHORT).show()
        // The toast shows at once, and the relaunch and finish follow 200 ms later on this
        // thread's looper.
        Handler().postDelayed(
                {
                    activity.startActivity(newIntent)
                    activity.finish()
                }, 200)
    }

}
