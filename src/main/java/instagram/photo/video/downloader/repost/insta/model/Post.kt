/*
 * Post model that moves between Android components as a Parcelable, and its ten properties all
 * default so an empty Post needs no arguments. writeToParcel and CREATOR.createFromParcel must
 * handle the same fields in the same order, because a Parcel is read back by position.
 */
package instagram.photo.video.downloader.repost.insta.model

import android.os.Parcel
import android.os.Parcelable

data class Post(
    var postId: Int = 0,
    var postUrl: String = "",
    var userName: String = "",
    var postThumb: String = "",
    var mediaUrls: ArrayList<String> = arrayListOf(),
    var desc: String = "",
    var postType: String = "",
    var userProfilePic: String = "",
    var localPaths: ArrayList<String> = arrayListOf(),
    var hashTags: ArrayList<String> = arrayListOf()
) : Parcelable {

    override fun toString(): String {
        return "Post(postId=$postId, postUrl='$postUrl', userName='$userName', postThumb='$postThumb', mediaUrls=$mediaUrls, desc='$desc', postType='$postType', userProfilePic='$userProfilePic', localPaths=$localPaths, hashTags=$hashTags)"
    }

    /**
     * The order of these writes is the order createFromParcel reads in, so adding or reordering a
     * property means changing both together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(postId)
        parcel.writeString(postUrl)
        parcel.writeString(userName)
        parcel.writeString(postThumb)
        parcel.writeStringList(mediaUrls)
        parcel.writeString(desc)
        parcel.writeString(postType)
        parcel.writeString(userProfilePic)
        parcel.writeStringList(localPaths)
        parcel.writeStringList(hashTags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Post> {
        override fun createFromParcel(parcel: Parcel): Post {
            return Post(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!
            )
        }

        /**
         * Gives the framework an array of the requested size whose slots all start as null.
         */
        override fun newArray(size: Int): Array<Post?> {
            return arrayOfNulls(size)
        }
    }
}
