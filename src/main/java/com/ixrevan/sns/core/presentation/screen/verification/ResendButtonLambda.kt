/*
 * Builds the code-entry state shown once the countdown ends, which offers the resend action in
 * place of a timer label.
 */
package com.ixrevan.sns.core.presentation.screen.verification

internal suspend fun resendButtonLambda(
    context: ConfirmationViewModel,
    title: CharSequence,
    subtitle: CharSequence,
    duration: Int,
    additionalChecks: String,
    text: String,
    state: ConfirmationViewModel.ConfirmationScreenState
): ConfirmationViewModel.ConfirmationScreenState.CodeState {
    // An existing CodeState is reused, so fields such as the entered text are kept. Otherwise a
    // new one is built from the arguments.
    val currentState = state as? ConfirmationViewModel.ConfirmationScreenState.CodeState
        ?: ConfirmationViewModel.ConfirmationScreenState.CodeState(
            title = title,
            subtitle = subtitle,
            label = null,
            actionText = context.getString("sns_confirmation_code_action_resend"),
            duration = duration,
            message = null,
            seconds = 0,
            additionalChecks = additionalChecks,
            text = text
        )
    // Both branches pass through this copy, which clears label and message and sets seconds to
    // zero so nothing from the last tick remains.
    return currentState.copy(
        label = null,
        actionText = context.getString("sns_confirmation_code_action_resend"),
        message = null,
        seconds = 0
    )
}
