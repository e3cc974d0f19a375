/*
 * Holds a camera step's state and uploads a picked image. onPrepared fills the state with strings
 * looked up by keys built from the type id and the side. uploadImage reads the file off the main
 * thread, uploads it through the CommonRepository and fires an ImageUploadedEvent, which the
 * fragment turns into a fragment result. Progress is shown for the whole upload, and failures go
 * to throwError.
 */
package com.ixrevan.sns.camera

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.ixrevan.sns.core.common.readFile
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.data.model.remote.UploadedDocument
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository
import com.ixrevan.sns.core.data.source.extensions.ExtensionProvider
import com.ixrevan.sns.core.domain.GetApplicantUseCase
import com.ixrevan.sns.core.domain.GetConfigUseCase
import com.ixrevan.sns.core.presentation.base.SNSViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Base of the camera steps: which document and side is asked for, and the texts that guide the
 * applicant. Capturing needs a camera device and is not part of this module; an image picked from
 * the gallery is uploaded for the type and side.
 */
internal abstract class BaseCameraViewModel(
    protected val extensionProvider: ExtensionProvider,
    protected val applicant: Applicant,
    val type: DocumentType,
    protected val onlyIdentityDocs: String?,
    val side: IdentitySide?,
    protected val getConfigUseCase: GetConfigUseCase,
    protected val getApplicantUseCase: GetApplicantUseCase,
    protected val gson: Gson,
    commonRepository: CommonRepository,
    dataRepository: DynamicRepository,
) : SNSViewModel<BaseCameraViewModel.State>(commonRepository, dataRepository) {

    /**
     * processing drives the fragment's disabled take-photo view and its overlay. The texts feed
     * the toolbar and the helper panel, where a null helperTitle hides the panel.
     */
    data class State(
        val processing: Boolean = false,
        val title: CharSequence? = null,
        val helperTitle: CharSequence? = null,
        val helperBrief: CharSequence? = null,
        val helperDetails: CharSequence? = null,
    )

    /** The image of this step was uploaded. */
    class ImageUploadedEvent(val document: UploadedDocument) : Event()

    override fun getDefaultState() = State()

    override fun onPrepared() {
        /**
         * For type id T and side value S, the helper title key is sns_step_T_S_title. Without a
         * side it is sns_step_T_scan_title, and every other key starts with sns_step_T.
         */
        val step = "sns_step_${type.id}"
        updateState {
            it.copy(
                title = getString("${step}_title"),
                helperTitle = getString("${step}_${side?.value ?: "scan"}_title"),
                helperBrief = getString("${step}_prompt"),
                helperDetails = getString("${step}_details"),
            )
        }
    }

    fun uploadImage(resolver: ContentResolver, uri: Uri) {
        viewModelScope.launch {
            showProgress(true)
            try {
                val (name, bytes) = resolver.readFile(uri)
                // The file name and bytes are sent with the applicant id, the type id and the side
                // value, which is null for a step without a side.
                fireEvent(ImageUploadedEvent(commonRepository.uploadFile(applicant.applicantId, type.id, name, bytes, side?.value)))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                throwError(e)
            } finally {
                // Progress hides whether the upload succeeded, failed or was cancelled.
                showProgress(false)
            }
        }
    }
}
