/*
 * Receives a Retrofit response holding a Root and counts its reels_media entries, reading the
 * first entry's items only when that count is above zero. Unsuccessful responses and network
 * failures are only logged.
 */
package instagram.photo.video.downloader.repost.insta.curatedStories

import android.util.Log

import instagram.photo.video.downloader.repost.insta.stories.model.userstories.Root

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShowMoreCallback : Callback<Root> {
    override fun onResponse(
        call: Call<Root>,
        response: Response<Root>
    ) {
        if (response.isSuccessful) {
            var body: Root? = null
            var count = 0
            body = response.body()
            // count is 0 whenever body, data or reels_media is null, so an empty or partial
            // response skips the read below.
            count = if (body != null) {
                if (body.data != null && body.data!!.reels_media != null) body.data!!.reels_media!!.size else 0
            } else 0
            if (count > 0)
                body?.data?.reels_media?.get(0)?.items
        } else {
            Log.d("publishers", "242  " + response.body())
        }
    }

    override fun onFailure(
        call: Call<Root>,
        t: Throwable
    ) {
        Log.d("curated", "Couldn't fetch show more stories for user")
    }
}
