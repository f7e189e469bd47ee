// Stand-in for Anko (org.jetbrains.anko): the colour-resource setters the app calls as functions.
package org.jetbrains.anko

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

fun View.setBackgroundColorResource(colorId: Int) =
    setBackgroundColor(ContextCompat.getColor(context, colorId))

fun TextView.setTextColorResource(colorId: Int) =
    setTextColor(ContextCompat.getColor(context, colorId))
