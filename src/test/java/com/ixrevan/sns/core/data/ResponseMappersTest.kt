/*
 * Parses raw JSON with Gson into the response classes and checks how mapApplicant and the status
 * and error types turn them into domain values. The cases pin the mapping rules. fixedInfo fields
 * win over info ones, and info fills what fixedInfo lacks. Address values that are not strings are
 * dropped. Missing enum strings become Unknown. A review without a result yields no decision.
 */
package com.ixrevan.sns.core.data

import com.google.gson.Gson
import com.ixrevan.sns.core.data.model.Applicant.ApplicantInfo
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.data.model.ReviewAnswerType
import com.ixrevan.sns.core.data.model.ReviewRejectType
import com.ixrevan.sns.core.data.model.ReviewStatusType
import com.ixrevan.sns.core.data.model.remote.response.ApiErrorResponse
import com.ixrevan.sns.core.data.model.remote.response.ListApplicantsResponse
import com.ixrevan.sns.core.data.model.remote.response.RequiredIdDocsStatusResponse
import com.ixrevan.sns.core.data.model.remote.response.mapApplicant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class ResponseMappersTest {

    private val gson = Gson()

    @Test
    fun applicantListMapsToApplicant() {
        val json = """{"list":{"items":[{"id":"a1","email":"a@b.c",
            "requiredIdDocs":{"docSets":[{"idDocSetType":"IDENTITY","types":["PASSPORT"],"subTypes":["FRONT_SIDE"]},{"idDocSetType":"SELFIE"}]},
            "review":{"reviewStatus":"completed","reviewResult":{"moderationComment":"blurry"}},
            "info":{"country":"DE","firstName":"Info","addresses":[{"street":"Main","number":12}]},
            "fixedInfo":{"firstName":"Fixed","addresses":[{"street":"Side","zip":10115.0}]}}]}}"""

        val applicant = gson.fromJson(json, ListApplicantsResponse::class.java).data!!.items!!.single().mapApplicant()

        assertEquals("a1", applicant.applicantId)
        // Country comes from info because fixedInfo lacks it; firstName and the address list come
        // from fixedInfo, whose numeric zip is dropped, leaving only the street.
        assertEquals(ApplicantInfo("DE", "Fixed", null, null, null, null, null, null, null, null, null, listOf(mapOf("street" to "Side")), null), applicant.info)
        assertEquals(ReviewStatusType.Completed, applicant.reviewState.statusType)
        val decision = applicant.reviewState.decision!!
        // The result holds only a comment, so answer and reject type fall back to Unknown and the
        // labels to an empty list.
        assertEquals(ReviewAnswerType.Unknown, decision.answer)
        assertEquals(ReviewRejectType.Unknown, decision.rejectType)
        assertEquals("blurry", decision.comment)
        assertEquals(emptyList<String>(), decision.rejectLabels)
        val docSets = applicant.requiredIdDocs.docSets
        assertEquals(listOf(DocumentType.fromValue("IDENTITY"), DocumentType.fromValue("SELFIE")), docSets.map { it.type })
        // The FRONT_SIDE subType maps to Front; a doc set without subTypes has no sides.
        assertEquals(listOf(IdentitySide.Front), docSets[0].sides)
        assertEquals(emptyList<IdentitySide>(), docSets[1].sides)
        assertFalse(applicant.requiredIdDocs.videoIdentificationRequired)
        // An Unknown answer does not count as rejected.
        assertFalse(applicant.isRejected())
    }

    @Test
    fun infoAloneKeepsItsOwnValues() {
        // Parses a single item directly, with empty requiredIdDocs and review objects.
        val json = """{"id":"a2","requiredIdDocs":{},"review":{},"info":{"country":"FR","addresses":[{"n":null}]}}"""

        val applicant = gson.fromJson(json, ListApplicantsResponse.Data.Item::class.java).mapApplicant()

        assertEquals("FR", applicant.info!!.country)
        // The null value is dropped, leaving an empty map in the list and not removing the
        // address.
        assertEquals(listOf(emptyMap<String, String>()), applicant.info!!.addresses)
        assertEquals(ReviewStatusType.Unknown, applicant.reviewState.statusType)
        // With no reviewResult there is no decision at all, unlike the first case, where a result
        // holding only a comment still produced one.
        assertNull(applicant.reviewState.decision)
    }

    @Test
    fun statusAndErrorBodiesParse() {
        val status = gson.fromJson(
            """{"requiredIdDocsStatus":{"IDENTITY":{"reviewResult":{"reviewAnswer":"RED","reviewRejectType":"RETRY"}},"SELFIE":null}}""",
            RequiredIdDocsStatusResponse::class.java
        ).requiredIdDocsStatus
        // Keys parse into DocumentType, and a JSON null keeps its key with a null entry, as the
        // key set shows.
        assertEquals(ReviewAnswerType.Red, status[DocumentType.fromValue("IDENTITY")]!!.reviewResult!!.reviewAnswer)
        assertEquals(ReviewRejectType.Retry, status[DocumentType.fromValue("IDENTITY")]!!.reviewResult!!.reviewRejectType)
        assertNull(status[DocumentType.fromValue("SELFIE")])
        assertEquals(setOf("IDENTITY", "SELFIE"), status.keys.map { it.id }.toSet())

        val error = gson.fromJson("""{"description":"Unauthorized","code":401,"errorName":"unauthorized"}""", ApiErrorResponse::class.java)
        // Fields absent from the body come out null in the data class.
        assertEquals(ApiErrorResponse("Unauthorized", 401, null, null, "unauthorized"), error)
    }
}
