/*
 * Names the property keys attached to analytics events as compile-time string constants. Several
 * keys share one value, so they are the same key once sent.
 */
package instagram.photo.video.downloader.repost.insta.utils

object CTPropertyConstants {

    //PROPERTIES
    const val NAME_PUBLISHER = "nameOfPublisher"
    const val CLICK_ON = "ClickedOn"
    const val PHOTOS = "photos"
    /**
     * DOWNLOAD_CLICK, HISTORY_CLICK, INSTASAVE_CLICK and STORYPAGE_CLICK all equal "naviClicked".
     * Putting two of them into one property map keeps only the last value written.
     */
    const val DOWNLOAD_CLICK = "naviClicked"
    const val HISTORY_CLICK = "naviClicked"
    const val INSTASAVE_CLICK = "naviClicked"
    const val STORYPAGE_CLICK = "naviClicked"
    const val FEATURE = "feature"
    const val USER_NAME = "userName"
    const val FB_USER_NAME = "fbUserName"
    const val FB_ID = "fbId"
    const val POST_DETAILS_CLICKED = "postDetailClicked"
    /**
     * This key is "downloadPageClicked", which differs in case and suffix from the event
     * CTEventConstants.DOWNLOAD_PAGE_CLICKED ("DownloadPageClick").
     */
    const val DOWNLOAD_PAGE_CLICKED = "downloadPageClicked"
    /**
     * LOG_IN ("loggedIn") and LOG_OUT ("logOut") do not follow the same pattern, so each must be
     * copied exactly.
     */
    const val LOG_IN = "loggedIn"
    const val LOG_OUT = "logOut"
    const val POST_TYPE = "postType"
    const val URL = "url"
    const val STATUS = "status"
    const val CANCEL_REASON = "cancel_reason"
    /**
     * This key starts with a digit ("3DotsClicked"), so the string cannot be turned mechanically
     * into an identifier.
     */
    const val THREE_DOTS_CLICKED = "3DotsClicked"
    const val HAM_CLICKED = "hamClicked"
    const val INSTA_WEB_VIEW_CLICKED = "instaWebViewClicked"
    const val ROUTE = "route"
    const val LANGUAGE = "language"
    const val NAME = "name"
    const val DETAILED_VIEW = "detailViewed"
    const val TYPE = "type"
    const val TIMES_SINCE_LOGIN = "times_since_login"
    const val MEDIA_PERMISSION = "mediaPermission"

    //  Custom Properties
    const val LAYOUT_SELECTED = "layoutSelected"
    const val CONTRAST = "contrast"
    const val SATURATION = "saturation"
    const val HUE = "hue"
    const val STARS = "stars"
    const val SECTION = "section"
    const val FEATURE_USED = "featureUsed"
    const val POST_SAVED = "postsSaved"
    const val IMAGE_LINK = "imageLink"
    const val VIDEO_LINK = "videoLink"
    const val TEXT = "Text"
    const val SHARED_ON = "sharedOn"
    const val ACCOUNT_TYPE = "accountType"
    const val ACCOUNT_CHANGE_LOCATION = "accountChangeLocation"
    const val OTHER_USER_NAME = "otherUserName"
    const val OTHER_USER_HANDLE = "otherUserHandle"
    const val INSTA_HANDLE = "instaHandle"
    const val INSTA_USER_NAME = "instaUserName"
    const val FONT_USED = "fontUsed"
    const val FLIPPED = "flipped"
    const val ROTATED = "rotated"
    const val LOGOUT_URL = "logout_url"
    const val URI_IMAGE = "uri_image"
    const val SHOWING_LOGIN = "showing_login"
    const val RECENT_DOWNLOADS_CLICK = "recent_downloads_click"
    /**
     * CURRENCY, PRICE, PACK and COOKIES_LOGIN use lower-case or snake_case values, unlike most of
     * the camelCase keys above.
     */
    const val CURRENCY="currency"
    const val PRICE="price"
    const val PACK="pack"
    const val COOKIES_LOGIN="login_cookies"
}
