/*
 * Shows a free-text question in a text input layout, with its HTML title and description, and uses
 * the placeholder as the hint. A watcher on the edit text reports each edit through onUpdateItem
 * and re-validates non-empty input. validate() puts the error from validationError on the layout.
 * updateQuestionnaire and fillFromQuestionnaire move the raw text to and from the answer under the
 * section id and the item id.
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

/**
 * Binds one free-text question to a text input layout. Answers are stored under the section id and
 * the item id.
 */
internal class TextQuestionView(
    val strings: LocalizedStrings,
    val field: QuestionnaireField,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String?) -> Unit,
) : LayoutContainer,
    AnswerProvider,
    QuestionnaireHandler {

    /**
     * Every part of the holder may be null, so each step below skips a missing view.
     */
    private val viewHolder = TextAreaHolder(containerView)

    init {
        viewHolder.title?.apply {
            text = field.item.title
                ?.let { HtmlFormatter.format(it, context) }
                ?.formatRequired(context, field.isRequired)
            handleUrlClicks(onLinkClicked)
        }

        viewHolder.description?.apply {
            text = field.item.desc?.let { HtmlFormatter.format(it, context) }
            handleUrlClicks(onLinkClicked)
            visibility =
                if (!field.item.desc.isNullOrBlank()) View.VISIBLE else View.GONE
        }

        // The watcher is attached only when both the layout and its edit text exist.
        viewHolder.textArea
            ?.apply { editText?.hint = field.item.placeholder }
            ?.editText
            ?.apply {
                addTextChangedListener(
                    object : TextWatcher {

                        override fun beforeTextChanged(
                            text: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) = Unit

                        override fun onTextChanged(
                            text: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int,
                        ) = Unit

                        override fun afterTextChanged(input: Editable?) {
                            // Only non-empty input is re-validated, so emptying the field leaves
                            // the last error shown until validate() is called again.
                            if (!input.isNullOrEmpty()) validate()
                            // Runs on every edit, including the setText in fillFromQuestionnaire.
                            onUpdateItem.invoke(field.item.id)
                        }
                    }
                )
            }
    }

    override val sectionId: String
        get() = this.field.sectionId
    override val itemId: String?
        get() = this.field.item.id

    override fun validate(): Boolean {
        // The error is computed from the current text, or from null when the edit text is missing.
        viewHolder.textArea?.error = field.validationError(strings, viewHolder.textArea?.editText?.text?.toString())
        // An optional item whose error is non-empty still shows the error and gets INIT, but it
        // counts as valid.
        val isInvalid = field.item.required == true && viewHolder.textArea?.error.isNullOrEmpty().not()
        viewHolder.textArea?.setSnsStepState(if (isInvalid) SNSStepState.REJECTED else SNSStepState.INIT)
        return isInvalid.not()
    }

    /**
     * An empty field stores an empty string, and null is stored only when the layout or edit text
     * is missing.
     */
    override fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire =
        questionnaire.withAnswer(
            field.sectionId,
            field.item.id,
            viewHolder.textArea?.editText?.text?.toString()
        )

    override fun fillFromQuestionnaire(questionnaire: Questionnaire) {
        // setText fires the watcher, so filling calls onUpdateItem, and it validates too when the
        // answer is non-empty.
        viewHolder.textArea?.editText?.setText(with(questionnaire) { getAnswer(field.sectionId, field.item.id) })
    }
}
