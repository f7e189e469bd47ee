/*
 * Shows a list of caption strings as RecyclerView rows and reports which one the user taps. Each
 * bind colours the text white or black from the IS_NIGHT_MODE preference in SharedPrefUtil. A tap
 * swaps the row background, and 200 ms later logs a captionCreated analytics event and passes the
 * row's text to ItemListener. The captions list is held by reference, so its owner can add items
 * after construction and then notify the adapter.
 */
package instagram.photo.video.downloader.repost.insta.captioncreator

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

/**
 * The captions list is not copied, so items the owner adds later show up after a notify call. It
 * must be non-null by the time RecyclerView asks for the count.
 */
class CaptionListAdapter(
    var activity: Activity,
    val captions: List<String>?,
    private val mListener: CaptionListAdapter.ItemListener?
) : RecyclerView.Adapter<CaptionListAdapter.CaptionItemHolder>() {
    var TAG = "CaptionListAdapter"
    /**
     * Shared by all holders; every bind overwrites it with the singleton from
     * SharedPrefUtil.getInstance().
     */
    private var sharedPrefUtil: SharedPrefUtil? = null

    inner class CaptionItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var TAG = "CaptionItemHolder"

        /**
         * Runs on each bind, so AnalyticsManager is initialized again and the click listener is
         * replaced every time a row is recycled.
         */
        fun bindData(item: String, position: Int) {
            AnalyticsManager.initialize(activity.applicationContext)
            sharedPrefUtil = SharedPrefUtil.getInstance()
            try {
                // If the preference store is null, the !! throws and the catch below prints the
                // trace, leaving the row without text or click handling.
                if (sharedPrefUtil?.getBoolean("IS_NIGHT_MODE", false)!!) {
                    itemView.findViewById<TextView>(R.id.caption_item_text).setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.white
                        )
                    )
                } else {
                    itemView.findViewById<TextView>(R.id.caption_item_text).setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.black
                        )
                    )
                }
                itemView.findViewById<TextView>(R.id.caption_item_text).text = item
                // The listener captures the bind-time position. For example, tapping the third row
                // sends "2" as fontUsed.
                itemView.findViewById<TextView>(R.id.caption_item_text).setOnClickListener {
                    itemView.findViewById<LinearLayout>(R.id.item_layout).background =
                        ContextCompat.getDrawable(activity, R.drawable.item_background)
                    // Let the pressed background show briefly before reporting the click
                    Handler().postDelayed({
                        // With no listener the background still changes, but nothing is logged or
                        // reported.
                        if (mListener != null) {
                            val bundle = Bundle()
                            bundle.putString("Text", "")
                            bundle.putString("fontUsed", position.toString())
                            AnalyticsManager.logEvent("captionCreated", bundle, false)
                            // Reads the TextView's current text at tap time, which is the item set
                            // by the latest bind.
                            mListener.onItemClick(itemView.findViewById<TextView>(R.id.caption_item_text).text.toString())
                        }
                    }, 200)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaptionListAdapter.CaptionItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.caption_item, parent, false)
        return CaptionItemHolder(view)
    }

    override fun getItemCount(): Int {
        // Throws if captions is null; the adapter assumes a list was always supplied.
        return captions!!.size
    }

    override fun onBindViewHolder(holder: CaptionItemHolder, position: Int) {
        holder.bindData(captions!![position], position)
    }


    /**
     * Receives the chosen caption text after a row tap.
     */
    interface ItemListener {
        fun onItemClick(item: String?)
    }
}
