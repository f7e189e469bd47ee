/*
 * Keeps one fixed folder path under external storage and sends saved media files to other apps
 * through ACTION_SEND intents. Plain images are first copied into the media store so the receiver
 * gets a content URI. Reposts and videos instead expose the file through a FileProvider and grant
 * read access on the intent.
 */
package instagram.photo.video.downloader.repost.insta.whatsapp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import instagram.photo.video.downloader.repost.insta.R
import java.io.File

object WaUtils {
    private const val FOLDER_NAME = "story"
    /**
     * Built once, when the object is first used, as the external storage root plus
     * /story/WhatsappStatus.
     */
    private val whatsappDir = File(Environment.getExternalStorageDirectory().toString() + "/" + FOLDER_NAME + "/WhatsappStatus")

    fun createFileFolder() {
        // mkdirs also creates any missing parent, so one call makes both the story and
        // WhatsappStatus folders.
        if (!whatsappDir.exists()) {
            whatsappDir.mkdirs()
        }
    }

    fun getWhatsappDir(): File {
        return whatsappDir
    }

    fun shareImage(context: Context, filePath: String?) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.resources.getString(R.string.share_text))
            // insertImage copies the file into the shared image store and returns the new entry's
            // URI as a string, which is parsed back into a Uri.
            val imagePath: String = MediaStore.Images.Media.insertImage(context.contentResolver, filePath, "", null)
            val imageUri: Uri = Uri.parse(imagePath)
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            shareIntent.type = "image/*"
            context.startActivity(Intent.createChooser(shareIntent, context.resources.getString(R.string.share_with)))
        } catch (e: Exception) {
            // For example insertImage returns null when the store refuses the copy.
            e.printStackTrace()
            Toast.makeText(context, context.getString(R.string.unable_to_share), Toast.LENGTH_SHORT).show()
        }
    }

    fun repost(context: Context, filePath: String?, isVideo: Boolean) {
        try {
            val shareUri: Uri
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths; the outer catch only prints it, with no toast.
            shareUri = FileProvider.getUriForFile(
                    context, "story.reels.video.downloader.easyfile.fileprovider", File(filePath!!))
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // setPackage limits the intent to that one app, so no chooser appears; if the app is
            // absent, startActivity throws and the inner catch shows a toast.
            shareIntent.setPackage("com.whatsapp")
            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text))
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
            if (isVideo) {
                shareIntent.type = "video/*"
            } else {
                shareIntent.type = "image/*"
            }
            // Without this flag the receiving app cannot read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                context.startActivity(shareIntent)
            } catch (e: Exception) {
                Toast.makeText(context, "Whatsapp not installed", Toast.LENGTH_LONG).show()
            }
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        }
    }

    fun shareVideo(context: Context, filePath: String?) {
        // Unlike repost, an exception from getUriForFile or a null path is not caught here.
        val videoUri: Uri = FileProvider.getUriForFile(
                context, "story.reels.video.downloader.easyfile.fileprovider",
                File(filePath!!))
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "video/mp4"
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(Intent.createChooser(shareIntent, "Share Video using"))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No application found to open this file.",
                    Toast.LENGTH_LONG).show()
        }
    }
}
