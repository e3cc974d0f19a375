/*
 * Checks the questionnaire rules without opening a screen: each case builds a "text" field from an
 * Item that varies only the format and required flag, then asserts the validation error or the
 * input type derived from that format.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import android.text.InputType
import com.ixrevan.sns.core.common.fieldFormat
import com.ixrevan.sns.core.common.getInputType
import com.ixrevan.sns.core.data.source.applicant.remote.Item
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository.LocalizedStrings
import com.ixrevan.sns.presentation.screen.questionnary.model.QuestionnaireField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuestionnaireRulesTest {

    /**
     * Both message keys map to single words, so every assertion compares with "required" or
     * "invalid".
     */
    private val strings = LocalizedStrings(
        mapOf("sns_quiestionnaire_field_isRequired" to "required", "sns_quiestionnaire_field_isNotValid" to "invalid")
    )

    /**
     * Gives null for a valid value and the mapped message otherwise; only the fifth (required) and
     * sixth (format) Item arguments vary between cases.
     */
    private fun check(format: String?, text: String?, required: Boolean = false) =
        QuestionnaireField("s", Item("q", null, null, "text", required, format, null, null), null).validationError(strings, text)

    @Test
    fun formatLimits() {
        // length:3 is an upper bound: "abc" has three characters and passes, "abcd" has four and
        // fails.
        assertEquals(listOf(null, "invalid"), listOf("abc", "abcd").map { check("length:3", it) })
        // The min:18 bound is inclusive, so "18" passes; "17.5" is below it and "adult" is not a
        // number, so both fail.
        assertEquals(listOf(null, "invalid", "invalid"), listOf("18", "17.5", "adult").map { check("min:18", it) })
        // max:99 accepts any value up to 99, negatives included, so "-5" passes and "99.1" fails.
        assertEquals(listOf(null, "invalid"), listOf("-5", "99.1").map { check("max:99", it) })
        // With files:1-3 the text is read as a count and both ends are inclusive: 0 and 4 fail, 1
        // and 3 pass.
        assertEquals(listOf("invalid", null, null, "invalid"), listOf("0", "1", "3", "4").map { check("files:1-3", it) })
        // unknown or malformed formats check nothing
        listOf("regex:.*", "files:2", "min:x", "length").forEach { assertNull(check(it, "anything")) }
    }

    @Test
    fun requiredAndInputType() {
        // A value of only spaces counts as missing for a required field.
        assertEquals("required", check("length:3", " ", required = true))
        // An empty optional value gets no format check, although "" would not satisfy min:18.
        assertNull(check("min:18", "", required = false))
        // A required field that has a value is still checked against its format.
        assertEquals("invalid", check("length:3", "abcd", required = true))
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so any flags or variations do
        // not affect the comparison.
        fun type(format: String?) = Item("q", null, null, "text", null, format, null, null).getInputType() and InputType.TYPE_MASK_CLASS
        assertEquals(listOf(InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT),
            listOf("min:1", "max:2", "length:3", null).map(::type))
        // A range that does not parse yields no format at all, which is why such formats check
        // nothing above.
        assertNull(Item("q", null, null, "text", null, "files:a-3", null, null).fieldFormat)
    }
}
