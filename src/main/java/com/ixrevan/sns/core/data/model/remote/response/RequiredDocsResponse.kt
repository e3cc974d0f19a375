/*
 * Deprecated wrapper mapping each DocumentType to its RequiredDocStatus; the annotation directs
 * callers to RequiredIdDocsStatusResponse.
 */
package com.ixrevan.sns.core.data.model.remote.response

import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.remote.RequiredDocStatus

@Deprecated(message = "Use RequiredIdDocsStatusResponse")
data class RequiredDocsResponse(
    val data: Map<DocumentType, RequiredDocStatus>
)
