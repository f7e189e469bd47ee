/*
 * Handles a pick in the image source dialog. The chosen label is compared with "Camera" and
 * "Gallery", and the activity then launches either the system camera or a single-image picker.
 * Results go back to the activity under its own request codes. Any other label does nothing.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore

import androidx.core.app.ActivityCompat

import com.easyfilepicker.activity.ImagePickActivity

import instagram.photo.video.downloader.repost.insta.BuildConfig

class ImagePickerDialogListener(
    private val items: Array<CharSequence>,
    private val activity: HashtagMakerActivity
): DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // The choice is matched by its displayed text, so the items array must hold exactly these
        // labels at the index passed as which.
        if (items[which] == "Camera") {
            // If camera permission is granted, capture starts at once. If not, permission is
            // requested with code 102 by this branch or the check below.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                activity.startActivityForResult(intent, activity.REQUEST_CAMERA)
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 102)
            }

            // This check is separate from the block above, so it runs after the granted branch
            // too. Its request uses the same code 102.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 102)
            }
        } else if (items[which] == "Gallery") {
            val intent = Intent(activity, ImagePickActivity::class.java)
            // The picker is capped at one image.
            val maxNumber = 1
            intent.putExtra("MaxNumber", maxNumber)
            // sharedPrefUtil must be set before Gallery is chosen, or the !! throws. Night mode is
            // false when the key is missing.
            intent.putExtra("DARKMODE", activity.sharedPrefUtil!!.getBoolean("IS_NIGHT_MODE", false))
            // This is true only when the build flavor is named hashtag.
            intent.putExtra("HASHTAGFLAVOR", BuildConfig.FLAVOR == "hashtag")
            activity.startActivityForResult(intent, activity.IMAGE_HASH_REQUEST)
        }
    }
}
