/*
 * Lets a field return a questionnaire that carries its answer, and fill its views from a
 * questionnaire.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire

internal interface QuestionnaireHandler {
    fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire
    fun fillFromQuestionnaire(questionnaire: Questionnaire)
}
