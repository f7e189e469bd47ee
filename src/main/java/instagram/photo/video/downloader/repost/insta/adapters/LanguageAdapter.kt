/*
 * Lists selectable languages in a RecyclerView and tracks which one is chosen. Each row reads
 * three parallel lists at the same position, langCodes sets the row count, and the public selected
 * code decides which row is highlighted. Tapping a row replaces selected and rebinds every row, so
 * the caller reads the choice back from selected.
 */
package instagram.photo.video.downloader.repost.insta.adapters

import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.StaticLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import instagram.photo.video.downloader.repost.insta.R

import kotlinx.android.synthetic.main.lang_item.view.*

import org.jetbrains.anko.setTextColorResource

class LanguageAdapter(
    private val isDarkMode: Boolean,
    private val langCodes: List<String>,
    private val langNames: List<String>,
    private val langHello: List<String>,
    var selected: String,
    private val colorPrimary: Int,
    private val colorPrimaryDark: Int
) :
    RecyclerView.Adapter<LanguageAdapter.LangViewHolder>() {

    /**
     * The layout depends only on isDarkMode, so every holder gets the same one and viewType is not
     * consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LangViewHolder = if (isDarkMode){
        LangViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.lang_item_dark, parent, false)
        )
    } else {
        LangViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.lang_item, parent, false)
        )
    }

    override fun getItemCount(): Int = langCodes.size

    override fun onBindViewHolder(holder: LangViewHolder, position: Int) {
        // langNames and langHello must be at least as long as langCodes; a shorter list throws
        // here, outside the try in bindItem.
        holder.bindItem(
            langCodes[position],
            langNames[position],
            langHello[position]
        )
    }

    inner class LangViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(code: String, name: String, hello: String) {
            try {
                // Holders are recycled, so any gradient and border left over from a row that was
                // selected earlier are cleared first; without this an unselected row could keep
                // the highlight.
                itemView.helloLang.paint.shader = null
                itemView.langName.paint.shader = null
                itemView.setBackgroundResource(0)
                if (isDarkMode) {
                    itemView.helloLang.setTextColorResource(R.color.white)
                    itemView.langName.setTextColorResource(R.color.white)
                } else {
                    itemView.helloLang.setTextColorResource(R.color.grey)
                    itemView.langName.setTextColorResource(R.color.grey)
                }
                // Set before the gradient below measures them.
                itemView.helloLang.text = hello
                itemView.langName.text = name
                if (code == selected) {
                    if (isDarkMode) {
                        itemView.setBackgroundResource(R.drawable.gradient_bordered_button_bg_1dp_dark)
                    } else {
                        itemView.setBackgroundResource(R.drawable.gradient_bordered_button_bg_1dp)
                    }
                    // The gradient runs horizontally from x 0 to the measured width of the text,
                    // for example 0 to 120 px for a name 120 px wide, so the whole color range
                    // spans the word; CLAMP holds the end colors beyond that width.
                    val nameShader = LinearGradient(0f, 0f, StaticLayout.getDesiredWidth(
                        itemView.langName.text,
                        itemView.langName.paint
                    ), 0f,
                        intArrayOf(colorPrimary, colorPrimaryDark),
                        floatArrayOf(0f, 1f), Shader.TileMode.CLAMP
                    )
                    itemView.langName.setTextColorResource(R.color.colorPrimary)
                    itemView.helloLang.setTextColorResource(R.color.colorPrimary)
                    itemView.langName.paint.shader = nameShader
                    val helloShader = LinearGradient(0f, 0f, StaticLayout.getDesiredWidth(
                        itemView.helloLang.text,
                        itemView.helloLang.paint
                    ), 0f,
                        intArrayOf(colorPrimary, colorPrimaryDark),
                        floatArrayOf(0f, 1f), Shader.TileMode.CLAMP
                    )
                    itemView.helloLang.paint.shader = helloShader
                }
                itemView.langItem.setOnClickListener {
                    selected = code
                    // Rebinding the whole list is what removes the highlight from the previously
                    // selected row, since each bind compares its code against the new selected
                    // value.
                    notifyDataSetChanged()
                }
            } catch (ignored: Exception) {
            }
        }

    }

}
