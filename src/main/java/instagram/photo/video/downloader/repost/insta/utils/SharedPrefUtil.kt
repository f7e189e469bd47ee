package instagram.photo.video.downloader.repost.insta.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, all in one SharedPreferences file. The single instance exists from the
 * start, so getInstance() can be called before init(Context); reading or saving before init
 * throws, as App.onCreate calls init first.
 */
class SharedPrefUtil private constructor() {

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    @JvmOverloads
    fun getBoolean(key: String, defValue: Boolean = false): Boolean = prefs.getBoolean(key, defValue)

    /**
     * Null when the key was never saved.
     */
    fun getString(key: String): String? = prefs.getString(key, null)

    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    /**
     * 0 when the key was never saved.
     */
    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    fun saveBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun saveString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun saveInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun saveLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    companion object {
        private const val PREFS_NAME = "app_prefs"
        private val instance = SharedPrefUtil()

        fun getInstance(): SharedPrefUtil? = instance
    }
}
