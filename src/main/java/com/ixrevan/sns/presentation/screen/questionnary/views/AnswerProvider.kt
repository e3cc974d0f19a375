package com.ixrevan.sns.presentation.screen.questionnary.views

/**
 * Exposes a field's key, its answer and validation; validate may return null.
 */
internal interface AnswerProvider {
    val title: String?
    val value: String?
    fun validate(): Boolean?
}
