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
import com.ixrevan.sns.presentation.screen.questionnary.FormItem.CheckboxField
import com.ixrevan.sns.presentation.screen.questionnary.getErrorMessage
import kotlinx.android.extensions.LayoutContainer

internal class CheckboxFieldView(
    val strings: LocalizedStrings,
    val model: CheckboxField,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String) -> Unit
) : LayoutContainer, AnswerProvider, QuestionnaireHandler {

    private val holder = MultiSelectHolder(containerView)

    override val title: String
        get() = model.fieldKey

    override val value: String
        get() = model.questionnaire.value

    init {
        holder.title?.apply {
            text = model.questionnaire.title?.let { HtmlFormatter.format(it, this.context) }
                ?.let { it.formatRequired(context, model.formatArgs) }
            handleUrlClicks(onLinkClicked)
        }
        holder.description?.apply {
            text = model.questionnaire.description?.let {  HtmlFormatter.format(it, context) }
            handleUrlClicks(onLinkClicked)
            isVisible = !model.questionnaire.description.isNullOrBlank()
        }
        model.questionnaire.options?.forEach { checkboxItem ->
            MaterialCheckBox(containerView.context).apply {
                // Any toggle reports the whole field, identified by its value, rather than the
                // single option that changed.
                setOnCheckedChangeListener { _, _ ->
                    onUpdateItem.invoke(model.questionnaire.value)
                }
                text = checkboxItem.title
                // The option value is kept in the tag. Answers are collected from these tags and
                // matched against them.
                tag = checkboxItem.value
                holder.checkboxes?.addView(this)
            }
        }
    }

    override fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire {
        // allViews walks the container and all its descendants, so only CheckBox instances are
        // kept. With no container, the answer list is null.
        val answers = holder.checkboxes?.allViews
            ?.filterIsInstance<CheckBox>()
            ?.filter { it.isChecked }
            ?.map { it.tag }
            ?.toList()

        return questionnaire.withAnswers(model.fieldKey, model.questionnaire.value, answers)
    }

    override fun validate(): Boolean {
        val selected = holder.checkboxes?.allViews?.filterIsInstance<CheckBox>()?.any { it.isChecked } ?: false
        // A null required flag counts as optional. Only a required field with nothing checked is
        // an error.
        val hasError = model.questionnaire.required ?: false && !selected

        holder.error?.apply {
            setText(if (hasError) model.getErrorMessage(strings, "") else null)
        }

        holder.checkboxes?.setSnsStepState(if (hasError) SNSStepState.REJECTED else SNSStepState.INIT)

        return !hasError
    }

    override fun fillFromQuestionnaire(questionnaire: Questionnaire) {
        // With no stored answers, every box ends up unchecked.
        val answers = questionnaire.answersOf(model.fieldKey, model.questionnaire.value) ?: emptyList()

        holder.checkboxes?.allViews?.filterIsInstance<CheckBox>()?.forEach { checkBox ->
            checkBox.isChecked = answers.contains((checkBox.tag as? String))
        }
    }
}
