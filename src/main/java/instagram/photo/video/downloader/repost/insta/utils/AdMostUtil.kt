/*
 * Starts the AdMost SDK with the app id from AdMostStatics and logs the result under its TAG. No
 * state is kept, and the outcome is reported only to the log.
 */
package instagram.photo.video.downloader.repost.insta.utils

import admost.sdk.base.AdMost
import admost.sdk.base.AdMostConfiguration
import admost.sdk.listener.AdMostInitListener
import android.app.Activity
import android.content.Context
import android.util.Log
import instagram.photo.video.downloader.repost.insta.utils.AdMostStatics.Companion.AMR_APP_ID
import instagram.photo.video.downloader.repost.insta.utils.AdMostStatics.Companion.TAG

class AdMostUtil {
    companion object {
        fun initAdMost(context: Context) {
            // The Context is cast to Activity, so passing an Application or Service context throws
            // ClassCastException here, before init is reached.
            val builder = AdMostConfiguration.Builder(context as Activity, AMR_APP_ID)

            builder.showUIWarningsForDebuggableBuild(false);

            // Both callbacks only write to the log. initAdMost returns Unit, so callers cannot
            // learn from it whether the SDK started or failed.
            AdMost.getInstance().init(builder.build(), object : AdMostInitListener {
                override fun onInitCompleted() {
                    Log.i(TAG, "AdMost onInitCompleted")
                }

                override fun onInitFailed(statusCode: Int) {
                    Log.i(TAG, "AdMost onInitFailed: status code $statusCode")
                }
            })
        }
    }
}
