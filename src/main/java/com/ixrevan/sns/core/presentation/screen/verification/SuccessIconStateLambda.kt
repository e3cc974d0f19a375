/*
 * Builds a result-message state with the given title and the success icon name, and sets the other
 * positional fields to null or false.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import com.ixrevan.sns.core.data.listener.SNSIconHandler

internal fun ConfirmationViewModel.successIconStateLambda(title: String): ConfirmationViewModel.ConfirmationScreenState.ResultMessage = ConfirmationViewModel.ConfirmationScreenState.ResultMessage(
    title,
    null,
    SNSIconHandler.SNSResultIcons.SUCCESS.imageName,
    null,
    false
)
