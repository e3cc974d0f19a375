/*
 * Runs a resend countdown that ticks once per second. For each remaining second it formats the
 * time as minutes:seconds, puts it into the localized resend text and pushes that into the screen
 * state. After the last tick it switches the state to offer the resend action.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun CoroutineScope.countdownCoroutine(
    seconds: Long,
    context: ConfirmationViewModel,
    title: CharSequence,
    subtitle: CharSequence,
    duration: Int,
    additionalChecks: String,
    text: String
) {
    (seconds downTo 1).forEach { seconds ->
        val minutes = TimeUnit.SECONDS.toMinutes(seconds)
        // Holds the seconds left after whole minutes, zero-padded: 125 gives minutes 2 and sec
        // "05", so {time} becomes 2:05.
        val sec = String.format("%02d", seconds - TimeUnit.MINUTES.toSeconds(minutes))
        val countdownText = context.getString("sns_confirmation_code_resendCountdown").toString().replace("{time}", "$minutes:$sec")
        context.updateState {
            countdownTextLambda(it, title, subtitle, countdownText, duration, seconds, additionalChecks, text, context)
        }
        delay(1000)
    }
    context.updateState { resendButtonLambda(context, title, subtitle, duration, additionalChecks, text, it) }
}
