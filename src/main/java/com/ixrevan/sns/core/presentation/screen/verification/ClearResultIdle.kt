/*
 * Replaces any confirmation screen state with Idle; the argument is ignored, so calling it twice
 * gives the same result.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel.ConfirmationScreenState

internal class ClearResultIdle : suspend (ConfirmationScreenState) -> ConfirmationScreenState {
    override suspend fun invoke(state: ConfirmationScreenState): ConfirmationScreenState {
        return ConfirmationScreenState.Idle
    }
}
