/*
 * Hosts the verification flow. It reads an SNSSession from the intent, builds a ServiceLocator
 * from it and a VerificationViewModel on top of that, and renders the view model's state flow as
 * the status screen. Each step is a fragment added to sns_container on the back stack, and the
 * status view shows only while the back stack is empty. The view model drives navigation through
 * its onTypeSelected, onStart and onSkip callbacks and through ShowDocumentEvent. Document steps
 * report back as a fragment result under a private request key, which either opens the next side
 * or reloads the data.
 */
package com.ixrevan.sns

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ixrevan.internal.R
import com.ixrevan.sns.camera.photo.presentation.document.DocumentPickerFragment
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.HtmlFormatter
import com.ixrevan.sns.core.common.SNSCore
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.common.handleUrlClicks
import com.ixrevan.sns.core.data.listener.SNSEvent
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.domain.SendAgreementUseCase
import com.ixrevan.sns.core.presentation.base.SNSViewModel
import com.ixrevan.sns.core.widget.setSnsStepState
import com.ixrevan.sns.domain.GetRequiredDocumentsAndApplicantUseCase
import com.ixrevan.sns.presentation.screen.questionnary.QuestionnaireFragment
import com.ixrevan.sns.presentation.screen.verification.VerificationState
import com.ixrevan.sns.presentation.screen.verification.VerificationViewModel
import kotlinx.coroutines.launch

/**
 * The SDK's start: the host starts it with an SNSSession under EXTRA_SESSION. It shows the status
 * screen and opens each verification step over it.
 */
class SNSActivity : AppCompatActivity() {

    /**
     * Assigned only in onCreate. Fragments running in this activity reuse this instance, so they
     * share its repositories.
     */
    lateinit var serviceLocator: ServiceLocator
        private set

    /**
     * The factory runs lazily, on the first access of viewModel. That access must come after
     * serviceLocator is set in onCreate, or the lateinit read throws.
     */
    internal val viewModel by viewModels<VerificationViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = VerificationViewModel(
                serviceLocator.getCommonRepository(),
                GetRequiredDocumentsAndApplicantUseCase(),
                SendAgreementUseCase(serviceLocator.getCommonRepository()),
                serviceLocator.getDataRepository(),
                serviceLocator.getGson()
            ) as T
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh SNSCore replaces the global one and carries over only the host's event handler
        // and customization.
        SNSCore.instance = SNSCore(SNSCore.instance.eventHandler, SNSCore.instance.customization)
        // The session extra is required: without it the !! throws before the layout is set.
        serviceLocator = ServiceLocator(this, intent.getParcelableExtra(EXTRA_SESSION)!!)
        setContentView(R.layout.sns_activity)

        val status = findViewById<View>(R.id.sns_status)
        // openStep adds every step with addToBackStack, so the status screen hides while any step
        // is open and shows again when the last one is popped.
        supportFragmentManager.addOnBackStackChangedListener { status.isVisible = supportFragmentManager.backStackEntryCount == 0 }
        findViewById<Button>(R.id.sns_status_action).setOnClickListener { viewModel.startVerification() }

        // The listener is tied to this activity's lifecycle, so results from steps are delivered
        // only while it is at least started.
        supportFragmentManager.setFragmentResultListener(DOCUMENT_REQUEST_KEY, this) { _, result -> onDocumentUploaded(result) }
        viewModel.onTypeSelected = { openStep(DocumentType.fromValue(it)) }
        // The first document that is not yet submitted opens. When every document is submitted,
        // nothing opens.
        viewModel.onStart = {
            viewModel.currentState().documents.firstOrNull { !it.typeInfo.document.isSubmitted() }
                ?.let { openStep(it.typeInfo.document.type) }
        }
        viewModel.onSkip = {
            SNSCore.instance.eventHandler?.onEvent(SNSEvent.VerificationSkipped)
            finish()
        }
        // Each flow is collected in its own coroutine, because collect suspends for as long as its
        // flow stays active.
        lifecycleScope.launch { viewModel.state.collect(::render) }
        lifecycleScope.launch {
            viewModel.progress.collect { findViewById<View>(R.id.sns_status_progress).isVisible = it }
        }
        lifecycleScope.launch {
            // An error replaces the subtitle text. A null error leaves the last text in place.
            viewModel.error.collect { error -> error?.let { findViewById<TextView>(R.id.sns_status_subtitle).text = it.message } }
        }
        lifecycleScope.launch {
            viewModel.events.collect { event ->
                if (event is SNSViewModel.ShowDocumentEvent) viewModel.onStepSelected(event.document.type.id)
            }
        }
    }

    private fun render(state: VerificationState) {
        val title = findViewById<TextView>(R.id.sns_status_title)
        val action = findViewById<Button>(R.id.sns_status_action)
        // Only Content and Step carry a footer, title and subtitle. For any other state these
        // views are set to null text.
        val footer = when (state) {
            is VerificationState.Content -> state.footerHtml
            is VerificationState.Step -> state.footerHtml
            else -> null
        }
        title.text = (state as? VerificationState.Content)?.title ?: (state as? VerificationState.Step)?.title
        findViewById<TextView>(R.id.sns_status_subtitle).text =
            (state as? VerificationState.Content)?.subtitle ?: (state as? VerificationState.Step)?.subtitle
        findViewById<TextView>(R.id.sns_status_footer).apply {
            text = footer?.let { HtmlFormatter.format(it, this@SNSActivity) }
            // Called with null, this only sets LinkMovementMethod, so the footer's URL spans open
            // as ordinary links.
            handleUrlClicks(null)
        }
        (state as? VerificationState.Step)?.let { title.setSnsStepState(it.stepState) }
        action.text = (state as? VerificationState.Content)?.actionTitle
        // The button hides whenever its text is empty, which covers every state other than
        // Content, because the safe cast yields null there.
        action.isVisible = action.text.isNotEmpty()

        val rows = findViewById<LinearLayout>(R.id.sns_status_documents)
        // Rows are rebuilt from scratch on each state, so every click listener points at a
        // document of the current state.
        rows.removeAllViews()
        state.documents.forEach { item ->
            rows.addView(TextView(this).apply {
                text = listOfNotNull(item.title, item.subtitle).joinToString("\n")
                setPadding(0, 24, 0, 24)
                setSnsStepState(item.state)
                setOnClickListener { viewModel.onDocumentClick(item.typeInfo.document) }
            })
        }
    }

    /**
     * Opens the step for a document type over the status screen, for the given side or else the
     * doc set's first.
     */
    private fun openStep(type: DocumentType, side: IdentitySide? = null) {
        lifecycleScope.launch {
            // The applicant is fetched before the fragment is built, and the transaction is
            // committed only after that suspension ends.
            val applicant = serviceLocator.getDataRepository().fetchApplicant().data
            val fragment: Fragment = if (type.id == DocumentType.QUESTIONNAIRE) {
                QuestionnaireFragment.newInstance(serviceLocator.session, applicant)
            } else {
                // Without an explicit side, the first side of the applicant's review for this type
                // is used. The side is null when there is no review or it lists no sides.
                DocumentPickerFragment.newInstance(
                    serviceLocator.session, applicant, type, side ?: applicant.findReview(type)?.sides?.firstOrNull(),
                    galleryAvailable = true, onlyIdentityDocs = null, requestKey = DOCUMENT_REQUEST_KEY
                )
            }
            // The step is added rather than replaced, so the status screen stays underneath. Its
            // back stack entry is named by the type id.
            supportFragmentManager.beginTransaction().add(R.id.sns_container, fragment).addToBackStack(type.id).commit()
        }
    }

    /**
     * A document step uploaded its image: the step for the doc set's next side opens, or, after
     * the last side, the step closes and the status screen reloads.
     */
    private fun onDocumentUploaded(result: Bundle) {
        val type = DocumentType.fromValue(result.getString("EXTRA_DOCUMENT_TYPE"))
        val side = IdentitySide.fromValue(result.getString("EXTRA_DOCUMENT_SIDE"))
        // The finished step is popped first, so a next-side step lands directly over the status
        // screen.
        supportFragmentManager.popBackStack()
        lifecycleScope.launch {
            val sides = serviceLocator.getDataRepository().fetchApplicant().data.findReview(type)?.sides.orEmpty()
            // With sides [A, B], an upload of A opens B. An upload of B looks up index 2, gets
            // null and reloads. A side missing from the list gives indexOf -1, so index 0 and the
            // first side opens. A null side reloads.
            val next = side?.let { sides.getOrNull(sides.indexOf(it) + 1) }
            if (next != null) openStep(type, next) else serviceLocator.getDataRepository().reload()
        }
    }

    companion object {
        const val EXTRA_SESSION = "sns_extra_session"
        private const val DOCUMENT_REQUEST_KEY = "sns_document_step"
    }
}
