package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import androidx.core.view.isVisible
import com.ixrevan.sns.core.common.HtmlFormatter
import com.ixrevan.sns.core.common.formatRequired
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.setAnswerValue
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireItem
import kotlinx.android.extensions.LayoutContainer

internal class QuestionnaireTextViewHolder(
    val item: QuestionnaireItem,
    override val containerView: View,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (String) -> Unit,
) :
    QuestionnaireUpdater, LayoutContainer, AnswerProvider {

    private val helper = TitleHolder(containerView)

    init {
        helper.title?.let { textView ->
            val title = item.data().text()?.let {
                HtmlFormatter.format(it, textView.context)
            }?.let {
                it.formatRequired(textView.context, item.requiredText())
            }

            textView.text = title
            textView.handleUrlClicks(onLinkClicked)
        }

        helper.description?.let { textView ->
            val desc = item.data().description()?.let {
                HtmlFormatter.format(it, textView.context)
            }

            textView.text = desc
            textView.handleUrlClicks(onLinkClicked)

            // Null, empty or whitespace-only descriptions hide the view, even though its text was
            // set above.
            val isVisible = item.data().description()?.isNotBlank() ?: false
            textView.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        val visible = item.data().description()?.isNotBlank() ?: false
        helper.description?.isVisible = visible
    }

    override fun applyValue(questionnaire: Questionnaire): Questionnaire {
        // Text items have no input, so only the item id is passed; getValue is always null and
        // validate always passes.
        return questionnaire.setAnswerValue(item.id())
    }

    override fun getTitle(): String = item.id()

    override fun getValue(): String? = null

    override fun validate(): Boolean = true

}
