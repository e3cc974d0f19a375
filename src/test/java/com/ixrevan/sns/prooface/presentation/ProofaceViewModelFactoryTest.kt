/*
 * Checks that ProofaceViewModelFactory binds each created ProofaceViewModel to a doc set type. The
 * type comes from the "EXTRA_ID_DOC_SET_TYPE" entry of the arguments, or is "SELFIE" when the
 * arguments are null.
 */
package com.ixrevan.sns.prooface.presentation

import androidx.activity.ComponentActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSSession
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProofaceViewModelFactoryTest {

    @Test
    fun faceStepIsBoundToTheRequestedOrTheDefaultDocSetType() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val locator = ServiceLocator(activity, SNSSession("http://127.0.0.1:1", "test-token"))
        fun docSetType(key: String, args: android.os.Bundle?) =
            ViewModelProvider(activity, ProofaceViewModelFactory(activity, locator, args))
                .get(key, ProofaceViewModel::class.java).repository.idDocSetType

        assertEquals("IDENTITY", docSetType("requested", bundleOf("EXTRA_ID_DOC_SET_TYPE" to "IDENTITY")))
        assertEquals("SELFIE", docSetType("default", null))
    }
}
