/*
 * Drives the SDK the way a host would, under Robolectric, with a StubServer started in each test.
 * The run test starts SNSActivity from an Intent that carries the session, waits for the status
 * rows, prints them, clicks the first one and prints the document step it opens. The factories
 * test builds a ServiceLocator itself on a plain ComponentActivity, takes the e-mail confirmation
 * from contact form to code to result, then builds the face view model. Both tests poll with
 * idleUntil because the view models load on coroutines, and both stop their server at the end.
 */
package com.ixrevan.sns.example

import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.internal.R
import com.ixrevan.sns.SNSActivity
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel
import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel.ConfirmationScreenState
import com.ixrevan.sns.core.presentation.screen.verification.ValidationIdentifierType
import com.ixrevan.sns.core.presentation.screen.verification.VerificationViewModelFactory
import com.ixrevan.sns.prooface.presentation.ProofaceViewModel
import com.ixrevan.sns.prooface.presentation.ProofaceViewModelFactory
import com.ixrevan.sns.stubs.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What a host app does to start the SDK, run under Robolectric against the server stand-in:
 * `mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false`. It starts SNSActivity,
 * then uses the public factories for the e-mail confirmation and the face step.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    /**
     * Pumps the main looper every 20 ms until done() holds or about 10 seconds have passed. It
     * returns quietly on timeout, so a stalled step shows up later, at the cast or lookup that
     * follows.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun run() {
        val server = StubServer(token = "example-token")
        // The session pairs the URL that server.start() returns with the same token the server was
        // built with.
        val session = SNSSession(server.start(), "example-token")

        val intent = Intent(RuntimeEnvironment.getApplication(), SNSActivity::class.java)
            .putExtra(SNSActivity.EXTRA_SESSION, session)
        // setup() takes the activity through create, start and resume, so onCreate has already
        // read the session and begun loading before the rows are looked up.
        val activity = Robolectric.buildActivity(SNSActivity::class.java, intent).setup().get()
        val rows = activity.findViewById<LinearLayout>(R.id.sns_status_documents)
        // render adds rows only for a state that has documents, so a non-zero child count marks
        // the first load as finished.
        idleUntil { rows.childCount > 0 }
        println("Status screen: ${activity.findViewById<TextView>(R.id.sns_status_title).text}")
        println("  ${activity.findViewById<TextView>(R.id.sns_status_subtitle).text}")
        // render joins each row's title and subtitle with a newline; here the newline prints as ":
        // " so each row stays on one line.
        for (i in 0 until rows.childCount) println("  - ${(rows.getChildAt(i) as TextView).text.toString().replace("\n", ": ")}")

        // The click calls onDocumentClick for the first document. The wait ends once the opened
        // step's helper title has text.
        rows.getChildAt(0).performClick()
        idleUntil { activity.findViewById<TextView>(R.id.sns_helper_title)?.text?.isNotEmpty() == true }
        println("Document step: ${activity.findViewById<TextView>(R.id.sns_helper_title).text}")
        println("  ${activity.findViewById<TextView>(R.id.sns_helper_brief).text}")
        // The take-photo button is enabled only while the camera state is not processing.
        println("  take photo enabled: ${activity.findViewById<android.view.View>(R.id.sns_primary_button).isEnabled}")
        server.stop()
    }

    @Test
    fun factories() {
        val server = StubServer(token = "example-token")
        // A bare ComponentActivity serves as context and ViewModelStoreOwner, so SNSActivity and
        // its listeners play no part here.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val serviceLocator = ServiceLocator(host, SNSSession(server.start(), "example-token"))

        val confirmation = ViewModelProvider(host, VerificationViewModelFactory(host, serviceLocator))
            .get(ConfirmationViewModel::class.java)
        confirmation.showContact(ValidationIdentifierType.EMAIL)
        idleUntil { confirmation.currentState() is ConfirmationScreenState.ContactEmail }
        val form = confirmation.currentState() as ConfirmationScreenState.ContactEmail
        println("Confirmation: $form")
        // form.email is asserted non-null, and sendCode is followed by a wait until the state
        // becomes CodeState.
        confirmation.sendCode(form.email!!)
        idleUntil { confirmation.currentState() is ConfirmationScreenState.CodeState }
        println("Confirmation: ${confirmation.currentState()}")
        // sentCodes is keyed by the pair of channel name and address, so the code the server sent
        // to this e-mail is read back and submitted.
        confirmation.checkCode(server.sentCodes.getValue("EMAIL" to form.email.toString()))
        idleUntil { confirmation.currentState() is ConfirmationScreenState.ResultMessage }
        println("Confirmation: ${confirmation.currentState()}")

        // The doc set type goes in under EXTRA_ID_DOC_SET_TYPE and is printed back below from the
        // view model's repository.
        val face = ViewModelProvider(host, ProofaceViewModelFactory(host, serviceLocator, bundleOf("EXTRA_ID_DOC_SET_TYPE" to "SELFIE")))
            .get(ProofaceViewModel::class.java)
        println("Face step for the doc set ${face.repository.idDocSetType}")
        server.stop()
    }
}
