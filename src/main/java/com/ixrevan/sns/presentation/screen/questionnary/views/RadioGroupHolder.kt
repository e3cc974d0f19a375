/*
 * Looks up a radio field's title, description, radio group and error text from the container view;
 * the group and error references cannot be reassigned, and any reference is null when its id is
 * missing.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.ixrevan.internal.R
import com.ixrevan.sns.core.widget.SNSTextView

internal class RadioGroupHolder(containerView: View) {
    var title: SNSTextView? = containerView.findViewById(R.id.sns_title)
    var description: SNSTextView? = containerView.findViewById(R.id.sns_description)
    val radioGroup: RadioGroup? = containerView.findViewById(R.id.sns_radiogroup)
    val error: TextView? = containerView.findViewById(R.id.sns_error)
}
