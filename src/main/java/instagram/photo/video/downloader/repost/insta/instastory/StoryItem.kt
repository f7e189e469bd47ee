package instagram.photo.video.downloader.repost.insta.instastory

import android.view.View

/**
 * One item of a story slider. The slider makes its view (fillView) and shows it for
 * durationInSeconds; a video's bar takes the real length once the player is ready.
 */
sealed class StoryItem(val durationInSeconds: Int) {
    lateinit var view: View

    class Text(val text: String, durationInSeconds: Int = 5) : StoryItem(durationInSeconds)

    class RemoteImage(val imageUrl: String, durationInSeconds: Int) : StoryItem(durationInSeconds)

    class Video(val videoUrl: String, val displayUrl: String) : StoryItem(15)

    class LocalImage(val drawableRes: Int, durationInSeconds: Int = 5) : StoryItem(durationInSeconds)

    class CustomView(val customView: View, durationInSeconds: Int = 5) : StoryItem(durationInSeconds)

    class CustomLayout(val layout: Int, durationInSeconds: Int = 5) : StoryItem(durationInSeconds)
}
