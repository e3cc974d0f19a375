/*
 * Drives the SDK's activity end to end under Robolectric against a local stub server. Each test
 * starts the stub, launches the activity with its URL and waits for the status screen to leave
 * Loading. It then checks the state, the views and what the stub recorded. Server calls run on
 * their own threads, so every check that depends on them goes through await, which idles the main
 * looper until a value appears. Tests that change the stub's review data or config do so before
 * launching, so the screen loads the changed data.
 */
package com.ixrevan.sns

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.internal.R
import com.ixrevan.sns.camera.photo.presentation.document.DocumentPickerFragment
import com.ixrevan.sns.core.common.SNSCore
import com.ixrevan.sns.core.data.listener.SNSEvent
import com.ixrevan.sns.core.data.listener.SNSEventHandler
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.data.source.common.ApiException
import com.ixrevan.sns.core.presentation.base.adapter.SNSDocumentViewTypeInfo
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.snsStepState
import com.ixrevan.sns.presentation.screen.verification.VerificationState
import com.ixrevan.sns.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class SNSActivityTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own stub and
     * none of its recorded state carries over.
     */
    private val stub = StubServer()
    private lateinit var url: String

    @Before
    fun start() {
        url = stub.start()
    }

    @After
    fun stop() = stub.stop()

    private fun SNSActivity.string(key: String) = viewModel.getStrings().getString(key)

    /**
     * Polls until the view model leaves Loading and returns the first other state, Empty included;
     * callers cast it and fail if it is not the type they expect.
     */
    private fun SNSActivity.loaded(): VerificationState = await { viewModel.currentState().takeIf { it != VerificationState.Loading } }

    @Test
    fun statusScreenShowsRequiredDocumentsAndStartsVerification() {
        val activity = launchSdk(url)
        val state = activity.loaded() as VerificationState.Content

        assertEquals(activity.string("sns_status_INITIAL_title"), state.title)
        // A fresh applicant has three required documents, none submitted, so every row is INIT.
        assertEquals(listOf("IDENTITY", "SELFIE", "QUESTIONNAIRE"), state.documents.map { it.typeInfo.document.type.id })
        assertEquals(listOf(SNSStepState.INIT, SNSStepState.INIT, SNSStepState.INIT), state.documents.map { it.state })
        assertEquals(state.title, activity.findViewById<TextView>(R.id.sns_status_title).text.toString())
        // The documents container holds one child view per document row, matching the three rows
        // in the state.
        assertEquals(3, activity.findViewById<LinearLayout>(R.id.sns_status_documents).childCount)

        activity.findViewById<Button>(R.id.sns_status_action).performClick()

        // Waits for the count to be exactly 1, so a second start request arriving before the check
        // would make this time out instead of pass.
        await { stub.verificationStarts.takeIf { it == 1 } }
        // onStart opens the first unsubmitted step
        await { activity.supportFragmentManager.fragments.filterIsInstance<DocumentPickerFragment>().singleOrNull() }
    }

    @Test
    fun documentRowOpensPickerForItsTypeAndSide() {
        val activity = launchSdk(url)
        activity.loaded()
        // Child 0 is the IDENTITY row, in the order checked by the first test.
        activity.findViewById<LinearLayout>(R.id.sns_status_documents).getChildAt(0).performClick()

        val picker = await { activity.supportFragmentManager.fragments.filterIsInstance<DocumentPickerFragment>().singleOrNull() }
        val viewModel = picker.viewModel
        // The picker's title fills in after the fragment opens, so waiting for a non-empty title
        // lets its strings and state load before the checks.
        await { viewModel.currentState().title?.takeIf { it.isNotEmpty() } }
        assertEquals("IDENTITY", viewModel.type.id)
        assertEquals(IdentitySide.Front, viewModel.side)
        // The picker is processing yet reports no progress, so its progress bar stays hidden while
        // the take-picture button is disabled.
        assertFalse(viewModel.progress.value)
        assertTrue(viewModel.currentState().processing)
        assertFalse(picker.progressBar.visibility == View.VISIBLE)
        assertFalse(picker.takePictureView.isEnabled)
        assertEquals(activity.string("sns_step_IDENTITY_prompt"), picker.helperBrief.text.toString())
    }

    @Test
    fun galleryImagesSubmitIdentitySideBySide() {
        val activity = launchSdk(url)
        activity.loaded()
        val rows = activity.findViewById<LinearLayout>(R.id.sns_status_documents)
        rows.getChildAt(0).performClick()
        fun picker() = activity.supportFragmentManager.fragments.filterIsInstance<DocumentPickerFragment>().singleOrNull()

        // After the front image the picker moves to the Back side; waiting on the side makes the
        // second pick land on the back picker and not on the old front one.
        await { picker()?.takeIf { it.viewModel.side == IdentitySide.Front } }.pickImage(activity, "front")
        await { picker()?.takeIf { it.viewModel.side == IdentitySide.Back } }.pickImage(activity, "back")

        // Done when the picker has closed and the IDENTITY row shows PENDING after both sides were
        // sent.
        await { rows.takeIf { picker() == null && it.getChildAt(0).snsStepState == SNSStepState.PENDING } }
        // Reads the status straight from the repository and decodes each stored file's bytes,
        // proving both images were stored and in front-then-back order.
        val status = runBlocking { activity.serviceLocator.getCommonRepository().getRequiredDocsStatus(stub.applicantId) }
        val imageIds = status.requiredIdDocsStatus!![DocumentType.fromValue("IDENTITY")]!!.imageIds!!
        assertEquals(listOf("front", "back"), imageIds.map { String(stub.files.getValue(it)) })
    }

    /** Taps the gallery button and answers the system picker with an image holding [content]. */
    private fun DocumentPickerFragment.pickImage(activity: SNSActivity, content: String) {
        // The click starts the system picker for a result; Robolectric records that request so the
        // test can answer it.
        takeGalleryView.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        val uri = Uri.parse("content://test/$content.jpg")
        // The bytes are registered behind the URI before the result is delivered, so the content
        // resolver can open it when the fragment handles the result.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(content.toByteArray()))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun wrongTokenSurfacesAsLoadError() {
        // With a wrong token the stub answers 401, and that error's message is shown in the status
        // subtitle.
        val activity = launchSdk(url, token = "wrong")
        val error = await { activity.viewModel.error.value } as ApiException
        assertEquals(401, error.httpCode)
        assertEquals(error.message, activity.findViewById<TextView>(R.id.sns_status_subtitle).text.toString())
    }

    @Test
    fun statusRules() {
        // A null answer leaves IDENTITY under review with no result: its row shows PENDING and the
        // title is INCOMPLETE.
        stub.review("IDENTITY", null)
        var activity = launchSdk(url)
        var content = activity.loaded() as VerificationState.Content
        assertEquals(activity.string("sns_status_INCOMPLETE_title"), content.title)
        assertEquals(listOf(SNSStepState.PENDING, SNSStepState.INIT, SNSStepState.INIT), content.documents.map { it.state })

        // A pending applicant makes every row PENDING and removes the action button.
        stub.reviewApplicant("pending")
        activity = launchSdk(url)
        content = activity.loaded() as VerificationState.Content
        assertEquals(activity.string("sns_status_PENDING_title"), content.title)
        assertTrue(content.documents.all { it.state == SNSStepState.PENDING })
        assertEquals(null, content.actionTitle)

        val events = mutableListOf<SNSEvent>()
        // With skipPendingScreen set, a pending applicant makes the activity finish and emit only
        // VerificationSkipped; the handler and flag are reset after this launch.
        SNSCore.instance.eventHandler = SNSEventHandler { events += it }
        stub.config["skipPendingScreen"] = true
        activity = launchSdk(url)
        await { activity.isFinishing.takeIf { it } }
        assertEquals(listOf<SNSEvent>(SNSEvent.VerificationSkipped), events)
        SNSCore.instance.eventHandler = null
        stub.config["skipPendingScreen"] = false

        // A completed GREEN review turns the screen into a single APPROVED Step.
        stub.reviewApplicant("completed", "GREEN")
        activity = launchSdk(url)
        var step = activity.loaded() as VerificationState.Step
        assertEquals(activity.string("sns_status_APPROVED_title"), step.title)
        assertEquals(SNSStepState.APPROVED, step.stepState)

        // A FINAL red rejection puts the final-reject subtitle string in the Step title and the
        // moderation comment in its subtitle.
        stub.reviewApplicant("completed", "RED", "FINAL", "Document forged")
        activity = launchSdk(url)
        step = activity.loaded() as VerificationState.Step
        assertEquals(activity.string("sns_status_FINAL_REJECT_subtitle"), step.title)
        assertEquals("Document forged", step.subtitle)
        assertEquals(SNSStepState.REJECTED, step.stepState)
    }

    @Test
    fun temporaryRejectRules() {
        // Documents still under review outweigh the applicant's RETRY rejection, and the screen
        // keeps the PENDING title.
        listOf("IDENTITY", "SELFIE", "QUESTIONNAIRE").forEach { stub.review(it, null) }
        stub.reviewApplicant("completed", "RED", "RETRY", "Retake the photos")
        var activity = launchSdk(url)
        val reviewing = activity.loaded() as VerificationState.Content
        assertEquals(activity.string("sns_status_PENDING_title"), reviewing.title)

        // Once every document is GREEN, the RETRY shows as a REJECT Step carrying the comment and
        // no document rows.
        listOf("IDENTITY", "SELFIE", "QUESTIONNAIRE").forEach { stub.review(it, "GREEN") }
        activity = launchSdk(url)
        val step = activity.loaded() as VerificationState.Step
        assertEquals(activity.string("sns_status_REJECT_title"), step.title)
        assertEquals("Retake the photos", step.subtitle)
        assertTrue(step.documents.isEmpty())

        // With video identification required outside QUESTIONNAIRE, only two rows remain: the
        // first APPROVED, and last a REJECTED video identification row carrying the applicant's
        // comment.
        stub.review("IDENTITY", "RED")
        stub.review("SELFIE", "RED")
        stub.requireVideoIdent(outside = listOf("QUESTIONNAIRE"))
        activity = launchSdk(url)
        val content = activity.loaded() as VerificationState.Content
        assertEquals(listOf(SNSStepState.APPROVED, SNSStepState.REJECTED), content.documents.map { it.state })
        val video = content.documents.last()
        assertEquals(SNSDocumentViewTypeInfo.Type.VIDEO_IDENTIFICATION, video.typeInfo.type)
        assertEquals(activity.string("sns_step_VIDEO_IDENT_title"), video.title)
        assertEquals("Retake the photos", video.subtitle)
    }
}
