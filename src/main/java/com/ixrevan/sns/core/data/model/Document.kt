package com.ixrevan.sns.core.data.model

/**
 * One required document of the applicant. A null review means it is not submitted yet; a review
 * without an answer means it is being reviewed.
 */
data class Document(val type: DocumentType, val review: Review?) {

    data class Review(val answer: ReviewAnswerType?, val comment: String?)

    fun isSubmitted(): Boolean = review != null

    fun isReviewing(): Boolean = review != null && review.answer == null

    fun isApproved(): Boolean = review?.answer == ReviewAnswerType.Green

    fun isRejected(): Boolean = review?.answer == ReviewAnswerType.Red
}
