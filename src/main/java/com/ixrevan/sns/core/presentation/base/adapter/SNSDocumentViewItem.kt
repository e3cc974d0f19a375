/*
 * Rows of the status screen: the step state, the texts and the error flag, plus typeInfo pairing
 * the row's document with how it is rendered.
 */
package com.ixrevan.sns.core.presentation.base.adapter

import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.widget.SNSStepState

/**
 * One row of the status screen.
 */
data class SNSDocumentViewItem(
    val state: SNSStepState,
    val title: CharSequence?,
    val subtitle: CharSequence?,
    val requiresError: Boolean,
    val typeInfo: SNSDocumentViewTypeInfo,
)

data class SNSDocumentViewTypeInfo(val type: Type, val document: Document) {
    enum class Type { DOCUMENT, VIDEO_IDENTIFICATION }
}
