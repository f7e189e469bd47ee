/*
 * Loads an image from a URL off the main thread and shows it in the given ImageView.
 * doInBackground decodes the stream of the first URL passed to execute, and onPostExecute sets the
 * resulting bitmap on the UI thread.
 */
package instagram.photo.video.downloader.repost.insta.adapters

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Log
import android.widget.ImageView
import java.net.URL

class DownloadImageTask   //    load image from url

    (var imageView: ImageView) : AsyncTask<String, Void, Bitmap>() {
    var TAG = "DownloadImageTask"
    // Only params[0] is read. On any failure the error is logged and null is returned, and that
    // null then reaches setImageBitmap.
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

    override fun onPostExecute(result: Bitmap?) {
        imageView.setImageBitmap(result)
        Log.e(TAG, "onPostExecute: image loaded")
    }
}
