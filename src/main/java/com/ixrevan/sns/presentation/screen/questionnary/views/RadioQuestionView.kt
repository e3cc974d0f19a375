/*
 * Builds one radio button per option of the field inside a radio group and shows the field's title
 * and description as HTML with link handling. Each button's tag holds its option value, and that
 * tag is the only link between the buttons and the stored answer. validate() checks that a
 * required item has a checked button. updateQuestionnaire writes the checked tag, and
 * fillFromQuestionnaire checks the buttons whose tag matches the stored answer. Buttons exist only
 * after init, so fill and update see options only once construction has run.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.RadioButton
import androidx.core.view.allViews
import com.google.android.material.radiobutton.MaterialRadioButton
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
 * Binds one radio question to its option buttons. Answers are stored under the section id and the
 * item id.
 */
internal class RadioQuestionView(
    val strings: LocalizedStrings,
    val field: QuestionnaireField,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String?) -> Unit,
) : LayoutContainer,
    AnswerProvider,
    QuestionnaireHandler {

    /**
     * Every part of the holder may be null, so each step below guards its own view and skips it
     * when absent.
     */
    private val viewHolder = RadioGroupHolder(containerView)

    init {
        viewHolder.title?.apply {
            // A null title leaves the text null, and formatRequired adds the required marker from
            // field.isRequired.
            text = field.item.title
                ?.let { HtmlFormatter.format(it, context) }
                ?.formatRequired(context, field.isRequired)
            handleUrlClicks(onLinkClicked)
        }

        viewHolder.description?.apply {
            text = field.item.desc?.let { HtmlFormatter.format(it, context) }
            handleUrlClicks(onLinkClicked)
            // The text is set even when blank, but the view is hidden for a null or blank
            // description.
            visibility =
                if (!field.item.desc.isNullOrBlank()) View.VISIBLE else View.GONE
        }

        // When options is null, no buttons are built, so a required item can then never validate.
        field.item.options?.forEach {
            containerView.context.let { ctx ->
                MaterialRadioButton(ctx).run {
                    // Runs on every checked change, unchecking included, and always reports the
                    // item id rather than the option's value, so a change of selection can
                    // report more than once.
                    setOnCheckedChangeListener { v, checked -> onUpdateItem(field.item.id) }
                    text = it.title
                    // updateQuestionnaire reads this tag back as the answer, and
                    // fillFromQuestionnaire compares it as a String.
                    tag = it.value
                    // When the group is missing, the button is built but never attached, so
                    // validate, update and fill never see it.
                    viewHolder.radioGroup?.addView(this)
                }
            }
        }
    }

    override val sectionId: String
        get() = this.field.sectionId
    override val itemId: String?
        get() = this.field.item.id

    override fun validate(): Boolean {
        // Uses field.item.required, not the field.isRequired used for the title marker, and a null
        // value counts as optional.
        val isRqd = field.item.required == true
        val hasCheckedChild =
            viewHolder.radioGroup?.allViews?.filterIsInstance<RadioButton>()?.any { it.isChecked } == true
        val isInvalid = isRqd && !hasCheckedChild
        viewHolder.error?.apply {
            // The error text is cleared whenever the item is valid.
            text = if (isInvalid) field.validationError(strings, "") else null
        }
        if (viewHolder.radioGroup != null) {
            // For example, a required item with no checked button gives REJECTED and a return of
            // false, while an optional one always gives INIT and true.
            viewHolder.radioGroup?.setSnsStepState(if (isInvalid) SNSStepState.REJECTED else SNSStepState.INIT)
        }
        return isInvalid.not()
    }

    override fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire {
        // This is the tag of the first checked button. It is null when nothing is checked or the
        // group is missing, and that null goes to withAnswer.
        val value =
            viewHolder.radioGroup?.allViews
                ?.filterIsInstance<RadioButton>()
                ?.filter { it.isChecked }
                ?.map { it.tag }
                ?.firstOrNull()
        return questionnaire.withAnswer(field.sectionId, field.item.id, value)
    }

    override fun fillFromQuestionnaire(questionnaire: Questionnaire) {
        with(questionnaire) {
            val answer = getAnswer(field.sectionId, field.item.id)
            viewHolder.radioGroup?.allViews?.forEach { view ->
                if (view is RadioButton) {
                    // Every button is set, so a stored answer of "b" with tags "a" and "b" checks
                    // only the second. Each change fires the checked listener, so filling also
                    // calls onUpdateItem.
                    view.isChecked = (view.tag as? String) == answer
                }
            }
        }
    }
}
