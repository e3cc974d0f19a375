/*
 * Keeps the given code state but sets its message to the localized not-valid text.
 */
package com.ixrevan.sns.core.presentation.screen.verification

internal suspend fun ConfirmationViewModel.invalidCodeMessageLambda(state: ConfirmationViewModel.ConfirmationScreenState.CodeState): ConfirmationViewModel.ConfirmationScreenState.CodeState = state.copy(message = getString("sns_confirmation_code_isNotValid"))
