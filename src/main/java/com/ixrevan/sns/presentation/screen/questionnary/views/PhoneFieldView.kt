/*
 * Shows a phone-number questionnaire item in an input with country selection and moves its value
 * between that input and a Questionnaire. A PhoneNumberKit is created and attached only when the
 * model carries country data, and both the validity check and the number without country code come
 * from it. updateQuestionnaire stores the whitespace-free input only when the kit reports it
 * valid. validate shows a required or not-valid message, and fillFromQuestionnaire picks the
 * country from the stored number's dial code before refilling the text. Each text change reports
 * the item id and clears the input's error.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import com.ixrevan.sns.core.common.HtmlFormatter
import com.ixrevan.sns.core.common.formatRequired
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getAnswer
import com.ixrevan.sns.core.data.source.applicant.remote.withAnswer
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository.LocalizedStrings
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.core.widget.autocompletePhone.PhoneNumberKit
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireField
import kotlinx.android.extensions.LayoutContainer

internal class PhoneFieldView(
    val strings: LocalizedStrings,
    val model: QuestionnaireField,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String?) -> Unit
) : LayoutContainer, AnswerProvider, QuestionnaireHandler {

    private val holder = PhoneFieldHolder(containerView)

    /**
     * Stays null when model.data?.country is null; then updateQuestionnaire always stores an empty
     * answer and validate sees an empty number.
     */
    private var phoneKit: PhoneNumberKit? = null

    override val sectionId: String
        get() = model.sectionId

    override val itemId: String?
        get() = model.item.id

    init {
        holder.title?.apply {
            text = model.item.title?.let { HtmlFormatter.format(it, this.context) }
                ?.let { it.formatRequired(context, model.isRequired) }
            handleUrlClicks(onLinkClicked)
        }

        holder.phoneInput?.apply {
            // Preselects the country whose code equals the configured countryCode, or none if no
            // item matches.
            val selectedCountry = getSelectedCountryItem()
            model.data?.country?.let { country ->
                val kit = PhoneNumberKit(country, itemId)

                phoneKit = kit

                kit.attachToInput(this, getCountryItems(), selectedCountry)
            }
        }

        holder.description?.apply {
            text = model.item.desc?.let {  HtmlFormatter.format(it, context) }
            handleUrlClicks(onLinkClicked)
            isVisible = !model.item.desc.isNullOrBlank()
        }

        holder.phoneInput?.editText?.apply {
            hint = model.item.placeholder
            inputType = InputType.TYPE_CLASS_PHONE
        }

        holder.phoneInput?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(p: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // Runs for typed edits and for the setText in fillFromQuestionnaire, so restoring an
            // answer also notifies onUpdateItem and clears any shown error.
            override fun afterTextChanged(p: Editable?) {
                onUpdateItem.invoke(model.item.id)
                holder.phoneInput?.error = null
            }
        })
    }


    private fun getCountryItems() =
        SNSCountryPicker.CountryItem.fromMap(model.data?.config?.countries ?: emptyMap())

    private fun getSelectedCountryItem() =
        getCountryItems().find { it.code == model.data?.config?.countryCode  }

    /**
     * Drops every whitespace character, e.g. "+7 912 34" becomes "+791234".
     */
    private fun getInputValue() = holder.phoneInput?.editText?.text?.filter { !it.isWhitespace() }.toString()

    private fun getPhoneNumberWithoutCountryCode(): String = phoneKit?.getPurePhoneNumber() ?: ""

    private fun getErrorMessage(
        required: Boolean?,
        value: String
    ): String {
        // The required message wins over the not-valid one; a blank optional number yields "",
        // meaning no error.
        return when {
            required == true && value.isBlank() ->
                strings.getString("sns_quiestionnaire_field_isRequired").toString()
            phoneKit?.isValid() == false && value.isNotBlank() ->
                strings.getString("sns_quiestionnaire_field_isNotValid").toString()
            else -> ""
        }
    }

    override fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire {
        val value =
            if (phoneKit?.isValid() == true)
                // An invalid number, or one with no kit to check it, is saved as an empty answer
                // rather than the typed text.
                getInputValue()
            else
                ""

        return questionnaire.withAnswer(model.sectionId, itemId, value)
    }

    override fun validate(): Boolean {
        val phoneNumber = getPhoneNumberWithoutCountryCode()

        holder.phoneInput?.error = getErrorMessage(model.item.required, phoneNumber)

        // Error when a required number is blank or when getErrorMessage produced any text; e.g. an
        // optional field holding an invalid non-blank number is rejected through the not-valid
        // message.
        val hasError = model.item.required == true && phoneNumber.isBlank() ||
                !holder.phoneInput?.error.isNullOrEmpty()

        holder.phoneInput?.setSnsStepState(if (hasError) SNSStepState.REJECTED else SNSStepState.INIT)

        return !hasError
    }

    override fun fillFromQuestionnaire(questionnaire: Questionnaire) {
        val items = getCountryItems()
        val phoneNumber = questionnaire.getAnswer(model.sectionId, itemId)
        // The country whose dial code prefixes the stored number
        val defaultCode = model.data?.country?.dialCodes?.firstNotNullOfOrNull { dialCode ->
            if (phoneNumber?.startsWith("+${dialCode.value.dialCode ?: "-1"}") == true) {
                dialCode.key
            } else {
                null
            }
        }
        // Falls back to the configured country when no dial code matched or no item has the
        // matched code.
        val selectedCountry = items.find {
            it.code == defaultCode
        } ?: getSelectedCountryItem()

        holder.phoneInput?.apply {
            // The kit is re-attached with the chosen country before the stored text is put into
            // the input.
            phoneKit?.attachToInput(this, items, selectedCountry)
            editText?.setText(questionnaire.getAnswer(model.sectionId, itemId))
        }
    }
}
