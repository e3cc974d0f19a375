/*
 * Two thin view types: a text view with no behaviour of its own for layouts to name, and a linear
 * layout that stacks check boxes.
 */
package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView

class SNSTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)

/**
 * A vertical group of check boxes.
 */
class SNSCheckGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    init {
        // Set in init, after the XML attributes are read, so it overrides any orientation given in
        // a layout.
        orientation = VERTICAL
    }
}
