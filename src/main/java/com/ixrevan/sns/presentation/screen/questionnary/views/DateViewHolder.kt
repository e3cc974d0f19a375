/*
 * Binds one questionnaire date-time field to a date input, converting between the server form
 * "yyyy-MM-dd'T'HH:mm" and the device's default date-time display format. fillFromQuestionnaire
 * parses the stored answer and shows it in display form; updateQuestionnaire parses the displayed
 * text back and stores the server form. The EditText text is the only state the methods share, and
 * validate marks the input rejected when a required field has an error.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.ixrevan.sns.core.common.HtmlFormatter
import com.ixrevan.sns.core.common.formatRequired
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getAnswer
import com.ixrevan.sns.core.data.source.applicant.remote.withAnswer
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository.LocalizedStrings
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireField
import com.ixrevan.sns.presentation.screen.questionnary.validationError
import kotlinx.android.extensions.LayoutContainer
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

internal class DateViewHolder(
    val strings: LocalizedStrings,
    val field: QuestionnaireField,
    override val containerView: View,
    val onLinkClicked: ((link: String) -> Unit)?,
    val onUpdateItem: (itemName: String?) -> Unit
) : LayoutContainer, AnswerProvider, QuestionnaireHandler {
    /**
     * Default-locale date-time format, used both for what the user sees and, through
     * dateFormatter, for how the input writes picked dates, so updateQuestionnaire can parse them
     * back.
     */
    private val printDateFormat = DateFormat.getDateTimeInstance()
    /**
     * Locale.US keeps the server text independent of the device locale.
     */
    private val serverDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US)

    private val inputViews = DateTimeFieldHolder(containerView)

    init {
        inputViews.title?.run {
            text = field.item.title?.let { HtmlFormatter.format(it, context) }?.formatRequired(context, field.isRequired)
            handleUrlClicks(onLinkClicked)
        }

        inputViews.description?.run {
            text = field.item.desc?.let { HtmlFormatter.format(it, context) }
            handleUrlClicks(onLinkClicked)

            visibility = if (field.item.desc.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        // Fires on every change, including the setText in fillFromQuestionnaire and the clearing
        // in updateQuestionnaire.
        inputViews.dateTimeInput?.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                onUpdateItem.invoke(field.item.id)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        inputViews.dateTimeInput?.editText?.run {
            hint = field.item.placeholder
        }

        inputViews.dateTimeInput?.run {
            dateFormatter = printDateFormat
        }
    }

    override fun validate(): Boolean {
        inputViews.dateTimeInput?.run {
            setError(field.validationError(strings, inputViews.dateTimeInput?.editText?.text?.toString()))
        }

        // Only required fields fail validation; an optional field can show an error and still
        // return true.
        val error = field.item.required == true && inputViews.dateTimeInput?.error.let { !it.isNullOrEmpty() }
        inputViews.dateTimeInput?.setSnsStepState(if (error) SNSStepState.REJECTED else SNSStepState.INIT)
        return !error
    }

    override fun fillFromQuestionnaire(questionnaire: Questionnaire) {
        inputViews.dateTimeInput?.editText?.setText(
            questionnaire.getAnswer(field.sectionId, field.item.id)?.takeUnless { it.isBlank() }?.let {
                serverDateFormat.parse(it)?.let { date ->
                    printDateFormat.format(date)
                }
            }
        )
    }

    override fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire {
        // With no input view the questionnaire is returned unchanged.
        val editText = inputViews.dateTimeInput?.editText ?: return questionnaire
        val dateInput = editText.text?.toString()

        // Empty input keeps whatever answer was already stored rather than clearing it.
        if (dateInput.isNullOrBlank()) return questionnaire

        // If the text cannot be parsed with the display format, the input is cleared and the
        // questionnaire comes back unchanged. That clearing also reaches onUpdateItem through the
        // text watcher.
        val updated = try {
            printDateFormat.parse(dateInput)?.let { date ->
                questionnaire.withAnswer(field.sectionId, field.item.id, serverDateFormat.format(date))
            }
        } catch (e: Exception) {
            editText.setText(null)

            null
        }
        return updated ?: questionnaire
    }

    override val sectionId: String get() = this.field.sectionId

    override val itemId: String? get() = this.field.item.id
}
