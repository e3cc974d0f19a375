/*
 * Shows one questionnaire item as a text input and keeps its answer in step with a Questionnaire.
 * The init block fills the title, description, hint and input type, plus an optional length cap.
 * It then adds a watcher that re-validates non-empty text and reports the item id through
 * onUpdateItem on every change. validate sets the layout error and step state, while
 * updateQuestionnaire and fillFromQuestionnaire copy text to and from the Questionnaire. Any view
 * may be missing, and then its steps are skipped.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import com.ixrevan.sns.core.common.HtmlFormatter
import com.ixrevan.sns.core.common.formatRequired
import com.ixrevan.sns.core.common.fieldFormat
import com.ixrevan.sns.core.common.getInputType
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.source.applicant.remote.FieldFormat
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getAnswer
import com.ixrevan.sns.core.data.source.applicant.remote.withAnswer
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository.LocalizedStrings
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireField
import com.ixrevan.sns.presentation.screen.questionnary.validationError
import kotlinx.android.extensions.LayoutContainer

/**
 * Binds one questionnaire item to a text input; its answer is stored under the section id and the
 * item id.
 */
internal class QuestionnaireTextField(
    val strings: LocalizedStrings,
    val questionnaireField: QuestionnaireField,
    override val containerView: View,
    val onLinkClicked: ((url: String) -> Unit)?,
    val onUpdateItem: (id: String?) -> Unit
) : LayoutContainer, AnswerProvider, QuestionnaireHandler {

    override val sectionId: String
        get() = questionnaireField.sectionId

    override val itemId: String?
        get() = questionnaireField.item.id

    /**
     * Views are looked up once here, and every later use goes through safe calls because each may
     * be null.
     */
    private val fieldViews = TextFieldHolder(containerView)

    init {
        val fieldFormat = questionnaireField.item.fieldFormat
        fieldViews.title?.apply {
            // Only an explicit true marks the title as required; null or false do not.
            val required = questionnaireField.item.required == true
            text = questionnaireField.item.title
                ?.let { HtmlFormatter.format(it, context)?.formatRequired(context, required) }

            handleUrlClicks(onLinkClicked)
        }

        // Only a Length format caps input, and assigning filters replaces any the edit text had;
        // for example, length 10 stops typing at ten characters.
        if (fieldFormat is FieldFormat.Length) {
            fieldViews.textInput?.editText?.filters = arrayOf(InputFilter.LengthFilter(fieldFormat.length))
        }

        fieldViews.description?.apply {
            text = questionnaireField.item.desc
                ?.let {
                    HtmlFormatter.format(it, context)
                }
            handleUrlClicks(onLinkClicked)
            // The description is shown only for non-blank text, so a null, empty or spaces-only
            // description hides the view.
            visibility = if (questionnaireField.item.desc?.isBlank() == false) View.VISIBLE else View.GONE
        }

        fieldViews.textInput?.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the text skips validation, so an earlier error stays until validate
                // runs again; onUpdateItem still fires on every change.
                if (s?.isNotEmpty() == true) {
                    validate()
                }

                onUpdateItem(questionnaireField.item.id)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        })

        fieldViews.textInput?.editText?.hint = questionnaireField.item.placeholder
        fieldViews.textInput?.editText?.inputType = questionnaireField.item.getInputType()
    }

    override fun validate(): Boolean {
        fieldViews.textInput?.apply {
            error = questionnaireField.validationError(strings, editText?.text?.toString())
        }

        // The error is read back from the layout, so with no text input there is no error and the
        // field counts as valid.
        val hasError = fieldViews.textInput?.error?.isNotEmpty() == true

        // Otherwise INIT is set, which replaces a previous REJECTED state once the text passes.
        fieldViews.textInput?.setSnsStepState(if (hasError) SNSStepState.REJECTED else SNSStepState.INIT)

        return !hasError
    }

    /**
     * Stores the current text, or null when the edit text is missing, under sectionId and the item
     * id.
     */
    override fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire {
        return questionnaire.withAnswer(
            sectionId,
            questionnaireField.item.id,
            fieldViews.textInput?.editText?.text?.toString()
        )
    }

    /**
     * setText fires the watcher, so filling validates a non-empty answer and calls onUpdateItem
     * just as a user edit would.
     */
    override fun fillFromQuestionnaire(questionnaire: Questionnaire) {
        fieldViews.textInput?.editText?.setText(
            questionnaire.getAnswer(
                questionnaireField.sectionId,
                questionnaireField.item.id
            )
        )
    }
}
