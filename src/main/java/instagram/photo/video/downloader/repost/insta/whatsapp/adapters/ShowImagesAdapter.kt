/*
 * Shows a list of files as swipeable full-screen pages, one per file, loading each file's path
 * into the page's image with Glide. Pages are built on demand in `instantiateItem` and removed in
 * `destroyItem`. The page view itself is the key the pager tracks. No pager state is saved or
 * restored.
 */
package instagram.photo.video.downloader.repost.insta.whatsapp.adapters

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import instagram.photo.video.downloader.repost.insta.R
import java.io.File

class ShowImagesAdapter(private val imageList: ArrayList<File>) :
    PagerAdapter() {
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key returned by `instantiateItem` is the page view itself, so a view matches only
        // its own key.
        return view == `object`
    }

    override fun getCount(): Int {
        return imageList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getItemPosition(`object`: Any): Int {
        // Every page reports `POSITION_NONE`, so after `notifyDataSetChanged` the pager destroys
        // all pages and builds them again rather than reusing any.
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(container.context)
        val page = layoutInflater.inflate(R.layout.item_wa_full_view, container, false)

        val image = page.findViewById<ImageView>(R.id.im_fullViewImage)

        Glide.with(container.context)
                .load(imageList[position].path)
                .into(image)

        // The page is added to the container before it is returned; `destroyItem` later removes
        // this same view.
        container.addView(page, 0)
        return page
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    override fun saveState(): Parcelable? {
        return null
    }
}
