/*
 * Moves the confirmation screen into a retryable failure result and then emits Finish; the scope
 * argument is not used.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel.Effect
import kotlinx.coroutines.CoroutineScope

internal class ShowFailureResult(
    private val type: ValidationIdentifierType,
    private val viewModel: ConfirmationViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any type other than email gets the phone failure title.
        val title = when (type) {
            ValidationIdentifierType.EMAIL -> viewModel.getString("sns_confirmation_result_email_failure_title")
            else -> viewModel.getString("sns_confirmation_result_phone_failure_title")
        }
        // The state update is requested before Finish is emitted, so a reader of the Finish effect
        // finds the failure result already requested.
        viewModel.updateState(ResultFailureRetry(title, viewModel))
        viewModel.emit(Effect.Finish)
    }
}
