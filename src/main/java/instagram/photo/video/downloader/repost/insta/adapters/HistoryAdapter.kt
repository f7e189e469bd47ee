/*
 * Binds each Post in posts to an item_history row. Two file-level helpers are shared with
 * HistoryGridAdapter: showSavedPost picks the image source and openSavedPost starts the viewer.
 * Rows of both adapters therefore load and open a saved post the same way.
 */
package instagram.photo.video.downloader.repost.insta.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.ViewPostActivity
import instagram.photo.video.downloader.repost.insta.model.Post
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

import java.io.File

/**
 * The newest saved post, large: user picture and name above the saved file. A tap opens it in
 * ViewPostActivity.
 */
class HistoryAdapter(val context: Context, val posts: ArrayList<Post>) :
        RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    /**
     * The holder keeps no view references, so onBindViewHolder looks each view up again on every
     * bind.
     */
    class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        return HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false))
    }

    override fun getItemCount(): Int = posts.size

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val post = posts[position]
        val nameView = holder.itemView.findViewById<TextView>(R.id.historyUserName)
        nameView.text = post.userName
        // Read on every bind, so a night-mode change shows on rows bound after it.
        val night = SharedPrefUtil.getInstance()!!.getBoolean(Constant.IS_NIGHT_MODE, false)
        nameView.setTextColor(ContextCompat.getColor(context, if (night) R.color.white else R.color.black))
        Glide.with(context).load(post.userProfilePic).circleCrop()
                .into(holder.itemView.findViewById(R.id.historyUserImage))
        showSavedPost(context, post, holder.itemView.findViewById(R.id.historyThumb))
        holder.itemView.setOnClickListener { openSavedPost(context, post) }
    }
}

/**
 * Loads the post's last saved file (the one HistoryActivity checks), or its thumbnail URL when it
 * has no file.
 */
internal fun showSavedPost(context: Context, post: Post, view: ImageView) {
    // The stored name gets Constant.DOWNLOAD_PATH in front of it: localPaths ["a.jpg", "b.mp4"]
    // loads DOWNLOAD_PATH + "b.mp4". Empty localPaths falls back to the postThumb URL. The value
    // is typed Any because it is either a File or a String.
    val file: Any = post.localPaths.lastOrNull()?.let { File(Constant.DOWNLOAD_PATH + it) } ?: post.postThumb
    Glide.with(context).load(file).into(view)
}

internal fun openSavedPost(context: Context, post: Post) {
    // The Post travels as a Parcelable extra under Constant.POST, the key ViewPostActivity reads
    // it back from.
    context.startActivity(Intent(context, ViewPostActivity::class.java).putExtra(Constant.POST, post))
}
