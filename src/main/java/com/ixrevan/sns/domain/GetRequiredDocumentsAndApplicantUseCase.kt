/*
 * Builds one Document per doc set of the applicant, in the order of requiredIdDocs. Each document
 * carries the server's review status for its type, looked up in the given map. The result is
 * wrapped in Result, so a null map becomes a failure rather than a throw.
 */
package com.ixrevan.sns.domain

import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.remote.RequiredDocStatus

/**
 * Joins the applicant's required doc sets, in their order, with the server's status of each.
 */
internal class GetRequiredDocumentsAndApplicantUseCase {

    data class Data(val applicant: Applicant, val documents: List<Document>)

    fun execute(applicant: Applicant, documents: Map<DocumentType, RequiredDocStatus?>?): Result<Data> = runCatching {
        /**
         * Throws IllegalArgumentException, which runCatching turns into a failed Result.
         */
        val statuses = requireNotNull(documents) { "The server sent no required documents status" }
        Data(applicant, applicant.requiredIdDocs.docSets.map { docSet ->
            val status = statuses[docSet.type]
            // A type absent from the map gives a null review; a status without reviewResult gives
            // Review(null, null).
            Document(docSet.type, status?.let { Document.Review(it.reviewResult?.reviewAnswer, it.reviewResult?.moderationComment) })
        })
    }
}
