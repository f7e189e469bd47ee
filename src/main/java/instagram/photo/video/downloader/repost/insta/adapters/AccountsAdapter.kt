/*
 * Shows the saved accounts in a RecyclerView and lets the user switch to, add or remove one. Rows
 * with type -1 or -2 are "add account" rows that open the Instagram or Facebook login. Any other
 * row is a saved account: a tap calls AccountsUtils.selectAccount, whose callback closes the sheet
 * and restarts the activity. When the account's session cookie is found in the active cookie
 * string for its platform, the row shows a tick. In remove mode, each account row shows a remove
 * icon instead. It opens a dialog that deletes the account through the Room DAO. After that, it
 * either switches to the first remaining account and rewrites the login flags in SharedPrefUtil,
 * or clears all cookies and login state and restarts.
 */
package instagram.photo.video.downloader.repost.insta.adapters

import android.app.Activity
import android.text.StaticLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.accounts.AccountsUtils
import instagram.photo.video.downloader.repost.insta.events.AnalyticsManager
import instagram.photo.video.downloader.repost.insta.model.Account
import instagram.photo.video.downloader.repost.insta.room.PostsDb
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

/**
 * accountType is compared with Account.type to find the current account, where 0 is Instagram and
 * 1 is Facebook in the bind code. instagramCookie and facebookCookie are the active cookie strings
 * searched for each account's session fragment.
 */
class AccountsAdapter(
    var activity: Activity,
    var accounts: List<Account>,
    var closeSheetListener: CloseSheetListener,
    var isRemove: Boolean,
    var isDarkMode: Boolean,
    var instagramCookie: String = "",
    var facebookCookie: String = "",
    var accountType: Int = 0


) : RecyclerView.Adapter<AccountsAdapter.AccountViewHolder>() {
    var url = "https://www.instagram.com/"
    val TAG: String = "AccountAdapter"

    /**
     * The layout is chosen from isDarkMode, which is fixed per adapter, so every holder uses one
     * layout. Both layouts need the ids socialHandleTv, socialMediaIv and removeAccountIv, because
     * bindItem looks them up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        if (isDarkMode) {
            return AccountViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.account_item_dark, parent, false)
            )
        } else {
            return AccountViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.account_item, parent, false)
            )
        }
    }


    override fun getItemCount() = accounts.size

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) =
        holder.bindItem(accounts[position])

    /**
     * Closing the sheet and restarting happen inside the callback, so they run only when
     * AccountsUtils.selectAccount invokes it.
     */
    private fun selectAccount(account: Account) {
        AccountsUtils.selectAccount(account) {
            closeSheetListener.closeSheet()
            AccountsUtils.restartActivity(activity)
        }
    }

    /**
     * This is an inner class so that binding can reach the adapter's activity, listener, flags and
     * cookie strings.
     */
    inner class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Binding branches on account.type: -1 and -2 are placeholder rows, and everything else is
         * a stored account. Any exception thrown while binding is caught and ignored, so the row
         * keeps whatever was set before the throw.
         */
        fun bindItem(account: Account) {
            try {
                if (account.type == -1) {


                    // A tap on the Instagram add row starts the login before the sheet is closed.
                    itemView.setOnClickListener {
                        AccountsUtils.openInstaLogin(activity)
                        closeSheetListener.closeSheet()
                    }
                    itemView.findViewById<TextView>(R.id.socialHandleTv).text =
                        activity.getString(R.string.add_another_instagram_account)
                    itemView.findViewById<ImageView>(R.id.socialMediaIv)
                        .setImageResource(R.drawable.plus_vector)

                    // Add rows never show the remove or tick icon.
                    itemView.findViewById<ImageView>(R.id.removeAccountIv).visibility =
                        View.GONE


                    val primaryColor = ResourcesCompat.getColor(
                        activity.resources,
                        R.color.colorPrimary,
                        null
                    )
                    val primaryDarkColor = ResourcesCompat.getColor(
                        activity.resources,
                        R.color.colorPrimaryDark,
                        null
                    )

                    // The gradient spans exactly the measured label width. For text 200px wide,
                    // primaryDarkColor sits at x=0 and primaryColor at x=200, and CLAMP holds the edge
                    // colours past that. The label must already be set above for the measurement
                    // to be right.
                    val shader: android.graphics.Shader = android.graphics.LinearGradient(
                        0f, 0f, StaticLayout.getDesiredWidth(
                            itemView.findViewById<TextView>(R.id.socialHandleTv).text,
                            itemView.findViewById<TextView>(R.id.socialHandleTv).paint
                        ), 0f, intArrayOf(primaryDarkColor, primaryColor), floatArrayOf(
                            0f, 1f
                        ),
                        android.graphics.Shader.TileMode.CLAMP
                    )
                    itemView.findViewById<TextView>(R.id.socialHandleTv).paint.shader = shader

                } else if (account.type == -2) {

                    // This mirrors the -1 row for Facebook, and the gradient below is measured
                    // from the Facebook label text.
                    itemView.setOnClickListener {
                        AccountsUtils.openFacebookLogin(activity)
                        closeSheetListener.closeSheet()
                    }
                    itemView.findViewById<TextView>(R.id.socialHandleTv).text =
                        activity.getString(R.string.add_another_facebook_account)
                    itemView.findViewById<ImageView>(R.id.socialMediaIv)
                        .setImageResource(R.drawable.plus_vector)

                    itemView.findViewById<ImageView>(R.id.removeAccountIv).visibility =
                        View.GONE


                    val primaryColor = ResourcesCompat.getColor(
                        activity.resources,
                        R.color.colorPrimary,
                        null
                    )
                    val primaryDarkColor = ResourcesCompat.getColor(
                        activity.resources,
                        R.color.colorPrimaryDark,
                        null
                    )

                    val shader: android.graphics.Shader = android.graphics.LinearGradient(
                        0f,
                        0f,
                        StaticLayout.getDesiredWidth(
                            itemView.findViewById<TextView>(R.id.socialHandleTv).text,
                            itemView.findViewById<TextView>(R.id.socialHandleTv).paint
                        ),
                        0f,
                        intArrayOf(primaryDarkColor, primaryColor),
                        floatArrayOf(
                            0f, 1f
                        ),
                        android.graphics.Shader.TileMode.CLAMP
                    )
                    itemView.findViewById<TextView>(R.id.socialHandleTv).paint.shader = shader

                } else {
                    // Outside remove mode the icon starts hidden, and the current-account check
                    // below may show it again as a tick.
                    if (!isRemove) {
                        itemView.findViewById<ImageView>(R.id.removeAccountIv).visibility = View.GONE
                    }
                    // A holder bound as an add row before keeps its gradient otherwise.
                    itemView.findViewById<TextView>(R.id.socialHandleTv).paint.shader = null


                    // Cookie elements keep their leading space after the split. For
                    // "sessionid=abc; c_user=9", the results are sessionId = "sessionid=abc" and
                    // userId = " c_user=9". If several elements contain a key, the last one wins.
                    var sessionId = ""; var userId = ""
                    account.cookie.split(";").forEach { element ->
                        if (element.contains("sessionid")) sessionId = element
                        if (element.contains("c_user")) userId = element
                    }

                    // A tick needs three things: the row's platform equals accountType, the active
                    // cookie for that platform contains the row's fragment, and the stored cookie
                    // is non-empty. For example, with accountType 0 and instagramCookie
                    // "sessionid=abc; ds_user_id=1", an Instagram row with "sessionid=abc" gets
                    // the tick.
                    if (accountType == account.type) {
                        if ((accountType == 1 && facebookCookie.contains(userId)) ||
                            (accountType == 0 && instagramCookie.contains(sessionId))) {
                            if (account.cookie != "") {
                                itemView.findViewById<ImageView>(R.id.removeAccountIv)
                                    .visibility = View.VISIBLE
                                itemView.findViewById<ImageView>(R.id.removeAccountIv)
                                    .setImageResource(R.drawable.tick_check)
                            }
                        }
                    }

                    // This runs after the tick step, so in remove mode the remove drawable
                    // replaces the tick and the icon gets the delete click handler.
                    if (isRemove) {

                        itemView.findViewById<ImageView>(R.id.removeAccountIv).visibility =
                            View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.removeAccountIv)
                            .setImageResource(R.drawable.ic_baseline_remove_24)
                        itemView.findViewById<ImageView>(R.id.removeAccountIv).setOnClickListener {
                            showDeletePopup(account)
                        }
                    }

                    // The analytics event maps type 1 to "facebook" and any other type to "insta".
                    itemView.setOnClickListener {
                        selectAccount(account)
                        AnalyticsManager.logEvent("clickedOnAccountSwitch", bundleOf("accountChangeLocation" to "plusButton",
                            "accountType" to if(account.type == 1) "facebook"
                        else "insta" ))
                            }

                    // A type other than 0 or 1 sets neither icon nor text here.
                    when (account.type) {
                        0 -> {
                            itemView.findViewById<ImageView>(R.id.socialMediaIv)
                                .setImageResource(R.drawable.insta_vector)

                            // Instagram rows show the handle with an "@ " prefix, while Facebook
                            // rows show account.name instead.
                            itemView.findViewById<TextView>(R.id.socialHandleTv).text =
                                "@ " + account.handle
                        }
                        1 -> {
                            itemView.findViewById<ImageView>(R.id.socialMediaIv)
                                .setImageDrawable(
                                    AppCompatResources.getDrawable(
                                        activity,
                                        R.drawable.fb_icon
                                    )
                                )
                            itemView.findViewById<TextView>(R.id.socialHandleTv).text =
                                account.name
                        }

                    }
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * The dialog is not cancelable, so only Yes or No dismisses it. On Yes, the delete and the
     * re-read run inside the click handler.
     */
    private fun showDeletePopup(account: Account) {
        AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.account_remove_warning))
            .setCancelable(false)
            .setPositiveButton(activity.getString(R.string.yes)) { dialog, which ->
                dialog.dismiss()
                // If PostsDb.getInstance returns null, the safe calls skip both the delete and the
                // read, so accounts is null and the full logout branch runs.
                PostsDb.getInstance(activity)?.accountsDao()?.delete(account)
                val sharedPrefUtil = SharedPrefUtil.getInstance()!!
                val accounts = PostsDb.getInstance(activity)?.accountsDao()?.all
                // Some accounts remain. The first one becomes current, and the login flags are
                // recomputed from the platforms still present. LOGGED_IN follows Instagram
                // presence only. The saved session of a platform with no account left is cleared
                // before the select, so its cookies are not restored.
                if (accounts != null && accounts.isNotEmpty()) {
                    // Example: the remaining accounts are [Facebook uid 5, Instagram uid 3]. Both
                    // flags become true, the account switch targets uid 5, and CURRENT_UID is set
                    // to 5, CURRENT_ACCOUNT to 1 and LOGGED_IN to true. The first list element
                    // becomes current, whatever its platform.
                    var isInstaLogin = false
                    var isFbLogin = false
                    accounts.forEach {
                        if (it.type == 0) {
                            isInstaLogin = true
                        } else if (it.type == 1) {
                            isFbLogin = true
                        }
                    }
                    if (!isInstaLogin) sharedPrefUtil.saveString("COOKIES", "")
                    if (!isFbLogin) sharedPrefUtil.saveString("COOKIES_FACEBOOK", "")
                    selectAccount(accounts[0])
                    sharedPrefUtil.saveBoolean("LOGGED_IN_INSTA", isInstaLogin)
                    sharedPrefUtil.saveBoolean("LOGGED_IN_FACEBOOK", isFbLogin)
                    sharedPrefUtil.saveBoolean("LOGGED_IN", isInstaLogin)
                    sharedPrefUtil.saveInt("CURRENT_UID", accounts[0].uid)
                    sharedPrefUtil.saveInt("CURRENT_ACCOUNT", accounts[0].type)
                    closeSheetListener.closeSheet()
                } else {
                    // With no account left, the preferences are reset only once CookieManager
                    // reports that every cookie is removed. CURRENT_UID and CURRENT_ACCOUNT become
                    // -1, SAVEDSTORIES is set true, and the activity restarts.
                    CookieManager.getInstance().removeAllCookies {
                        sharedPrefUtil.saveString("COOKIES", "")
                        sharedPrefUtil.saveString("COOKIES_FACEBOOK", "")
                        sharedPrefUtil.saveBoolean("LOGGED_IN", false)
                        sharedPrefUtil.saveBoolean("LOGGED_IN_FACEBOOK", false)
                        sharedPrefUtil.saveBoolean("LOGGED_IN_INSTA", false)
                        sharedPrefUtil.saveBoolean("SAVEDSTORIES", true)
                        sharedPrefUtil.saveInt("CURRENT_UID", -1)
                        sharedPrefUtil.saveInt("CURRENT_ACCOUNT", -1)
                        closeSheetListener.closeSheet()
                        if (accounts != null) {
                            sharedPrefUtil.saveBoolean("LOGGED_IN", accounts.size != 0)
                        }
                        AccountsUtils.restartActivity(activity)
                    }
                }

            }
            .setNegativeButton(activity.getString(R.string.no)) { dialog, _ ->
                dialog.dismiss()
            }.show()
    }
}
