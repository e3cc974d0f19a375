/*
 * Parses an Item's format string into a FieldFormat and picks the keyboard input type from the
 * result.
 */
package com.ixrevan.sns.core.common

import android.text.InputType
import com.ixrevan.sns.core.data.source.applicant.remote.FieldFormat
import com.ixrevan.sns.core.data.source.applicant.remote.Item
import com.ixrevan.sns.core.data.source.applicant.remote.splitPair

/**
 * The item's format: "length:N", "min:N", "max:N" or "files:MIN-MAX"; anything else is null.
 */
val Item.fieldFormat: FieldFormat?
    get() {
        // A null format, or a null result from splitPair, gives no format.
        val pair = format?.splitPair(":") ?: return null
        val number = pair.second.toDoubleOrNull()
        // A length needs an integer second part, so 8.5 gives null. min and max accept any number,
        // and a second part that does not parse gives null.
        return when (pair.first) {
            "length" -> pair.second.toIntOrNull()?.let { FieldFormat.Length(it) }
            "min" -> number?.let { FieldFormat.Min(it) }
            "max" -> number?.let { FieldFormat.Max(it) }
            "files" -> pair.second.splitPair("-")?.let { limit ->
                val min = limit.first.toDoubleOrNull() ?: return null
                val max = limit.second.toDoubleOrNull() ?: return null
                FieldFormat.Files(FieldFormat.Limit(min, max))
            }
            else -> null
        }
    }

/**
 * Number input for min / max formats, plain text otherwise.
 */
fun Item.getInputType(): Int = when (fieldFormat) {
    is FieldFormat.Min, is FieldFormat.Max ->
        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
    else -> InputType.TYPE_CLASS_TEXT
}
