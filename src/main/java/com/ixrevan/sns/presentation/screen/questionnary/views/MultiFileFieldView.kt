/*
 * Shows a questionnaire field as a list of uploaded file ids, each with a delete icon, plus an
 * "add file" row while the field format still allows more files. The set uploadedFiles is the only
 * state: fillFromQuestionnaire loads it from stored answers, and addUploadedFiles and removeFiles
 * change it. Each of these ends in renderFiles, which rebuilds the rows and reports the field id
 * through onUpdateItem. updateQuestionnaire writes the ids back, and validate checks the file
 * count against the field format.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

import android.view.View
import androidx.core.view.forEach
import androidx.core.view.isVisible
import com.ixrevan.sns.core.common.HtmlFormatter
import com.ixrevan.sns.core.common.SNSCore
import com.ixrevan.sns.core.common.fieldFormat
import com.ixrevan.sns.core.common.formatRequired
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.model.remote.DocumentItem
import com.ixrevan.sns.core.data.source.applicant.remote.FieldFormat
import com.ixrevan.sns.core.data.source.applicant.remote.FormatValidator
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.answersOf
import com.ixrevan.sns.core.data.source.applicant.remote.withAnswers
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository.LocalizedStrings
import com.ixrevan.sns.core.widget.SNSAddFileItemView
import com.ixrevan.sns.core.widget.SNSFileItemView
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireField
import com.ixrevan.sns.presentation.screen.questionnary.validationError
import kotlinx.android.extensions.LayoutContainer
import kotlin.math.roundToInt

internal class MultiFileFieldView(
    val strings: LocalizedStrings,
    val field: QuestionnaireField,
    override val containerView: View,
    val onMultipleFileSelection: (filesField: String) -> Unit,
    val onDeleteFileClick: (imageId: String) -> Unit,
    val onLinkClicked: ((String) -> Unit)?,
    val onUpdateItem: (fieldId: String?) -> Unit
) : LayoutContainer,
    AnswerProvider,
    QuestionnaireHandler {

    private val holder = MultiFileFieldHolder(containerView)
    /**
     * A LinkedHashSet keeps rows in insertion order and stores entries that are equal by
     * DocumentItem's equals only once.
     */
    private var uploadedFiles: MutableSet<DocumentItem?>? = LinkedHashSet()

    init {
        holder.title?.apply {
            // This runs while uploadedFiles is still empty, so the has-files branch of isRequired
            // is false and only field.isRequired decides the required marker; the title is not
            // redrawn later.
            text = field.item.title?.let { HtmlFormatter.format(it, context) }?.formatRequired(context, isRequired())
            handleUrlClicks(onLinkClicked)
        }
        holder.description?.apply {
            text = field.item.desc?.let { HtmlFormatter.format(it, context) }
            handleUrlClicks(onLinkClicked)

            isVisible = field.item.desc.isNullOrBlank().not()
        }
        renderFiles()
    }

    // How many more files the field format allows to be added
    private fun maxFilesLeft(): Int {
        // For example, a Max format of 5.0 with 2 files gives 3, and a Files format with limit
        // count 3 and 3 files gives 0.
        return when (val format = field.item.fieldFormat) {
            is FieldFormat.Max -> (format.value - (uploadedFiles?.size ?: 0)).roundToInt()
            is FieldFormat.Files -> (format.limit.count - (uploadedFiles?.size ?: 0)).roundToInt()
            else -> Int.MAX_VALUE
        }
    }

    private fun isRequired(): Boolean {
        val hasFiles = (uploadedFiles?.size ?: 0) > 0
        val hasLimit = when (val format = field.item.fieldFormat) {
            is FieldFormat.Files -> format.limit.minCount.toInt() > 0
            is FieldFormat.Min -> format.value > 0
            else -> false
        }
        // A positive minimum makes the field required only once at least one file is present, so
        // an empty optional field passes, but a started one must reach the minimum.
        return field.isRequired || (hasFiles && hasLimit)
    }

    private fun renderFiles() {
        // Without an item id nothing is redrawn and onUpdateItem is not called.
        val fieldId = field.item.id ?: return
        // Rows are rebuilt from scratch on every call, so the add row always comes last.
        holder.files?.removeAllViews()
        // Entries that are null or have no id get no row; the id is both the row text and the
        // value passed to onDeleteFileClick.
        uploadedFiles?.mapNotNull { it?.id }?.forEach { fileId ->
            holder.files?.addView(SNSFileItemView(containerView.context).apply {
                text = fileId
                startIcon = SNSCore.instance.iconHandler.onResolveIcon(context, SNSIconHandler.SNSCommonIcons.IMAGE.imageName)
                endIcon = SNSCore.instance.iconHandler.onResolveIcon(context, SNSIconHandler.SNSCommonIcons.DELETE.imageName)
                setEndIconClickListener { onDeleteFileClick(fileId) }
            })
        }
        // Formats other than Max and Files give Int.MAX_VALUE, so the add row is never hidden for
        // them.
        if (maxFilesLeft() > 0) {
            holder.files?.addView(SNSAddFileItemView(containerView.context).apply {
                text = strings.getString("sns_quiestionnaire_action_addFile")
                startIcon = SNSCore.instance.iconHandler.onResolveIcon(context, SNSIconHandler.SNSCommonIcons.ATTACHMENT.imageName)
                setOnClickListener { onMultipleFileSelection(fieldId) }
            })
        }
        onUpdateItem(fieldId)
    }

    override fun validate(): Boolean {
        val isRequired = isRequired()
        val isError = isRequired
            && !FormatValidator.isValid(field.item.fieldFormat, uploadedFiles?.size.toString())
        holder.error?.text = if (isError) field.validationError(strings, "") else null
        // Every child row, the add row included, gets the rejected or initial state.
        holder.files?.forEach {
            it.setSnsStepState(if (isError) SNSStepState.REJECTED else SNSStepState.INIT)
        }
        return !isError
    }

    override val sectionId: String get() = this.field.sectionId

    override val itemId: String? get() = this.field.item.id

    override fun fillFromQuestionnaire(questionnaire: Questionnaire) {
        // Stored answers replace the current set rather than merge into it, and each id becomes a
        // DocumentItem with only its id filled in.
        uploadedFiles?.clear()
        uploadedFiles?.addAll(questionnaire.answersOf(field.sectionId, field.item.id)
            ?.let { files ->
                files.map {
                    DocumentItem(
                        id = it
                    )
                }
            } ?: emptyList()
        )
        renderFiles()
    }

    override fun updateQuestionnaire(questionnaire: Questionnaire): Questionnaire {
        val files = uploadedFiles?.mapNotNull { it?.id } ?: emptyList()
        return questionnaire.withAnswers(field.sectionId, field.item.id, files)
    }

    fun addUploadedFiles(uploadedDocs: List<DocumentItem>) {
        // take caps the additions: with 2 slots left and 5 documents, only the first 2 are added.
        uploadedFiles?.addAll(uploadedDocs.take(maxFilesLeft()))
        renderFiles()
    }


    fun removeFiles(imageId: List<String>) {
        val fieldId: String? = field.item.id
        // Files are matched by id, so every entry whose id is in the list is removed.
        uploadedFiles?.removeAll { imageId.contains(it?.id) }
        renderFiles()
        // onUpdateItem also runs inside renderFiles, so it is called twice here, and this call
        // still happens when the id is null.
        onUpdateItem(fieldId)
    }
}
