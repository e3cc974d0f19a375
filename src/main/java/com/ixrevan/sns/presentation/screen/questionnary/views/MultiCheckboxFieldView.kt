/*
 * Shows one questionnaire item as a check group and maps its checked state to and from the stored
 * answer text. The constructor fills the title and description, adds a checkbox and sends its
 * changes to onUpdateItem. fillFromQuestionnaire sets the boxes from the answer,
 * updateQuestionnaire writes whether any box is checked, and validate flags a required item with
 * none checked.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import android.widget.CompoundButton
import androidx.core.view.forEach
import androidx.core.view.isVisible
import com.google.android.material.checkbox.MaterialCheckBox
import com.ixrevan.sns.core.common.HtmlFormatter
import com.ixrevan.sns.core.common.formatRequired
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getAnswer
import com.ixrevan.sns.core.data.source.applicant.remote.withAnswer
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireField
import kotlinx.android.extensions.LayoutContainer

/**
 * Shows one boolean questionnaire item as a checkbox; the answer is stored as "true" or "false"
 * under field.sectionId and field.item.id.
 */
internal class MultiCheckboxFieldView(val field: QuestionnaireField,
                                      override val containerView: View,
                                      val onLinkClicked: ((String) -> Unit)?,
                                      val onUpdateItem: (String?) -> Unit) :
    LayoutContainer,
    AnswerProvider,
    QuestionnaireHandler {

    private val holder: CheckGroupHolder = CheckGroupHolder(containerView)

    init {
        with(holder) {
            title?.let {
                // The title is HTML-formatted and then passed through formatRequired with
                // isRequired; a null title leaves the text null.
                it.text = field.item.title?.let { t -> HtmlFormatter.format(t, it.context) }?.formatRequired(it.context, field.isRequired)
                it.handleUrlClicks(onLinkClicked)
            }

            description?.let {
                it.text = field.item.desc?.let { d -> HtmlFormatter.format(d, it.context) }
                it.handleUrlClicks(onLinkClicked)
                // Hidden when desc is null, empty or only whitespace.
                it.isVisible = !field.item.desc.isNullOrBlank()
            }

            checkGroup?.let {
                // Adds one checkbox with no text of its own, so the title above acts as its label.
                val checkBox = MaterialCheckBox(description?.context)
                it.addView(checkBox)
            }

            // Runs after the add, so the new box gets the listener; children that are not
            // MaterialCheckBox are skipped.
            checkGroup?.forEach { view ->
                (view as? MaterialCheckBox)?.setOnCheckedChangeListener { buttonView, isChecked -> onCheckedChanged(buttonView, isChecked) }
            }
        }
    }


    private fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only the item id is reported; the checked value is read later through hasCheckedOption.
        onUpdateItem(field.item.id)
    }

    private fun hasCheckedOption(): Boolean {
        holder.checkGroup?.forEach { view ->
            if ((view as? MaterialCheckBox)?.isChecked == true) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the section id, not the display title.
     */
    override val sectionId: String
        get() = this.field.sectionId

    override val itemId: String?
        get() = this.field.item.id

    override fun validate(): Boolean? {
        // An error needs required to be exactly true. For example, a required item with no box
        // checked gives REJECTED and returns false.
        var error = field.item.required == true && !hasCheckedOption()
        holder.checkGroup?.setSnsStepState(if (error) SNSStepState.REJECTED else SNSStepState.INIT)
        return !error
    }

    override fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire {
        // Writes "true" or "false" even for optional items.
        return questionnaire.withAnswer(field.sectionId, field.item.id, hasCheckedOption().toString())
    }

    override fun fillFromQuestionnaire(questionnaire: Questionnaire) {
        // A missing answer, or any text other than "true" in any letter case, leaves every box
        // unchecked.
        holder.checkGroup?.forEach { view ->
            (view as? MaterialCheckBox)?.isChecked =
                questionnaire.getAnswer(field.sectionId, field.item.id)?.toBoolean() ?: false
        }
    }
}
