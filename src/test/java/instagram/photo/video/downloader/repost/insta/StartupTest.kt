/*
 * Drives the launch flow screen by screen: splash, language list, storage permission, and the home
 * screen with its buttons. Each test builds one activity and acts on its views. It then calls
 * next, which runs the main looper for two seconds and takes the next Intent the Application
 * recorded, so the assertions follow the chain of startActivity calls. The screen that follows the
 * language or permission step depends on BuildConfig.FLAVOR, so those tests pick the expected
 * class from it. Choosing a language changes the default locale, so tearDown resets it.
 */
package instagram.photo.video.downloader.repost.insta

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import instagram.photo.video.downloader.repost.insta.captioncreator.CaptionCreatorActivity
import instagram.photo.video.downloader.repost.insta.hashtags.HashtagMakerActivity
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.whatsapp.fragments.WhatsappStatusFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.io.File
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    /**
     * Getters, so each test reads the Application and the preference helper of its own run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPrefUtil.getInstance()!!

    @Before
    fun setUp() {
        StandInServer.start()
        prefs.init(app)
    }

    @After
    fun tearDown() = Locale.setDefault(Locale.US)

    /** Runs the main looper a while (Splash's tasks, delayed posts) and returns the next started screen. */
    private fun next(): Intent? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Each call takes only one recorded Intent, so two calls in a row see two separate starts.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun firstStartShowsTheLanguageList() {
        // Clears the new download folder, so the check below shows the file came from the old
        // folder and not from an earlier test.
        File(Constant.DOWNLOAD_PATH).deleteRecursively()
        // A file in the old download path, which a first start is expected to move into
        // DOWNLOAD_PATH.
        File(Constant.DOWNLOAD_PATH_OLD, "old.jpg").apply { parentFile!!.mkdirs() }.writeText("x")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val lang = next()!!
        assertTrue(File(Constant.DOWNLOAD_PATH, "old.jpg").exists())
        assertEquals(LanguageActivity::class.java.name, lang.component!!.className)
        // The firstTime extra marks the language screen as part of the first start.
        assertTrue(lang.getBooleanExtra("firstTime", false))
    }

    @Test
    fun languageDoneSavesItAndGoesToPermission() {
        val activity = Robolectric.buildActivity(LanguageActivity::class.java,
            Intent().putExtra("firstTime", true)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.languageRecycler)
        // Sixteen languages are listed; position 2 is German, so Done saves the code de.
        assertEquals(16, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // German
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Only the selected row draws a background, so the rows that have one must be exactly [2].
        val highlighted = (0 until list.childCount).filter { list.getChildAt(it).background != null }
        assertEquals(listOf(2), highlighted)

        activity.findViewById<TextView>(R.id.doneLang).performClick()
        // In the hashtag flavor, HashtagMakerActivity follows instead of the permission screen.
        val expected = if (BuildConfig.FLAVOR == "hashtag") HashtagMakerActivity::class.java else PermissionActivity::class.java
        assertEquals(expected.name, next()!!.component!!.className)
        assertEquals("de", prefs.getString("LANGUAGE_DEVICE", ""))
        val permission = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        // A screen created after the choice carries the saved language in its resources, so the
        // choice reaches later screens.
        assertEquals("de", permission.resources.configuration.locales[0].language)
    }

    @Test
    fun permissionGrantGoesHomeAndDenyToasts() {
        val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.continueBtn).performClick()
        // The platform's permission request is an Intent, and Robolectric records it like a
        // started activity.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next()!!.action)
        // Request code 102 with both results -1 (denied) must show a toast and start nothing.
        activity.onRequestPermissionsResult(102, perms, intArrayOf(-1, -1))
        assertEquals(activity.getString(R.string.grant_permission), ShadowToast.getTextOfLatestToast())
        assertNull(next())

        // The permission is granted in the shadow first, so the activity's own permission check
        // agrees with the results 0 (granted).
        shadowOf(app).grantPermissions(*perms)
        activity.onRequestPermissionsResult(102, perms, intArrayOf(0, 0))
        // This flag, together with the language flag, is what secondStart relies on to skip
        // straight to home.
        assertTrue(prefs.getBoolean("STORAGE_PERM_GRANTED"))
        val expected = if (BuildConfig.FLAVOR == "hashtag") HashtagMakerActivity::class.java else HomeActivity::class.java
        assertEquals(expected.name, next()!!.component!!.className)
    }

    @Test
    fun secondStartGoesStraightToTheFlavorsHome() {
        // Both flags set is the state a finished first start leaves.
        prefs.saveBoolean("LANGUAGE_DEVICE_SELECTED", true)
        prefs.saveBoolean("STORAGE_PERM_GRANTED", true)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val expected = if (BuildConfig.FLAVOR == "hashtag") HashtagMakerActivity::class.java else HomeActivity::class.java
        assertEquals(expected.name, next()!!.component!!.className)
        assertNull(next()) // started once
    }

    @Test
    fun homeOpensItsScreensAndANotificationLink() {
        val home = Robolectric.buildActivity(HomeActivity::class.java,
            Intent().putExtra("link", "http://127.0.0.1/page").putExtra("title", "News")).setup().get()
        val page = next()!!
        assertEquals(NativeNotificationWebViewActivity::class.java.name, page.component!!.className)
        assertEquals("http://127.0.0.1/page", page.getStringExtra("link"))
        assertEquals("News", page.getStringExtra("title"))

        home.findViewById<Button>(R.id.homeHashtags).performClick()
        assertEquals(HashtagMakerActivity::class.java.name, next()!!.component!!.className)
        home.findViewById<Button>(R.id.homeCaptionStyler).performClick()
        assertEquals(CaptionCreatorActivity::class.java.name, next()!!.component!!.className)
        home.findViewById<Button>(R.id.homeCuratedStories).performClick()
        // The curated stories button passes an empty STORY_FOLLOWER extra, the same extra
        // StoriesTest uses to open curated stories.
        assertEquals("", next()!!.getStringExtra("STORY_FOLLOWER"))

        home.findViewById<Button>(R.id.homeWhatsappStatuses).performClick()
        // The status screen is a fragment transaction, which is committed only when the looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.homeContainer) is WhatsappStatusFragment)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.homeContainer).visibility)
    }
}
