/*
 * Connects one file-upload question to a list that shows either one uploaded-file row with a
 * delete icon or one add-file row. Tapping the add row calls onPickFileClick with the item id.
 * Tapping the delete icon calls onDeleteFileClick with the file id. uploadedDoc is the only state:
 * validate checks its fileId, and updateQuestionnaire writes that fileId as the answer.
 * setUploadedDoc and clearFile are called from outside. They change that state, redraw the rows
 * and report the change through onUpdateItem.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import androidx.core.view.forEach
import androidx.core.view.isVisible
import com.ixrevan.sns.core.common.HtmlFormatter
import com.ixrevan.sns.core.common.SNSCore
import com.ixrevan.sns.core.common.formatRequired
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.listener.SNSIconHandler.SNSCommonIcons
import com.ixrevan.sns.core.data.model.remote.UploadedDocument
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.getAnswer
import com.ixrevan.sns.core.data.source.applicant.remote.withAnswer
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository.LocalizedStrings
import com.ixrevan.sns.core.widget.SNSAddFileItemView
import com.ixrevan.sns.core.widget.SNSFileItemView
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireField
import com.ixrevan.sns.presentation.screen.questionnary.validationError
import kotlinx.android.extensions.LayoutContainer

internal class FileQuestionView(
    val strings: LocalizedStrings,
    val field: QuestionnaireField,
    override val containerView: View,
    val onPickFileClick: (itemId: String) -> Unit,
    val onDeleteFileClick: (fileId: String) -> Unit,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (itemId: String?) -> Unit
) : LayoutContainer, AnswerProvider, QuestionnaireHandler {

    /**
     * It starts as an empty document rather than null. fillFromQuestionnaire and clearFile only
     * set fileId through ?., so they need an object to write to. After setUploadedDoc(null), those
     * writes are skipped.
     */
    private var uploadedDoc: UploadedDocument? = UploadedDocument(null, null, null, null, null, null, null)
    private val viewHolder = FileFieldHolder(containerView)

    init {
        viewHolder.title?.apply {
            text = field.item.title?.let { HtmlFormatter.format(it, context) }?.formatRequired(context, field.isRequired)
            handleUrlClicks(onLinkClicked)
        }

        viewHolder.description?.apply {
            text = field.item.desc?.let { HtmlFormatter.format(it, context) }
            handleUrlClicks(onLinkClicked)
            isVisible = field.item.desc.isNullOrBlank().not()
        }

        renderFileItems(null)
    }

    override val sectionId: String get() = this.field.sectionId

    override fun validate(): Boolean {
        // Only a required item with no fileId fails. An optional item always passes.
        val isError = field.item.required == true && uploadedDoc?.fileId == null

        viewHolder.error?.text = if (isError) {
            // An empty string is passed as the value because a file question has no typed text to
            // check.
            field.validationError(strings, "")
        } else null

        // Every row in the list, whether the add row or the file row, gets the same step state.
        viewHolder.files?.forEach {
            it.setSnsStepState(if (isError) SNSStepState.REJECTED else SNSStepState.INIT)
        }

        return isError.not()
    }

    /**
     * A null fileId is passed to withAnswer as it is, not skipped as blank input is in the date
     * view.
     */
    override fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire =
        questionnaire.withAnswer(
            field.sectionId,
            field.item.id,
            uploadedDoc?.fileId
        )

    override val itemId: String? get() = this.field.item.id

    override fun fillFromQuestionnaire(questionnaire: Questionnaire) {
        val fileId = questionnaire.getAnswer(
            field.sectionId,
            field.item.id
        )

        // Only fileId is replaced, so the other fields from setUploadedDoc stay. If uploadedDoc is
        // null, this write is skipped, yet the row below still shows fileId.
        uploadedDoc?.fileId = fileId

        renderFileItems(fieldValue = fileId)
    }

    fun setUploadedDoc(uploadedDoc: UploadedDocument?) {
        // This replaces the whole document, possibly with null. A null fileId draws the add row.
        this.uploadedDoc = uploadedDoc
        renderFileItems(uploadedDoc?.fileId)
        onUpdateItem(field.item.id)
    }

    /**
     * The rows are redrawn and the fileId is dropped, so validate and updateQuestionnaire see no
     * file.
     */
    fun clearFile() {
        uploadedDoc?.fileId = null
        renderFileItems(null)
        onUpdateItem(field.item.id)
    }

    private fun renderFileItems(fieldValue: String?) {
        // Without an item id nothing is drawn, not even the add row, because the pick callback
        // needs that id.
        val itemId: String = field.item.id ?: return

        // The list is emptied first, so at most one row is ever shown.
        viewHolder.files?.removeAllViews()

        if (fieldValue != null) {
            val fileItemView = SNSFileItemView(containerView.context).apply {
                text = fieldValue
                startIcon = SNSCore.instance.iconHandler.onResolveIcon(context, SNSCommonIcons.IMAGE.imageName)
                endIcon = SNSCore.instance.iconHandler.onResolveIcon(context, SNSCommonIcons.DELETE.imageName)
                setEndIconClickListener {
                    // The fileId shown as the row's text is the value handed to the delete
                    // callback.
                    onDeleteFileClick(fieldValue)
                }
            }

            viewHolder.files?.addView(fileItemView)
        } else {
            val fileItemView = SNSAddFileItemView(containerView.context).apply {
                text = strings.getString("sns_quiestionnaire_action_addFile")
                startIcon = SNSCore.instance.iconHandler.onResolveIcon(context, SNSCommonIcons.ATTACHMENT.imageName)
                setOnClickListener {
                    onPickFileClick(itemId)
                }
            }

            viewHolder.files?.addView(fileItemView)
        }

        // This runs after the row is added, so it sees the new row under containerView.
        SNSCore.instance.customization?.apply(containerView)
    }
}
