/*
 * An OkHttp interceptor that copies each outgoing request, adds an Authorization header holding
 * the token, and passes the copy on down the chain.
 */
package instagram.photo.video.downloader.repost.insta.hashtags

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor(private val token: String?) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // The token must be non-null when a request runs, or the !! throws.
        val request = original.newBuilder()
            .addHeader("Authorization", token!!)
            .build()

        return chain.proceed(request)
    }
}
