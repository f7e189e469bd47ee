/*
 * Shared constants for the app: string identifiers used as keys and tags, base web addresses that
 * a system property can override, fixed download folders under external storage, millisecond time
 * units, and small builders for relative request paths. The path builders return strings without
 * scheme or host, so callers must join them to a base such as INSTA_DOMAIN or INSTA_DOMAIN_REELS.
 * Every member is static and is set when the class loads.
 */
package instagram.photo.video.downloader.repost.insta.utils;

import android.os.Environment;

public class Constant {

    /**
     * System.getProperty returns the second argument when the named property is unset, so the
     * literal address is the normal value.
     */
    public static final String INSTA_INSTORE_URL = System.getProperty("insta.instore.url", "https://www.instagram.com/example_account/");

    public static final String INSTA_DOMAIN = System.getProperty("insta.domain", "https://www.instagram.com/");
    public static final String FACEBOOK_DOMAIN = System.getProperty("facebook.domain", "https://www.facebook.com/");
    public static final String INSTA_FRAG_OPEN_TIME = "INSTA_FRAG_OPEN_TIME";


    public static final String INSTA_DOMAIN_REELS = System.getProperty("insta.domain.reels", "https://i.instagram.com/");
    public final static String IGTV = "igtv";
    public static final String GraphSidecar = "GraphSidecar";
    public static final String GraphVideo = "GraphVideo";
    public static final String GraphImage = "GraphImage";
    public static final String STORY_FOLLOWER = "STORY_FOLLOWER";
    public static final String INSTA_HANDLE = "INSTA_HANDLE";
    public static final String SHOW_WHEN_LOGGED_IN = "showWhenLoggedIn";

    /**
     * Resolved once at class load from the external storage root; with a root of
     * /storage/emulated/0 the current DOWNLOAD_PATH becomes /storage/emulated/0/InStore
     * Downloader/. Every path ends in a slash so a file name can be appended directly.
     */
    public static final String DOWNLOAD_PATH_OLD_3 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/InsTag Downloader/";
    public static final String DOWNLOAD_PATH_OLD_2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/InsTagDownloader/";
    public static final String DOWNLOAD_PATH_OLD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta-Downloader/";
    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/InStore Downloader/";
    public static final String DOWNLOAD_DP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DP Downloader/";
    public static final String USER_NAME = "USER_NAME";
    public static final String HIDE_GUIDE = "HIDE_GUIDE";
    public static final String HIDDEN_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta-Downloader-Temp/";


    public static final String COOKIES_FACEBOOK = "COOKIES_FACEBOOK";
    public static final String COOKIES_INSTAGRAM = "COOKIES";
    public static final String FACEBOOK_NAME = "FACEBOOK_NAME";

    public static final String USER_ID_FB = "USER_ID_FB";
    public static final String LOGGED_IN_INSTA = "LOGGED_IN_INSTA";
    public static final String LOGGED_IN_FACEBOOK = "LOGGED_IN_FACEBOOK";

    public static final String CURRENT_ACCOUNT_TYPE = "CURRENT_ACCOUNT";

    /**
     * Every value fits in an int: a minute is 60,000, an hour 3,600,000 and a day 86,400,000
     * milliseconds, well under the int maximum of about 2.1 billion.
     */
    public static final int MINUTE_MILLIS = 60 * 1000; // 60 seconds
    public static final int HOUR_MILLIS = 60 * MINUTE_MILLIS; // 60 minutes
    public static final int DAY_MILLIS = 24 * HOUR_MILLIS; // 24 hours
    public static final String POST = "POST";
    public static final String CURRENT_STORY = "CURRENT_STORY";
    public static final String CURRENT_STORY_INDEX = "CURRENT_STORY_INDEX";
    public static final String FB_DTSG = "FB_DTSG";
    public static final String MEDIA_LOCAL_PATH = "MEDIA_LOCAL_PATH";
    public static final String SAVE_MEDIA_JS_VERSION = "SAVE_MEDIA_JS_VERSION";
    public static final String COUNTRY = "COUNTRY";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String CURRENT_UID = "CURRENT_UID";
    public static final String SHOW_LANDING = "SHOW_LANDING";
    public static final String LANGUAGE_SELECTED = "LANGUAGE_DEVICE_SELECTED";
    public static final String LANGUAGE = "LANGUAGE_DEVICE";
    public static final String FIRST_TIME_OPEN = "FIRST_TIME_OPEN";
    public static final String LOGGED_IN = "LOGGED_IN";

    public static final String USER_ID = "USER_ID";
    public static final String IS_NIGHT_MODE = "IS_NIGHT_MODE";
    public static final String USER_IMAGE = "USER_IMAGE";
    public static final String UPDATE_LOCAL_JS = "UPDATE_LOCAL_JS";
    public static final String FROM_PUBLISHER = "FROM_PUBLISHER";
    public static final String SHOW_INSTA_TAB = "SHOW_INSTA_TAB";
    public static final String SHOW_ADS = "SHOW_ADS";
    public static final String RATED = "RATED";
    public static final String TIMES = "TIMES";
    public static final String POST_URL = "POST_URL";
    public static final int REQUEST_OPEN_STORIES = 20795;
    public static final int SECOND_MILLIS = 1000;
    /**
     * Three distinct int codes, 0, 1 and 2, kept apart from the string keys.
     */
    public static final int INSTA = 0;
    public static final int FB = 1;
    public static final int LINKEDIN = 2;
    public static final String FOLLOWINGSTORIES = "FOLLOWINGSTORIES";
    public static final String SAVEDSTORIES = "SAVEDSTORIES";
    public static final String SAVEDSTORIES_FB = "SAVEDSTORIES_FB";
    // Clicks every "Follow" / "Follow Back" button on the page
    public static final String FOLLOW_JS = "var followelements = document.getElementsByTagName('button');" +
            "for (let i = 0; i < followelements.length; i++) {" +
            "    if (followelements[i].innerHTML === 'Follow' || followelements[i].innerHTML === 'Follow Back') {" +
            "        followelements[i].click()" +
            "    }" +
            "};";
    public static final String STORY_POSITION = "STORY_POSITION";
    public static final String PLATFORM = "Android";
    public static final String ALREADY_TRIGGERED_LOGIN = "ALREADY_TRIGGERED_LOGIN";
    public static final String STORAGE_PERM_GRANTED = "STORAGE_PERM_GRANTED";

    /**
     * storyID is inserted verbatim inside the reel_ids array, so "123" gives [123] and "1,2" gives
     * two entries. Nothing is URL-encoded, so the caller supplies a value already in the form the
     * query needs.
     */
    public static String getStories(String storyID) {
        return "graphql/query/?query_hash=90709b530ea0969f002c86a89b4f2b8d&variables={\"reel_ids\":[" + storyID + "],\"tag_names\":[],\"location_ids\":[],\"highlight_reel_ids\":[],\"precomposed_overlay\":true,\"show_story_viewer_list\":true,\"story_viewer_fetch_count\":50,\"story_viewer_cursor\":\"\",\"stories_video_dash_manifest\":false}";
    }

    public static String getUserDetailsByName(String username) {
        // The username is appended without encoding; passing "alice" yields a query ending in
        // query=alice followed by the fixed rank token and reel flag.
        return "web/search/topsearch/?context=blended&query=" + username + "&rank_token=0.3512311409837514&include_reel=true";
    }

    public static String getUserDetails(String uid) {
        // For uid 42 the result is api/v1/feed/user/42/reel_media/.
        return "api/v1/feed/user/" + uid + "/reel_media/";
    }

    /**
     * Produces exactly the same string as getUserFullData; "alice" becomes alice/?__a=1, a
     * relative path to be joined to a domain.
     */
    public static String getUserDp(String name) {
        return name + "/?__a=1";
    }

    public static String getUserFullData(String name) {
        return name + "/?__a=1";
    }

    /**
     * Takes no input: the query hash and the only_stories flag are fixed in the returned path.
     */
    public static String getFriendsStories() {
        return "graphql/query/?query_hash=5ff0ea71b469b0c684df3e608a5af0b3&variables={\"only_stories\":true}";
    }

}
