/*
 * Looks up a multi-select field's title, description, checkbox layout and error text from the
 * container view; the last two cannot be reassigned, and any reference is null when its id is
 * missing.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.internal.R

internal class MultiSelectHolder(containerView: View) {
    var title: TextView? = containerView.findViewById(R.id.sns_title)
    var description: TextView? = containerView.findViewById(R.id.sns_description)
    val checkboxes: LinearLayout? = containerView.findViewById(R.id.sns_checkbox_multiselect)
    val error: TextView? = containerView.findViewById(R.id.sns_error)
}
