/*
 * Turns the verification config, the applicant and its documents from the dynamic repository into
 * the state of a verification status screen. Each time the repository's data flow emits,
 * onPrepared either reports the error or refetches all three, runs the required-documents use case
 * and sorts the result into an ApplicantStatus through resolveStatus. The status then picks a
 * builder that pushes Content, Step or Empty state, or calls onSkip. The last resolved data and
 * status are cached in two fields that startVerification reads later, so it does nothing until a
 * load has succeeded. The host sets the three callbacks and gets control back through them.
 */
package com.ixrevan.sns.presentation.screen.verification

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.ixrevan.log.LogTags
import com.ixrevan.log.LoggerHolder
import com.ixrevan.sns.core.common.HtmlFormatter
import com.ixrevan.sns.core.common.SNSCore
import com.ixrevan.sns.core.common.collectLatestIn
import com.ixrevan.sns.core.data.listener.SNSEvent
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.ApplicantStatus
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.ReviewAnswerType
import com.ixrevan.sns.core.data.model.ReviewRejectType
import com.ixrevan.sns.core.data.model.ReviewStatusType
import com.ixrevan.sns.core.data.model.SkipRules
import com.ixrevan.sns.core.data.model.VerificationConfig
import com.ixrevan.sns.core.data.source.common.CommonRepository
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository
import com.ixrevan.sns.core.domain.SendAgreementUseCase
import com.ixrevan.sns.core.presentation.base.SNSViewModel
import com.ixrevan.sns.core.presentation.base.adapter.SNSDocumentViewItem
import com.ixrevan.sns.core.presentation.base.adapter.SNSDocumentViewTypeInfo
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.domain.GetRequiredDocumentsAndApplicantUseCase
import kotlinx.coroutines.launch

/**
 * The base class owns the state, the progress flag, string lookup and one-shot events; this class
 * only decides which state to build and when.
 */
internal class VerificationViewModel(
    commonRepository: CommonRepository,
    private val getRequiredDocumentsAndApplicantUseCase: GetRequiredDocumentsAndApplicantUseCase,
    private val sendAgreementUseCase: SendAgreementUseCase,
    private val dataRepository: DynamicRepository,
    private val gson: Gson
) : SNSViewModel<VerificationState>(commonRepository, dataRepository) {

    /**
     * Built only by resolveStatus; it pairs the chosen status with the applicant and documents it
     * was derived from, so the builders render the same snapshot that was classified.
     */
    data class Params(
        val status: ApplicantStatus,
        val applicant: Applicant,
        val documents: List<Document>,
    )

    /**
     * Set by the host and invoked by onStepSelected; while null the selection is silently dropped.
     */
    var onTypeSelected: ((type: String) -> Unit)? = null
    /**
     * Invoked by startVerification; while null nothing is navigated, but the start request is
     * still sent.
     */
    var onStart: (() -> Unit)? = null
    /**
     * Invoked instead of building any state when resolveStatus picks Skip.
     */
    var onSkip: (() -> Unit)? = null

    /**
     * Written together with applicantStatus, and only after resolveStatus returns non-null, so the
     * two always describe the same load.
     */
    private var applicantData: GetRequiredDocumentsAndApplicantUseCase.Data? = null
    private var applicantStatus: ApplicantStatus? = null


    fun startVerification() {
        // Before the first successful load there is no status and the call is ignored.
        val status = applicantStatus ?: return

        // An applicant that is already submitting only continues; no start event or start request
        // is sent again.
        if (status == ApplicantStatus.Submitting) {
            onStart?.invoke()
            return
        }

        // The event is raised before the data check, so it still fires if applicantData is null
        // and the method then returns.
        SNSCore.instance.eventHandler?.onEvent(SNSEvent.UserStartedVerification)
        val data = applicantData ?: return
        showProgress(true)
        onStart?.invoke()

        // NonCancellable replaces the scope's Job as parent, so cancelling viewModelScope after
        // onStart does not cancel this request.
        viewModelScope.launch(kotlinx.coroutines.NonCancellable) { sendAgreementUseCase.sendVerificationStart(data = data) }
    }


    override fun getDefaultState(): VerificationState = VerificationState.Loading

    override fun onPrepared() {
        // An error in an emission takes precedence over its data; a null emission triggers
        // nothing.
        collectLatestIn(dataRepository.observeData(), viewModelScope) { applicantState ->
            val error = applicantState?.error()
            if (error != null) {
                handleLoadError(error)
            } else if (applicantState != null) {
                loadAndShowApplicantStatus()
            }
        }
    }

    private fun handleLoadError(th: Throwable) {
        LoggerHolder.logger.e(LogTags.tag(this), "Error when getting data...", th)
        throwError(th)
    }

    private suspend fun loadAndShowApplicantStatus() {
        // The spinner is shown only while the screen is still Loading, so reloads after content is
        // on screen keep the current state visible.
        showProgress(currentState() is VerificationState.Loading)

        val configResult = dataRepository.fetchConfig()
        val applicantState = dataRepository.fetchApplicant()

        val documentsState = dataRepository.fetchDocuments()

        getRequiredDocumentsAndApplicantUseCase.execute(
            applicant = applicantState.data,
            documents = documentsState.data.documents,
        ).apply {
            // Hidden before the outcome is checked, so both the success and the failure path clear
            // it.
            showProgress(false)

            if (isSuccess) {
                val data = getOrThrow()
                val applicantStatusParams = resolveStatus(
                    data = data,
                    config = configResult.data,
                )

                // A null result, meaning no documents, leaves the caches and the current state
                // untouched.
                if (applicantStatusParams != null) {
                    this@VerificationViewModel.applicantData = data
                    this@VerificationViewModel.applicantStatus = applicantStatusParams.status
                    LoggerHolder.logger.v(LogTags.tag(this@VerificationViewModel), "SNSVerificationViewModel.showApplicantStatus: ${applicantStatusParams.status}")
                    when (applicantStatusParams.status) {
                        ApplicantStatus.None -> showInitialState(applicantStatusParams)
                        ApplicantStatus.Submitting -> showIncompleteState(applicantStatusParams)
                        ApplicantStatus.Reviewing -> showPendingState(applicantStatusParams)
                        ApplicantStatus.Reviewed -> buildStatusState(applicantStatusParams)
                        ApplicantStatus.Skip -> onSkip?.invoke()
                    }
                }
            } else {
                // A failed Result always carries an exception, so the non-null assertion here does
                // not throw.
                handleLoadError(exceptionOrNull()!!)
            }
        }
    }

    /**
     * While the review is not Completed, Queued and Pending give Reviewing or Skip, and any other
     * status is judged by submissions: with three documents of which one is submitted, none() is
     * false and the mixed check is true, giving Submitting; with all three submitted it gives
     * Reviewing. A Completed review with a green answer or a final reject gives Reviewed or Skip,
     * a temporary reject where every document is reviewing gives Reviewing, and otherwise the
     * config chooses between Skip and Reviewed.
     */
    private fun resolveStatus(
        data: GetRequiredDocumentsAndApplicantUseCase.Data,
        config: VerificationConfig
    ): Params? = run {
        showProgress(false)

        val applicant = data.applicant
        val documents = data.documents

        // The builders and createVideoIdentificationItem rely on this, since a non-empty list is
        // what lets documents.first() succeed later.
        if (documents.isEmpty()) {
            return null
        }

        LoggerHolder.logger.d(LogTags.tag(this), "On Load Data Success for applicant: ${applicant.applicantId}")
        LoggerHolder.logger.d(LogTags.tag(this), "Review status: ${applicant.reviewState.statusType} result=${applicant.reviewState.decision}")

        val applicantStatus =
            if (applicant.reviewState.statusType != ReviewStatusType.Completed) {
                when (applicant.reviewState.statusType) {
                    ReviewStatusType.Queued,
                    ReviewStatusType.Pending,
                    -> if (SkipRules.skipPendingScreen(config, gson)) ApplicantStatus.Skip else ApplicantStatus.Reviewing
                    else -> {
                        when {
                            documents.none { it.isSubmitted() } -> ApplicantStatus.None
                            // Once the none() check has failed some document is submitted, so in
                            // effect this branch means at least one is not submitted.
                            documents.any { !it.isSubmitted() } && documents.any { it.isSubmitted() } -> ApplicantStatus.Submitting
                            else -> ApplicantStatus.Reviewing
                        }
                    }
                }
            } else {
                val decision = applicant.reviewState.decision
                when {
                    // A null decision matches neither condition and falls through to the document
                    // checks.
                    decision?.answer == ReviewAnswerType.Green
                            || decision?.rejectType == ReviewRejectType.Final
                    -> if (SkipRules.skipCompletedScreen(config, gson)) ApplicantStatus.Skip else ApplicantStatus.Reviewed
                    documents.all { it.isReviewing() } -> ApplicantStatus.Reviewing
                    SkipRules.skipTemporaryRejectedScreen(config, gson) -> ApplicantStatus.Skip
                    else -> ApplicantStatus.Reviewed
                }
            }

        LoggerHolder.logger.d(
            LogTags.tag(this),
            "Show screen for the following documents: ${documents.joinToString { it.type.id }}. Status: ${applicantStatus.name}"
        )

        return Params(applicantStatus, applicant, documents)
    }

    /**
     * The three builders differ only in the string-key prefix, the status passed to the item
     * mapper and the action key; Submitting reuses the INITIAL continue label.
     */
    private fun showInitialState(applicantStatusParams: Params) {
        showProgress(false)
        updateState { buildContentState("INITIAL", ApplicantStatus.None, applicantStatusParams, "sns_status_INITIAL_action_continue") }
    }

    private fun showIncompleteState(applicantStatusParams: Params) {
        showProgress(false)
        updateState { buildContentState("INCOMPLETE", ApplicantStatus.Submitting, applicantStatusParams, "sns_status_INITIAL_action_continue") }
    }

    private fun showPendingState(applicantStatusParams: Params) {
        showProgress(false)
        // Pending has no action key, so the content carries no action title.
        updateState { buildContentState("PENDING", ApplicantStatus.Reviewing, applicantStatusParams, null) }
    }

    /**
     * Keys are built from the prefix, so "PENDING" reads sns_status_PENDING_title,
     * sns_status_PENDING_subtitle and sns_status_PENDING_footerHtml.
     */
    private suspend fun buildContentState(
        status: String,
        applicantStatus: ApplicantStatus,
        applicantStatusParams: Params,
        actionId: String?,
    ): VerificationState.Content {
        val title = getString("sns_status_${status}_title")
        val subtitle = getString("sns_status_${status}_subtitle")
        val footerHtml = getString("sns_status_${status}_footerHtml")
        val documentItems = applicantStatusParams.documents.map { createDocumentItem(it, applicantStatus) }
        val actionTitle = actionId?.let { getString(it) }
        return VerificationState.Content(title, subtitle, footerHtml, documentItems, actionTitle)
    }

    // Show approved, rejected states
    private suspend fun buildStatusState(applicantStatusParams: Params) {
        // Reads the cache rather than the params; both were filled from the same load just before
        // dispatch.
        val data = applicantData ?: return
        val applicant = data.applicant
        val documents = data.documents

        val state: VerificationState
        // The checks run in order: approved, final rejected, rejected, then a fallback based on
        // document states.
        if (applicant.isApproved()) {
            state = VerificationState.Step(
                getString("sns_status_APPROVED_title"), getString("sns_status_APPROVED_subtitle"), SNSStepState.APPROVED, getString("sns_status_APPROVED_footerHtml")
            )
        } else if (applicant.isFinalRejected()) {
            // The final reject step takes its title from the FINAL_REJECT subtitle string and
            // shows the moderator comment, possibly null, beneath it.
            state = VerificationState.Step(
                getString("sns_status_FINAL_REJECT_subtitle"), applicant.reviewState.decision?.comment, SNSStepState.REJECTED, getString("sns_status_FINAL_REJECT_footerHtml")
            )
        } else if (applicant.isRejected()) {
            // A rejected applicant whose documents are all approved gets a step screen with the
            // comment or a fallback subtitle; otherwise a reject content screen lists the
            // documents.
            val allDocumentsApproved = documents.all { it.isApproved() }
            state = if (allDocumentsApproved) {
                VerificationState.Step(
                    getString("sns_status_REJECT_title"), applicant.reviewState.decision?.comment?.takeIf { it.isNotEmpty() } ?: getString("sns_status_REJECT_subtitle"), SNSStepState.REJECTED, getString("sns_status_REJECT_footerHtml")
                )
            } else {
                VerificationState.Content(
                    getString("sns_status_REJECT_title"), getString("sns_status_REJECT_subtitle"), getString("sns_status_REJECT_footerHtml"), emptyList(), null
                )
            }
            // Passing true marks unsubmitted documents as REJECTED; when every document is
            // approved the list is empty.
            val documentItems = applicantStatusParams.documents.map { createDocumentItem(it, ApplicantStatus.Reviewed, true) }
                .takeIf { !allDocumentsApproved } ?: emptyList()

            // Rejected documents not excluded from video identification are replaced by a single video identification item
            val videoIdentItems = documentItems.filter { item ->
                applicant.requiredIdDocs.videoIdentificationRequired &&
                    applicant.requiredIdDocs.excludedDocTypes?.contains(item.typeInfo.document.type.id) != true
            }.takeIf { items ->
                items.isNotEmpty() &&
                    items.any { !it.typeInfo.document.isApproved() } &&
                    items.all { it.state == SNSStepState.REJECTED } &&
                    items.all { it.typeInfo.document.review?.comment.isNullOrEmpty() || it.typeInfo.document.type.sharesReviewComment }
            }

            // The group is kept only if it is non-empty, has at least one unapproved document,
            // every item is REJECTED, and each item either has no review comment or a type that
            // shares the review comment; otherwise the items are shown unchanged.
            state.documents = if (videoIdentItems == null) {
                documentItems
            } else {
                // The remaining items keep their order and the single video item is appended at
                // the end.
                val remainingItems = documentItems.filter { it !in videoIdentItems }.toMutableList()
                val videoIdentDocuments = videoIdentItems.map { it.typeInfo.document }
                // Becomes false when a document outside the video group shares the review comment
                // and has one of its own, so the moderator comment is not also shown on the video
                // item.
                val applyModeratorComment = documentItems.none { item ->
                    item.typeInfo.document.type.sharesReviewComment &&
                        videoIdentItems.none { it.typeInfo == item.typeInfo } &&
                        !item.typeInfo.document.review?.comment.isNullOrEmpty()
                }
                remainingItems.add(createVideoIdentificationItem(applicant, videoIdentDocuments, applyModeratorComment))
                remainingItems
            }
        } else {
            // An applicant that is neither approved nor rejected gets approved or reject content
            // from its documents, else Empty; document items are attached in every case.
            state = when {
                documents.all { it.isApproved() } -> VerificationState.Content(
                    getString("sns_status_APPROVED_title"), getString("sns_status_APPROVED_subtitle"), getString("sns_status_APPROVED_footerHtml"), emptyList(), null
                )
                documents.any { it.isRejected() } -> VerificationState.Content(
                    getString("sns_status_REJECT_title"), getString("sns_status_REJECT_subtitle"), getString("sns_status_REJECT_footerHtml"), emptyList(), null
                )
                else -> VerificationState.Empty
            }
            state.documents = documents.map { createDocumentItem(it, ApplicantStatus.Reviewed) }
        }

        updateState { state }
    }

    private suspend fun createDocumentItem(
        entry: Document,
        applicantStatus: ApplicantStatus,
        isTemporaryDeclined: Boolean = false,
    ) = run {
        // While submitting, submitted documents are pending and the others are not started yet
        val stepState = when (applicantStatus) {
            // While submitting, unsubmitted documents show INIT and submitted ones PENDING.
            ApplicantStatus.Submitting -> {
                if (!entry.isSubmitted()) {
                    SNSStepState.INIT
                } else {
                    SNSStepState.PENDING
                }
            }
            ApplicantStatus.Reviewing -> {
                SNSStepState.PENDING
            }
            // With the temporary-decline flag, unsubmitted documents are forced to REJECTED; all
            // others take their state from the document itself, as do statuses not listed here.
            ApplicantStatus.Reviewed -> {
                when {
                    !entry.isSubmitted() && isTemporaryDeclined -> {
                        SNSStepState.REJECTED
                    }
                    else -> {
                        DocumentStepStates.of(entry)
                    }
                }
            }
            else -> DocumentStepStates.of(entry)
        }

        val itemTitle = entry.type.localizedTitle(getStrings())
        // The first matching branch wins, so a REJECTED unsubmitted document shows notSubmitted
        // rather than its review comment.
        val itemSubtitle: CharSequence? = when {
            stepState == SNSStepState.PENDING -> {
                getString("sns_iddoc_status_reviewing")
            }
            stepState == SNSStepState.REJECTED && !entry.isSubmitted() -> {
                getString("sns_iddoc_status_notSubmitted")
            }
            entry.isRejected() -> {
                // Strips trailing newlines and then surrounding whitespace; null when there is no
                // review or no comment.
                entry.review?.comment?.trimEnd('\n')?.trim()
            }
            entry.isApproved() -> {
                getString("sns_iddoc_status_approved")
            }
            entry.isReviewing() -> {
                getString("sns_iddoc_status_reviewing")
            }
            entry.isSubmitted() -> {
                getString("sns_iddoc_status_submitted")
            }
            entry.type.isVideoIdentification -> {
                getDocumentPrompt(entry)
            }
            else -> entry.type.localizedDescription(getStrings())
        }

        // Only REJECTED items are drawn as errors.
        val requiresError = stepState == SNSStepState.REJECTED
        val typeInfo = SNSDocumentViewTypeInfo(type = SNSDocumentViewTypeInfo.Type.DOCUMENT, document = entry)
        SNSDocumentViewItem(stepState, itemTitle, itemSubtitle, requiresError, typeInfo)
    }

    /**
     * Always a rejected, error-marked item; it is typed as video identification and points at the
     * first grouped document, which exists because the group was checked to be non-empty. The
     * title falls back to an empty string.
     */
    private suspend fun createVideoIdentificationItem(
        applicant: Applicant,
        documents: List<Document>,
        applyModeratorComment: Boolean,
    ) = run {
        val itemTitle = getString("sns_step_VIDEO_IDENT_title") ?: ""
        val itemSubtitle = if (applyModeratorComment) {
            // Without a decision comment the moderator-comment case shows the same notSubmitted
            // text as the other case.
            applicant.reviewState.decision?.comment ?: getString("sns_iddoc_status_notSubmitted")
        } else {
            getString("sns_iddoc_status_notSubmitted")
        }
        val typeInfo = SNSDocumentViewTypeInfo(type = SNSDocumentViewTypeInfo.Type.VIDEO_IDENTIFICATION, document = documents.first())
        SNSDocumentViewItem(SNSStepState.REJECTED, itemTitle, itemSubtitle, true, typeInfo)
    }

    private fun getDocumentPrompt(item: Document): CharSequence {
        val applicant = applicantData?.applicant
        // False when no data is cached or the applicant has no review for this document type.
        val requiresGeolocation = applicant?.findReview(item.type)?.requiresGeolocation() == true
        val countryKey = "sns_step_${item.type.id}_prompt"
        val citizenshipCountryKey = "sns_step_${item.type.id}_geolocation_prompt"

        val requiredKeyWithCountryCode = if (requiresGeolocation) citizenshipCountryKey else countryKey
        // Keys are passed from most to least specific: the geolocation or plain key for the type,
        // the plain key, then the defaults prompt; an unresolved prompt becomes an empty string.
        return HtmlFormatter.resolve(getStrings(), requiredKeyWithCountryCode, countryKey, "sns_step_defaults_prompt") ?: ""
    }

    fun onDocumentClick(document: Document) {
        LoggerHolder.logger.v(LogTags.tag(this), "SNSVerificationViewModel.onDocumentClick: $document")
        // Navigation is left to whoever handles the base class's events.
        fireEvent(SNSViewModel.ShowDocumentEvent(document))
    }

    fun onStepSelected(type: String) {
        // The callback runs as a coroutine in viewModelScope, so it is dropped if the scope is
        // cancelled before it starts.
        viewModelScope.launch {
            onTypeSelected?.invoke(type)
        }
    }
}
