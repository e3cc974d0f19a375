/*
 * Builds a ProofaceViewModel whose dependencies come from the ServiceLocator, plus a
 * ProofaceRepository configured from the saved-state handle. AbstractSavedStateViewModelFactory
 * provides that handle, seeded with the args Bundle given to the constructor.
 */
package com.ixrevan.sns.prooface.presentation

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.ApplicantDocument
import com.ixrevan.sns.prooface.network.ProofaceApi
import com.ixrevan.sns.prooface.network.ProofaceRepository

class ProofaceViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    args: Bundle?
) : AbstractSavedStateViewModelFactory(owner, args) {

    /**
     * Ignores key and modelClass, so every request to this factory yields a ProofaceViewModel,
     * cast to T without a check.
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // Creates a new ProofaceApi and ProofaceRepository on each call. The string provider is
        // passed to both the view model and the repository.
        return ProofaceViewModel(
            appConfig = serviceLocator.getAppConfig(),
            string = serviceLocator.getStringProvider(),
            proofaceApi = ProofaceApi(),
            repository = ProofaceRepository(
                api = serviceLocator.getProofaceApiService(),
                // Falls back to the default document set type when none was passed
                idDocSetType = handle.get<String>("EXTRA_ID_DOC_SET_TYPE") ?: ApplicantDocument.DefaultSetType.value(),
                documentSetProvider = serviceLocator.getDocumentSetProvider(),
                string = serviceLocator.getStringProvider(),
                resources = serviceLocator.getResourceProvider()
            ),
            analyticsTracker = serviceLocator.getAnalyticsTracker(),
            imageCompressor = serviceLocator.getImageProcessor(),
            dispatchers = serviceLocator.getDispatcherProvider()
        ) as T
    }
}
