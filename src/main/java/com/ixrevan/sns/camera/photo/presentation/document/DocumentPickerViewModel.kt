/*
 * Sets up the view model for the document picker screen by handing every dependency straight to
 * BaseCameraViewModel. Its init block then runs once on creation. It logs which document source
 * the applicant's first document of the requested type uses, hides the progress indicator and sets
 * the processing flag in the shared state.
 */
package com.ixrevan.sns.camera.photo.presentation.document

import com.google.gson.Gson
import com.ixrevan.log.LogTags
import com.ixrevan.log.LoggerHolder
import com.ixrevan.sns.camera.BaseCameraViewModel
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository
import com.ixrevan.sns.core.data.source.extensions.ExtensionProvider
import com.ixrevan.sns.core.domain.GetApplicantUseCase
import com.ixrevan.sns.core.domain.GetConfigUseCase

internal class DocumentPickerViewModel(
    extensionProvider: ExtensionProvider,
    applicant: Applicant,
    type: DocumentType,
    onlyIdentityDocs: String?,
    side: IdentitySide?,
    getConfigUseCase: GetConfigUseCase,
    getApplicantUseCase: GetApplicantUseCase,
    gson: Gson,
    commonRepository: CommonRepository,
    dataRepository: DynamicRepository,
) : BaseCameraViewModel(
    extensionProvider,
    applicant,
    type,
    onlyIdentityDocs,
    side,
    getConfigUseCase,
    getApplicantUseCase,
    gson,
    commonRepository,
    dataRepository
) {
    init {
        LoggerHolder.logger.i(LogTags.tag(this), "Photo document picker is created")
        // firstOrNull gives null when the applicant has no document of this type, so
        // documentSource may be null; it is used only in the debug log below.
        val documentSource =
            applicant.getDocuments(type).firstOrNull()?.getDocumentSource()

        // The progress indicator is hidden before the state is updated; copy sets processing to
        // true and keeps every other field of the current state.
        showProgress(false)
        updateState { it.copy(processing = true) }

        LoggerHolder.logger.d(LogTags.tag(this), "SDK is using - $documentSource")
    }
}
