/*
 * Looks up a multi-file field's title, description, file list layout and error text from the
 * container view; the error reference cannot be reassigned, and any reference is null when its id
 * is missing.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.internal.R

internal class MultiFileFieldHolder(containerView: View) {
    var title: TextView? = containerView.findViewById(R.id.sns_title)
    var description: TextView? = containerView.findViewById(R.id.sns_description)
    var files: LinearLayout? = containerView.findViewById(R.id.sns_data_multifile)
    val error: TextView? = containerView.findViewById(R.id.sns_error)
}
