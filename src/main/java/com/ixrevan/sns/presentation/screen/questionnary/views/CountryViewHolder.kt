/*
 * Binds one questionnaire country field to a flagged text input that the user cannot type into,
 * opening the core country picker on click or focus instead. A chosen country can come back two
 * ways: through the picker callback, or through a fragment result sent to the hosting
 * FragmentActivity. Both paths end in setCountry, which stores the CountryItem, shows its name and
 * flag, and validates. selectedCountry is the state the other methods share: updateQuestionnaire
 * writes its code as the answer, and fillFromQuestionnaire restores it by matching the stored code
 * against the configured countries.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.content.Context
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ixrevan.sns.core.common.HtmlFormatter
import com.ixrevan.sns.core.common.SNSCore
import com.ixrevan.sns.core.common.findActivity
import com.ixrevan.sns.core.common.formatRequired
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.listener.getFlagDrawable
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getAnswer
import com.ixrevan.sns.core.data.source.applicant.remote.withAnswer
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository.LocalizedStrings
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.autocompletePhone.bottomsheet.SNSPickerDialog
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireField
import com.ixrevan.sns.presentation.screen.questionnary.validationError
import kotlinx.android.extensions.LayoutContainer

internal class CountryViewHolder(
    val strings: LocalizedStrings,
    val field: QuestionnaireField,
    override val containerView: View,
    val onLinkClicked: ((link: String) -> Unit)?,
    val onUpdateItem: (itemName: String?) -> Unit
) : LayoutContainer, AnswerProvider, QuestionnaireHandler {

    companion object {
        /**
         * The %s is filled by requestKey() with "sectionId.itemId", so each country field on the
         * screen listens for its own picker result.
         */
        private const val REQUEST_KEY_FORMAT = "SNSCountryViewHolder_country_picker_request_key_%s"
        private const val RESULT_KEY = "SNSCountryViewHolder_country_picker_result_key"
    }

    /**
     * Stays null until a country is picked or filled in; only its code is written to the
     * questionnaire.
     */
    private var selectedCountry: SNSCountryPicker.CountryItem? = null
    private val viewHolder = CountryFieldHolder(containerView)

    init {
        viewHolder.title?.run {
            // The title is rendered from HTML, and formatRequired adds the required marking when
            // field.isRequired is set.
            text = field.item.title?.let { HtmlFormatter.format(it, context) }?.formatRequired(context, field.isRequired)
            handleUrlClicks(onLinkClicked)
        }

        viewHolder.description?.run {
            text = field.item.desc?.let { HtmlFormatter.format(it, context) }
            handleUrlClicks(onLinkClicked)

            // Hidden when the description is null or blank, so an empty description takes no
            // space.
            visibility = if (field.item.desc.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        viewHolder.flaggedInput?.editText?.run {
            hint = field.item.placeholder
        }

        viewHolder.flaggedInput?.run {
            setEndIconDrawable(
                SNSCore.instance.iconHandler.onResolveIcon(
                    containerView.context,
                    SNSIconHandler.SNSCommonIcons.MORE.imageName
                )
            )
        }

        viewHolder.flaggedInput?.editText?.run {
           // onTextChanged also fires for the programmatic setText in setCountry, so every pick or
           // fill reports the item id through onUpdateItem.
           addTextChangedListener(object: TextWatcher {
               override fun afterTextChanged(p0: Editable?) = Unit

               override fun beforeTextChanged(
                   p0: CharSequence?,
                   p1: Int,
                   p2: Int,
                   p3: Int
               ) {
                   // Unused
               }

               override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                   onUpdateItem.invoke(field.item.id)
               }

           })
        }


        // The picker is wired only when the field config has a countries map; otherwise the input
        // keeps its key listener and click handling.
        val countries = field.data?.config?.countries?.let { SNSCountryPicker.CountryItem.fromMap(it) }

        if (countries != null) {
            // True only when a FragmentActivity was found and a result listener attached; only
            // then does the picker get request and result keys, otherwise it can report back only
            // through the callback.
            val withResult = registerResultListener(context = containerView.context)
            val picker = Runnable {
                SNSCore.instance.countryPicker.pickCountry(
                    containerView.context,
                    countries,
                    object : SNSCountryPicker.SNSCountryPickerCallBack {
                        override fun onItemSelected(item: SNSCountryPicker.CountryItem) {
                            setCountry(item)
                        }
                    },
                    if (withResult) requestKey() else null,
                    if (withResult) RESULT_KEY else null
                )
            }

            viewHolder.flaggedInput?.editText?.setOnClickListener {
                picker.run()
            }
            // Opening on focus as well as on click lets focus moving into the field, not only a
            // tap, bring up the picker.
            viewHolder.flaggedInput?.editText?.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) picker.run()
            }
            // Without a key listener the text can only change through setCountry, so the shown
            // name always matches selectedCountry.
            viewHolder.flaggedInput?.editText?.keyListener = null
        }
    }

    override val sectionId: String get() = this.field.sectionId

    override val itemId: String? get() = this.field.item.id

    /**
     * Passes null as the answer when no country has been chosen.
     */
    override fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire {
        return questionnaire.withAnswer(
            field.sectionId,
            field.item.id,
            selectedCountry?.code
        )
    }

    /**
     * A null country clears the text and the flag image, since getFlagDrawable is reached through
     * a safe call and yields null.
     */
    private fun setCountry(country: SNSCountryPicker.CountryItem?) {
        selectedCountry = country

        viewHolder.flaggedInput?.editText?.setText(country?.name)
        viewHolder.flaggedInput?.flagView?.let {
            it.setImageDrawable(country?.getFlagDrawable(it.context))
        }

        // Skipped for null, so clearing the field or filling an empty answer shows no error
        // straight away.
        if (country != null) validate()
    }

    override fun validate(): Boolean {
        viewHolder.flaggedInput?.run {
            setError(field.validationError(strings, viewHolder.flaggedInput?.editText?.text.toString()))
        }
        // An error message fails validation only for required fields; on an optional field the
        // message is still shown but validate returns true.
        val error = field.item.required == true && viewHolder.flaggedInput?.error.let { !it.isNullOrEmpty() }
        viewHolder.flaggedInput?.setSnsStepState(if (error) SNSStepState.REJECTED else SNSStepState.INIT)

        return !error
    }

    override fun fillFromQuestionnaire(questionnaire: Questionnaire) {
        // Falls back to an empty list when no countries are configured, so any stored code then
        // matches nothing and the field is cleared.
        val countries = SNSCountryPicker.CountryItem.fromMap(field.data?.config?.countries ?: emptyMap())
        val code = questionnaire.getAnswer(field.sectionId, field.item.id)
        setCountry(countries.firstOrNull { it.code == code })
    }

    /**
     * A null item id appears as the text "null" in the key, because of the string template.
     */
    private fun requestKey() = String.format(
        REQUEST_KEY_FORMAT,
        "${field.sectionId}.${field.item.id}"
    )

    private fun registerResultListener(context: Context): Boolean {
        val fragmentActivity: FragmentActivity = context.findActivity() ?: return false
        val requestKey = requestKey() ?: return false

        // The activity is the lifecycle owner of the listener. Results that are not an
        // SNSPickerDialog.Item are ignored; a matching item becomes a CountryItem built from its
        // id and title.
        fragmentActivity.supportFragmentManager.setFragmentResultListener(requestKey, fragmentActivity) { _, result ->
            (result.getParcelable<Parcelable>(RESULT_KEY) as? SNSPickerDialog.Item)?.run {
                setCountry(SNSCountryPicker.CountryItem(id, title))
            }
        }

        return true
    }

}
