/*
 * Lists the `.png`, `.jpg` and `.mp4` files in `WaUtils.getWhatsappDir()`, newest first, as a grid
 * of thumbnails. `getData` clears the shared `fileArrayList`, refills it and swaps in a new
 * `WhatsappStatusAdapter`. It runs on view creation, on every `onResume` and on pull-to-refresh,
 * and it needs the fragment's view to exist. A tap opens `WaSliderActivity` with the whole list,
 * the tapped position and `IS_STATUS` set to 1, then logs an analytics event.
 */
package instagram.photo.video.downloader.repost.insta.whatsapp.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.whatsapp.WaSliderActivity
import instagram.photo.video.downloader.repost.insta.whatsapp.WaUtils
import instagram.photo.video.downloader.repost.insta.whatsapp.adapters.WhatsappStatusAdapter
import instagram.photo.video.downloader.repost.insta.whatsapp.adapters.WhatsappStatusAdapter.FileListClickInterface
import java.io.File
import java.util.Arrays

class WhatsappSavedFragment : Fragment(), FileListClickInterface {

    /**
     * The adapter holds this same instance. The `clear()` at the start of `getData` empties what
     * the shown adapter sees until the new adapter is swapped in.
     */
    val fileArrayList = ArrayList<File>()

    companion object {
        // Extra key telling `WaSliderActivity` which source opened it. This fragment sends 1; the
        // status fragment sends 0 under the same key.
        const val IS_STATUS = "isStatus"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_whatsapp_saved, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Analytics is initialized after `initViews`, which has already loaded the list.
        AnalyticsManager.initialize(requireContext())
    }

    private fun initViews() {
        // On first display the list loads here and again in `onResume`, which runs after view
        // creation.
        getData()
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_wa_saved).setOnRefreshListener {
            // The reload runs 100 ms later, while the spinner is cleared immediately, before that
            // reload happens. A view gone by then skips it; a new view loads its own list.
            Handler(Looper.getMainLooper()).postDelayed({
                if (view == null) return@postDelayed
                getData()
            }, 100)
            getView()?.findViewById<SwipeRefreshLayout>(R.id.srl_wa_saved)!!.isRefreshing = false
        }
    }

    /**
     * Rebuilds the list and adapter from the directory. It reads `view!!`, so it must only run
     * while the fragment has a view.
     */
    private fun getData() {
        fileArrayList.clear()
        // listFiles returns null when the directory is missing or unreadable; the list then stays
        // empty, and the no-result text below shows.
        val allFiles = File(WaUtils.getWhatsappDir().absolutePath).listFiles()
        if (allFiles != null) {
            try {
                // This check counts every file, including ones filtered out below; the line after
                // this block then sets the message from the files listed.
                if (allFiles.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tv_wa_no_result).visibility = View.GONE
                } else {
                    view!!.findViewById<TextView>(R.id.tv_wa_no_result).visibility = View.VISIBLE
                }
                // Newest files first
                Arrays.sort(allFiles) { first: File, second: File ->
                    when {
                        // Returning 1 when `first` is older puts it later. For example, times 100
                        // and 200 give 1, so the file with time 200 comes first.
                        first.lastModified() < second.lastModified() -> {
                            1
                        }
                        first.lastModified() > second.lastModified() -> {
                            -1
                        }
                        else -> {
                            0
                        }
                    }
                }
                for (i in allFiles.indices) {
                    // The suffix test is on the file URI string and is case-sensitive, so a file
                    // named `a.JPG` is skipped.
                    if (Uri.fromFile(allFiles[i]).toString().endsWith(".png")) {
                        fileArrayList.add(allFiles[i])
                    } else if (Uri.fromFile(allFiles[i]).toString().endsWith(".jpg")) {
                        fileArrayList.add(allFiles[i])
                    } else if (Uri.fromFile(allFiles[i]).toString().endsWith(".mp4")) {
                        fileArrayList.add(allFiles[i])
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // On an error the spinner is stopped. Files added before the error stay in the
                // list and are still shown.
                view!!.findViewById<SwipeRefreshLayout>(R.id.srl_wa_saved).isRefreshing = false
            }
        }
        // This final visibility overrides the raw-count check above. A folder holding only other
        // file types therefore shows the no-result text.
        view!!.findViewById<TextView>(R.id.tv_wa_no_result).visibility = if (fileArrayList.isEmpty()) View.VISIBLE else View.GONE
        val adapter =
            WhatsappStatusAdapter(requireContext(), fileArrayList, this)
        // `swapAdapter` with `true` removes and recycles the old adapter's views. The new adapter
        // also starts a new ad load.
        view!!.findViewById<RecyclerView>(R.id.rv_wa_saved).swapAdapter(adapter, true)
    }

    override fun onFileClick(position: Int, file: File) {
        val intent = Intent(activity, WaSliderActivity::class.java)
        // The whole list goes to the viewer as a serializable extra, along with the tapped index.
        intent.putExtra("ImageDataFile", fileArrayList)
        intent.putExtra(IS_STATUS, 1)
        intent.putExtra("Position", position)
        startActivity(intent)

        val bundle = bundleOf("status" to "new status")
        // Logged after the activity is started. The event name matches the status fragment's; the
        // `status` value tells the two apart.
        AnalyticsManager.logEvent("whatsAppStatusViewer", bundle)
    }

    override fun onResume() {
        super.onResume()
        getData()
    }
}
