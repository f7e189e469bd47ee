// Stand-in for Anko (org.jetbrains.anko): the view properties the app sets. Getters of the
// write-only ones throw, as there is nothing to read back.
package org.jetbrains.anko

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }

var View.backgroundColorResource: Int
    get() = throw UnsupportedOperationException("backgroundColorResource is write-only")
    set(colorId) = setBackgroundColor(ContextCompat.getColor(context, colorId))

var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("textColorResource is write-only")
    set(colorId) = setTextColor(ContextCompat.getColor(context, colorId))

/** Sets all four margins, in pixels. */
var ViewGroup.MarginLayoutParams.margin: Int
    get() = throw UnsupportedOperationException("margin is write-only")
    set(value) = setMargins(value, value, value, value)
