package com.ixrevan.sns.core.domain

import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository
import com.ixrevan.sns.core.presentation.screen.verification.ValidationIdentifierType

/**
 * Asks the server to send a confirmation code to an e-mail address or a phone number.
 */
internal class ValidationInteractor(
    private val commonRepository: CommonRepository,
    private val dataRepository: DynamicRepository,
    settingsRepository: DynamicRepository,
) {
    suspend fun sendCode(type: ValidationIdentifierType, value: String) =
        commonRepository.sendConfirmationCode(dataRepository.fetchApplicant().data.applicantId, type.name, value)
}
