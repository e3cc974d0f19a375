/*
 * Renders a read-only questionnaire entry that has a title and an optional description but no
 * input of its own. The constructor fills both texts from HTML and marks the title as required
 * when the item is. Link taps in either text go to onLinkClicked. When the questionnaire is
 * applied, the entry writes a null answer under its section and item id. It never fails
 * validation.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import androidx.core.view.isVisible
import com.ixrevan.sns.core.common.HtmlFormatter
import com.ixrevan.sns.core.common.formatRequired
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.withAnswer
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireField
import kotlinx.android.extensions.LayoutContainer

internal class QuestionnaireTextViewHolder(
    val item: QuestionnaireField,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String) -> Unit,
) :
    QuestionnaireUpdater, LayoutContainer, AnswerProvider {

    private val helper = TitleHolder(containerView)

    init {
        // When the item has no title, the text view is set to null, so it shows nothing.
        helper.title?.let { textView ->
            val title = item.item.title?.let {
                HtmlFormatter.format(it, textView.context)
            }?.let {
                it.formatRequired(textView.context, item.isRequired)
            }

            textView.text = title
            textView.handleUrlClicks(onLinkClicked)
        }

        // The description is formatted like the title but gets no required mark.
        helper.description?.let { textView ->
            val desc = item.item.desc?.let {
                HtmlFormatter.format(it, textView.context)
            }

            textView.text = desc
            textView.handleUrlClicks(onLinkClicked)

            // A description that is null, empty or only whitespace hides the view with GONE, so it
            // takes no space in the layout.
            val isVisible = item.item.desc?.isNotBlank() ?: false
            textView.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        val visible = item.item.desc?.isNotBlank() ?: false
        helper.description?.isVisible = visible
    }

    override fun applyValue(questionnaire: Questionnaire): Questionnaire {
        // Text items have no input, so a null answer is written; itemId is always null and
        // validate always passes.
        return questionnaire.withAnswer(item.sectionId, item.item.id, null)
    }

    override val sectionId: String get() = this.item.sectionId

    override val itemId: String? get() = null

    override fun validate(): Boolean = true

}
