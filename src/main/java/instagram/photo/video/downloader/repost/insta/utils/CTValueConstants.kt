/*
 * Names the values sent with analytics properties, such as feature names, ratings, routes and
 * popup button labels, as compile-time string constants. Matching is by exact string, so case and
 * spacing matter. Several constants hold identical strings and cannot be told apart once sent.
 */
package instagram.photo.video.downloader.repost.insta.utils

object CTValueConstants {
    const val IAP = "IAP"
    const val SIGN_UP = "signup"
    const val STORY = "story"
    const val DPCREATE = "dpcreate"
    const val DPDOWNLOAD = "dpdownload"
    const val WA_STORY_DOWNLOADER = "whatsappStoryDownloader"
    const val INSTASAVE = "instasave"
    const val STORYSAVER = "storysaver"
    const val YES = "yes"
    const val NO = "no"
    /**
     * The ratings are held as strings "1" to "5", not numbers, and are listed out of order, with
     * ONE_STAR last.
     */
    const val TWO_STARS = "2"
    const val THREE_STARS = "3"
    const val FOUR_STARS = "4"
    const val FIVE_STARS = "5"
    const val ONE_STAR = "1"
    const val HORIZONTAL = "horizontal"
    const val VERTICAL = "vertical"
    const val GRID = "grid"
    const val COLLAGE = "collage"
    const val RESIZE = "resize"
    const val BLUR = "blur"
    const val COLOR = "color"
    const val CAPTIONS = "captionsGenerator"
    const val CAPTIONS_CREATOR = "captionCreator"
    /**
     * BANNER is all upper case ("BANNER"), unlike the lower-case feature values around it.
     */
    const val BANNER = "BANNER"
    const val STORYPAGE_CLICKED = "storyPage"
    const val TOOLPAGE_CLICKED = "toolPage"
    const val HISTORY_CLICKED = "history"
    /**
     * DOWNLOAD_CLICKED holds "home", not a download string. DOWNLOAD below holds "postDownloaded".
     */
    const val DOWNLOAD_CLICKED="home"
    const val DOWNLOAD = "postDownloaded"
    /**
     * INSTA_WEB_VIEW_CLICKED and INSTA_WEB_VIEW further down both equal "InstaWebView", as does
     * CTEventConstants.INSTA_WEB_VIEW.
     */
    const val INSTA_WEB_VIEW_CLICKED = "InstaWebView"
    const val LOGIN_TO_INSTA = "loginToInsta"
    /**
     * POST_NA, NA and ROUTE_NA all hold "NA", so they are interchangeable once sent.
     */
    const val POST_NA = "NA"
    const val NA="NA"
    const val POST_IMG = "img"
    const val INSTAGRAM = "Instagram"
    const val REPOST = "repost"
    const val POST_VIDEO = "Video"
    const val POST_CAROUSEL = "Carousel"
    /**
     * URL_LINK is the literal "url link/NA", including the space and slash.
     */
    const val URL_LINK = "url link/NA"
    const val  ROUTE_NA="NA"
    const val  ROUTE_SHARE_LINK="ShareWith"
    const val  ROUTE_COPY_LINK="CopyLink"
    const val SHOW_MORE = "Show More"
    const val LOGIN = "login"
    const val STORY_FB = "storyFb"
    const val INSTA_WEB_VIEW = "InstaWebView"

    //    Share Post Types
    const val PASTE_LINK = "inputArea"
    const val ENHANCE = "Enhance your photos"
    const val GET_ON_GOOGLE_PLAY = "get it on googleplay"

    //    Download Popup
    const val DELETE = "Delete"
    const val HOW_TO_DOWNLOAD="howToDownload"
    const val SAVE_STORY="saveStory"
    const val MORE_APPS="moreApps"
    const val COPY_LINK = "copyLink"
    /**
     * RECENT_DOWNLOAD and RECENT_DOWNLOADS (under WhatsApp) both equal "recentDownloads".
     */
    const val RECENT_DOWNLOAD="recentDownloads"
    const val SHARE="Share"
    const val COPY="Copy"
    const val LINK_COPIED="Link copied"
    /**
     * LOGIN_NO is "No" with a capital N, while NO is "no". LOGIN_YES and YES are both "yes", so
     * exact-case comparisons treat the two pairs differently.
     */
    const val LOGIN_NO="No"
    const val LOGIN_YES="yes"
    const val SAVE_INFO = "Save Info"
    const val LEARN_TO_DOWNLOAD="LearnToDownload"
    /**
     * VIEW_ORIGINAL is sent as "openInInstagram".
     */
    const val VIEW_ORIGINAL="openInInstagram"

    //    Captions Popup
    const val GET_YOUR_CAPTIONS = "Get your captions"
    const val CAPTION_CREATOR = "Create your captions"
    /**
     * These layout values use a literal asterisk, as in "3*2", not the letter x.
     */
    const val THREE_CROSS_ONE = "3*1"
    const val THREE_CROSS_TWO = "3*2"
    const val THREE_CROSS_THREE = "3*3"
    const val HASHTAGS = "hashtags"
    const val POST_DESCRIPTION_COPIED = "Post Description copied"
    const val COPY_HASHTAG = "copyHashtag"
    const val HASHTAGS_COPIED = "Hashtags copied"
    const val COPY_POST = "copyPost"

    //Login Popup
    const val NOT_NOW = "Not Now"

    //Language popup
    const val LANGUAGE_HAMBURGER = "languageSettings"
    /**
     * LANGUAGE_HAMBURGER is camelCase ("languageSettings"), while CHOOSE_LANGUAGE contains a space
     * ("choose language").
     */
    const val CHOOSE_LANGUAGE= "choose language"

    //Media permission popup
    const val MEDIA_PERMISSION_ACCEPT="Accept"
    /**
     * MEDIA_PERMISSION_ACCEPT and MEDIA_PERMISSION_DENY are capitalized ("Accept", "Deny").
     */
    const val MEDIA_PERMISSION_DENY="Deny"

    //TopBar
    const val MORE_TOOLS="More Tools"
    /**
     * MORE_TOOLS ("More Tools") is capitalized with a space, while SETTINGS ("settings") is lower
     * case.
     */
    const val SETTINGS="settings"

    //Bottom navigation
    const val GALLERY="gallery"

    //share
    const val SHARE_FEED_BACK="shareFeedBack"
    /**
     * The share values are camelCase, unlike the spaced, capitalized popup labels above.
     */
    const val SHARE_APP="shareApp"
    const val PRIVACY_POLICY="privacyPolicy"

    //WebView

    const val BACK="Back"

    //Onboarding
    const val ONBOARDING="onboarding"

    //RateUs
    const val CURATED_STORY="curatedStory"

    //WhatsApp
    const val RECENT_DOWNLOADS="recentDownloads"
    /**
     * GET holds the bare lower-case word "get".
     */
    const val GET="get"
}
