/*
 * Feeds a ViewPager with tool cards built from RandomToolsData, where each position indexes
 * deeplinks, dark and white alike. Each page inflates random_tool_item, loads the dark or white
 * image with Glide according to the stored night-mode flag, and reports image taps with that
 * page's deeplink. The pages are the inflated views themselves, which destroyItem removes and
 * isViewFromObject matches by identity.
 */
package instagram.photo.video.downloader.repost.insta.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide

import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.model.RandomToolsData
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

import org.jetbrains.anko.setBackgroundColorResource

class RandomToolsAdapter(
    private val context: Context,
    listener: OnItemClickListener,
    private val dataTools: RandomToolsData
) : PagerAdapter() {

    interface OnItemClickListener {
        fun onCardItemClick(item: String?, position: Int)
    }

    private val onItemClickListener: OnItemClickListener = listener

    private val mLayoutInflater = context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE
    ) as LayoutInflater

    override fun getCount(): Int {
        // deeplinks sets the page count, so dark and white need at least as many entries;
        // otherwise the lookup below throws and that page is never added to the container.
        return dataTools.deeplinks.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = mLayoutInflater.inflate(R.layout.random_tool_item, container, false)
        try {
            val randomToolImage = itemView.findViewById<ImageView>(R.id.randomToolIv)
            val cardView = itemView.findViewById<CardView>(R.id.pager_cardView_tools)
            val isNightMode = SharedPrefUtil.getInstance()!!.getBoolean("IS_NIGHT_MODE", false)
            if (isNightMode){
                Glide.with(context).load(dataTools.dark[position]).into(randomToolImage)
                cardView.setBackgroundColorResource(R.color.black_2)
            } else {
                Glide.with(context).load(dataTools.white[position]).into(randomToolImage)
                cardView.setBackgroundColorResource(R.color.white)
            }

            randomToolImage.setOnClickListener {
                onItemClickListener.onCardItemClick(dataTools.deeplinks[position], position)
            }

            // The view is added only after all setup, so any exception above leaves it out of the
            // container even though it is still returned as the page key.
            container.addView(itemView, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return itemView
    }

    override fun destroyItem(viewGroup: ViewGroup, position: Int, obj: Any) {
        try {
            viewGroup.removeView(obj as View)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Identity works because instantiateItem returns the very view it inflated.
        return view === obj
    }

}
