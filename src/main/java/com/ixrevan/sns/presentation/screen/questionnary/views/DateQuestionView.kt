/*
 * Connects one date question of a questionnaire to its input view. The constructor sets the title,
 * description, hint and date formatter, and reports every text edit through onUpdateItem. validate
 * puts the field's validation error on the input. updateQuestionnaire parses the typed text in the
 * device's default date style and stores it as yyyy-MM-dd. fillFromQuestionnaire converts the
 * other way, so the two formats must stay paired.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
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
import java.text.SimpleDateFormat
import java.util.Locale

internal class DateQuestionView(
    val strings: LocalizedStrings,
    val field: QuestionnaireField,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (itemId: String?) -> Unit
) : LayoutContainer, AnswerProvider, QuestionnaireHandler {

    /**
     * This default-locale, default-style format both displays dates and parses typed text, so what
     * is shown can be read back.
     */
    private val dateFormat = SimpleDateFormat.getDateInstance()
    /**
     * Locale.US keeps the stored digits and separators the same whatever the device locale is.
     */
    private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    private val viewHolder = DateFieldHolder(containerView)

    init {
        viewHolder.title?.apply {
            text = field.item.title?.let { HtmlFormatter.format(it, context) }?.formatRequired(context, field.isRequired)
            handleUrlClicks(onLinkClicked)
        }

        viewHolder.description?.apply {
            text = field.item.desc?.let { HtmlFormatter.format(it, context) }
            handleUrlClicks(onLinkClicked)
            // A null or blank description hides the row, so it takes no space.
            isVisible = field.item.desc.isNullOrBlank().not()
        }

        viewHolder.dateInput?.apply {
            editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                // This also fires on programmatic changes, such as setText in
                // fillFromQuestionnaire and the clearing in updateQuestionnaire, so the owner
                // hears about those too.
                override fun afterTextChanged(s: Editable?) {
                    onUpdateItem(field.item.id)
                }
            })
        }

        viewHolder.dateInput?.editText?.hint = field.item.placeholder
        // The input gets the same formatter that updateQuestionnaire parses with.
        viewHolder.dateInput?.dateFormatter = dateFormat
    }

    override val sectionId: String get() = this.field.sectionId

    override fun validate(): Boolean {
        viewHolder.dateInput?.apply {
            error = field.validationError(strings, editText?.text?.toString())
        }

        // A message fails validation only when required is exactly true. For an optional item the
        // message stays visible, but validate still returns true.
        val isError = field.item.required == true && viewHolder.dateInput?.error.isNullOrEmpty().not()
        viewHolder.dateInput?.setSnsStepState(if (isError) SNSStepState.REJECTED else SNSStepState.INIT)

        return isError.not()
    }

    override fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire {
        val dateInput = viewHolder.dateInput?.editText?.text?.toString()

        // Blank input makes no call to withAnswer, so any earlier answer for this item stays.
        if (dateInput.isNullOrBlank()) {
            return questionnaire
        }

        val updated = try {
            // DateFormat.parse reads from the start of the text and throws ParseException when
            // nothing there matches. A null result also falls back to the unchanged questionnaire.
            dateFormat.parse(dateInput)?.let {
                val formattedDate = isoDateFormat.format(it)

                return@let questionnaire.withAnswer(
                    field.sectionId,
                    field.item.id,
                    formattedDate
                )
            }
        } catch (e: Exception) {
            // Input that cannot be parsed is cleared and the questionnaire stays unchanged
            viewHolder.dateInput?.editText?.text = null
            null
        }

        return updated ?: questionnaire
    }

    override val itemId: String? get() = this.field.item.id

    override fun fillFromQuestionnaire(questionnaire: Questionnaire) {
        val date = questionnaire.getAnswer(
            field.sectionId,
            field.item.id
        )

        if (date != null) {
            // This is the reverse of updateQuestionnaire. A null answer leaves the input as it is.
            isoDateFormat.parse(date)?.let {
                viewHolder.dateInput?.editText?.setText(dateFormat.format(it))
            }
        }
    }
}
