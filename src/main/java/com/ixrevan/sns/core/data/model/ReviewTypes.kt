/*
 * Declares the review status, answer and reject enums that Gson fills from the server's strings
 * through @SerializedName. It also declares the status-screen outcomes and the identity document
 * sides. Each Unknown constant has no annotation, so Gson matches it only from the literal name
 * "Unknown".
 */
package com.ixrevan.sns.core.data.model

import com.google.gson.annotations.SerializedName

enum class ReviewStatusType {
    @SerializedName("init") Init,
    @SerializedName("pending") Pending,
    @SerializedName("queued") Queued,
    @SerializedName("onHold") OnHold,
    @SerializedName("completed") Completed,
    Unknown
}

enum class ReviewAnswerType {
    @SerializedName("GREEN") Green,
    @SerializedName("RED") Red,
    Unknown
}

/**
 * Final rejects end the flow; Retry lets the applicant resubmit.
 */
enum class ReviewRejectType {
    @SerializedName("FINAL") Final,
    @SerializedName("RETRY") Retry,
    Unknown
}

/**
 * The status screen's outcome for an applicant.
 */
enum class ApplicantStatus { None, Submitting, Reviewing, Reviewed, Skip }

enum class IdentitySide(val value: String) {
    @SerializedName("FRONT_SIDE") Front("FRONT_SIDE"),
    @SerializedName("BACK_SIDE") Back("BACK_SIDE");

    companion object {
        /**
         * Needs an exact match, such as "BACK_SIDE" giving Back. A null or unmatched value gives
         * null.
         */
        fun fromValue(value: String?): IdentitySide? = values().firstOrNull { it.value == value }
    }
}
