/*
 * Robolectric tests of the account sheet opened from HomeActivity. They add accounts through the
 * sign-in screen each add row starts, switch the active account and remove accounts through a
 * confirm dialog, and also cover the landing screen's skip and log-in paths. Before each test,
 * StandInServer is started, the settings singleton initialised and the PostsDb singleton dropped.
 * After each step the tests check sheet rows, preference keys, the accounts table and cookies.
 * openSheet taps the Home button and reads the list rows, fillThrough drives whichever sign-in
 * activity the tap started, and removeAndConfirm enters edit mode before tapping a row's mark.
 */
package instagram.photo.video.downloader.repost.insta

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import instagram.photo.video.downloader.repost.insta.fb.FbLoginActivity
import instagram.photo.video.downloader.repost.insta.fragments.BottomAccountFragment
import instagram.photo.video.downloader.repost.insta.room.PostsDb
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    /**
     * Getters, so each use reaches the current test's application and the settings singleton.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPrefUtil.getInstance()!!

    @Before
    fun setUp() {
        StandInServer.start()
        // Must run before any screen touches settings, since SharedPrefUtil throws until init has
        // set its preferences.
        prefs.init(app)
        // Dropping the singleton makes the next PostsDb.getInstance open the database against this
        // test's application.
        PostsDb.destroyInstance()
    }

    @After
    fun tearDown() {
        // Closes the connection before dropping the singleton, so the next test never gets an open
        // one.
        PostsDb.getInstance(app).close()
        PostsDb.destroyInstance()
    }

    /**
     * Advances the main looper one second of its clock, running posted and delayed work such as
     * fragment transactions and dialog actions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /** Opens the accounts sheet from Home; returns its rows. */
    private fun openSheet(home: HomeActivity): List<View> {
        home.findViewById<Button>(R.id.homeAccounts).performClick()
        // The sheet is shown through a fragment transaction, so the looper has to run before
        // findFragmentByTag can find it.
        idle()
        val list = sheet(home).requireView().findViewById<RecyclerView>(R.id.accountsRv)
        // Only rows the RecyclerView has laid out are children, so the result holds laid-out rows
        // in layout order.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun sheet(home: HomeActivity) =
        home.supportFragmentManager.findFragmentByTag("BottomAccountFragment") as BottomAccountFragment

    private fun View.text() = findViewById<TextView>(R.id.socialHandleTv).text.toString()
    private fun View.mark() = findViewById<ImageView>(R.id.removeAccountIv)

    /**
     * Checking the resource id tells the tick apart from any other drawable the same view may
     * hold.
     */
    private fun isTick(row: View) = row.mark().visibility == View.VISIBLE &&
        shadowOf(row.mark().drawable).createdFromResId == R.drawable.tick_check

    /** Taps an "add" row, fills the sign-in stand-in it opens and saves; returns that screen. */
    private fun fillThrough(row: View, handle: String, userId: String?, cookie: String): android.app.Activity {
        row.performClick()
        // Robolectric only records the started intent, so the sign-in activity is built here from
        // its class name and that intent.
        val intent = shadowOf(app).nextStartedActivity
        val login = Robolectric.buildActivity(Class.forName(intent.component!!.className)
            .asSubclass(android.app.Activity::class.java), intent).setup().get()
        login.findViewById<EditText>(R.id.loginHandle).setText(handle)
        userId?.let { login.findViewById<EditText>(R.id.loginUserId).setText(it) }
        login.findViewById<EditText>(R.id.loginCookie).setText(cookie)
        login.findViewById<Button>(R.id.loginSave).performClick()
        // The sign-in screen finishes only when the entry is accepted, so callers read isFinishing
        // to tell acceptance from refusal.
        idle()
        return login
    }

    private fun addThrough(row: View, handle: String, userId: String?, cookie: String) =
        assertTrue(fillThrough(row, handle, userId, cookie).isFinishing)

    private fun removeAndConfirm(home: HomeActivity, row: Int) {
        // Edit mode is entered before the row's mark is tapped; the tap opens an AlertDialog whose
        // positive button does the removal.
        sheet(home).requireView().findViewById<TextView>(R.id.doneButton).performClick()
        idle()
        val list = sheet(home).requireView().findViewById<RecyclerView>(R.id.accountsRv)
        list.getChildAt(row).mark().performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun accountsAreAddedListedSwitchedAndRemoved() {
        val home = home()
        // With no accounts the sheet holds only the two add rows, Instagram first and Facebook
        // second.
        var rows = openSheet(home)
        assertEquals(listOf(app.getString(R.string.add_another_instagram_account),
            app.getString(R.string.add_another_facebook_account)), rows.map { it.text() })
        addThrough(rows[0], "alice", null, "sessionid=s1; ds_user_id=11")
        // Once alice's row is at the top, index 2 is the Facebook add row; only Facebook entries
        // get a user id here.
        assertFalse(fillThrough(openSheet(home)[2], "Bob", "22", "").isFinishing) // no session: refused
        addThrough(openSheet(home)[2], "Bob", "22", "c_user=22; xs=x")
        // One account per platform sets the general flag and both per-platform flags, and
        // USER_ID_FB comes from the user id field.
        assertTrue(prefs.getBoolean("LOGGED_IN") && prefs.getBoolean("LOGGED_IN_INSTA") && prefs.getBoolean("LOGGED_IN_FACEBOOK"))
        assertEquals("22", prefs.getString("USER_ID_FB"))

        rows = openSheet(home)
        // Instagram handles show after "@ ", Facebook names as typed, and the account added last
        // carries the tick.
        assertEquals(listOf("@ alice", "Bob"), rows.take(2).map { it.text() })
        assertEquals(listOf(false, true), rows.take(2).map { isTick(it) })

        rows[0].performClick() // switch to alice: cookies and prefs, then Home restarts
        idle()
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Switching stores alice's index in the accounts list, 0, and copies her cookie string
        // into COOKIES.
        assertEquals(0, prefs.getInt("CURRENT_ACCOUNT", -1))
        assertEquals("sessionid=s1; ds_user_id=11", prefs.getString("COOKIES"))
        val second = home()
        assertEquals(listOf(true, false), openSheet(second).take(2).map { isTick(it) })

        // Removing Bob clears the Facebook flag and leaves an empty string, not null, in
        // COOKIES_FACEBOOK, while alice stays in the table.
        removeAndConfirm(second, 1) // Bob
        assertEquals(listOf("alice"), PostsDb.getInstance(app).accountsDao().all.map { it.handle })
        assertFalse(prefs.getBoolean("LOGGED_IN_FACEBOOK"))
        assertEquals("", prefs.getString("COOKIES_FACEBOOK"))

        val third = home()
        openSheet(third)
        removeAndConfirm(third, 0) // the last one: logged out
        assertTrue(PostsDb.getInstance(app).accountsDao().all.isEmpty())
        assertFalse(prefs.getBoolean("LOGGED_IN"))
        // The default of 0 in this read shows that -1 was actually stored when the last account
        // went.
        assertEquals(-1, prefs.getInt("CURRENT_ACCOUNT", 0))
    }

    @Test
    fun removingAPlatformsLastAccountDropsItsSession() {
        val home = home()
        addThrough(openSheet(home)[0], "alice", null, "sessionid=s1; ds_user_id=11")
        addThrough(openSheet(home)[2], "Bob", "22", "c_user=22; xs=x")
        openSheet(home)
        removeAndConfirm(home, 0) // alice; Bob stays
        // Dropping Instagram's last account empties COOKIES and takes sessionid out of the WebView
        // cookie store for instagram.com, even though a Facebook account remains.
        assertEquals("", prefs.getString("COOKIES"))
        assertFalse(CookieManager.getInstance().getCookie("https://www.instagram.com/").orEmpty().contains("sessionid"))

        val second = home()
        openSheet(second)
        removeAndConfirm(second, 0) // Bob, the last one
        assertEquals("", prefs.getString("COOKIES_FACEBOOK"))
    }

    @Test
    fun landingSkipsOrLogsInThenGoesHome() {
        val landing = Robolectric.buildActivity(LoginLandingActivity::class.java).setup().get()
        // Skip goes straight to Home. The log-in button opens the same sign-in screen as an add
        // row; it refuses an empty cookie without logging in, and on success logs in and starts
        // Home.
        landing.findViewById<Button>(R.id.landingSkip).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(fillThrough(landing.findViewById(R.id.landingLogIn), "carol", null, "").isFinishing)
        assertFalse(prefs.getBoolean("LOGGED_IN"))
        addThrough(landing.findViewById(R.id.landingLogIn), "carol", null, "sessionid=s3")
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(prefs.getBoolean("LOGGED_IN"))
    }
}
