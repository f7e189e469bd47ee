/*
 * Names the analytics events as compile-time string constants. The strings are sent as written, so
 * a constant can be renamed freely, but changing its value changes the recorded event name. Casing
 * differs from entry to entry (PascalCase, camelCase, snake_case) and must be kept exactly.
 */
package instagram.photo.video.downloader.repost.insta.utils

object CTEventConstants {



    //EVENTS
    const val LOGGED_IN = "loggedIn"
    /**
     * LOGGED_IN holds "loggedIn", which is the same string as CTPropertyConstants.LOG_IN.
     */
    const val LOGGED_OUT = "loggedOut"
    const val DOWNLOAD_PAGE_CLICKED = "DownloadPageClick"
    const val HISTORY_PAGE_CLICKED = "HistoryPageClick"
    const val HAMBURGER = "Hamburger"
    const val POST_DOWNLOADED = "PostDownloaded"
    const val STORIES_VIEW = "StoriesView"
    const val TOOLS_PAGE = "ToolsPage"
    const val FB_LOGGED_IN = "FbLoggedIn"
    const val POST_DETAILS_VIEW = "PostDetailView"
    const val INSTA_WEB_VIEW = "InstaWebView"
    const val FB_STORY_DOWNLOAD = "fbStoryDownload"
    const val GRID_CREATED = "gridCreated"
    const val COLLAGE_CREATED = "collageCreated"
    const val RESIZE_CREATED = "resizeCreated"
    const val CAPTION_CREATED = "captionCreated"
    const val USER_PROPERTIES = "UserProperties"

    /**
     * DOWN_PAGE_CLICKED ("downPageClicked") is a separate event from DOWNLOAD_PAGE_CLICKED
     * ("DownloadPageClick").
     */
    const val DOWN_PAGE_CLICKED = "downPageClicked"
    const val STORY_DOWNLOAD = "storyDownload"
    const val WHATSAPP_STATUS_VIEWER = "whatsAppStatusViewer"
    const val WHATSAPP_DOWNLOAD = "whatsAppDownload"
    const val COLLAGE_SHARED = "collageShared"
    const val RESIZE_SHARED = "resizeShared"
    const val GRID_SHARED = "gridShared"
    const val DOWNLOADED_CURATED_STORY = "downloadedCuratedStory"
    const val WATCHED_CURATED_STORIES = "watchedCuratedStories"
    const val RATING_POP_RATED = "ratingPopRated"

    const val CHARGED = "charged"
    const val TRIED_CHARGED = "triedCharged"
    const val LOGIN_LANDING = "loginLanding"
    const val SWITCHED_ACCOUNT = "clickedOnAccountSwitch"
    const val NAVI_CLICK = "naviClick"
    const val NULL_BITMAP = "nullBitmap"

    /**
     * CTPropertyConstants also has a MEDIA_PERMISSION, with the value "mediaPermission". An import
     * that picks the wrong object sends a different string.
     */
    const val MEDIA_PERMISSION = "Permissions"
    /**
     * These three snake_case events are separate strings from NAVI_CLICK ("naviClick").
     */
    const val NAVI_CLICK_INSTAGRAM="navi_click_instagram"
    const val NAVI_CLICK_DOWNLOAD="navi_click_download"
    const val NAVI_CLICK_HISTORY="navi_click_history"

}
