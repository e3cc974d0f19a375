package com.ixrevan.sns.core.domain

import com.ixrevan.log.LogTags
import com.ixrevan.log.LoggerHolder
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.domain.GetRequiredDocumentsAndApplicantUseCase

/**
 * The camera steps' reads of the config and the applicant. The steps hold them for a capture
 * pipeline, which needs a camera device and is not part of this module.
 */
internal class GetConfigUseCase(val serviceLocator: ServiceLocator)

internal class GetApplicantUseCase(val serviceLocator: ServiceLocator)

/**
 * Tells the server that the applicant agreed and started the verification. A failure is logged and
 * returned; nothing is retried.
 */
internal class SendAgreementUseCase(private val commonRepository: CommonRepository) {
    suspend fun sendVerificationStart(data: GetRequiredDocumentsAndApplicantUseCase.Data): Result<Unit> =
        runCatching { commonRepository.sendVerificationStart(data.applicant.applicantId) }
            .onFailure { LoggerHolder.logger.e(LogTags.tag(this), "Verification start failed", it) }
}
