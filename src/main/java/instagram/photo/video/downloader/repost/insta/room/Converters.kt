package instagram.photo.video.downloader.repost.insta.room

import androidx.room.TypeConverter
import org.json.JSONArray

/**
 * Stores a list of strings in one TEXT column as a JSON array.
 */
class Converters {
    @TypeConverter
    fun fromList(list: ArrayList<String>): String = JSONArray(list).toString()

    @TypeConverter
    fun toList(value: String): ArrayList<String> {
        val array = JSONArray(value)
        val list = ArrayList<String>(array.length())
        for (i in 0 until array.length()) list.add(array.getString(i))
        return list
    }
}
