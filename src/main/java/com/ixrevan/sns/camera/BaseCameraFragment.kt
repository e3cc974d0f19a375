/*
 * Shared setup for the camera step fragments. Subclasses supply the layout id, the view references
 * and the view model, and onViewCreated wires them together. Four coroutines on the view lifecycle
 * mirror the view model's progress, error, events and state into those views. The gallery button
 * launches the system content picker and passes the chosen URI to viewModel.uploadImage. The
 * resulting ImageUploadedEvent goes to the parent fragment manager as a fragment result, but only
 * when the arguments hold a request key.
 */
package com.ixrevan.sns.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.PreviewView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ixrevan.internal.R
import com.ixrevan.log.LogTags
import com.ixrevan.log.LoggerHolder
import com.ixrevan.sns.SNSActivity
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.widget.SNSToolbarView
import kotlinx.coroutines.launch

/**
 * Base of the camera steps: inflates the step's layout and shows its view model's progress, state
 * and texts. Its dependencies are the activity's, so the loaded data is not fetched again, or
 * else built from the session in the fragment arguments. An image picked from the gallery is
 * uploaded and reported under the request key as a fragment result.
 */
internal abstract class BaseCameraFragment<VM : BaseCameraViewModel> : Fragment() {

    abstract val screen: String
    abstract val layoutId: Int
    abstract val skipAllowed: Boolean
    abstract val rootView: View
    abstract val takePictureView: View
    abstract val takeGalleryView: View
    abstract val toolbar: SNSToolbarView
    abstract val progressBar: View
    abstract val helperView: ViewGroup
    abstract val helperTitle: TextView
    abstract val helperBrief: TextView
    abstract val helperDetails: TextView
    abstract val helperDetailsFrame: ViewGroup
    abstract val darkOverlay: View
    abstract val previewView: PreviewView
    abstract val viewModel: VM

    /**
     * Lazy, so it is resolved on first use, after attachment. Outside SNSActivity the arguments
     * must hold a session under sns_extra_session, the same key as SNSActivity.EXTRA_SESSION, or
     * the !! throws.
     */
    protected val serviceLocator by lazy {
        (activity as? SNSActivity)?.serviceLocator
            ?: ServiceLocator(requireContext(), requireArguments().getParcelable<SNSSession>("sns_extra_session")!!)
    }

    /**
     * Created as a field so it is registered before the fragment starts. A cancelled pick yields a
     * null uri, and nothing is uploaded.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.uploadImage(requireContext().contentResolver, it) }
    }

    /**
     * Close and skip are ignored while this returns true.
     */
    abstract fun isProcessing(): Boolean

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LoggerHolder.logger.i(LogTags.tag(this), "Screen: $screen")
        // The gallery button shows only when the arguments set EXTRA_GALLERY_AVAILABLE; a missing
        // key reads as false.
        takeGalleryView.isVisible = requireArguments().getBoolean("EXTRA_GALLERY_AVAILABLE")
        takeGalleryView.setOnClickListener { pickImage.launch("image/*") }
        // Closing and skipping leave the step; neither is taken while an image is being processed.
        toolbar.setOnCloseClickListener { if (!isProcessing()) parentFragmentManager.popBackStack() }
        view.findViewById<View>(R.id.sns_skip).apply {
            isVisible = skipAllowed
            setOnClickListener { if (!isProcessing()) parentFragmentManager.popBackStack() }
        }
        // Collectors run on viewLifecycleOwner, so they are cancelled with the view, and
        // onViewCreated starts them again for a new view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.progress.collect { progressBar.isVisible = it }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // An error shows its message in the details frame. The next state emission overwrites
            // that text and hides the frame again if helperDetails is empty.
            viewModel.error.collect { error ->
                error?.let {
                    helperDetails.text = it.message
                    helperDetailsFrame.isVisible = true
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.events.collect { event ->
                val uploaded = (event as? BaseCameraViewModel.ImageUploadedEvent)?.document ?: return@collect
                // Without a request key the upload is reported nowhere. With one, the parent
                // (SNSActivity, for example) receives the set type and sub type under
                // EXTRA_DOCUMENT_TYPE and EXTRA_DOCUMENT_SIDE.
                requireArguments().getString("sns_camera_request_key")?.let { key ->
                    parentFragmentManager.setFragmentResult(
                        key, bundleOf("EXTRA_DOCUMENT_TYPE" to uploaded.idDocSetType, "EXTRA_DOCUMENT_SIDE" to uploaded.idDocSubType)
                    )
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect { state ->
                takePictureView.isEnabled = !state.processing
                darkOverlay.isVisible = state.processing
                toolbar.title = state.title
                helperTitle.text = state.helperTitle
                helperBrief.text = state.helperBrief
                helperDetails.text = state.helperDetails
                helperDetailsFrame.isVisible = !state.helperDetails.isNullOrEmpty()
                // The helper panel shows only when a helper title exists.
                helperView.isVisible = state.helperTitle != null
            }
        }
    }
}
