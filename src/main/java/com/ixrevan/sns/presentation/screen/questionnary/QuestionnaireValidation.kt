package com.ixrevan.sns.presentation.screen.questionnary

import com.ixrevan.sns.core.common.fieldFormat
import com.ixrevan.sns.core.data.source.applicant.remote.FormatValidator
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository.LocalizedStrings
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireField

/**
 * The message for the text of this field, or null when it is valid. A blank optional field is
 * valid whatever its format.
 */
fun QuestionnaireField.validationError(strings: LocalizedStrings, text: String?): String? = when {
    text.isNullOrBlank() -> if (isRequired) strings.getString("sns_quiestionnaire_field_isRequired") else null
    !FormatValidator.isValid(item.fieldFormat, text) -> strings.getString("sns_quiestionnaire_field_isNotValid")
    else -> null
}
