/*
 * Tests the contact confirmation flow of ConfirmationViewModel against a local stub server. The
 * flow runs from showing the applicant's e-mail or phone, through sending and checking a code, to
 * the result and the Finish effect. The view model comes from VerificationViewModelFactory on a
 * real Robolectric activity. Every step waits on currentState because sends and checks finish on
 * other threads. Countdown waits move the main looper's clock a second per round, so the
 * one-minute resend timer runs out without real waiting.
 */
package com.ixrevan.sns.core.presentation.screen.verification

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel.ConfirmationScreenState
import com.ixrevan.sns.core.presentation.screen.verification.ConfirmationViewModel.Effect
import com.ixrevan.sns.stubs.StubServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfirmationViewModelTest {

    private val server = StubServer()
    /**
     * Created in setUp after the stub has started, so its locator points at the stub's URL.
     */
    private lateinit var viewModel: ConfirmationViewModel

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val locator = ServiceLocator(activity, SNSSession(server.start(), "test-token"))
        viewModel = ViewModelProvider(activity, VerificationViewModelFactory(activity, locator))
            .get(ConfirmationViewModel::class.java)
    }

    @After
    fun tearDown() = server.stop()

    /** Runs the main looper, moving the clock by [stepMs] a round, until [found] gives a value. */
    private fun <T : Any> await(stepMs: Long = 0, found: (ConfirmationScreenState) -> T?): T =
        com.ixrevan.sns.await(stepMs = stepMs) { found(viewModel.currentState()) }

    @Test
    fun emailIsConfirmedWithTheCodeTheServerSent() {
        viewModel.showContact(ValidationIdentifierType.EMAIL)
        val email = await { (it as? ConfirmationScreenState.ContactEmail)?.email }.toString()
        // The contact state is prefilled with the e-mail the stub holds for the applicant.
        assertEquals("anna.schmidt@example.com", email)

        viewModel.sendCode(email)
        var code = await { it as? ConfirmationScreenState.CodeState }
        assertEquals("Send a new code in 1:00", code.label)
        // The stub records each code it sends, keyed by channel and address.
        val first = server.sentCodes["EMAIL" to email]
        assertNotNull(first)

        // The countdown ends in the resend action; resend has a new code sent and counts again.
        code = await(1000) { (it as? ConfirmationScreenState.CodeState)?.takeIf { s -> s.seconds == 0 } }
        assertEquals("Send a new code", code.actionText)
        // Clearing the records makes the code read next the one sent by resend, not the first.
        server.sentCodes.clear()
        viewModel.resend()
        await { (it as? ConfirmationScreenState.CodeState)?.takeIf { s -> s.seconds == 60 } }
        val sent = server.sentCodes.getValue("EMAIL" to email)

        // A wrong code keeps the typed text and shows the invalid-code message.
        viewModel.onCodeChanged("100")
        viewModel.checkCode("100")
        code = await { (it as? ConfirmationScreenState.CodeState)?.takeIf { s -> s.message == "The code is not valid" } }
        assertEquals("100", code.text)

        viewModel.checkCode(sent)
        val result = await { it as? ConfirmationScreenState.ResultMessage }
        assertEquals("Your e-mail is confirmed", result.title)
        assertFalse(result.showRetryButton)
        // After the success result, advancing the clock moves the state to ScreenEvent, and Finish
        // is then read from effects.
        await(1000) { it.takeIf { s -> s == ConfirmationScreenState.ScreenEvent } }
        assertEquals(Effect.Finish, runBlocking { withTimeout(1000) { viewModel.effects.first() } })
    }

    @Test
    fun checkErrorsAndSendFailures() {
        viewModel.showContact(ValidationIdentifierType.PHONE)
        val form = await { it as? ConfirmationScreenState.ContactPhone }
        assertEquals("+4915123456789", form.phone)
        // The phone form carries country dial data, with DE mapping to dial code 49.
        assertEquals("49", form.country?.dialCodes?.get("DE")?.dialCode)
        viewModel.sendCode(form.phone!!)
        await { it as? ConfirmationScreenState.CodeState }

        // With the server gone a check shows the error on the code; an edit clears it.
        server.stop()
        viewModel.checkCode("123456")
        val error = await { (it as? ConfirmationScreenState.CodeState)?.errorMessage }
        assertNotEquals("", error.toString())
        viewModel.onCodeChanged("1234567")
        await { (it as? ConfirmationScreenState.CodeState)?.takeIf { s -> s.errorMessage == null } }

        // A phone send failure gives the phone failure result, an e-mail one the retry result.
        viewModel.sendCode(form.phone!!)
        val phone = await { it as? ConfirmationScreenState.ResultMessage }
        assertEquals("We could not confirm your phone", phone.title)
        assertNotNull(phone.message)
        assertFalse(phone.showRetryButton)
        // clear returns the state to Idle so the next showContact starts from scratch.
        viewModel.clear()
        await { it.takeIf { s -> s == ConfirmationScreenState.Idle } }

        viewModel.showContact(ValidationIdentifierType.EMAIL)
        await { it as? ConfirmationScreenState.ContactEmail }
        viewModel.sendCode("anna.schmidt@example.com")
        // An e-mail send failure offers a retry action, and Finish is then read from effects
        // within one second.
        val email = await { (it as? ConfirmationScreenState.ResultMessage)?.takeIf { s -> s.showRetryButton } }
        assertEquals("We could not confirm your e-mail", email.title)
        assertEquals("Try again", email.actionTitle)
        assertEquals(Effect.Finish, runBlocking { withTimeout(1000) { viewModel.effects.first() } })
    }
}
