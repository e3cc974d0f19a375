/*
 * Produces a ContactEmail state whose title, message, placeholder and send-button text are looked
 * up from the view model by string key, while the email is the value given at construction.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel.ConfirmationScreenState

internal class ContactEmailMessage(private val viewModel: ConfirmationViewModel, private val email: CharSequence?) :
    suspend (ConfirmationScreenState) -> ConfirmationScreenState {

    override suspend fun invoke(state: ConfirmationScreenState): ConfirmationScreenState {
        // The previous state is not consulted, so a null email stays null in the new state.
        return ConfirmationScreenState.ContactEmail(
            title = viewModel.getString("sns_confirmation_contact_email_title"),
            message = viewModel.getString("sns_confirmation_contact_email_subtitle"),
            emailPlaceholder = viewModel.getString("sns_confirmation_contact_email_placeholder"),
            email = email,
            sendButtonText = viewModel.getString("sns_confirmation_contact_action_send")
        )
    }
}
