package com.ixrevan.sns.core.presentation.screen.verification

import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel.ConfirmationScreenState

/**
 * The incoming state is ignored; the result is built from the code state captured at construction.
 */
internal class CodeStateReset(private val codeState: ConfirmationScreenState.CodeState) : suspend (ConfirmationScreenState) -> ConfirmationScreenState {
    // Only the error message is cleared; every other field keeps its value.
    override suspend fun invoke(state: ConfirmationScreenState): ConfirmationScreenState {
        return codeState.copy(
            errorMessage = null,
        )
    }
}
