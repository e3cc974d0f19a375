/*
 * Builds a copy of the CodeState captured at construction, with its error message set to the view
 * model's text for the stored error.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel.ConfirmationScreenState

internal class CodeStateErrorReset(
    private val codeState: ConfirmationScreenState.CodeState,
    private val viewModel: ConfirmationViewModel,
    private val error: Throwable?,
) : suspend (ConfirmationScreenState) -> ConfirmationScreenState {
    override suspend fun invoke(state: ConfirmationScreenState): ConfirmationScreenState {
        // The incoming state is ignored, and a throwable that is not an Exception reaches
        // getErrorMessage as null.
        return codeState.copy(
            errorMessage = viewModel.getErrorMessage(error as? Exception),
        )
    }
}
