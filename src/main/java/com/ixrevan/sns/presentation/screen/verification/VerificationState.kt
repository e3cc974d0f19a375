/*
 * Describes what the verification status screen shows as a sealed set of states, and maps a
 * document's review flags to the step state its row shows.
 */
package com.ixrevan.sns.presentation.screen.verification

import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.presentation.base.adapter.SNSDocumentViewItem
import com.ixrevan.sns.core.widget.SNSStepState

/**
 * What the status screen shows. The document rows are set after the state is built.
 */
sealed class VerificationState {
    /**
     * Lives on the base class so every state carries it; in this file only Content fills it at
     * construction.
     */
    var documents: List<SNSDocumentViewItem> = emptyList()

    object Empty : VerificationState()

    object Loading : VerificationState()

    class Content(
        val title: CharSequence?,
        val subtitle: CharSequence?,
        val footerHtml: CharSequence?,
        documents: List<SNSDocumentViewItem>,
        val actionTitle: CharSequence?,
    ) : VerificationState() {
        init {
            this.documents = documents
        }
    }

    class Step(
        val title: CharSequence?,
        val subtitle: CharSequence?,
        val stepState: SNSStepState,
        val footerHtml: CharSequence?,
    ) : VerificationState()
}

internal object DocumentStepStates {
    /**
     * Flags are tested in order, so approval wins over rejection and rejection over review; a
     * document with none of them set gives INIT.
     */
    fun of(document: Document): SNSStepState = when {
        document.isApproved() -> SNSStepState.APPROVED
        document.isRejected() -> SNSStepState.REJECTED
        document.isReviewing() -> SNSStepState.PENDING
        else -> SNSStepState.INIT
    }
}
