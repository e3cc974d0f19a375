/*
 * A file row built in code rather than from XML. It is a horizontal line made of a fixed-size
 * start icon, a text that takes the remaining width, and a fixed-size end icon. The text and icon
 * properties read and write those child views directly. SNSFileItemView adds a click listener on
 * the end icon alone. SNSAddFileItemView adds nothing, so it relies on the row's own click
 * listener.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A file row: start icon, text, end icon, built in code.
 */
abstract class SNSBaseFileItemView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * 24 dp in pixels; at density 2.0 this is 48 px, and the row padding and text margins are half
     * of it, 24 px.
     */
    private val iconSize = (24 * resources.displayMetrics.density).toInt()
    private val startIconView = ImageView(context)
    private val textView = TextView(context)
    /**
     * Protected so that a subclass can attach a listener to the end icon.
     */
    protected val endIconView = ImageView(context)

    var text: CharSequence?
        get() = textView.text
        set(value) {
            textView.text = value
        }

    var startIcon: Drawable?
        get() = startIconView.drawable
        set(value) {
            startIconView.setImageDrawable(value)
        }

    var endIcon: Drawable?
        get() = endIconView.drawable
        set(value) {
            endIconView.setImageDrawable(value)
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = iconSize / 2
        setPadding(padding, padding, padding, padding)
        addView(startIconView, LayoutParams(iconSize, iconSize))
        // Width 0 with weight 1 lets the text fill the space between the icons and keeps the end
        // icon at the row's end, whatever the text length.
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = padding; marginEnd = padding })
        addView(endIconView, LayoutParams(iconSize, iconSize))
    }
}

/** An uploaded file; the end icon (delete) has its own click listener. */
class SNSFileItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSBaseFileItemView(context, attrs) {

    fun setEndIconClickListener(l: OnClickListener?) {
        endIconView.setOnClickListener(l)
    }
}

/** The "add a file" row; the whole row is clicked. */
class SNSAddFileItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSBaseFileItemView(context, attrs)
