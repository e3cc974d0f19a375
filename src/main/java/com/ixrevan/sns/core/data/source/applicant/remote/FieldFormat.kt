package com.ixrevan.sns.core.data.source.applicant.remote

/**
 * The format of an item, parsed from Item.format ("length:N", "min:N", "max:N", "files:MIN-MAX").
 */
sealed class FieldFormat {
    class Length(val length: Int) : FieldFormat()
    class Min(val value: Double) : FieldFormat()
    class Max(val value: Double) : FieldFormat()
    class Files(val limit: Limit) : FieldFormat()

    class Limit(val minCount: Double, val count: Double)
}

object FormatValidator {
    /**
     * Length counts characters; Min, Max and Files read the value as a number (for Files, the
     * number of files), so a value that is no number fails them.
     */
    fun isValid(format: FieldFormat?, value: String?): Boolean {
        val number = value?.toDoubleOrNull()
        return when (format) {
            null -> true
            is FieldFormat.Length -> (value?.length ?: 0) <= format.length
            is FieldFormat.Min -> number != null && number >= format.value
            is FieldFormat.Max -> number != null && number <= format.value
            is FieldFormat.Files -> number != null && number >= format.limit.minCount && number <= format.limit.count
        }
    }
}
