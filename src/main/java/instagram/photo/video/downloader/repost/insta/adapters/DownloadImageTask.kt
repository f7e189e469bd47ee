package instagram.photo.video.downloader.repost.insta.adapters

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Log
import android.widget.ImageView
import java.net.URL

class DownloadImageTask   //    load image from url

    (var bmImage: ImageView) : AsyncTask<String, Void, Bitmap>() {
    var TAG = "DownloadImageTask"
    // Only the first URL is used. Any failure yields null, and setImageBitmap(null) then clears
    // the image.
    override fun doInBackground(vararg params: String): Bitmap? {
        val urldisplay = params[0]
        var mIcon11: Bitmap? = null
        try {
            val `in` = URL(urldisplay).openStream()
            mIcon11 = `in`.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.message?.let { Log.e("Error", it) }
            e.printStackTrace()
        }
        return mIcon11
    }

    // This runs on the main thread, so it can update the ImageView.
    override fun onPostExecute(result: Bitmap?) {
        bmImage.setImageBitmap(result)
        Log.e(TAG, "onPostExecute: image loaded")
    }
}
