/*
 * Shows a list of User entries in a RecyclerView, one dp_user_item row each, with the profile
 * picture loaded by Glide, the full name and the username prefixed with "@". onCreateViewHolder
 * inflates a row, and onBindViewHolder hands the user at that position to SearchViewHolder.bind.
 * bind picks light or dark styling from the stored IS_NIGHT_MODE flag and routes a row tap to the
 * callback set through addClickListener. clearDataList empties the backing list and redraws every
 * row.
 */
package instagram.photo.video.downloader.repost.insta.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.model.usersdetails.User
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

/**
 * The adapter keeps the caller's ArrayList itself rather than a copy. Clearing here also empties
 * the caller's list, and changes the caller makes appear only after a notify call.
 */
class UserSearchAdapter(private val listOfUsers: ArrayList<User>):RecyclerView.Adapter<UserSearchAdapter.SearchViewHolder>() {

    /**
     * Null until addClickListener is called, so taps made before then do nothing.
     */
    private var clickFunction: ((User) -> Unit)? = null
    private var  sharedPrefUtil: SharedPrefUtil? = null
    val TAG: String ="UserSearchAdapter"

    fun addClickListener(clickFunction: (User) -> Unit) {
        this.clickFunction = clickFunction
    }

    inner class SearchViewHolder(itemView:View):RecyclerView.ViewHolder(itemView) {
        fun bind(model: User) {
            itemView.apply {
                try {
                    // Fetched again on every bind into one field that all holders share.
                    sharedPrefUtil = SharedPrefUtil.getInstance()
                    Glide.with(itemView.context)
                        .load(model.user.profilePicUrl)
                        .into(itemView.findViewById<ImageView>(R.id.instaProfileImage))
                    itemView.findViewById<TextView>(R.id.tvFullName).text =
                        model.user.fullName
                    itemView.findViewById<TextView>(R.id.tvUserName).text = "@"+model.user.username
                    // Both branches set the background and both text colours, so a recycled row
                    // never keeps the other theme's styling. If getInstance returns null, the !!
                    // throws and the catch below leaves the row with only the image and names set.
                    if (sharedPrefUtil?.getBoolean(
                            "IS_NIGHT_MODE",
                            false
                        )!!
                    ) {
                        itemView.findViewById<ConstraintLayout>(R.id.user_layout).background =
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.user_bg_dark
                            )
                        itemView.findViewById<TextView>(R.id.tvFullName).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.grey_light
                            )
                        )
                        itemView.findViewById<TextView>(R.id.tvUserName).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.grey_light
                            )
                        )
                    } else {
                        itemView.findViewById<ConstraintLayout>(R.id.user_layout).background =
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.user_bg
                            )
                        itemView.findViewById<TextView>(R.id.tvFullName).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.grey
                            )
                        )
                        itemView.findViewById<TextView>(R.id.tvUserName).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.grey
                            )
                        )
                    }

                    // Replaced on each bind, so a reused row reports the user it shows now, not
                    // the one bound to it earlier.
                    itemView.setOnClickListener {
                        clickFunction?.invoke(model)
                    }
                }catch (ex:Exception){
                    // Any failure in binding is printed and not rethrown, so one bad user does not
                    // stop the list from drawing.
                    ex.printStackTrace()
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        Log.d(TAG, "onCreateViewHolder:  ")
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dp_user_item,parent,false)
        return  SearchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listOfUsers.size
    }
    /**
     * After this call getItemCount returns zero until the shared list is filled again and a notify
     * call is made.
     */
    fun clearDataList(){
        listOfUsers.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.bind(listOfUsers[position])
    }
}
