package instagram.photo.video.downloader.repost.insta.photoEditor

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import instagram.photo.video.downloader.repost.insta.utils.Constant
import java.io.File
import java.io.FileOutputStream

private const val INSTAGRAM_PACKAGE = "com.instagram.android"
private const val FILE_PROVIDER = "story.reels.video.downloader.easyfile.fileprovider"

/**
 * Writes the bitmap as a PNG into Constant.DOWNLOAD_PATH and registers it with the gallery.
 * Returns the file's path.
 */
private fun savePng(bitmap: Bitmap, fileName: String, context: Context): String {
    val folder = File(Constant.DOWNLOAD_PATH)
    folder.mkdirs()
    val file = File(folder, fileName)
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/png"), null)
    return file.absolutePath
}

/**
 * Saves one grid tile; number is the tile's posting order and ends the file name, e.g.
 * "1712345678901_3.png". Returns the path for shareImageToInsta.
 */
fun saveInstaImageToLocal(bitmap: Bitmap, number: Int, context: Context): String =
    savePng(bitmap, "${System.currentTimeMillis()}_$number.png", context)

fun saveImageToLocal(bitmap: Bitmap, context: Context): String =
    savePng(bitmap, "${System.currentTimeMillis()}.png", context)

/**
 * Sends the image to Instagram. path is a file path or a content:// URI; a file goes through the
 * app's FileProvider. Without Instagram installed a toast says so.
 */
fun shareImageToInsta(path: String, context: Context) {
    val uri = if (path.startsWith("content://")) {
        Uri.parse(path)
    } else {
        FileProvider.getUriForFile(context, FILE_PROVIDER, File(path.removePrefix("file://")))
    }
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "image/*"
    intent.putExtra(Intent.EXTRA_STREAM, uri)
    intent.setPackage(INSTAGRAM_PACKAGE)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, "Instagram not installed", Toast.LENGTH_LONG).show()
    }
}

/**
 * The view as drawn on screen; null while it has no size.
 */
fun getBitmapFromView(view: View): Bitmap? {
    if (view.width <= 0 || view.height <= 0) return null
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}

fun dpToPx(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density
