/*
 * Runs a caption screen where the user types a caption, copies it to the clipboard, or opens
 * CaptionListFragment and picks an entry. The picked entry comes back through onItemClick and
 * replaces the text. onCreate themes the views from the IS_NIGHT_MODE flag, then starts a Firebase
 * Remote Config fetch. The fetch listener parses the "fonts" JSON into three style maps and stores
 * each with setCache. getCache reads those stored maps back, and at the end of onCreate they are
 * passed to Functions. The listener runs only after onCreate returns, so Functions gets what an
 * earlier successful fetch stored, or empty maps if there was none.
 */
package instagram.photo.video.downloader.repost.insta.captioncreator

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import instagram.photo.video.downloader.repost.insta.R
import instagram.photo.video.downloader.repost.insta.utils.updateBaseContextLocale
import instagram.photo.video.downloader.repost.insta.utils.SharedPrefUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements CaptionListAdapter.ItemListener so the caption list can report the chosen entry
 * through onItemClick.
 */
class CaptionCreatorActivity : AppCompatActivity(), CaptionListAdapter.ItemListener {
    private var sharedPrefUtil: SharedPrefUtil? = null
    /**
     * A new fragment is created each time the list is opened, and onItemClick dismisses whichever
     * one was opened last.
     */
    var captionListFragment: CaptionListFragment? = null
    private lateinit var remoteConfig:FirebaseRemoteConfig
    var TAG="CaptionCreatorActivity"
    /**
     * Filled by the fetch listener and keyed by JSON field name. A name seen again overwrites its
     * value, and entries are never removed.
     */
    var coolStyles = HashMap<String, String>()
    var fancyStyles = HashMap<String, String>()
    var formalStyles = HashMap<String, String>()

    override fun applyOverrideConfiguration(cfgOverride: Configuration?) {
        // Touch the resources before the override is applied on API 21-25
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            resources
        }
        super.applyOverrideConfiguration(cfgOverride)
    }

    override fun attachBaseContext(base: Context?) {
        // The !! throws if the base context is null. The context returned by
        // updateBaseContextLocale becomes the activity's base.
        super.attachBaseContext(updateBaseContextLocale(base!!))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_caption_creator)
        sharedPrefUtil=SharedPrefUtil.getInstance()
        // The !! throws if getInstance returns null. Each branch sets all three views, so the
        // screen is fully styled in either mode.
        if (sharedPrefUtil?.getBoolean("IS_NIGHT_MODE",false)!!) {
            findViewById<ConstraintLayout>(R.id.caption_creator_layout).setBackgroundColor(ContextCompat.getColor(this,R.color.dark_mode_color))
            findViewById<LinearLayout>(R.id.caption_text_layout).background =
                ContextCompat.getDrawable(this,R.drawable.caption_text_bg_dark)
            findViewById<EditText>(R.id.caption_text).setTextColor(
                ContextCompat.getColor(this,R.color.white)
            )
        }
        else {
            findViewById<ConstraintLayout>(R.id.caption_creator_layout).setBackgroundColor(ContextCompat.getColor(this,R.color.white))
            findViewById<LinearLayout>(R.id.caption_text_layout).background =
                ContextCompat.getDrawable(this,R.drawable.caption_text_bg)
            findViewById<EditText>(R.id.caption_text).setTextColor(
                ContextCompat.getColor(this,R.color.black)
            )
        }

        remoteConfig = FirebaseRemoteConfig.getInstance()
        val defaults = HashMap<String, Any>()
        defaults["cool"] = "not found"
        defaults["fancy"] = "not found"
        defaults["formal"] = "not found"


        remoteConfig.setDefaultsAsync(defaults)


        // Passing the activity ties the listener to its lifecycle, so the listener is removed when
        // the activity stops and a late result is not delivered.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                remoteConfig.activate()
                try {
                    // The fonts value must be a JSON object holding the objects cool, fancy and
                    // formal; for example {"cool":{"a":"x"}} stores a mapped to x. Text that is
                    // not JSON, or a missing object, throws JSONException, which skips everything
                    // after it. For example, if fancy is missing, cool is already cached, while
                    // fancy and formal keep their earlier cache.
                    val mainObj = JSONObject(remoteConfig.getString("fonts"))

                    val cool = mainObj.getJSONObject("cool")
                    // names() returns null for an empty object. The empty array then skips the
                    // loop, but setCache still writes [] over the earlier cache.
                    val coolNames: JSONArray = cool.names() ?: JSONArray()

                    val coolsize = coolNames.length()
                    if (coolsize > 0) {
                        for (i in 0 until coolsize) {
                            coolStyles[coolNames.getString(i)] = cool.getString(coolNames.getString(i))
                            Log.d(coolNames.getString(i), cool.getString(coolNames.getString(i)))
                        }
                    }
                    setCache("cool",coolStyles)

                    val fancy = mainObj.getJSONObject("fancy")
                    val fancyNames: JSONArray = fancy.names() ?: JSONArray()

                    val fancysize = fancyNames.length()
                    if (fancysize > 0) {
                        for (i in 0 until fancysize)
                        {
                            fancyStyles[fancyNames.getString(i)] = fancy.getString(fancyNames.getString(i))
                            Log.d(fancyNames.getString(i), fancy.getString(fancyNames.getString(i)))
                        }
                    }
                    setCache("fancy",fancyStyles)

                    val formal = mainObj.getJSONObject("formal")
                    val formalNames: JSONArray = formal.names() ?: JSONArray()

                    val formalsize = formalNames.length()
                    if (formalsize > 0) {
                        for (i in 0 until formalsize) {
                            formalStyles[formalNames.getString(i)] = formal.getString(formalNames.getString(i))
                            Log.d(formalNames.getString(i), formal.getString(formalNames.getString(i)))
                        }
                    }
                    setCache("formal",formalStyles)

                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
        }

        findViewById<ImageView>(R.id.backArrow).setOnClickListener {
            onBackPressed()
        }

        findViewById<AppCompatButton>(R.id.copy_caption).setOnClickListener {
            // Empty text copies nothing and shows no message.
            if(findViewById<EditText>(R.id.caption_text).text.toString().isNotEmpty()) {
                val clipboard: ClipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData = ClipData.newPlainText(
                    "label",
                    findViewById<EditText>(R.id.caption_text).text.toString()
                )
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<LinearLayout>(R.id.open_captions).setOnClickListener {
            // Opens the list only when the field has text; otherwise it asks the user to enter a
            // caption.
            if (findViewById<EditText>(R.id.caption_text).text.toString().length != 0) {
                captionListFragment = CaptionListFragment()

                captionListFragment?.show(supportFragmentManager, "Captions")
                captionListFragment?.setListener(this)
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.enter_any_caption),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Each getCache call parses its stored string again, so these maps are new objects
        // separate from the three style fields.
        Functions(getCache("cool"), getCache("fancy"), getCache("formal"))
    }

   /**
    * Stores the map as a JSON array of objects with id and name; for example {a=x} becomes
    * [{"id":"a","name":"x"}], in HashMap iteration order. A JSONException is swallowed, leaving
    * the earlier stored value in place.
    */
   private fun setCache(key:String, map:HashMap<String, String>) {
        try {
            val jsonArray=JSONArray()
            for (mapKey in map.keys) {
                val jsonObject = JSONObject()
                jsonObject.put("id",mapKey)
                jsonObject.put("name",map.get(mapKey))
                jsonArray.put(jsonObject)

            }
            sharedPrefUtil?.saveString(
               key, jsonArray.toString())
        } catch (exception: JSONException) {
        }
    }

   /**
    * Inverse of setCache. If the stored text does not parse, an empty map is returned. If a later
    * entry is malformed, the entries read before it are kept. A repeated id keeps the last value.
    */
   fun getCache(key:String):HashMap<String, String> {
        val map:HashMap<String, String> = HashMap()
        try {

            val jsonArray=JSONArray(sharedPrefUtil?.getString(key,""))
            val jsonArraySize:Int=jsonArray.length()
            if (jsonArraySize > 0) {
                for (i in 0 until jsonArraySize){
                    val jsonObject = jsonArray.getJSONObject(i)
                    map.put(jsonObject.getString("id"), jsonObject.getString("name"))
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return map
    }


    /**
     * Only delegates to the default handling, which the back arrow also reaches.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Called by the caption list with the chosen text. The field is overwritten rather than
     * appended to, and a null item leaves it empty.
     */
    override fun onItemClick(item: String?) {
        findViewById<EditText>(R.id.caption_text).text.clear()
        findViewById<EditText>(R.id.caption_text).setText(item)
        // Nothing is dismissed while captionListFragment is still null.
        captionListFragment?.dismiss()
        Log.d(TAG, "onItemClick: $item")

    }
}
