/*
 * Has no layout of its own: it places ViewPostFragment straight into android.R.id.content and
 * hands it three values of the post as arguments.
 */
package instagram.photo.video.downloader.repost.insta

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import instagram.photo.video.downloader.repost.insta.fragments.ViewPostFragment
import instagram.photo.video.downloader.repost.insta.model.Post
import instagram.photo.video.downloader.repost.insta.utils.Constant
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale

/**
 * Shows the saved post of the POST extra in ViewPostFragment: its last saved file, user name and
 * user picture.
 */
class ViewPostActivity : AppCompatActivity() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(updateBaseContextLocale(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment it already holds. Adding it
        // again would stack a second copy.
        if (savedInstanceState != null) return
        // A missing POST extra falls back to an empty Post(). When the post has no saved paths,
        // lastOrNull gives null and that null goes into the bundle.
        val post = intent.getParcelableExtra<Post>(Constant.POST) ?: Post()
        val fragment = ViewPostFragment()
        fragment.arguments = bundleOf(
            Constant.MEDIA_LOCAL_PATH to post.localPaths.lastOrNull(),
            Constant.USER_NAME to post.userName,
            Constant.USER_IMAGE to post.userProfilePic
        )
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }
}
