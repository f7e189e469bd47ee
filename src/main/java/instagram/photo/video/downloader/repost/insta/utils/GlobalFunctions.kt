package instagram.photo.video.downloader.repost.insta.utils

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.util.TypedValue
import android.webkit.CookieManager
import instagram.photo.video.downloader.repost.insta.model.reelInfo.ReelInfo
import instagram.photo.video.downloader.repost.insta.services.UserProfileService
import instagram.photo.video.downloader.repost.insta.stories.helper.RetrofitRequestHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

private const val TAG = "GlobalFunctions"

/**
 * Returns a context whose resources use the language saved under LANGUAGE_DEVICE ("en" when
 * none was chosen). It also becomes the default Locale.
 */
fun updateBaseContextLocale(context: Context): Context {
    val language = SharedPrefUtil.getInstance()!!.getString(Constant.LANGUAGE, "en")
    val locale = Locale(language)
    Locale.setDefault(locale)
    val configuration = Configuration(context.resources.configuration)
    configuration.setLocale(locale)
    return context.createConfigurationContext(configuration)
}

@JvmName("updateBaseContextLocaleOf")
fun Context.updateBaseContextLocale(): Context = updateBaseContextLocale(this)

/**
 * Puts the saved sessions into the WebView cookie store: COOKIES on the Instagram hosts and
 * COOKIES_FACEBOOK on the Facebook host, one "name=value" pair at a time. An empty session sets
 * nothing.
 */
fun updateInstaCookies() {
    val sharedPrefUtil = SharedPrefUtil.getInstance()!!
    val cookieManager = CookieManager.getInstance()
    cookieManager.setAcceptCookie(true)
    val instaCookies = sharedPrefUtil.getString(Constant.COOKIES_INSTAGRAM, "")
    val fbCookies = sharedPrefUtil.getString(Constant.COOKIES_FACEBOOK, "")
    for (cookie in instaCookies.split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
        cookieManager.setCookie(Constant.INSTA_DOMAIN, cookie)
        cookieManager.setCookie(Constant.INSTA_DOMAIN_REELS, cookie)
    }
    for (cookie in fbCookies.split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
        cookieManager.setCookie(Constant.FACEBOOK_DOMAIN, cookie)
    }
}

/**
 * Refreshes the saved profile of the current Instagram session (as HistoryActivity does): USER_ID
 * from the ds_user_id cookie, then USER_NAME and INSTA_HANDLE from the profile JSON once it
 * arrives. Without a ds_user_id cookie nothing is fetched.
 */
fun updateProfileJson() {
    val sharedPrefUtil = SharedPrefUtil.getInstance()!!
    val cookies = sharedPrefUtil.getString(Constant.COOKIES_INSTAGRAM, "")
    val userId = cookies.split(";").map { it.trim() }
        .firstOrNull { it.startsWith("ds_user_id=") }
        ?.substringAfter("ds_user_id=") ?: return
    sharedPrefUtil.saveString(Constant.USER_ID, userId)
    val retrofit = RetrofitRequestHelper().getUserDetails() ?: return
    retrofit.create(UserProfileService::class.java)
        .getProfileJson(Constant.getUserDetails(userId), cookies)
        ?.enqueue(object : Callback<ReelInfo?> {
            override fun onFailure(call: Call<ReelInfo?>, t: Throwable) {
                Log.d(TAG, "updateProfileJson: " + t.message)
            }

            override fun onResponse(call: Call<ReelInfo?>, response: Response<ReelInfo?>) {
                val user = response.body()?.user
                if (response.isSuccessful && user != null) {
                    sharedPrefUtil.saveString(Constant.USER_NAME, user.fullName.toString())
                    sharedPrefUtil.saveString(Constant.INSTA_HANDLE, user.username.toString())
                }
            }
        })
}

fun Float.toPixel(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics)

/**
 * How long ago a time given in epoch seconds was, shortest unit: "45s", "5m", "3h", "2d".
 */
fun getTimeAgo(seconds: Long): CharSequence {
    val diff = (System.currentTimeMillis() - seconds * Constant.SECOND_MILLIS).coerceAtLeast(0)
    return when {
        diff < Constant.MINUTE_MILLIS -> "${diff / Constant.SECOND_MILLIS}s"
        diff < Constant.HOUR_MILLIS -> "${diff / Constant.MINUTE_MILLIS}m"
        diff < Constant.DAY_MILLIS -> "${diff / Constant.HOUR_MILLIS}h"
        else -> "${diff / Constant.DAY_MILLIS}d"
    }
}
