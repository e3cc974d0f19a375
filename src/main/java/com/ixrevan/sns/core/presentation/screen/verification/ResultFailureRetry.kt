/*
 * Builds a failure ResultMessage that shows the retry button, using the caller's title, no
 * message, the FAILURE icon and a try-again action label.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel.ConfirmationScreenState

internal class ResultFailureRetry(private val title: String?, private val viewModel: ConfirmationViewModel) :
    suspend (ConfirmationScreenState) -> ConfirmationScreenState {
    override suspend fun invoke(state: ConfirmationScreenState): ConfirmationScreenState {
        return ConfirmationScreenState.ResultMessage(
            title = this.title,
            message = null,
            iconName = SNSIconHandler.SNSResultIcons.FAILURE.imageName,
            actionTitle = viewModel.getString("sns_confirmation_result_action_tryAgain"),
            showRetryButton = true
        )
    }
}
