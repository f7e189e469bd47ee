/*
 * Bottom sheet listing the saved accounts from the Room database, with a mode for removing them.
 * initViews builds everything: light or dark styling from the night-mode preference, the account
 * list, the stored cookie strings and current account type, and a fresh AccountsAdapter. The
 * Done/Remove button switches mode by rebuilding the adapter over the same list, and the adapter
 * can dismiss the sheet through closeSheet.
 */
package instagram.photo.video.downloader.repost.insta.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.adapters.AccountsAdapter
import instagram.photo.video.downloader.repost.insta.adapters.CloseSheetListener
import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.model.Account
import instagram.photo.video.downloader.repost.insta.room.PostsDb
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.setTextColorResource

class BottomAccountFragment : BottomSheetDialogFragment(), CloseSheetListener {

    /**
     * Rebuilt on every initViews call: the stored accounts followed by two placeholder rows.
     */
    private lateinit var accountsData: ArrayList<Account>
    private lateinit  var sharedPrefUtil: SharedPrefUtil

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_accounts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsManager.initialize(requireContext())

        initViews()
    }

    private fun initViews() {
        sharedPrefUtil = SharedPrefUtil.getInstance()!!
        // Captured by the button lambda so each rebuilt adapter keeps the same styling choice.
        val dark = Ref.BooleanRef().apply { element = false }
        if (sharedPrefUtil.getBoolean("IS_NIGHT_MODE", false)) {
            dark.element = true
            view?.findViewById<View>(R.id.accountsSheet)!!.setBackgroundResource(R.drawable.rounded_dialog_dark)
            view?.findViewById<TextView>(R.id.accountsTv)!!
                .setTextColorResource(R.color.white)
        } else {
            view?.findViewById<View>(R.id.accountsSheet)!!.setBackgroundResource(R.drawable.rounded_dialog)
            view?.findViewById<TextView>(R.id.accountsTv)!!
                .setTextColorResource(R.color.black)
        }
        val postsDb = PostsDb.getInstance(requireContext())
        // A null database or DAO result leaves the list empty, without the placeholder rows.
        val accounts: List<Account>? = postsDb?.accountsDao()?.getAll()
        accountsData = arrayListOf()
        if (accounts != null) {
            accountsData.addAll(accounts)
            // Placeholder rows with ids -1 and -2 and empty strings are appended after the real
            // accounts for the adapter.
            accountsData.add(
                Account(
                    -1, "", "",
                    false, -1
                )
            )
            accountsData.add(
                Account(
                    -2, "", "",
                    false, -2
                )
            )
        }
        val instaCookies = sharedPrefUtil.getString("COOKIES", "").toString()
        val fbCookies = sharedPrefUtil.getString("COOKIES_FACEBOOK", "").toString()
        // Defaults to 0 when no current account has been stored.
        val accountsType = sharedPrefUtil.getInt("CURRENT_ACCOUNT", 0)
        view?.findViewById<RecyclerView>(R.id.accountsRv)!!.apply {
            // The fourth argument is false here, so the sheet opens in the normal mode, whatever
            // mode was active before a resume.
            adapter =
                AccountsAdapter(
                    requireActivity(), accountsData,
                    this@BottomAccountFragment,
                    false, dark.element, instaCookies, fbCookies, accountsType
                )
            layoutManager = LinearLayoutManager(requireContext())
        }
        // The button text doubles as the mode flag: when it reads Remove, the adapter is rebuilt
        // with true and the label becomes Done; otherwise the reverse, so each tap flips between
        // the two.
        view?.findViewById<TextView>(R.id.doneButton)!!.setOnClickListener {
            if (view?.findViewById<TextView>(R.id.doneButton)!!.text == getString(R.string.remove)) {
                view?.findViewById<TextView>(R.id.doneButton)!!.text = getString(R.string.done)
                view?.findViewById<RecyclerView>(R.id.accountsRv)!!.apply {
                    adapter =
                        AccountsAdapter(
                            requireActivity(), accountsData,
                            this@BottomAccountFragment,
                            true, dark.element, instaCookies, fbCookies, accountsType
                        )
                }
            } else {
                view?.findViewById<TextView>(R.id.doneButton)!!.text = getString(R.string.remove)
                view?.findViewById<RecyclerView>(R.id.accountsRv)!!.apply {
                    adapter =
                        AccountsAdapter(
                            requireActivity(), accountsData,
                            this@BottomAccountFragment, false, dark.element, instaCookies,
                            fbCookies, accountsType
                        )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // initViews also runs from onViewCreated, so the first display builds the sheet twice;
        // each resume reloads accounts from the database and resets the button listener.
        initViews()
    }

    /**
     * Called by AccountsAdapter through CloseSheetListener to close the sheet.
     */
    override fun closeSheet() {
        dismiss()
    }
}
