/*
 * Builds a DocumentPickerViewModel from the values saved in the fragment's SavedStateHandle plus
 * dependencies pulled from the ServiceLocator. Because it extends
 * AbstractSavedStateViewModelFactory, the handle is seeded from defaultArgs, which are the
 * fragment arguments.
 */
package com.ixrevan.sns.camera.photo.presentation.document

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.domain.GetApplicantUseCase
import com.ixrevan.sns.core.domain.GetConfigUseCase

internal class DocumentPickerViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    defaultArgs: Bundle? = null,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, state: SavedStateHandle): T =
        DocumentPickerViewModel(
            extensionProvider = serviceLocator.getExtensionProvider(),
            applicant = state.get<Any>("EXTRA_APPLICANT") as Applicant,
            type = DocumentType.fromValue(state.get("EXTRA_DOCUMENT_TYPE")),
            onlyIdentityDocs = state.get("EXTRA_ONLY_ID_DOC"),
            side = IdentitySide.fromValue(state.get<String>("EXTRA_DOCUMENT_SIDE")),
            getConfigUseCase = GetConfigUseCase(serviceLocator),
            getApplicantUseCase = GetApplicantUseCase(serviceLocator),
            gson = serviceLocator.getGson(),
            commonRepository = serviceLocator.getCommonRepository(),
            dataRepository = serviceLocator.getDataRepository()
        ) as T
}
