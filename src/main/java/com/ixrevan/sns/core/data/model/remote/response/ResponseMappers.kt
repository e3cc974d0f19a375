/*
 * Converts a list-applicants response item into the Applicant model, starting at mapApplicant,
 * which hands required docs to mapReview, review to mapReviewState, info to mapInfo and metadata
 * to mapDocumentItems; mapReview and mapReviewState in turn call mapReviewDocument and
 * mapDecision. Missing enums fall back to Unknown and several missing lists fall back to empty
 * lists.
 */
package com.ixrevan.sns.core.data.model.remote.response

import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Applicant.ApplicantDocumentItem
import com.ixrevan.sns.core.data.model.Applicant.ApplicantInfo
import com.ixrevan.sns.core.data.model.Applicant.ReviewResult
import com.ixrevan.sns.core.data.model.Applicant.ReviewResult.ReviewDocument
import com.ixrevan.sns.core.data.model.Applicant.ReviewState
import com.ixrevan.sns.core.data.model.Applicant.ReviewState.ReviewDecision
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.ReviewAnswerType
import com.ixrevan.sns.core.data.model.ReviewRejectType
import com.ixrevan.sns.core.data.model.ReviewStatusType
import com.ixrevan.sns.core.data.model.remote.RemoteDocument

/**
 * Null types or sides become empty lists. The document type is resolved from idDocSetType through
 * DocumentType.fromValue.
 */
fun ListApplicantsResponse.Data.RequiredIdDocs.DocSetsItem.mapReviewDocument() = ReviewDocument(
    DocumentType.fromValue(idDocSetType),
    types ?: emptyList(),
    sides ?: emptyList(),
    videoRequired,
    fields,
    customFields,
    questionnaireId,
    questionnaireDefId,
    captureMode
)

/**
 * A null docSets gives an empty list and a null videoIdent means false; stepsOutsideVideoId passes
 * through unchanged as excludedDocTypes.
 */
fun ListApplicantsResponse.Data.RequiredIdDocs.mapReview(): ReviewResult = ReviewResult(
    docSets = docSets?.map { it.mapReviewDocument() } ?: emptyList(),
    videoIdentificationRequired = videoIdent ?: false,
    videoIdentUploadTypes = videoIdentUploadTypes,
    excludedDocTypes = stepsOutsideVideoId
)

/**
 * Produces one item per remote document, in the same order; a null subType becomes an empty
 * string.
 */
fun List<RemoteDocument>.mapDocumentItems(): List<ApplicantDocumentItem> = map {
    ApplicantDocumentItem(
        type = it.type,
        subType = it.subType ?: ""
    )
}

/**
 * A null answer or reject type becomes Unknown and null reject labels become an empty list; both
 * comments are passed on as given, even when null.
 */
fun ListApplicantsResponse.Data.Review.Result.mapDecision(): ReviewDecision = ReviewDecision(
    comment = moderationComment,
    clientComment = clientComment,
    answer = reviewAnswer ?: ReviewAnswerType.Unknown,
    rejectLabels = rejectLabels ?: emptyList(),
    rejectType = reviewRejectType ?: ReviewRejectType.Unknown
)

fun ListApplicantsResponse.Data.Info.mapInfo(infoCountry: String? = null): ApplicantInfo = ApplicantInfo(
    country = country ?: infoCountry,
    firstName = firstName,
    lastName = lastName,
    middleName = middleName,
    legalName = legalName,
    gender = gender,
    dob = dob,
    placeOfBirth = placeOfBirth,
    countryOfBirth = countryOfBirth,
    stateOfBirth = stateOfBirth,
    nationality = nationality,
    addresses = addresses?.map { address ->
        address.entries.mapNotNull { entry ->
            val value = entry.value
            // Only String values survive, so an address holding "zip" to the number 12345 loses
            // its zip entry; a null address list stays null.
            if (value is String) entry.key to value
            else null
        }.toMap()
    },
    tin = tin
)

/**
 * A null reviewStatus becomes Unknown, and decision is null when the review has no result.
 */
fun ListApplicantsResponse.Data.Review.mapReviewState(): ReviewState = ReviewState(
    notificationFailureCnt = notificationFailureCnt,
    statusType = reviewStatus ?: ReviewStatusType.Unknown,
    priority = priority,
    createDate = createDate,
    decision = result?.mapDecision(),
    elapsedSinceQueuedMs = elapsedSinceQueuedMs,
    elapsedSincePendingMs = elapsedSincePendingMs,
    levelName = levelName
)

/**
 * fixedInfo takes priority and borrows info's country when its own is null: a fixedInfo with a
 * null country and an info with country "DE" gives "DE". info is used on its own only when
 * fixedInfo is null.
 */
fun ListApplicantsResponse.Data.Item.mapApplicant(): Applicant = Applicant(
    applicantId = id,
    type = type,
    clientId = clientId,
    createdAt = createdAt,
    inspectionId = inspectionId,
    requiredIdDocs = requiredIdDocs.mapReview(),
    externalUserId = externalUserId,
    agreement = agreement,
    reviewState = review.mapReviewState(),
    env = env,
    info = fixedInfo?.mapInfo(info?.country) ?: info?.mapInfo(),
    lang = lang,
    applicantDocumentItems = metadata?.mapDocumentItems(),
    email = email,
    phone = phone,
    questionnaires = questionnaires
)
