/*
 * A bottom sheet that lists styled variants of the text typed into the host activity's
 * caption_text field. onViewCreated expands the sheet, picks a background from the night-mode
 * preference, runs Functions().changeStyleOriginal on the text, and copies the results into a list
 * shared with a CaptionListAdapter. The listener goes to the adapter only at construction, so
 * setListener must be called before the view is created.
 */
package instagram.photo.video.downloader.repost.insta.captioncreator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

class CaptionListFragment : BottomSheetDialogFragment() {
    var TAG = "CaptionListFragment"
    /**
     * Stays null until onViewCreated, which replaces it with a fresh list that the adapter shares.
     */
    var list: MutableList<String>? = null
    private var sharedPrefUtil: SharedPrefUtil? = null
    /**
     * Read once, when the adapter is built; changing it afterwards does not reach an existing
     * adapter.
     */
    var listener : CaptionListAdapter.ItemListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_caption_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try{
            val dialog = dialog as? BottomSheetDialog
            if (dialog != null) {
                val behavior = dialog.behavior
                if (behavior != null) {
                    // Turning off fit-to-contents lets expandedOffset apply, so the expanded
                    // sheet's top sits 800 px below the top of its parent.
                    behavior.isFitToContents = false
                    behavior.expandedOffset = 800
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
    
            sharedPrefUtil = SharedPrefUtil.getInstance()
            if (sharedPrefUtil?.getBoolean("IS_NIGHT_MODE",false)!!){
                view.findViewById<FrameLayout>(R.id.caption_list_layout)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.dark_mode_color))

                view.findViewById<RecyclerView>(R.id.caption_list_recyclerview)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.dark_mode_color))
            }else {
                view.findViewById<FrameLayout>(R.id.caption_list_layout)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))

                view.findViewById<RecyclerView>(R.id.caption_list_recyclerview)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            }
            list = ArrayList()
            // The cast requires the host to be CaptionCreatorActivity; any other host throws here
            // and the catch leaves the sheet empty.
            val captionText: String =(activity as CaptionCreatorActivity).findViewById<EditText>(R.id.caption_text).text.toString()
            val captions = Functions().changeStyleOriginal(captionText)
            // The adapter starts with an empty list, and the loop below fills it in place.
            val adapter =
                CaptionListAdapter(requireActivity(), list,listener)
            view.findViewById<RecyclerView>(R.id.caption_list_recyclerview).adapter = adapter
            // Each styled caption is appended to the shared list, and the adapter is notified
            // after every add.
            for (i in captions.indices) {
                list!!.add(captions[i])
                adapter.notifyDataSetChanged()
            }

        }catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stores the activity as the ItemListener, which depends on CaptionCreatorActivity
     * implementing that interface.
     */
    fun setListener(captionCreatorActivity: CaptionCreatorActivity) {
        listener=captionCreatorActivity

    }




}
