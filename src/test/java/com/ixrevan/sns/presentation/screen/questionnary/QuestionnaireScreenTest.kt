/*
 * Drives the questionnaire screen end to end under Robolectric against a StubServer. Before each
 * test the SDK is launched at the stub's base URL. A test then opens the questionnaire step from
 * the status screen and fills its 13 item views by resource id. The dropdown and country fields
 * are answered through their dialogs and the file fields through a faked system picker. After
 * submitting, the test asserts on what the stub stored, or on the error marks left on the views.
 * Completion is detected by polling: a post appearing in stub.questionnaires, or the
 * QuestionnaireFragment leaving the fragment manager.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.ixrevan.internal.R
import com.ixrevan.sns.SNSActivity
import com.ixrevan.sns.await
import com.ixrevan.sns.launchSdk
import com.ixrevan.sns.core.widget.SNSFileItemView
import com.ixrevan.sns.core.widget.SNSStepState
import com.ixrevan.sns.core.widget.snsStepState
import com.ixrevan.sns.stubs.StubServer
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
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class QuestionnaireScreenTest {

    /**
     * JUnit builds a new instance for each test, so every test starts with no stored
     * questionnaires or files.
     */
    private val stub = StubServer()
    private lateinit var activity: SNSActivity
    /**
     * clear() resets every field first, so no time of day leaks in and the date posts as
     * "1990-04-12".
     */
    private val birthday = Calendar.getInstance().apply { clear(); set(1990, Calendar.APRIL, 12) }.time
    /**
     * Seconds stay cleared, which is why the answer posts as "2024-05-20T10:30" without seconds.
     */
    private val callTime = Calendar.getInstance().apply { clear(); set(2024, Calendar.MAY, 20, 10, 30) }.time
    /**
     * Kept so stop() can undo the locale change made in the resubmit test.
     */
    private val locale = Locale.getDefault()

    @Before
    fun start() {
        activity = launchSdk(stub.start())
    }

    @After
    fun stop() {
        stub.stop()
        // Restores the default locale; otherwise the Arabic locale would change DateFormat output
        // in later tests.
        Locale.setDefault(locale)
    }

    @Test
    fun submitPostsEveryKindAndReopeningFillsThemBack() {
        val items = open()
        fillAll(items)
        submit()
        // Also waits for the fragment to disappear, since the screen closes once the post
        // succeeds.
        waitFor("the posted answers") { stub.questionnaires.isNotEmpty() && screen() == null }
        // Answers are nested under sections, then general, then items, keyed by item id.
        val answers = stub.questionnaires.single().getAsJsonObject("sections").getAsJsonObject("general").getAsJsonObject("items")
        fun value(id: String) = answers.getAsJsonObject(id)["value"]?.asString
        fun values(id: String) = answers.getAsJsonObject(id)["values"].asJsonArray.map { it.asString }
        // One answer per item view, matching the 13 views that open() waits for.
        assertEquals(13, answers.size())
        // Choice answers post option values rather than titles ("self", "high", "DE"). The boolean
        // posts as "true". File answers are the stub's fileIds, numbered from 1 in upload order:
        // the single-file field got "1" and the multi-file field "2".
        assertEquals(listOf("Ann", "Engineer", "true", "self", "high", "1990-04-12", "2024-05-20T10:30", "+4915123456789", "DE", "1"),
            listOf("q_text", "q_textArea", "q_bool", "q_select", "q_selectDropdown", "q_date", "q_dateTime", "q_phone", "q_country", "q_fileAttachment").map(::value))
        assertEquals(listOf("savings"), values("q_multiSelect"))
        assertEquals(listOf("2"), values("q_multiFileAttachments"))

        // Reopening must show the stored answers again, now as titles and locale-formatted dates.
        val again = open()
        // Dates are formatted with the same default DateFormat instances that fillAll typed with,
        // so the strings match exactly.
        assertEquals(listOf("Ann", "Engineer", "More than 1,000", DateFormat.getDateInstance().format(birthday),
            DateFormat.getDateTimeInstance().format(callTime), "+4915123456789", "Germany"),
            listOf(R.id.sns_data_text, R.id.sns_data_textarea, R.id.sns_data_select_dropdown, R.id.sns_data_date,
                R.id.sns_data_datetime, R.id.sns_phone, R.id.sns_data_country).map { again.input(it).text.toString() })
        assertEquals(listOf("Savings"), again.checked<CheckBox>(R.id.sns_checkbox_multiselect))
        assertEquals(listOf("Self-employed"), again.checked<RadioButton>(R.id.sns_radiogroup))
        // The boolean field has a single checkbox, so a count of 1 means it was restored as
        // checked.
        assertEquals(1, again.checked<CheckBox>(R.id.sns_data_bool).size)
        // File rows show the stored fileIds as their text.
        assertEquals(listOf("1"), again.files(R.id.sns_data_file))
        assertEquals(listOf("2"), again.files(R.id.sns_data_multifile))
    }

    @Test
    fun resubmitKeepsRestoredAnswersAndARemovedFileIsRequiredAgain() {
        fillAll(open())
        submit()
        // reopened in a locale whose digits are not ASCII and sent again unchanged
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        open()
        // The getter returns deep copies, so this snapshot does not change when the stub replaces
        // the stored entry.
        val first = stub.questionnaires.single()
        submit()
        // The list is already non-empty here, so only the screen closing shows that the second
        // post has finished.
        waitFor("the second post") { screen() == null }
        // single() also proves the stub replaced the questionnaire with the same id instead of
        // adding a second one.
        assertEquals(first, stub.questionnaires.single())

        // deleting the only file leaves the required field empty
        val files = open().findViewById<ViewGroup>(R.id.sns_data_file)
        (files.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        submit()
        // The submit is refused, and the file field's first remaining child carries the rejected
        // mark.
        assertEquals(SNSStepState.REJECTED, files.getChildAt(0).snsStepState)
    }

    @Test
    fun requiredFieldLeftEmptyPostsNothing() {
        val items = open()
        // Nothing has been filled, so the required text field must stop the post.
        submit()
        val text = items.findViewById<TextInputLayout>(R.id.sns_data_text)
        assertEquals("This field is required", text.error)
        assertEquals(SNSStepState.REJECTED, text.snsStepState)
        assertTrue(stub.questionnaires.isEmpty())
    }

    @Test
    fun fieldRules() {
        val items = open()
        // length:20 caps the text; files:1-3 hides the add row at the third file
        items.input(R.id.sns_data_text).setText("x".repeat(25))
        // The field keeps only 20 of the 25 typed characters, so length:20 caps input rather than
        // only failing validation.
        assertEquals(20, items.input(R.id.sns_data_text).length())
        // fillAll replaces the long text with "Ann" and types a phone number too short to be
        // valid.
        fillAll(items, phone = "+49123")
        // fillAll already uploaded one file here, so two more reach the files:1-3 maximum.
        repeat(2) { upload(items.findViewById(R.id.sns_data_multifile)) }
        // Only file rows remain, so the add row that upload() clicks is gone.
        assertFalse(items.findViewById<ViewGroup>(R.id.sns_data_multifile).children.any { it !is SNSFileItemView })

        // an invalid phone stops the submit; fixing it clears the mark
        submit()
        val phone = items.findViewById<TextInputLayout>(R.id.sns_phone)
        assertEquals("The value is not valid", phone.error)
        assertEquals(SNSStepState.REJECTED, phone.snsStepState)
        assertTrue(stub.questionnaires.isEmpty())
        items.input(R.id.sns_phone).setText("+4915123456789")
        // Editing the field resets its mark to INIT without another submit.
        assertEquals(SNSStepState.INIT, phone.snsStepState)

        // a date that does not parse is cleared and not sent
        items.input(R.id.sns_data_date).setText("someday")
        // The date is not required, so the post goes through without it.
        submit()
        waitFor("the posted answers") { stub.questionnaires.isNotEmpty() }
        assertEquals("", items.input(R.id.sns_data_date).text.toString())
        val answers = stub.questionnaires.single().getAsJsonObject("sections").getAsJsonObject("general").getAsJsonObject("items")
        assertFalse(answers.has("q_date"))
        // File 1 went to the single-file field and file 2 to this field in fillAll; files 3 and 4
        // came from the uploads above.
        assertEquals(listOf("2", "3", "4"), answers.getAsJsonObject("q_multiFileAttachments")["values"].asJsonArray.map { it.asString })
    }

    /**
     * Null once the fragment has left the manager, which the waits use as the sign that the screen
     * has closed.
     */
    private fun screen() = activity.supportFragmentManager.fragments.filterIsInstance<QuestionnaireFragment>().firstOrNull()

    /** Opens the questionnaire step from the status screen and waits for its 13 views. */
    private fun open(): ViewGroup {
        val rows = activity.findViewById<LinearLayout>(R.id.sns_status_documents)
        // Finds the status row whose text starts with "Questionnaire"; the row is looked up again
        // on every poll.
        fun row() = rows.children.firstOrNull { (it as TextView).text.startsWith("Questionnaire") }
        // Also waits for any earlier questionnaire fragment to close before clicking the row
        // again.
        waitFor("the questionnaire step") { row() != null && screen() == null }
        row()!!.performClick()
        // A count of 13 means every item view has been built.
        waitFor("the questionnaire items") { screen()?.view?.findViewById<ViewGroup>(R.id.sns_questionnaire_items)?.childCount == 13 }
        return screen()!!.requireView().findViewById(R.id.sns_questionnaire_items)
    }

    /**
     * The phone parameter lets fieldRules type an invalid number while the default stays valid.
     */
    private fun fillAll(items: ViewGroup, phone: String = "+4915123456789") {
        items.input(R.id.sns_data_text).setText("Ann")
        items.input(R.id.sns_data_textarea).setText("Engineer")
        items.findViewById<ViewGroup>(R.id.sns_data_bool).children.filterIsInstance<CheckBox>().single().isChecked = true
        items.findViewById<ViewGroup>(R.id.sns_checkbox_multiselect).children.filterIsInstance<CheckBox>().first { it.text == "Savings" }.isChecked = true
        items.findViewById<ViewGroup>(R.id.sns_radiogroup).children.filterIsInstance<RadioButton>().first { it.text == "Self-employed" }.isChecked = true
        items.input(R.id.sns_data_select_dropdown).performClick()
        // The dropdown dialog lives in the fragment's child manager, while the country picker
        // below uses the activity's manager.
        pick(screen()!!.childFragmentManager, "SNSQuestionnaireDropdown", "More than 1,000")
        items.input(R.id.sns_data_date).setText(DateFormat.getDateInstance().format(birthday))
        items.input(R.id.sns_data_datetime).setText(DateFormat.getDateTimeInstance().format(callTime))
        items.input(R.id.sns_phone).setText(phone)
        items.input(R.id.sns_data_country).performClick()
        pick(activity.supportFragmentManager, "SNSPickerDialog", "Germany")
        upload(items.findViewById(R.id.sns_data_file))
        upload(items.findViewById(R.id.sns_data_multifile))
    }

    private fun submit() {
        screen()!!.requireView().findViewById<Button>(R.id.sns_questionnaire_submit).performClick()
        idle()
    }

    /**
     * Idles first so the dialog has been shown, then clicks the list entry whose adapter item
     * equals title; first() throws if no entry matches.
     */
    private fun pick(fragments: FragmentManager, tag: String, title: String) {
        idle()
        val list = ((fragments.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog).listView
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == title }
        // A freshly built row view is passed, because the click listener gets its position from
        // the arguments.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    /** Taps the add row of a file field, answers the system picker and waits for the new row. */
    private fun upload(files: ViewGroup) {
        // Counted before the upload so the wait below can detect exactly one new row.
        val before = files.children.count { it is SNSFileItemView }
        // The last child is the add row, which opens the system picker.
        files.children.last().performClick()
        idle()
        // Robolectric records the picker intent instead of starting an activity, and the result is
        // delivered back against that same intent.
        val request = shadowOf(activity).nextStartedActivityForResult
        // The name includes the stub's file count, so each upload uses a distinct URI.
        val uri = Uri.parse("content://test/file${stub.files.size}.pdf")
        // The content resolver will return these three bytes when the SDK reads the picked file.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor("the uploaded file") { files.children.count { it is SNSFileItemView } == before + 1 }
    }

    /**
     * Throws through !! if the layout has no EditText.
     */
    private fun ViewGroup.input(id: Int): EditText = findViewById<TextInputLayout>(id).editText!!

    /**
     * Returns the texts of the checked buttons of type T in view order.
     */
    private inline fun <reified T : CompoundButton> ViewGroup.checked(id: Int) =
        findViewById<ViewGroup>(id).children.filterIsInstance<T>().filter { it.isChecked }.map { it.text.toString() }.toList()

    private fun ViewGroup.files(id: Int) =
        findViewById<ViewGroup>(id).children.filterIsInstance<SNSFileItemView>().map { it.text.toString() }.toList()

    /**
     * Runs every task queued on the main looper, so clicks and dialog results take effect before
     * the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The block yields the label once done() holds and null until then; the 20_000 is passed to
     * await unchanged.
     */
    private fun waitFor(what: String, done: () -> Boolean) = await(20_000) { what.takeIf { done() } }
}
