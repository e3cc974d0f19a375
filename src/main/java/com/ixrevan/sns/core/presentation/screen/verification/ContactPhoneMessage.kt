/*
 * Produces a ContactPhone state from the country and phone captured at construction, with the
 * title, message and send-button text fetched from the view model by key.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import com.ixrevan.sns.core.domain.Country
import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel.ConfirmationScreenState

internal class ContactPhoneMessage(
    private val viewModel: ConfirmationViewModel,
    private val country: Country?,
    private val phone: CharSequence?,
) :
    suspend (ConfirmationScreenState) -> ConfirmationScreenState {

    override suspend fun invoke(state: ConfirmationScreenState): ConfirmationScreenState {
        // The incoming state is ignored, and a null country or phone is passed through unchanged.
        return ConfirmationScreenState.ContactPhone(
            title = viewModel.getString("sns_confirmation_contact_phone_title"),
            message = viewModel.getString("sns_confirmation_contact_phone_subtitle"),
            country = country,
            phone = phone,
            sendButtonText = viewModel.getString("sns_confirmation_contact_action_send")
        )
    }
}
