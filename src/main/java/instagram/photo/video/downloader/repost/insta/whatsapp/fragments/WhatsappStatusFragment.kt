/*
 * Lists the `.png`, `.jpg` and `.mp4` files in the `/WhatsApp/Media/.Statuses` folder under
 * external storage, in `listFiles` order, as a thumbnail grid. The list loads once when the view
 * is created and again on pull-to-refresh, but not on resume. `getData` only appends to
 * `fileArrayList`, so a reload is correct only after the list is cleared, as the refresh handler
 * does. Two messages report outcomes: `tv_wa_no_whatsapp` when the folder cannot be listed, and
 * `tv_wa_status_no` when nothing matches. A tap opens `WaSliderActivity` with the list, the tapped
 * position and `IsStatus` set to 0.
 */
package instagram.photo.video.downloader.repost.insta.whatsapp.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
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

class WhatsappStatusFragment : Fragment(), FileListClickInterface {
    /**
     * Set to a fresh list in `initViews` before the first `getData`. The adapter shares this
     * instance, so clearing it empties the shown grid at once.
     */
    var fileArrayList: ArrayList<File>? = null
    private var allFiles: Array<File>? = null
    private var whatsappStatusAdapter: WhatsappStatusAdapter? = null
    /**
     * Mirrors the last value passed to `setMenuVisibility`.
     */
    var visible = false

    companion object {
        /**
         * Holds the same extra key string as `IS_STATUS` in the saved fragment.
         */
        var IsStatus = "isStatus"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Analytics is initialized here, before the view exists, so it is ready before any tap.
        AnalyticsManager.initialize(requireContext())
        return inflater.inflate(R.layout.fragment_whatsapp_status, container, false)
    }

    /*
    * on fragment visible
    * */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        visible = menuVisible
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This creates `WaUtils.getWhatsappDir()`, which is a different folder from the one
        // `getData` lists.
        if (!WaUtils.getWhatsappDir().exists()) {
            WaUtils.getWhatsappDir().mkdirs()
        }
        initViews()
    }

    private fun initViews() {
        // A new list for each created view, so a recreated view never sees old entries.
        fileArrayList = ArrayList<File>()
        // The first load has no refresh in progress, so no spinner needs clearing here.
        getData()
        view!!.findViewById<SwipeRefreshLayout>(R.id.srl_wa_status).setOnRefreshListener {
            // The list is emptied now (and the shown adapter told), but the reload runs 100 ms
            // later, and the spinner is cleared only after that reload. A view gone by then skips
            // it; a new view loads its own list.
            fileArrayList!!.clear()
            whatsappStatusAdapter?.notifyDataSetChanged()
            Handler(Looper.getMainLooper()).postDelayed({
                if (view == null) return@postDelayed
                getData()
                getView()!!.findViewById<SwipeRefreshLayout>(R.id.srl_wa_status).isRefreshing =
                    false
            }, 100)
        }
    }

    private fun getData() {
        // `listFiles` returns null when the folder is missing or unreadable. That case takes the
        // `else` branch and shows `tv_wa_no_whatsapp`.
        allFiles = File(
            Environment.getExternalStorageDirectory()
                .absolutePath + "/WhatsApp/Media/.Statuses"
        ).listFiles()
        if (allFiles != null) {
            view!!.findViewById<TextView>(R.id.tv_wa_no_whatsapp).visibility = View.GONE
            try {
                // The empty message first follows the raw file count; after the extension filter
                // below it follows the files listed, so a folder holding only other files shows it.
                if (allFiles!!.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tv_wa_status_no).visibility = View.GONE
                } else {
                    view!!.findViewById<TextView>(R.id.tv_wa_status_no).visibility = View.VISIBLE
                }
                // The files are not sorted, so they appear in whatever order `listFiles` returns,
                // which `File` does not fix.
                for (i in allFiles!!.indices) {
                    // As in the saved fragment, the suffix match on the URI string is
                    // case-sensitive.
                    if (Uri.fromFile(allFiles!![i]).toString().endsWith(".png")) {
                        fileArrayList!!.add(allFiles!![i])
                    } else if (Uri.fromFile(allFiles!![i]).toString().endsWith(".jpg")) {
                        fileArrayList!!.add(allFiles!![i])
                    } else if (Uri.fromFile(allFiles!![i]).toString().endsWith(".mp4")) {
                        fileArrayList!!.add(allFiles!![i])
                    }
                }
                view!!.findViewById<TextView>(R.id.tv_wa_status_no).visibility = if (fileArrayList!!.isEmpty()) View.VISIBLE else View.GONE
            } catch (e: Exception) {
                // An error leaves whatever was appended so far. The adapter below is still built
                // and shown.
                e.printStackTrace()
            }
        } else {
            view!!.findViewById<TextView>(R.id.tv_wa_no_whatsapp).visibility = View.VISIBLE
        }
        // A new adapter is built on every load, even when listing failed. Each one starts its own
        // ad load.
        whatsappStatusAdapter = WhatsappStatusAdapter(requireContext(), fileArrayList, this)
        view!!.findViewById<RecyclerView>(R.id.rv_wa_status).setAdapter(whatsappStatusAdapter)
    }

    override fun onFileClick(position: Int, file: File) {

        val intent = Intent(activity, WaSliderActivity::class.java)
        intent.putExtra("ImageDataFile", fileArrayList)
        // 0 marks the viewer as opened from live statuses; the saved fragment sends 1.
        intent.putExtra(IsStatus, 0)
        intent.putExtra("Position", position)
        startActivity(intent)

        // Logged after starting the activity, under the same event name the saved fragment uses.
        val bundle = bundleOf("status" to "history status")
        AnalyticsManager.logEvent("whatsAppStatusViewer", bundle)
    }
}
