package instagram.photo.video.downloader.repost.insta.model

/**
 * The pages of RandomToolsAdapter: one deeplink per page and its picture URLs for dark and light mode.
 */
data class RandomToolsData(
    val deeplinks: List<String>,
    val dark: List<String>,
    val white: List<String>
)
