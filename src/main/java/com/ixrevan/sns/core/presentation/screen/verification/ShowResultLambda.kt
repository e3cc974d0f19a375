/*
 * Shows a success message for one second, then moves the screen to the ScreenEvent state.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import kotlinx.coroutines.delay

internal suspend fun ConfirmationViewModel.showResult(identifierType: ValidationIdentifierType) {
        // Any type other than EMAIL, not only phone, gets the phone success title.
        val title = if(identifierType != ValidationIdentifierType.EMAIL) {
            getString("sns_confirmation_result_phone_success_title")
        } else {
            getString("sns_confirmation_result_email_success_title")
        }
        updateState { successIconStateLambda(title) }

        delay(1000)
        updateState { clearResultLambda() }
    }
