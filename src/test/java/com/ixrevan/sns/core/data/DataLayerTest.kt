/*
 * Exercises the data layer directly through a ServiceLocator bound to a local stub server, without
 * any UI. It covers fetching the applicant and its documents, uploading a file and parsing server
 * errors. The documents helper fetches afresh and runs the use case on each call, so checks before
 * and after reload compare what the repository serves at that moment.
 */
package com.ixrevan.sns.core.data

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.source.common.ApiException
import com.ixrevan.sns.domain.GetRequiredDocumentsAndApplicantUseCase
import com.ixrevan.sns.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    private val stub = StubServer()
    /**
     * Built with the test instance, so the stub starts before each test and is stopped in stop.
     */
    private val locator = ServiceLocator(RuntimeEnvironment.getApplication(), SNSSession(stub.start(), "test-token"))

    @After
    fun stop() = stub.stop()

    private suspend fun documents() = GetRequiredDocumentsAndApplicantUseCase().execute(
        locator.getDataRepository().fetchApplicant().data, locator.getDataRepository().fetchDocuments().data.documents
    ).getOrThrow().documents

    @Test
    fun readsApplicantAndDocumentsAndSeesUploadsAfterReload() = runBlocking {
        val applicant = locator.getDataRepository().fetchApplicant().data
        assertEquals(stub.applicantId, applicant.applicantId)
        assertEquals(listOf("IDENTITY", "SELFIE", "QUESTIONNAIRE"), documents().map { it.type.id })
        assertTrue(documents().none { it.isSubmitted() })

        // The stub keeps the uploaded bytes under the returned file id, yet the documents the
        // repository serves are unchanged until reload.
        val uploaded = locator.getCommonRepository().uploadFile(applicant.applicantId, "SELFIE", "face.jpg", byteArrayOf(1, 2, 3))
        assertEquals(listOf<Byte>(1, 2, 3), stub.files.getValue(uploaded.fileId!!).toList())
        assertTrue(documents().none { it.isSubmitted() })

        // After reload SELFIE, the second document, is the only one under review.
        locator.getDataRepository().reload()
        assertEquals(listOf(false, true, false), documents().map { it.isReviewing() })
    }

    @Test
    fun serverErrorsCarryTheirBody() = runBlocking {
        // An unknown questionnaire id gets a 404 whose body is parsed into the exception's error
        // name.
        val error = runCatching { locator.getCommonRepository().getQuestionnaire("unknown") }.exceptionOrNull() as ApiException
        assertEquals(404, error.httpCode)
        assertEquals("notFound", error.error.errorName)
    }
}
