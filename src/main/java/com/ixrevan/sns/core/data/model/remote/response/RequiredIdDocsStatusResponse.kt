/*
 * Status reply pairing each DocumentType's RequiredDocStatus with an optional inspection review
 * and workflow status; Gson fills fields reflectively, so the non-null map type is not enforced.
 */
package com.ixrevan.sns.core.data.model.remote.response

import com.google.gson.annotations.SerializedName
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.remote.RequiredDocStatus

data class RequiredIdDocsStatusResponse(
    @SerializedName("inspectionReview")
    val inspectionReview: InspectionReview?,
    @SerializedName("requiredIdDocsStatus")
    val requiredIdDocsStatus: Map<DocumentType, RequiredDocStatus>,
    @SerializedName("workflowStatus")
    val workflowStatus: WorkflowStatus?
)
