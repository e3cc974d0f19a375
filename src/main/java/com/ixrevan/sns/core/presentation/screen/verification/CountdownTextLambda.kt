/*
 * Builds the code-entry state for one countdown tick.
 */
package com.ixrevan.sns.core.presentation.screen.verification

internal fun countdownTextLambda(
    it: ConfirmationViewModel.ConfirmationScreenState,
    title: CharSequence,
    subtitle: CharSequence,
    label: String,
    duration: Int,
    seconds: Long,
    additionalChecks: String,
    text: String,
    context: ConfirmationViewModel
): ConfirmationViewModel.ConfirmationScreenState.CodeState {
    // An existing CodeState is reused, so its entered text and other fields survive. Any other
    // state falls back to a fresh CodeState built from the arguments.
    val currentState = it as? ConfirmationViewModel.ConfirmationScreenState.CodeState
        ?: ConfirmationViewModel.ConfirmationScreenState.CodeState(
            title = title,
            subtitle = subtitle,
            label = label,
            actionText = null,
            duration = duration,
            message = null,
            seconds = seconds.toInt(),
            additionalChecks = additionalChecks,
            text = text
        )
    // Each tick takes the message from the view model's resend text, which replaces any earlier
    // message such as the invalid-code notice.
    return currentState.copy(message = context.getResendText(), label = label, seconds = seconds.toInt())
}
