/*
 * Bottom sheet that asks the user to log in, coloured for light or dark mode from a stored
 * preference. onViewCreated reads the IS_NIGHT_MODE flag and recolours the background and four
 * text views to match. Tapping the login text opens InstaLoginActivity in login-only mode, passes
 * isDpDownload as the "isDp" extra, and dismisses the sheet. On any other dismissal the clipboard
 * is overwritten with empty text; the isClipboardClear flag tracks which case applies.
 */
package instagram.photo.video.downloader.repost.insta.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import instagram.photo.video.downloader.repost.insta.InstaLoginActivity
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

class LoginFragment : BottomSheetDialogFragment() {


    private var sharedPrefUtil: SharedPrefUtil? = null
    /**
     * Starts true and is set false only by the login click, so dismissing by swipe, back or an
     * outside tap clears the clipboard.
     */
    var isClipboardClear= true
    /**
     * Nothing in this class sets it, so it stays false unless it is assigned from outside before
     * the login tap.
     */
    var isDpDownload=false

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Uses activity?, so the clipboard is left unchanged if the sheet is dismissed after it
        // has detached from its activity.
        if (isClipboardClear)
            activity?.copyToClipboard("")
    }
    /**
     * This extension on Context is declared as a member, so only code in this fragment can call
     * it. It replaces the primary clip with a plain-text clip labelled "label".
     */
    fun Context.copyToClipboard(text: CharSequence) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("label", text)
        clipboard.setPrimaryClip(clip)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sharedPrefUtil = SharedPrefUtil.getInstance()

        // The non-null assertion throws if SharedPrefUtil.getInstance returned null; an unset
        // preference means light mode.
        val darkMode = sharedPrefUtil?.getBoolean("IS_NIGHT_MODE", false)!!

        if (darkMode) {
            requireView().findViewById<ConstraintLayout>(R.id.login_layout)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.dark_mode_color))
            requireView().findViewById<TextView>(R.id.textView1)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_light))
            requireView().findViewById<TextView>(R.id.textView2)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<TextView>(R.id.textView3)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_light))
            requireView().findViewById<TextView>(R.id.textView4)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_light))
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.login_layout)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<TextView>(R.id.textView1)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.light_grey))
            requireView().findViewById<TextView>(R.id.textView2)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            requireView().findViewById<TextView>(R.id.textView3)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.hash_tag_text_color))
            requireView().findViewById<TextView>(R.id.textView4)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.hash_tag_text_color))

        }

        requireView().findViewById<TextView>(R.id.login_to_insta).apply {
            setOnClickListener {
                // Cleared before dismissAllowingStateLoss so that onDismiss skips the clipboard
                // wipe for this dismissal.
                isClipboardClear=false
                val intent=Intent(activity,InstaLoginActivity::class.java)
                intent.putExtra("isLoginOnly",true)
                intent.putExtra("isDp",isDpDownload)
                startActivity(intent)
                // Allows state loss, so dismissing right after starting the activity does not
                // throw if the host's state has already been saved.
                dismissAllowingStateLoss()
            }
        }
    }


}
