/*
 * Checks that questionnaire models come back equal after being written to an Android Parcel and
 * read back with their CREATOR. The cases cover null fields, empty versus null option lists and
 * nested answer maps. A second test checks that splitPair accepts only strings with exactly one
 * delimiter.
 */
package com.ixrevan.sns.core.data

import android.os.Parcel
import android.os.Parcelable
import com.ixrevan.sns.core.data.source.applicant.remote.Item
import com.ixrevan.sns.core.data.source.applicant.remote.Option
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireResponse
import com.ixrevan.sns.core.data.source.applicant.remote.Section
import com.ixrevan.sns.core.data.source.applicant.remote.splitPair
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelsTest {

    /**
     * Writing leaves the position at the end, so it is reset to 0 before reading; recycle in
     * finally returns the parcel even when reading throws.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    private val item = Item("q1", "Colour", null, "select", false, null, "Pick", null, listOf(Option("r", "Red"), Option("g", null)))

    @Test
    fun questionnaireClassesSurviveParcel() {
        assertEquals(item, roundTrip(item, Item.CREATOR))
        val bare = Item("q2", null, null, "text", null, null, null, null, emptyList())
        assertEquals(bare, roundTrip(bare, Item.CREATOR))
        // Null options and an empty list are unequal, so the round trip must keep which one was
        // written.
        val noOptions = bare.copy(required = true, options = null)
        assertEquals(noOptions, roundTrip(noOptions, Item.CREATOR))

        // Answers nest section id, then items, then item id, then either a single value or a list
        // of values.
        val answers = Questionnaire("def", mutableMapOf("s1" to mutableMapOf("items" to mutableMapOf("q1" to mutableMapOf("value" to "r"), "q3" to mutableMapOf("values" to listOf("a", "b"))))))
        assertEquals(answers, roundTrip(answers, Questionnaire.CREATOR))

        val response = QuestionnaireResponse("rec", "def", "client", "true", "2026-01-01", "Title", null,
            listOf(Section("s1", "One", null, listOf(item, bare)), Section("s2", null, "Two", null)))
        assertEquals(response, roundTrip(response, QuestionnaireResponse.CREATOR))
    }

    @Test
    fun splitPairNeedsExactlyOneDelimiter() {
        // Two delimiters give null, just as none does.
        assertNull("a=b=c".splitPair("="))
        assertNull("abc".splitPair("="))
        assertEquals("a" to "b", "a=b".splitPair("=")!!.let { it.first to it.second })
    }
}
