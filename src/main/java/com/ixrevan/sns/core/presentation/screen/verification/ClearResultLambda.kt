/*
 * Maps any current confirmation state to the plain ScreenEvent state.
 */
package com.ixrevan.sns.core.presentation.screen.verification

internal fun ConfirmationViewModel.clearResultLambda(): ConfirmationViewModel.ConfirmationScreenState =
    ConfirmationViewModel.ConfirmationScreenState.ScreenEvent
