/*
 * Builds a failure ResultMessage for the phone case, with the title and action label from the view
 * model, the FAILURE result icon and the retry button hidden.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel.ConfirmationScreenState

internal class ResultFailurePhone(
    private val viewModel: ConfirmationViewModel,
    private val error: Throwable?,
) : suspend (ConfirmationScreenState) -> ConfirmationScreenState {
    override suspend fun invoke(state: ConfirmationScreenState): ConfirmationScreenState {
        return ConfirmationScreenState.ResultMessage(
            title = viewModel.getString("sns_confirmation_result_phone_failure_title"),
            message = (error as? Exception)?.message,
            iconName = SNSIconHandler.SNSResultIcons.FAILURE.imageName,
            actionTitle = viewModel.getString("sns_confirmation_result_action_tryAgain"),
            showRetryButton = false
        )
    }
}
