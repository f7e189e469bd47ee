package instagram.photo.video.downloader.repost.insta.events

import android.content.Context
import android.os.Bundle
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Hands each app event to Firebase Analytics and to CleverTap. Events logged before
 * initialize(Context) are dropped.
 */
object AnalyticsManager {

    private var context: Context? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * firebaseOnly true keeps the event out of CleverTap; every caller passes false or nothing.
     */
    fun logEvent(name: String, params: Bundle, firebaseOnly: Boolean = false) {
        val ctx = context ?: return
        FirebaseAnalytics.getInstance(ctx).logEvent(name, params)
        if (!firebaseOnly) {
            val values = HashMap<String, Any>()
            for (key in params.keySet()) {
                @Suppress("DEPRECATION")
                params.get(key)?.let { values[key] = it }
            }
            CleverTapAPI.getDefaultInstance(ctx)?.pushEvent(name, values)
        }
    }
}
