/*
 * A suspending state transformer that discards whatever confirmation state it receives and returns
 * the single Idle object in its place.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel.ConfirmationScreenState

internal class ClearPendingIdle : suspend (ConfirmationScreenState) -> ConfirmationScreenState {
    override suspend fun invoke(state: ConfirmationScreenState): ConfirmationScreenState {
        return ConfirmationScreenState.Idle
    }
}
