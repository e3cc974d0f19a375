/*
 * Shows a single-choice question as a dropdown field that cannot be typed into. Tapping the field,
 * tapping its end icon or focusing it calls onViewClicked, and the caller is expected to show the
 * options. The caller then reports the pick through onPositionSelected with an index. That index
 * sets selectedItem and the field text, and then onUpdateItem is called. updateQuestionnaire
 * writes the picked option's value as the answer. fillFromQuestionnaire restores the pick from a
 * saved answer. validate judges the text shown in the field, not selectedItem.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import com.ixrevan.log.LogTags
import com.ixrevan.log.LoggerHolder
import com.ixrevan.sns.core.common.HtmlFormatter
import com.ixrevan.sns.core.common.SNSCore
import com.ixrevan.sns.core.common.formatRequired
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.source.applicant.remote.Option
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getAnswer
import com.ixrevan.sns.core.data.source.applicant.remote.withAnswer
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireField
import com.ixrevan.sns.presentation.screen.questionnary.validationError
import kotlinx.android.extensions.LayoutContainer

internal class SelectDropdownViewHolder(
    val strings: DynamicRepository.LocalizedStrings,
    val item: QuestionnaireField,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String?) -> Unit,
    private val onViewClicked: (item: QuestionnaireField) -> Unit,
) :
    LayoutContainer,
    AnswerProvider,
    QuestionnaireHandler,
    OnPositionSelectedListener {

    private val helper = FieldViews(containerView)
    /**
     * Set by onPositionSelected and fillFromQuestionnaire, and only to an entry of the item's options.
     */
    var selectedItem: Option? = null
        private set

    init {
        helper.title?.let { textView ->
            val title = item.item.title?.let {
                HtmlFormatter.format(it, textView.context)
            }?.let {
                it.formatRequired(textView.context, item.isRequired)
            }

            textView.text = title
            textView.handleUrlClicks(onLinkClicked)
        }

        helper.description?.let { textView ->
            val desc = item.item.desc?.let {
                HtmlFormatter.format(it, textView.context)
            }

            textView.text = desc
            textView.handleUrlClicks(onLinkClicked)

            val isVisible = item.item.desc?.isNotBlank() ?: false
            textView.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        // The placeholder becomes the hint, and the end icon is resolved through the shared icon
        // handler using the MORE icon name.
        helper.dropdown?.editText?.hint = item.item.placeholder
        helper.dropdown?.setEndIconDrawable(
            SNSCore.instance.iconHandler.onResolveIcon(
                containerView.context,
                SNSIconHandler.SNSCommonIcons.MORE.imageName
            )
        )

        helper.dropdown?.setEndIconOnClickListener(::onEndIconClicked)
        helper.dropdown?.editText?.setOnClickListener(::onEditTextClicked)
        helper.dropdown?.editText?.setOnFocusChangeListener(::onFocusChanged)
        // No typing: the value is picked from the option list
        helper.dropdown?.editText?.keyListener = null
    }

    private fun onEndIconClicked(view: View) {
        onViewClicked(item)
    }

    private fun onEditTextClicked(view: View) {
        onViewClicked(item)
    }

    /**
     * Gaining focus also asks for the option list, so the picker opens even when the field is
     * reached without a tap; losing focus does nothing.
     */
    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            onViewClicked(item)
        }
    }

    override val sectionId: String get() = this.item.sectionId

    /**
     * Returns the item id, not the picked option.
     */
    override val itemId: String? get() = this.item.item.id

    override fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire {
        LoggerHolder.logger.v(LogTags.tag(this), "SNSSelectDropdownViewHolder: update")
        // Without an edit text the questionnaire is returned unchanged and no answer is written;
        // with one, a null value is written when nothing has been picked.
        return if (helper.dropdown?.editText != null) {
            questionnaire.withAnswer(item.sectionId, item.item.id, selectedItem?.value)
        } else {
            questionnaire
        }
    }

    override fun onPositionSelected(position: Int) {
        // A missing option list or an out-of-range index is ignored and the earlier pick is kept;
        // for example, position 3 with three options (lastIndex 2) returns early.
        val options = item.item.options ?: return
        if (position < 0 || position > options.lastIndex) return
        selectedItem = options[position]
        // The shown text comes from the option's toString(), while fillFromQuestionnaire shows
        // option.title.
        helper.dropdown?.editText?.setText(selectedItem?.toString())
        LoggerHolder.logger.v(
            LogTags.tag(this),
            "SNSSelectDropdownViewHolder: selected - $selectedItem"
        )

        // Called after selectedItem and the text are updated, and passes the item id rather
        // than the option value.
        onUpdateItem(item.item.id)
    }

    override fun validate(): Boolean {
        // The error text is computed from whatever text the field currently shows, and it is set
        // on the dropdown even for optional items.
        helper.dropdown?.error = item.validationError(strings, helper.dropdown?.editText?.text?.toString())
        // Only required items count as failed; an optional item can show the error text from
        // validationError and still pass.
        val isError = (item.item.required == true) && (helper.dropdown?.error?.isNotEmpty() ?: false)
        // A failure marks the field REJECTED; otherwise the field is reset to INIT, which clears
        // any earlier rejected state.
        helper.dropdown?.setSnsStepState(if (isError) SNSStepState.REJECTED else SNSStepState.INIT)
        return !isError
    }

    override fun fillFromQuestionnaire(questionnaire: Questionnaire) {
        helper.dropdown?.editText?.let { editText ->
            val savedValue = questionnaire.getAnswer(item.sectionId, item.item.id)
            // The saved answer is matched against each option's value. For example, a saved "b"
            // with option values "a" and "b" picks the second option. When nothing matches,
            // selectedItem and the text are left as they were.
            val option = item.item.options?.firstOrNull { it.value == savedValue }
            if (option != null) {
                selectedItem = option
                editText.setText(option.title)
            }
        }
    }
}
