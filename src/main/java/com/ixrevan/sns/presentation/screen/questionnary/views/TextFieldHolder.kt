/*
 * Looks up a text field's title, description and input layout once from the container view; a
 * reference is null when its id is not found there.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.internal.R

internal class TextFieldHolder(containerView: View) {
    var title: TextView? = containerView.findViewById(R.id.sns_title)
    var description: TextView? = containerView.findViewById(R.id.sns_description)
    var textInput: TextInputLayout? = containerView.findViewById(R.id.sns_data_text)

}
