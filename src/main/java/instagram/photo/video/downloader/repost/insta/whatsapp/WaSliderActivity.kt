/*
 * Pages through status or saved files passed in the Intent, using a ViewPager whose adapter wraps
 * ShowImagesAdapter and adds listeners to each page. onCreate reads the file list, the isStatus
 * flag and the start position, and finishes before looking up any view when the list is empty. The
 * save and repost buttons act on whichever file the pager shows when tapped. Play, delete and
 * share are wired on each page as WiredPages builds it. Deleting removes the file from files,
 * which WiredPages indexes by page position, asks the pager to refresh, and closes the screen once
 * the list is empty.
 */
package instagram.photo.video.downloader.repost.insta.whatsapp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale
import instagram.photo.video.downloader.repost.insta.whatsapp.adapters.ShowImagesAdapter
import instagram.photo.video.downloader.repost.insta.whatsapp.fragments.WhatsappSavedFragment
import java.io.File

/**
 * Shows the files of the status or saved list (extra ImageDataFile) full size, from Position on.
 * A status (isStatus 0) can be saved into WaUtils.getWhatsappDir(); a saved one (isStatus 1) deleted.
 */
class WaSliderActivity : AppCompatActivity() {
    /**
     * Stays empty when the extra is missing or not an ArrayList, and the activity then finishes.
     * WiredPages reads it by page position, so it has to line up with the pages ShowImagesAdapter
     * produces.
     */
    private var files = ArrayList<File>()
    /**
     * 0, also the default when the extra is absent, shows save and hides delete; 1 hides save and
     * shows delete; any other value hides both.
     */
    private var isStatus = 0
    private lateinit var viewPager: ViewPager

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(updateBaseContextLocale(base!!))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wa_slider)
        // The cast checks only the outer ArrayList type, so the elements are taken to be File
        // without a check.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        (intent.getSerializableExtra("ImageDataFile") as? ArrayList<File>)?.let { files = it }
        isStatus = intent.getIntExtra(WhatsappSavedFragment.IS_STATUS, 0)
        // Returning here leaves viewPager uninitialised, so nothing below runs on an empty list.
        if (files.isEmpty()) {
            finish()
            return
        }

        viewPager = findViewById(R.id.vp_wa_slider)
        viewPager.adapter = WiredPages(ShowImagesAdapter(files))
        // ViewPager clamps a start position outside 0..count-1 to the nearest page.
        viewPager.currentItem = intent.getIntExtra("Position", 0)

        val save = findViewById<Button>(R.id.btn_wa_save)
        save.visibility = if (isStatus == 0) View.VISIBLE else View.GONE
        // currentItem is read at tap time, so the copy is of the page on screen, not the start
        // page.
        save.setOnClickListener { save(files[viewPager.currentItem]) }
        findViewById<Button>(R.id.btn_wa_repost).setOnClickListener {
            val file = files[viewPager.currentItem]
            WaUtils.repost(this, file.path, isVideo(file))
        }
    }

    /**
     * Only a case-sensitive .mp4 suffix counts as video; every other file is treated as an image
     * for play and share.
     */
    private fun isVideo(file: File) = file.name.endsWith(".mp4")

    private fun save(file: File) {
        WaUtils.createFileFolder()
        // The folder is created first; overwrite true replaces a same-named file, so saving a.jpg
        // twice leaves one a.jpg.
        file.copyTo(File(WaUtils.getWhatsappDir(), file.name), true)
        Toast.makeText(this, getString(R.string.wa_saved), Toast.LENGTH_SHORT).show()
    }

    private fun play(file: File) {
        // The player gets a FileProvider content URI with read permission granted, not the raw
        // path.
        val uri = FileProvider.getUriForFile(this, "story.reels.video.downloader.easyfile.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.wa_no_player), Toast.LENGTH_SHORT).show()
        }
    }

    private fun delete(file: File) {
        // The list and pager change only when the file was removed from disk; on failure nothing
        // changes and no message is shown.
        if (file.delete()) {
            files.remove(file)
            // notifyDataSetChanged makes the pager call getItemPosition for each page, which
            // WiredPages forwards to ShowImagesAdapter.
            viewPager.adapter?.notifyDataSetChanged()
            Toast.makeText(this, getString(R.string.wa_deleted), Toast.LENGTH_SHORT).show()
            if (files.isEmpty()) finish()
        }
    }

    /**
     * The pages of ShowImagesAdapter, with listeners on the buttons it finds on each page.
     */
    private inner class WiredPages(private val pages: ShowImagesAdapter) : PagerAdapter() {
        override fun getCount() = pages.count

        override fun isViewFromObject(view: View, `object`: Any) = pages.isViewFromObject(view, `object`)

        override fun getItemPosition(`object`: Any) = pages.getItemPosition(`object`)

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) =
            pages.destroyItem(container, position, `object`)

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The page ShowImagesAdapter builds must be a View containing wa_play_box,
            // wa_delete_box, im_vpPlay, im_delete and im_share, or findViewById returns null here.
            val page = pages.instantiateItem(container, position) as View
            // file is captured per page, so each listener keeps acting on its own file even after
            // a delete shifts positions.
            val file = files[position]
            page.findViewById<View>(R.id.wa_play_box).visibility = if (isVideo(file)) View.VISIBLE else View.GONE
            page.findViewById<View>(R.id.wa_delete_box).visibility = if (isStatus == 1) View.VISIBLE else View.GONE
            page.findViewById<ImageView>(R.id.im_vpPlay).setOnClickListener { play(file) }
            page.findViewById<ImageView>(R.id.im_delete).setOnClickListener { delete(file) }
            page.findViewById<ImageView>(R.id.im_share).setOnClickListener {
                if (isVideo(file)) WaUtils.shareVideo(this@WaSliderActivity, file.path)
                else WaUtils.shareImage(this@WaSliderActivity, file.path)
            }
            return page
        }
    }
}
