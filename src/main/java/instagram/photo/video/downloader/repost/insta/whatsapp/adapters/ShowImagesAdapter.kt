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
        return view == `object`
    }

    override fun getCount(): Int {
        return imageList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so pages never
        // show a removed or reordered file.
        return POSITION_NONE
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(view.context)
        val myImageLayout = layoutInflater.inflate(R.layout.item_wa_full_view, view, false)

        val myImage = myImageLayout.findViewById<ImageView>(R.id.im_fullViewImage)
        val im_vPlay = myImageLayout.findViewById<ImageView>(R.id.im_vpPlay)
        val im_vShare = myImageLayout.findViewById<ImageView>(R.id.im_share)
        val im_vDelete = myImageLayout.findViewById<ImageView>(R.id.im_delete)

        Glide.with(view.context)
                .load(imageList[position].path)
                .into(myImage)

        // The inflated page is both added to the container and returned as the key object, which
        // isViewFromObject matches and destroyItem removes.
        view.addView(myImageLayout, 0)
        return myImageLayout
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    override fun saveState(): Parcelable? {
        return null
    }
}
