package instagram.photo.video.downloader.repost.insta.curatedStories

/**
 * One curated story, a row of the `stories` table. Times are epoch seconds; an empty videoUrl
 * marks an image story.
 */
data class PublisherStory(
    var uid: Int = 0,
    var username: String = "",
    var userId: String = "",
    var profilePic: String = "",
    var imageUrl: String = "",
    var videoUrl: String = "",
    var displayUrl: String = "",
    var taken_at_timestamp: Long = 0,
    var expiring_at_timestamp: Long = 0,
    var watched: Boolean = false
)
