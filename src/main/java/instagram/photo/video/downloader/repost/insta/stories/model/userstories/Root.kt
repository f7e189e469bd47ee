package instagram.photo.video.downloader.repost.insta.stories.model.userstories

/** The answer of the stories query: data.reels_media, one reel per user, each with its items. */
class Root(var data: Data? = null)

class Data(var reels_media: List<ReelsMedia>? = null)

class ReelsMedia(var id: String? = null, var items: List<Item>? = null)

class Item(
    var id: String? = null,
    var display_url: String? = null,
    var is_video: Boolean = false,
    var taken_at_timestamp: Long = 0,
    var expiring_at_timestamp: Long = 0
)
