/*
 * Maps any confirmation screen state to Idle; the incoming state is never read, so the result does
 * not depend on it.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel.ConfirmationScreenState

internal class ClearPhoneIdle : suspend (ConfirmationScreenState) -> ConfirmationScreenState {
    override suspend fun invoke(state: ConfirmationScreenState): ConfirmationScreenState {
        return ConfirmationScreenState.Idle
    }
}
