/*
 * Shows a list of bitmaps as fixed-size grid cells in a RecyclerView, where tapping a cell saves
 * that bitmap and hands it to the sharing helper. Each cell's size is worked out at bind time from
 * the screen width and the row count given in the constructor. Every cell carries a number label
 * that counts down from the list size. updateVisibility switches that label on or off for all
 * cells.
 */
package instagram.photo.video.downloader.repost.insta.photogrid

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.photoEditor.saveInstaImageToLocal
import instagram.photo.video.downloader.repost.insta.photoEditor.shareImageToInsta
import java.util.ArrayList

class PhotoAdapter(
    private var chunkedImages: ArrayList<Bitmap>,
    private var gridHeight: Int
) :
    RecyclerView.Adapter<PhotoAdapter.MyViewHolder>() {
    /**
     * Read in onBindViewHolder, so a change only shows after the cells are bound again.
     */
    private var counterVisibility = false
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImageBlock: AppCompatImageView = itemView.findViewById(R.id.ivImageBlock)
        val llRoot: RelativeLayout = itemView.findViewById(R.id.llRoot)
        val tvPosition: AppCompatTextView = itemView.findViewById(R.id.tvPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_image_grid, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return chunkedImages.size
    }

    fun updateVisibility(counterVisibility: Boolean) {
        this.counterVisibility = counterVisibility
        // A full rebind is needed because every visible cell must re-read counterVisibility.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Cell height is derived from the screen width and the number of grid rows
        val screenWidth = holder.itemView.context.resources.displayMetrics.widthPixels
        val height: Int
        height = when (gridHeight) {
            1 -> {
                screenWidth
            }
            2 -> {
                screenWidth / 2
            }
            else -> {
                screenWidth / 3
            }
        }
        // The width is always a third of the screen, whatever the row count. On a 1080 px screen
        // with gridHeight 2, a cell is 360 wide and 540 tall.
        val width = holder.itemView.context.resources.displayMetrics.widthPixels / 3
        val llRoot = holder.itemView.findViewById<RelativeLayout>(R.id.llRoot)
        var params =
            holder.itemView.findViewById<RelativeLayout>(R.id.llRoot).layoutParams
        params.width = width
        params.height = height
        llRoot.layoutParams = params
        Glide.with(holder.itemView)
            .load(chunkedImages[position])
            .into(holder.ivImageBlock)
        // Numbers run backwards. With 9 images, position 0 shows 9 and the last cell shows 1.
        holder.tvPosition.text = (chunkedImages.size - holder.adapterPosition).toString()
        if (counterVisibility) holder.tvPosition.visibility = View.VISIBLE else holder.tvPosition.visibility =
            View.GONE
        // The position is read when the tap happens, not captured at bind time. The saved file
        // gets the same countdown number that the label shows.
        holder.itemView.setOnClickListener { v ->
            val savedFile = saveInstaImageToLocal(
                chunkedImages[holder.adapterPosition],
                chunkedImages.size - holder.adapterPosition,
                holder.itemView.context
            )
            shareImageToInsta(savedFile, holder.itemView.context)
        }
    }

    /**
     * Returns the list this adapter holds, not a new list.
     */
    val items: ArrayList<Bitmap>
        get() = chunkedImages
}
