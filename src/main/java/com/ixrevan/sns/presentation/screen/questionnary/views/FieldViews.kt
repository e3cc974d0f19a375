/*
 * Looks up the title, description and dropdown views in a container once; each is null when the
 * container lacks that id.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.internal.R

internal class FieldViews(containerView: View) {

    var title: TextView? = containerView.findViewById(R.id.sns_title)
    var description: TextView? = containerView.findViewById(R.id.sns_description)
    var dropdown: TextInputLayout? = containerView.findViewById(R.id.sns_data_select_dropdown)
}
