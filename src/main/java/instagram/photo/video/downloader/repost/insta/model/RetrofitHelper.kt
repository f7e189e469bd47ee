/*
 * Builds a Retrofit instance aimed at Constant.INSTA_DOMAIN on the first read of userDetails, with
 * Gson conversion, full body logging and five-minute connect and read timeouts. Later reads from
 * the same helper reuse that instance.
 */
package instagram.photo.video.downloader.repost.insta.model

import com.androidnetworking.interceptors.HttpLoggingInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import instagram.photo.video.downloader.repost.insta.utils.Constant
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitHelper {
    private var retrofit: Retrofit? = null
    /**
     * Lenient mode lets Gson accept slightly malformed JSON in responses.
     */
    var gson: Gson = GsonBuilder().setLenient().create()

    val userDetails: Retrofit?
        get() {
            val interceptor = HttpLoggingInterceptor()
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)

            // The cache lives in each helper instance, so every new RetrofitHelper builds its own
            // client.
            if (retrofit == null) {
                val client = OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .addInterceptor(interceptor)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .build()

                retrofit = Retrofit.Builder()
                    .client(client)
                    .baseUrl(Constant.INSTA_DOMAIN)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
            }

            return retrofit
        }
}
