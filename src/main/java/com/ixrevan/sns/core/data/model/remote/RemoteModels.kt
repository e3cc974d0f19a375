package com.ixrevan.sns.core.data.model.remote

import com.google.gson.annotations.SerializedName
import com.ixrevan.sns.core.data.model.remote.response.ListApplicantsResponse

/**
 * A file the applicant already uploaded, as listed in the applicant's metadata.
 */
data class RemoteDocument(
    @SerializedName("type") val type: String?,
    @SerializedName("subType") val subType: String?,
)

/**
 * The status of one required document; the server sends null for one not submitted.
 */
data class RequiredDocStatus(
    @SerializedName("reviewResult") val reviewResult: ListApplicantsResponse.Data.Review.Result?,
    @SerializedName("imageIds") val imageIds: List<String>?,
)
