/*
 * Shows the TV lens promotional pager card, colored from the stored night-mode flag, and passes
 * taps on to the hosting activity. After applying the palette it looks for a RandomClickListener
 * on the activity. The btn_tvlens_btn button and the whole card both call onTvLensItemFollowClick.
 */
package instagram.photo.video.downloader.repost.insta.adapters

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

import org.jetbrains.anko.sdk27.coroutines.onClick

class TvLensCardFragment : Fragment(R.layout.item_home_random_pager) {

    companion object {
        fun newInstance() = TvLensCardFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if SharedPrefUtil has no instance, so that utility must be ready before
        // this view is created; a key that was never stored reads as day mode.
        val isNightMode = SharedPrefUtil.getInstance()!!.getBoolean("IS_NIGHT_MODE", false)
        if (isNightMode) {
            requireView().findViewById<CardView>(R.id.cv_tvlens).setCardBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.black_dark))
            requireView().findViewById<TextView>(R.id.tv_tvlens_name)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            // Night mode sets only the description's hint color, while day mode below sets its
            // text color, so in night mode the description's text color comes from the layout.
            requireView().findViewById<TextView>(R.id.tv_tvlens_description).setHintTextColor(
                    ContextCompat.getColor(requireContext(), R.color.grey_3))
        } else {
            requireView().findViewById<CardView>(R.id.cv_tvlens).setCardBackgroundColor(
                    ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<TextView>(R.id.tv_tvlens_name)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            requireView().findViewById<TextView>(R.id.tv_tvlens_description)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey))
        }

        // The host activity must handle the card clicks; otherwise no listeners are set
        val listener = try {
            requireActivity() as RandomClickListener
        } catch (e: Exception) {
            // Catching Exception covers a failed cast as well as requireActivity throwing for a
            // detached fragment.
            return
        }

        requireView().findViewById<TextView>(R.id.btn_tvlens_btn).setOnClickListener {
            listener.onTvLensItemFollowClick()
        }

        view.onClick { listener.onTvLensItemFollowClick() }
    }
}
