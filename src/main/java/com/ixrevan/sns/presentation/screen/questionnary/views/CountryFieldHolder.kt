/*
 * Looks up a country field's title, description and flagged input once from the container view; a
 * reference is null when its id is not found there.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.TextView
import com.ixrevan.internal.R
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout

internal class CountryFieldHolder(containerView: View) {
    var title: TextView? = containerView.findViewById(R.id.sns_title)
    var description: TextView? = containerView.findViewById(R.id.sns_description)
    var flaggedInput: SNSFlaggedInputLayout? = containerView.findViewById(R.id.sns_data_country)

}
