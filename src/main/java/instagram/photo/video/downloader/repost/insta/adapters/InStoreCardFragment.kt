/*
 * Shows a single promotional pager card whose colors follow the night-mode flag stored through
 * SharedPrefUtil, and passes taps on to the hosting activity. When the view is created, it first
 * applies the palette and then looks for a RandomClickListener on the activity. Both textView3 and
 * the whole card call onInStoreFollowClick.
 */
package instagram.photo.video.downloader.repost.insta.adapters

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

import org.jetbrains.anko.sdk27.coroutines.onClick

class InStoreCardFragment : Fragment(R.layout.random_pager_item) {

    companion object {
        fun newInstance() = InStoreCardFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a missing SharedPrefUtil instance throw here, so that utility must be set
        // up before this fragment's view is created; a key that was never stored counts as day
        // mode.
        val isNightMode = SharedPrefUtil.getInstance()?.getBoolean("IS_NIGHT_MODE", false)!!
        if (isNightMode) {
            requireView().findViewById<CardView>(R.id.pager_cardView).setCardBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.black_dark))
            requireView().findViewById<TextView>(R.id.textView1).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<TextView>(R.id.textView2).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        } else {
            // In day mode the ConstraintLayout root is painted white instead of the CardView, so
            // the card keeps whatever background the layout gives it.
            requireView().findViewById<ConstraintLayout>(R.id.randomPagerImageItem).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<TextView>(R.id.textView1).setTextColor(ContextCompat.getColor(requireContext(), R.color.kyral_title_color))
            requireView().findViewById<TextView>(R.id.textView2).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.kyral_text_color))
        }

        // The host activity must handle the card clicks; otherwise no listeners are set
        val listener = try {
            requireActivity() as RandomClickListener
        } catch (e: Exception) {
            // Catching Exception covers both a failed cast and requireActivity throwing when the
            // fragment is detached; the colors applied above stay in place.
            return
        }

        requireView().findViewById<TextView>(R.id.textView3).setOnClickListener {
            listener.onInStoreFollowClick()
        }

        view.onClick { listener.onInStoreFollowClick() }
    }
}
