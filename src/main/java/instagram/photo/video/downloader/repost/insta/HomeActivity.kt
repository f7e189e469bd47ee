/*
 * Builds the home screen from activity_home and wires every button in onCreate. A tap either
 * starts another activity, pushes a WhatsApp fragment into the homeContainer frame, or shows the
 * accounts sheet. A back-stack listener keeps that frame visible only while a pushed fragment is
 * on the stack. Notification links are read from the start Intent only on a fresh creation, and
 * from every Intent delivered later through onNewIntent.
 */
package instagram.photo.video.downloader.repost.insta

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import instagram.photo.video.downloader.repost.insta.accounts.AccountsUtils
import instagram.photo.video.downloader.repost.insta.captioncreator.CaptionCreatorActivity
import instagram.photo.video.downloader.repost.insta.fragments.BottomAccountFragment
import instagram.photo.video.downloader.repost.insta.hashtags.HashtagMakerActivity
import instagram.photo.video.downloader.repost.insta.iap.IapActivity
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale
import instagram.photo.video.downloader.repost.insta.whatsapp.fragments.WhatsappSavedFragment
import instagram.photo.video.downloader.repost.insta.whatsapp.fragments.WhatsappStatusFragment

/**
 * The hub the other screens return to: one button for each screen that nothing else starts. A start
 * Intent with `link` (a notification) opens that page in NativeNotificationWebViewActivity.
 */
class HomeActivity : AppCompatActivity() {

    override fun attachBaseContext(base: Context?) {
        // The superclass receives the context that updateBaseContextLocale returns, so every later
        // resource lookup in this activity goes through that context.
        super.attachBaseContext(updateBaseContextLocale(base!!))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        button(R.id.homeHashtags) { startActivity(Intent(this, HashtagMakerActivity::class.java)) }
        button(R.id.homeCaptionStyler) { startActivity(Intent(this, CaptionCreatorActivity::class.java)) }
        button(R.id.homeHistory) { startActivity(Intent(this, HistoryActivity::class.java)) }
        button(R.id.homeProfilePicture) {
            // The trimmed name goes out as both user_name and user_profile_name, and profile_pic
            // is always empty. An empty field therefore sends two empty names.
            val name = findViewById<EditText>(R.id.homeUserName).text.toString().trim()
            startActivity(Intent(this, DpViewActivity::class.java).apply {
                putExtra("user_name", name)
                putExtra("profile_pic", "")
                putExtra("user_profile_name", name)
            })
        }
        button(R.id.homeCuratedStories) {
            // STORY_FOLLOWER is sent as an empty string here, while the Facebook button below
            // passes a userId extra instead.
            startActivity(Intent(this, FollowingStoriesActivity::class.java).putExtra(Constant.STORY_FOLLOWER, ""))
        }
        button(R.id.homeFacebookStories) {
            // The preference is read on each tap. After signing in and coming back, the next tap
            // takes the story path without restarting Home.
            val userId = SharedPrefUtil.getInstance()!!.getString(Constant.USER_ID_FB, "")
            // Without a Facebook account there is no user to show: sign in first.
            if (userId.isEmpty()) {
                AccountsUtils.openFacebookLogin(this)
            } else {
                startActivity(Intent(this, FollowingStoriesActivity::class.java).putExtra("userId", userId))
            }
        }
        // Each tap creates a new fragment instance and pushes one more back-stack entry, so two
        // taps need two Backs to empty the stack.
        button(R.id.homeWhatsappStatuses) { showInContainer(WhatsappStatusFragment()) }
        button(R.id.homeWhatsappSaved) { showInContainer(WhatsappSavedFragment()) }
        button(R.id.homeAccounts) { BottomAccountFragment().show(supportFragmentManager, "BottomAccountFragment") }
        button(R.id.homePremium) { startActivity(Intent(this, IapActivity::class.java)) }
        button(R.id.homeHowToDownload) { startActivity(Intent(this, HowToDownloadActivity::class.java)) }

        // The frame is visible exactly while the back stack count is above zero. For example, one
        // WhatsApp tap makes the count 1 and the frame VISIBLE; Back brings it to 0 and the frame
        // becomes GONE.
        supportFragmentManager.addOnBackStackChangedListener {
            findViewById<FrameLayout>(R.id.homeContainer).visibility =
                if (supportFragmentManager.backStackEntryCount > 0) View.VISIBLE else View.GONE
        }

        // Only on a fresh creation: a recreated activity still holds the same start Intent and
        // would otherwise open the page a second time.
        if (savedInstanceState == null) {
            openNotificationLink(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The Intent received here is not stored with setIntent, so getIntent keeps returning the
        // start Intent.
        openNotificationLink(intent)
    }

    private fun button(id: Int, onClick: () -> Unit) {
        // The view with this id is cast to Button, and a click runs the given lambda.
        findViewById<Button>(id).setOnClickListener { onClick() }
    }

    /** The WhatsApp lists are fragments: they show in Home's container; Back closes them. */
    private fun showInContainer(fragment: Fragment) {
        // replace removes whatever fragment the frame holds, and addToBackStack lets Back pop it,
        // which fires the visibility listener.
        supportFragmentManager.beginTransaction()
            .replace(R.id.homeContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

    private fun openNotificationLink(intent: Intent?) {
        val link = intent?.getStringExtra("link")
        // A null Intent, or a missing or empty link, does nothing. The title is forwarded as is
        // and may be null.
        if (!link.isNullOrEmpty()) {
            startActivity(Intent(this, NativeNotificationWebViewActivity::class.java).apply {
                putExtra("link", link)
                putExtra("title", intent.getStringExtra("title"))
            })
        }
    }
}
