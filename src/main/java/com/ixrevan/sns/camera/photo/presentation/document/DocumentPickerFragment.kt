/*
 * Binds the document-picker layout's views to the slots that BaseCameraFragment declares and
 * supplies a DocumentPickerViewModel built by DocumentPickerViewModelFactory. The newInstance
 * method packs the session, applicant, document type, side and flags into the fragment's
 * arguments. That same bundle later seeds the SavedStateHandle the factory reads, so the string
 * keys written here must match the keys read there. The base class drives camera, gallery, toolbar
 * and helper behaviour through these overridden members.
 */
package com.ixrevan.sns.camera.photo.presentation.document

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.fragment.app.viewModels
import com.ixrevan.internal.R
import com.ixrevan.sns.camera.BaseCameraFragment
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.common.viewFinder
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.presentation.SNSAnalyticsScreenMapper
import com.ixrevan.sns.core.widget.SNSToolbarView

internal class DocumentPickerFragment : BaseCameraFragment<DocumentPickerViewModel>() {

    /**
     * The analytics screen is looked up from this fragment instance, so the mapper decides it by
     * fragment type.
     */
    override val screen = SNSAnalyticsScreenMapper.getScreenByFragment(this)
    override val layoutId = R.layout.sns_fragment_document_picker

    override val skipAllowed = true

    override val rootView by viewFinder<View>(R.id.sns_progress)
    override val takePictureView by viewFinder<View>(R.id.sns_primary_button)
    override val takeGalleryView by viewFinder<View>(R.id.sns_gallery)
    override val toolbar by viewFinder<SNSToolbarView>(R.id.sns_toolbar)
    override val progressBar by viewFinder<View>(R.id.sns_progress)
    override val helperView: ViewGroup by viewFinder(R.id.sns_helper)
    override val helperTitle: TextView by viewFinder(R.id.sns_helper_title)
    override val helperBrief: TextView by viewFinder(R.id.sns_helper_brief)
    override val helperDetails: TextView by viewFinder(R.id.sns_helper_details)
    override val helperDetailsFrame: ViewGroup by viewFinder(R.id.sns_helper_details_frame)
    override val darkOverlay: View by viewFinder(R.id.sns_dark_overlay)
    override val previewView: PreviewView by viewFinder(R.id.sns_camera_preview)

    /**
     * This fragment is passed as the SavedStateRegistryOwner and its arguments as default args, so
     * the values put in newInstance reach the factory's SavedStateHandle.
     */
    override val viewModel by viewModels<DocumentPickerViewModel> { DocumentPickerViewModelFactory(this, serviceLocator, arguments) }

    /**
     * Always reports not processing, whatever the view model's state holds.
     */
    override fun isProcessing() = false

    companion object {

        /**
         * The keys EXTRA_APPLICANT, EXTRA_DOCUMENT_TYPE, EXTRA_DOCUMENT_SIDE and EXTRA_ONLY_ID_DOC
         * are read back by DocumentPickerViewModelFactory, so renaming one here without renaming
         * it there leaves that value missing.
         */
        fun newInstance(
            session: SNSSession,
            applicant: Applicant,
            type: DocumentType,
            side: IdentitySide?,
            galleryAvailable: Boolean,
            onlyIdentityDocs: String?,
            requestKey: String? = null,
        ): DocumentPickerFragment = DocumentPickerFragment().apply {
            arguments = Bundle().apply {
                putParcelable("sns_extra_session", session)
                putParcelable("EXTRA_APPLICANT", applicant)
                // Only the type's id string is stored; the factory rebuilds the type with
                // DocumentType.fromValue.
                putString("EXTRA_DOCUMENT_TYPE", type.id)
                // A null side is written as a null string, so the key still exists with no value.
                putString("EXTRA_DOCUMENT_SIDE", side?.value)
                putBoolean("EXTRA_GALLERY_AVAILABLE", galleryAvailable)
                // Optional values are left out when null, so reading these keys later yields null.
                if (onlyIdentityDocs != null) putString("EXTRA_ONLY_ID_DOC", onlyIdentityDocs)
                if (requestKey != null) {
                    putString("sns_camera_request_key", requestKey)
                }
            }
        }
    }
}
