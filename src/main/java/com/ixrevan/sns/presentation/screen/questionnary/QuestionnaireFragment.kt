/*
 * The questionnaire step screen. Once the view exists, a background job loads the strings and
 * finds the questionnaire definition from the applicant's review. It then builds one view per
 * known item type, in section order, and fills them from the saved answers. Submit validates the
 * views in that order and scrolls to the first invalid one. Otherwise it folds every view's answer
 * into the saved questionnaire, posts it, reloads the shared data and pops the screen. File fields
 * open a system chooser and upload the chosen file. Every server call goes through launchJob,
 * which shows progress and turns a failure into a toast.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ixrevan.internal.R
import com.ixrevan.log.LogTags
import com.ixrevan.log.LoggerHolder
import com.ixrevan.sns.SNSActivity
import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.common.SNSCore
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.common.readFile
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.remote.DocumentItem
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository.LocalizedStrings
import com.ixrevan.sns.core.domain.Country
import com.ixrevan.sns.core.widget.autocompletePhone.bottomsheet.SNSPickerDialog
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireField
import com.ixrevan.sns.presentation.screen.questionnary.views.*
import kotlinx.android.extensions.LayoutContainer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The questionnaire step: one view per item of the applicant's questionnaire definition, filled
 * from the saved answers. Submit validates the views in order and stops at the first invalid one;
 * otherwise it posts the answers, reloads the shared data and closes the screen.
 */
class QuestionnaireFragment : Fragment() {

    /**
     * Read from the arguments on each access; a missing applicant throws.
     */
    private val applicant: Applicant get() = requireArguments().getParcelable(ARG_APPLICANT)!!

    /** The activity's dependencies, so that the reload after submit reaches its status screen. */
    private val serviceLocator by lazy {
        (activity as? SNSActivity)?.serviceLocator ?: ServiceLocator(requireContext(), requireArguments().getParcelable<SNSSession>(ARG_SESSION)!!)
    }
    /**
     * In definition order, which is also the order of validation and of the answer fold.
     */
    private val views = mutableListOf<AnswerProvider>()
    private var questionnaire: Questionnaire? = null
    /**
     * The field that stopped the last submit, cleared by onUpdateItem once it validates.
     */
    private var rejected: AnswerProvider? = null
    /**
     * Set just before the chooser opens and read when its result arrives; while null, upload does
     * nothing.
     */
    private var pickFor: AnswerProvider? = null
    /**
     * Registered as a field initializer, while the fragment is being created, as the result API
     * requires; a cancelled pick returns null and is ignored.
     */
    private val pickFile = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let(::upload) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sns_fragment_questionnaire, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val submit = view.findViewById<Button>(R.id.sns_questionnaire_submit)
        submit.setOnClickListener { submit() }
        // Runs inside launchJob, so any failure, such as a missing questionnaire, becomes a toast.
        // The form then stays empty, and submit does nothing while questionnaire is null.
        launchJob {
            val strings = serviceLocator.getDataRepository().fetchStrings().data
            // The questionnaire definition id comes from the applicant's review of the
            // questionnaire document type.
            val defId = applicant.findReview(DocumentType.fromValue(DocumentType.QUESTIONNAIRE))?.questionnaireDefId
                ?: throw IllegalStateException("The applicant has no questionnaire to fill")
            val definition = serviceLocator.getCommonRepository().getQuestionnaire(defId)
            val country = Country.all()
            // Region codes mapped to their names in the device language and sorted by name, for
            // example "DE" to "Germany" in English. toMap keeps that order.
            val names = country.dialCodes.keys.map { it to Locale("", it).displayCountry }.sortedBy { it.second }.toMap()
            val data = QuestionnaireField.Data(QuestionnaireField.Config(names, applicant.info?.country), country)
            val items = view.findViewById<LinearLayout>(R.id.sns_questionnaire_items)
            // Drops views from an earlier view hierarchy before the new ones are added.
            views.clear()
            definition.sections.orEmpty().forEach { section ->
                section.items.orEmpty().forEach { item ->
                    create(strings, QuestionnaireField(section.id.orEmpty(), item, data), items)?.let { views += it }
                }
            }
            // Saved answers are matched by definition id; when none match, an empty questionnaire
            // with that id is the base.
            val saved = applicant.questionnaires?.firstOrNull { it.id == definition.id } ?: Questionnaire(definition.id, mutableMapOf())
            // Only views that implement QuestionnaireHandler are filled here.
            views.forEach { (it as? QuestionnaireHandler)?.fillFromQuestionnaire(saved) }
            // Set last, so a submit tapped during loading returns early.
            questionnaire = saved
            submit.text = strings.getString("sns_quiestionnaire_action_submit")
            SNSCore.instance.customization?.apply(view)
        }
    }

    private fun create(strings: LocalizedStrings, field: QuestionnaireField, parent: ViewGroup): AnswerProvider? {
        // Each view is attached to the list as it is created, so the screen shows the items in
        // definition order.
        fun inflate(layout: Int) = layoutInflater.inflate(layout, parent, false).also { parent.addView(it) }
        val link: (String) -> Unit = ::openLink
        val update: (String?) -> Unit = ::onUpdateItem
        // An unknown type inflates nothing and returns null, so it gets no view and no answer.
        return when (field.item.type) {
            "text" -> QuestionnaireTextField(strings, field, inflate(R.layout.sns_questionnaire_item_text), link, update)
            "textArea" -> TextQuestionView(strings, field, inflate(R.layout.sns_questionnaire_item_textarea), link, update)
            "bool" -> MultiCheckboxFieldView(field, inflate(R.layout.sns_questionnaire_item_bool), link, update)
            "multiSelect" -> CheckboxFieldView(strings, field, inflate(R.layout.sns_questionnaire_item_multiselect), link, update)
            "select" -> RadioQuestionView(strings, field, inflate(R.layout.sns_questionnaire_item_select), link, update)
            "selectDropdown" ->
                SelectDropdownViewHolder(strings, field, inflate(R.layout.sns_questionnaire_item_select_dropdown), link, update, ::showOptions)
            "date" -> DateQuestionView(strings, field, inflate(R.layout.sns_questionnaire_item_date), link, update)
            "dateTime" -> DateViewHolder(strings, field, inflate(R.layout.sns_questionnaire_item_datetime), link, update)
            "phone" -> PhoneFieldView(strings, field, inflate(R.layout.sns_questionnaire_item_phone), link, update)
            "country" -> CountryViewHolder(strings, field, inflate(R.layout.sns_questionnaire_item_country), link, update)
            "fileAttachment" -> {
                // lateinit lets the click lambdas refer to the view being constructed; they run
                // only on a click, after the assignment.
                lateinit var file: FileQuestionView
                file = FileQuestionView(strings, field, inflate(R.layout.sns_questionnaire_item_file), { pick(file) }, { file.clearFile() }, link, update)
                file
            }
            "multiFileAttachments" -> {
                lateinit var files: MultiFileFieldView
                files = MultiFileFieldView(
                    strings, field, inflate(R.layout.sns_questionnaire_item_multifile), { pick(files) }, { files.removeFiles(listOf(it)) }, link, update
                )
                files
            }
            "title" -> QuestionnaireTextViewHolder(field, inflate(R.layout.sns_questionnaire_item_title), link, update)
            else -> null
        }
    }

    private fun openLink(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /**
     * The field that stopped the last submit is checked again as it changes, so its mark goes as
     * soon as it is fixed.
     */
    private fun onUpdateItem(itemId: String?) {
        // Only a change to the field that stopped the last submit is checked.
        val field = rejected?.takeIf { it.itemId == itemId } ?: return
        // Only false counts as invalid, the same test submit uses, so a null result also clears
        // the mark.
        if (field.validate() != false) rejected = null
    }

    private fun showOptions(field: QuestionnaireField) {
        // The holder is found by identity of its field object.
        val holder = views.filterIsInstance<SelectDropdownViewHolder>().first { it.item === field }
        // Ids are the option indexes as strings, so the third option gets "2", which is parsed
        // back for onPositionSelected. No result keys are passed, so the pick arrives through the
        // callback.
        val options = field.item.options.orEmpty().mapIndexed { i, option -> SNSPickerDialog.Item("$i", option.toString()) }
        SNSPickerDialog.newInstance(options, null, null) { holder.onPositionSelected(it.id.toInt()) }.show(childFragmentManager, DROPDOWN_TAG)
    }

    private fun pick(target: AnswerProvider) {
        pickFor = target
        pickFile.launch("*/*")
    }

    private fun upload(uri: Uri) = launchJob {
        val target = pickFor ?: return@launchJob
        // Reads the chosen file's name and bytes before uploading them.
        val (name, bytes) = requireContext().contentResolver.readFile(uri)
        val uploaded = serviceLocator.getCommonRepository().uploadFile(applicant.applicantId, null, name, bytes)
        (target as? FileQuestionView)?.setUploadedDoc(uploaded)
        (target as? MultiFileFieldView)?.addUploadedFiles(listOf(DocumentItem(uploaded.fileId)))
    }

    private fun submit() {
        val base = questionnaire ?: return
        // The first view whose validate() returns false, in view order.
        val invalid = views.firstOrNull { it.validate() == false }
        if (invalid != null) {
            rejected = invalid
            requireView().findViewById<ScrollView>(R.id.sns_questionnaire_scroll).smoothScrollTo(0, (invalid as LayoutContainer).containerView!!.top)
            return
        }
        // Starts from the saved questionnaire. Handler views apply their answers through
        // updateQuestionnaire, and every other view is taken as a QuestionnaireUpdater.
        val answers = views.fold(base) { q, view -> (view as? QuestionnaireHandler)?.updateQuestionnaire(q) ?: (view as QuestionnaireUpdater).applyValue(q) }
        launchJob {
            serviceLocator.getCommonRepository().submitQuestionnaire(applicant.applicantId, answers)
            // The reload runs before the pop, and both are skipped when the submit throws, so the
            // screen stays open on failure.
            serviceLocator.getDataRepository().reload()
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Runs a server job with the progress shown; a failure is logged and shown as a toast.
     */
    private fun launchJob(job: suspend () -> Unit) {
        val progress = requireView().findViewById<View>(R.id.sns_questionnaire_progress)
        // Tied to the view's lifecycle, so the job is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            progress.isVisible = true
            try {
                job()
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled job ends quietly instead of showing a toast.
                throw e
            } catch (e: Exception) {
                LoggerHolder.logger.e(LogTags.tag(this@QuestionnaireFragment), "Questionnaire request failed", e)
                Toast.makeText(progress.context, e.message, Toast.LENGTH_LONG).show()
            } finally {
                // Runs on success, on failure and on cancellation, so the progress never stays
                // visible.
                progress.isVisible = false
            }
        }
    }

    companion object {
        private const val ARG_SESSION = "sns_extra_session"
        private const val ARG_APPLICANT = "EXTRA_APPLICANT"
        private const val DROPDOWN_TAG = "SNSQuestionnaireDropdown"

        /**
         * Both go into the arguments; the session is used only when the host activity is not an
         * SNSActivity.
         */
        fun newInstance(session: SNSSession, applicant: Applicant): QuestionnaireFragment =
            QuestionnaireFragment().apply { arguments = bundleOf(ARG_SESSION to session, ARG_APPLICANT to applicant) }
    }
}
