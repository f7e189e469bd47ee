/*
 * Mixes two row kinds in one list. Post items become item_history_grid tiles, and every other item
 * gets a bare FrameLayout that is filled at bind time with the ad object. The view type is chosen
 * by each item's runtime type, so tiles and ads appear in exactly the order of items.
 */
package instagram.photo.video.downloader.repost.insta.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.model.Post

/**
 * The older saved posts as grid tiles (a tap opens the post in ViewPostActivity), and the ads that
 * HistoryActivity puts between them: an AdMost View, or an AdMob UnifiedNativeAd shown in
 * layout_nativead_small. The third argument is not read (HistoryActivity passes false).
 */
class HistoryGridAdapter(val context: Context, val items: ArrayList<Any>, val flag: Boolean) :
        RecyclerView.Adapter<HistoryGridAdapter.GridViewHolder>() {

    class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Any item that is not a Post counts as AD, including types that onBindViewHolder does not
     * draw.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is Post) POST else AD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        if (viewType == POST)
            return GridViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_grid, parent, false))
        // Ad rows share one plain, full-width container whose content is replaced on every bind.
        val container = FrameLayout(context)
        container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return GridViewHolder(container)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        val item = items[position]
        if (item is Post) {
            showSavedPost(context, item, holder.itemView.findViewById(R.id.historyGridThumb))
            holder.itemView.setOnClickListener { openSavedPost(context, item) }
            return
        }
        val container = holder.itemView as FrameLayout
        // A recycled container may still hold the previous ad, so it is emptied first.
        container.removeAllViews()
        if (item is View) {
            (item.parent as? ViewGroup)?.removeView(item)
            container.addView(item)
        } else if (item is UnifiedNativeAd) {
            val adView = LayoutInflater.from(context).inflate(R.layout.layout_nativead_small, container, false) as UnifiedNativeAdView
            adView.headlineView = adView.findViewById<TextView>(R.id.ad_headline).also { it.text = item.headline }
            adView.bodyView = adView.findViewById<TextView>(R.id.ad_body).also { it.text = item.body }
            adView.callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action).also { it.text = item.callToAction }
            // Assigning nativeAd after the asset views are set registers those views with the ad.
            adView.nativeAd = item
            container.addView(adView)
        }
    }

    companion object {
        const val POST = 0
        const val AD = 1
    }
}
