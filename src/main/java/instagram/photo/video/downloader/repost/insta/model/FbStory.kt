/*
 * Mutable data record for one story item: owner details, media URLs, time values, an index and a
 * watched flag, all defaulting to zero, empty or false.
 */
package instagram.photo.video.downloader.repost.insta.model

data class FbStory(
    var uid: Int = 0,
    var ownerName: String = "",
    var ownerPic: String = "",
    var ownerLink: String = "",
    var ownerId: String = "",
    var type: String = "",
    var playUrl: String = "",
    var imageUrl: String = "",
    var thumbnail: String = "",
    var creationTime: Long = 0,
    var expiryTime: Long = 0,
    var index: Int = 0,
    var watched: Boolean = false
) {
    /**
     * Cuts ownerPic and ownerLink to their first five characters and leaves watched out of the
     * output.
     */
    override fun toString(): String {
        return "FbStory(uid=$uid, ownerName='$ownerName', ownerPic='${ownerPic.take(5)}', ownerLink='${ownerLink.take(5)}', ownerId=$ownerId, type='$type', playUrl='$playUrl', imageUrl='$imageUrl', thumbnail='$thumbnail', creationTime=$creationTime, expiryTime=$expiryTime, index=$index)"
    }
}
