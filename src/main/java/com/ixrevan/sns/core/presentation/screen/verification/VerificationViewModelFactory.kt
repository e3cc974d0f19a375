/*
 * Supplies the confirmation screen's view model through the saved-state factory mechanism. It
 * wires three interactors and two repositories, all taken from the service locator.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.domain.ConfirmationInteractor
import com.ixrevan.sns.core.domain.ResultInteractor
import com.ixrevan.sns.core.domain.ValidationInteractor

class VerificationViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    args: Bundle? = null,
) : AbstractSavedStateViewModelFactory(owner, args) {

    /**
     * The key, modelClass and handle are not used. Each call builds a fresh ConfirmationViewModel,
     * so this factory serves only that class.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // The cast to T is unchecked because of erasure, and the returned object is a
        // ConfirmationViewModel whatever T is.
        @Suppress("UNCHECKED_CAST")
        return ConfirmationViewModel(
            ValidationInteractor(serviceLocator.getCommonRepository(), serviceLocator.getDataRepository(), serviceLocator.getSettingsRepository()),
            ResultInteractor(serviceLocator.getApplicantRepository(), serviceLocator.getVerificationRepository()),
            ConfirmationInteractor(serviceLocator.getApplicantRepository(), serviceLocator.getVerificationRepository()),
            serviceLocator.getCommonRepository(),
            serviceLocator.getDataRepository()
        ) as T
    }

}
