/*
 * Downloads an image from a URL string on a background thread and shows the decoded bitmap in the
 * given ImageView on the main thread.
 */
package instagram.photo.video.downloader.repost.insta

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Log
import android.widget.ImageView
import java.net.URL

class DownloadImageTask(var imageView: ImageView) :
    AsyncTask<String, Void, Bitmap>() {
    var TAG = "DownloadImageTask"

    override fun onPostExecute(result: Bitmap?) {
        imageView.setImageBitmap(result)
        Log.e(TAG, "onPostExecute: image loaded")
    }

    /**
     * Only the first argument is used. Any network or decode error is logged and yields null, and
     * onPostExecute then sets that null bitmap, which clears the ImageView.
     */
    override fun doInBackground(vararg params: String): Bitmap? {
        val imageUrl = params[0]
        var bitmap: Bitmap? = null
        try {
            val `in` = URL(imageUrl).openStream()
            bitmap = `in`.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.message?.let { Log.e("Error", it) }
            e.printStackTrace()
        }
        return bitmap
    }

}
