/*
 * Lets an implementer write its value into a Questionnaire and return the result.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire

/**
 * Interface to update the Questionnaire.
 */
interface QuestionnaireUpdater {
    fun applyValue(questionnaire: Questionnaire): Questionnaire
}
