package com.ixrevan.sns.core.domain

import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository
import com.ixrevan.sns.core.presentation.screen.verification.ValidationIdentifierType

/**
 * Checks an entered code with the server; a wrong code throws the server's ApiException.
 */
internal class ResultInteractor(
    private val applicantRepository: DynamicRepository,
    private val verificationRepository: CommonRepository,
) {
    suspend fun checkCode(type: ValidationIdentifierType, value: String, code: String) =
        verificationRepository.checkConfirmationCode(applicantRepository.fetchApplicant().data.applicantId, type.name, value, code)
}
