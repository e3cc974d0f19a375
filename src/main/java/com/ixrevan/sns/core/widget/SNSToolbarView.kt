/*
 * A top bar that overlays a close button, pinned to the start and centred vertically, with a title
 * centred across the whole width. Because both children sit in a FrameLayout, the title stays
 * centred regardless of the button's width.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

/**
 * A screen's top bar: a close button at the start and the title in the middle.
 */
class SNSToolbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val titleView = TextView(context).apply { textSize = 18f }
    private val closeView = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        // Colour 0 is transparent, which removes the button's default background.
        setBackgroundColor(0)
    }

    var title: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    init {
        addView(closeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * Wraps the lambda so it is called without the view; a second call replaces the earlier
     * listener.
     */
    fun setOnCloseClickListener(l: () -> Unit) {
        closeView.setOnClickListener { l() }
    }
}
