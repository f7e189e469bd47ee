/*
 * Binds a list of files, which may be null, to a `RecyclerView` of thumbnails loaded with Glide.
 * Each tap is reported through `FileListClickInterface` with the bound position and file. Building
 * the adapter also initializes the Audience Network SDK and starts loading an interstitial ad.
 * Every new instance therefore starts its own ad load, and the fragments create one on each
 * reload.
 */
package instagram.photo.video.downloader.repost.insta.whatsapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.AdConstants
import instagram.photo.video.downloader.repost.insta.whatsapp.WaUtils
import java.io.File

class WhatsappStatusAdapter(
    private val context: Context,
    private val fileArrayList: ArrayList<File>?,
    private val fileListClickInterface: FileListClickInterface
) :
    RecyclerView.Adapter<WhatsappStatusAdapter.ViewHolder>() {

    var saveFilePath: String = "${WaUtils.getWhatsappDir()}/"

    var interstitialAd: InterstitialAd? = null

    init {
        initializeAds()
    }

    /**
     * Runs from `init`, so it needs a usable `context` when the adapter is constructed. It
     * replaces any earlier `interstitialAd` with a fresh one and starts its load.
     */
    fun initializeAds() {
        AudienceNetworkAds.initialize(context)
        interstitialAd = InterstitialAd(context, AdConstants.getAdId(AdConstants.ADS.STORIES_I))
        interstitialAd!!.loadAd(interstitialAd!!.buildLoadAdConfig().build())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_whatsapp_story, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // `getItemCount` returns 0 for a null list, so binding only happens when the list exists.
        val file = fileArrayList!![position]
        Glide.with(context)
            .load(file.absolutePath)
            .into(viewHolder.ivImage)

        // The listener captures the position and file from this bind. A later change to the list
        // is seen only after a rebind.
        viewHolder.itemView.setOnClickListener {
            fileListClickInterface.onFileClick(position, file)
        }

    }

    override fun getItemCount(): Int {
        // A null list is shown as an empty list.
        return if (fileArrayList != null) {
            fileArrayList.size
        } else {
            0
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImage: ImageView = itemView.findViewById(R.id.iv_image)

    }

    interface FileListClickInterface {
        fun onFileClick(position: Int, file: File)
    }
}
