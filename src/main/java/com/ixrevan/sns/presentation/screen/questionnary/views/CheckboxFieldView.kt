/*
 * Renders a multi-select questionnaire item as one checkbox per option and moves its answers
 * between those checkboxes and a Questionnaire. The constructor builds the title, description and
 * boxes, storing each option's value in its box's tag. updateQuestionnaire writes the checked tags
 * back, fillFromQuestionnaire restores checks from stored answers, and validate flags a required
 * item with nothing checked. Every check change reports the item id through onUpdateItem.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.CheckBox
import androidx.core.view.allViews
import androidx.core.view.isVisible
import com.google.android.material.checkbox.MaterialCheckBox
import com.ixrevan.sns.core.common.HtmlFormatter
import com.ixrevan.sns.core.common.formatRequired
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.answersOf
import com.ixrevan.sns.core.data.source.applicant.remote.withAnswers
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository.LocalizedStrings
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireField
import com.ixrevan.sns.presentation.screen.questionnary.validationError
import kotlinx.android.extensions.LayoutContainer

internal class CheckboxFieldView(
    val strings: LocalizedStrings,
    val model: QuestionnaireField,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String?) -> Unit
) : LayoutContainer, AnswerProvider, QuestionnaireHandler {

    private val holder = MultiSelectHolder(containerView)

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
        holder.description?.apply {
            text = model.item.desc?.let {  HtmlFormatter.format(it, context) }
            handleUrlClicks(onLinkClicked)
            // Hidden when the description is null or blank, so an empty text view takes no space.
            isVisible = !model.item.desc.isNullOrBlank()
        }
        model.item.options?.forEach { checkboxItem ->
            MaterialCheckBox(containerView.context).apply {
                // Fires for user clicks and also when fillFromQuestionnaire changes a box's state,
                // so restoring answers also calls onUpdateItem.
                setOnCheckedChangeListener { _, _ ->
                    onUpdateItem.invoke(model.item.id)
                }
                text = checkboxItem.title
                // The option value lives in the tag; updateQuestionnaire reads it back as the
                // answer and fillFromQuestionnaire matches stored answers against it.
                tag = checkboxItem.value
                holder.checkboxes?.addView(this)
            }
        }
    }

    override fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire {
        // allViews also yields the container itself, so filterIsInstance keeps only the boxes;
        // answers keep view order, and stay null when there is no checkbox container.
        val answers = holder.checkboxes?.allViews
            ?.filterIsInstance<CheckBox>()
            ?.filter { it.isChecked }
            ?.map { it.tag }
            ?.toList()

        return questionnaire.withAnswers(model.sectionId, model.item.id, answers)
    }

    override fun validate(): Boolean {
        val selected = holder.checkboxes?.allViews?.filterIsInstance<CheckBox>()?.any { it.isChecked } ?: false
        // Elvis binds tighter than &&, so this reads (required ?: false) && !selected: a required
        // item with no box checked is an error, an optional one never is.
        val hasError = model.item.required ?: false && !selected

        holder.error?.apply {
            setText(if (hasError) model.validationError(strings, "") else null)
        }

        holder.checkboxes?.setSnsStepState(if (hasError) SNSStepState.REJECTED else SNSStepState.INIT)

        return !hasError
    }

    override fun fillFromQuestionnaire(questionnaire: Questionnaire) {
        // With no stored answers, every box is unchecked.
        val answers = questionnaire.answersOf(model.sectionId, model.item.id) ?: emptyList()

        holder.checkboxes?.allViews?.filterIsInstance<CheckBox>()?.forEach { checkBox ->
            checkBox.isChecked = answers.contains((checkBox.tag as? String))
        }
    }
}
