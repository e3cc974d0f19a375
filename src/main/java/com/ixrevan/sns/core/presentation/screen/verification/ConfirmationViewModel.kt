package com.ixrevan.sns.core.presentation.screen.verification

import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.data.source.common.ApiException
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository
import com.ixrevan.sns.core.domain.ConfirmationInteractor
import com.ixrevan.sns.core.domain.Country
import com.ixrevan.sns.core.domain.ResultInteractor
import com.ixrevan.sns.core.domain.ValidationInteractor
import com.ixrevan.sns.core.presentation.base.SNSViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Confirms the applicant's e-mail or phone: contact form, code sent by the server, countdown
 * before a resend, code check, then the result.
 */
class ConfirmationViewModel internal constructor(
    private val validationInteractor: ValidationInteractor,
    private val resultInteractor: ResultInteractor,
    private val confirmationInteractor: ConfirmationInteractor,
    commonRepository: CommonRepository,
    dataRepository: DynamicRepository,
) : SNSViewModel<ConfirmationViewModel.ConfirmationScreenState>(commonRepository, dataRepository) {

    private val effectChannel = Channel<Effect>(Channel.BUFFERED)

    /** One-off effects for the screen, kept until collected. */
    val effects: Flow<Effect> = effectChannel.receiveAsFlow()

    private var type = ValidationIdentifierType.EMAIL
    private var value = ""
    private var countdown: Job? = null

    override fun getDefaultState(): ConfirmationScreenState = ConfirmationScreenState.Idle

    /** Shows the contact form for [type], filled with the applicant's e-mail or phone. */
    fun showContact(type: ValidationIdentifierType) {
        this.type = type
        viewModelScope.launch {
            try {
                val contact = confirmationInteractor.getContact(type)
                updateState(
                    if (type == ValidationIdentifierType.EMAIL) ContactEmailMessage(this@ConfirmationViewModel, contact)
                    else ContactPhoneMessage(this@ConfirmationViewModel, Country.all(), contact)
                )
            } catch (e: Exception) {
                throwError(e)
            }
        }
    }

    /** Has the server send a code to [value], then counts down to the resend action. */
    fun sendCode(value: CharSequence) {
        this.value = value.toString()
        countdown?.cancel()
        countdown = viewModelScope.launch {
            showProgress(true)
            try {
                validationInteractor.sendCode(type, this@ConfirmationViewModel.value)
            } catch (e: Exception) {
                if (type == ValidationIdentifierType.PHONE) updateState(ResultFailurePhone(this@ConfirmationViewModel, e))
                else ShowFailureResult(type, this@ConfirmationViewModel).invoke(this)
                return@launch
            } finally {
                showProgress(false)
            }
            val title = getString("sns_confirmation_code_title")
            val subtitle = getString("sns_confirmation_code_subtitle")
            countdownCoroutine(RESEND_SECONDS, this@ConfirmationViewModel, title, subtitle, RESEND_SECONDS.toInt(), this@ConfirmationViewModel.value, "")
        }
    }

    /** Sends a new code to the same address. */
    fun resend() = sendCode(value)

    /** Back to the contact form after a failure. */
    fun retry() = showContact(type)

    /** The code field changed: keeps the text and clears the error. */
    fun onCodeChanged(code: CharSequence) {
        val state = currentState() as? ConfirmationScreenState.CodeState ?: return
        updateState(CodeStateReset(state.copy(text = code)))
    }

    /** Checks [code]: a right one shows the success result and then finishes. */
    fun checkCode(code: CharSequence) {
        val state = currentState() as? ConfirmationScreenState.CodeState ?: return
        viewModelScope.launch {
            showProgress(true)
            try {
                resultInteractor.checkCode(type, value, code.toString())
            } catch (e: Exception) {
                if ((e as? ApiException)?.error?.errorName == INVALID_CODE) {
                    updateState { invalidCodeMessageLambda(it as? ConfirmationScreenState.CodeState ?: state) }
                } else {
                    updateState(CodeStateErrorReset(state, this@ConfirmationViewModel, e))
                }
                return@launch
            } finally {
                showProgress(false)
            }
            countdown?.cancel()
            showResult(type)
            emit(Effect.Finish)
        }
    }

    /** Stops the countdown and drops the form, the code entry or the result. */
    fun clear() {
        countdown?.cancel()
        val clear: suspend (ConfirmationScreenState) -> ConfirmationScreenState = when (currentState()) {
            is ConfirmationScreenState.ContactPhone -> ClearPhoneIdle()
            is ConfirmationScreenState.ResultMessage -> ClearResultIdle()
            else -> ClearPendingIdle()
        }
        updateState(clear)
    }

    suspend fun emit(effect: Effect) = effectChannel.send(effect)

    /** The error's own message, or the generic one. */
    suspend fun getErrorMessage(error: Exception?): CharSequence? =
        error?.message ?: getString("sns_confirmation_code_error")

    /** The hint shown under the code while the countdown runs. */
    fun getResendText(): CharSequence? = getStrings().getString("sns_confirmation_code_resendHint")

    sealed class ConfirmationScreenState {
        object Idle : ConfirmationScreenState()

        /** The result was shown and dismissed. */
        object ScreenEvent : ConfirmationScreenState()

        data class ContactEmail(
            val title: CharSequence,
            val message: CharSequence,
            val emailPlaceholder: CharSequence,
            val email: CharSequence?,
            val sendButtonText: CharSequence,
        ) : ConfirmationScreenState()

        data class ContactPhone(
            val title: CharSequence,
            val message: CharSequence,
            val country: Country?,
            val phone: CharSequence?,
            val sendButtonText: CharSequence,
        ) : ConfirmationScreenState()

        /** Code entry: [label] is the countdown, [seconds] the time left (0: resend offered). */
        data class CodeState(
            val title: CharSequence,
            val subtitle: CharSequence,
            val label: CharSequence?,
            val actionText: CharSequence?,
            val duration: Int,
            val message: CharSequence?,
            val seconds: Int,
            val additionalChecks: CharSequence,
            val text: CharSequence,
            val errorMessage: CharSequence? = null,
        ) : ConfirmationScreenState()

        data class ResultMessage(
            val title: CharSequence?,
            val message: CharSequence?,
            val iconName: String,
            val actionTitle: CharSequence?,
            val showRetryButton: Boolean,
        ) : ConfirmationScreenState()
    }

    sealed class Effect {
        object Finish : Effect()
    }

    private companion object {
        const val RESEND_SECONDS = 60L
        const val INVALID_CODE = "invalidCode"
    }
}
