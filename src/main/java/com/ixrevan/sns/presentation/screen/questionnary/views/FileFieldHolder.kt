/*
 * Looks up a file field's title, description, file list layout and error text from the container
 * view; the error reference cannot be reassigned, and any reference is null when its id is
 * missing.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.internal.R
import com.ixrevan.sns.core.widget.SNSTextView

 internal class FileFieldHolder(containerView: View) {
    var title: SNSTextView? = containerView.findViewById(R.id.sns_title)
    var description: SNSTextView? = containerView.findViewById(R.id.sns_description)
    var files: LinearLayout? = containerView.findViewById(R.id.sns_data_file)
    val error: TextView? = containerView.findViewById(R.id.sns_error)
}
