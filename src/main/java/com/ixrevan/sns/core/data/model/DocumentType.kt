package com.ixrevan.sns.core.data.model

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository.LocalizedStrings
import java.io.Serializable

/**
 * A document set type such as IDENTITY or SELFIE. It travels as its plain id, also as a JSON map
 * key.
 */
@JsonAdapter(DocumentType.Adapter::class)
data class DocumentType(val id: String) : Serializable {

    val isVideoIdentification: Boolean get() = id == VIDEO_IDENT

    /** Identity and selfie checks are reviewed together, so the applicant's comment covers them. */
    val sharesReviewComment: Boolean get() = id.startsWith(IDENTITY) || id.startsWith(SELFIE)

    fun localizedTitle(strings: LocalizedStrings): String = strings.getString("sns_step_${id}_title") ?: id

    fun localizedDescription(strings: LocalizedStrings): String? = strings.getString("sns_step_${id}_prompt")

    class Adapter : TypeAdapter<DocumentType>() {
        override fun write(out: JsonWriter, value: DocumentType?) {
            out.value(value?.id)
        }

        override fun read(reader: JsonReader): DocumentType = fromValue(reader.nextString())
    }

    companion object {
        const val IDENTITY = "IDENTITY"
        const val SELFIE = "SELFIE"
        const val QUESTIONNAIRE = "QUESTIONNAIRE"
        const val VIDEO_IDENT = "VIDEO_IDENT"

        fun fromValue(value: String?): DocumentType = DocumentType(value.orEmpty())
    }
}

/**
 * The sets an applicant can be asked for.
 */
object ApplicantDocument {
    /** The set a face step uses when it is given none. */
    object DefaultSetType {
        fun value(): String = DocumentType.SELFIE
    }
}
