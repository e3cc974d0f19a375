package com.ixrevan.sns.presentation.screen.questionnary.views

/**
 * Exposes a field's section id, its item id and validation; validate may return null.
 */
internal interface AnswerProvider {
    val sectionId: String?
    val itemId: String?
    fun validate(): Boolean?
}
