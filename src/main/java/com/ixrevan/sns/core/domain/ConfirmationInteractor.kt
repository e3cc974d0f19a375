package com.ixrevan.sns.core.domain

import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository
import com.ixrevan.sns.core.presentation.screen.verification.ValidationIdentifierType

/**
 * Reads the applicant's contact to confirm: the e-mail address or the phone number.
 */
internal class ConfirmationInteractor(
    private val applicantRepository: DynamicRepository,
    verificationRepository: CommonRepository,
) {
    suspend fun getContact(type: ValidationIdentifierType): String? = applicantRepository.fetchApplicant().data.let {
        if (type == ValidationIdentifierType.EMAIL) it.email else it.phone
    }
}
