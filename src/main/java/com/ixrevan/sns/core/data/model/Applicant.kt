/*
 * Models the applicant and its nested review, personal-info and document records as immutable data
 * classes that Android can pass between components as Parcelables. Each class writes its
 * constructor values in order through writeValues, and its CREATOR rebuilds the object with one
 * read() per constructor parameter in the same order. The constructor, writeToParcel and CREATOR
 * must therefore always list the same fields in the same order. Nested values such as
 * ReviewResult, ReviewState and the Field lists are Parcelables themselves, so writeValue tags
 * them and readValue rebuilds them through their own CREATORs.
 */
package com.ixrevan.sns.core.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.ixrevan.sns.core.data.model.Fields.CustomField
import com.ixrevan.sns.core.data.model.Fields.Field
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire

/**
 * The applicant as the screens use it, mapped from the server's ListApplicantsResponse.
 */
data class Applicant(
    val applicantId: String,
    val type: String?,
    val clientId: String?,
    val createdAt: String?,
    val inspectionId: String?,
    val requiredIdDocs: ReviewResult,
    val externalUserId: String?,
    val agreement: Agreement?,
    val reviewState: ReviewState,
    val env: String?,
    val info: ApplicantInfo?,
    val lang: String?,
    val applicantDocumentItems: List<ApplicantDocumentItem>?,
    val email: String?,
    val phone: String?,
    val questionnaires: List<Questionnaire>?,
) : Parcelable {

    /**
     * True only when a decision exists and its answer is Green; with no decision yet, for example
     * while the review is pending, this gives false.
     */
    fun isApproved(): Boolean = reviewState.decision?.answer == ReviewAnswerType.Green

    /**
     * Like isApproved: a null decision gives false.
     */
    fun isRejected(): Boolean = reviewState.decision?.answer == ReviewAnswerType.Red

    /**
     * A Red answer alone is not enough; the reject type must also be Final. A Red decision with
     * Retry makes isRejected true but this false.
     */
    fun isFinalRejected(): Boolean = isRejected() && reviewState.decision?.rejectType == ReviewRejectType.Final

    /**
     * DocumentType is a data class, so the filter compares ids. The result keeps docSets order and
     * is empty when no set matches.
     */
    fun getDocuments(type: DocumentType): List<ReviewResult.ReviewDocument> = requiredIdDocs.docSets.filter { it.type == type }

    /**
     * Returns the first set of this type in docSets order, or null when there is none.
     */
    fun findReview(type: DocumentType): ReviewResult.ReviewDocument? = getDocuments(type).firstOrNull()

    override fun describeContents(): Int = 0

    /**
     * These 16 values must stay in constructor order, because the companion CREATOR reads them
     * back positionally.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeValues(
        applicantId, type, clientId, createdAt, inspectionId, requiredIdDocs, externalUserId, agreement, reviewState,
        env, info, lang, applicantDocumentItems, email, phone, questionnaires
    )

    /**
     * Its docSets list is what getDocuments and findReview search.
     */
    data class ReviewResult(
        val docSets: List<ReviewDocument>,
        val videoIdentificationRequired: Boolean,
        val videoIdentUploadTypes: List<String>?,
        val excludedDocTypes: List<String>?,
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) =
            parcel.writeValues(docSets, videoIdentificationRequired, videoIdentUploadTypes, excludedDocTypes)

        /**
         * One required document set; captureMode tells which source the camera screens use.
         */
        data class ReviewDocument(
            val type: DocumentType,
            val types: List<String>,
            val sides: List<IdentitySide>,
            val videoRequired: String?,
            val fields: List<Field>?,
            val customFields: List<CustomField>?,
            val questionnaireId: String?,
            val questionnaireDefId: String?,
            val captureMode: String?,
        ) : Parcelable {

            // A null field list gives false, as does a list with no field named exactly
            // "geolocation".
            fun requiresGeolocation(): Boolean = fields?.any { it.name == "geolocation" } == true

            // Passes captureMode through unchanged; a null result means the server set no capture
            // mode.
            fun getDocumentSource(): String? = captureMode

            override fun describeContents(): Int = 0

            // These nine values match the nine read() calls in this class's CREATOR, in the same
            // order.
            override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeValues(
                type, types, sides, videoRequired, fields, customFields, questionnaireId, questionnaireDefId, captureMode
            )

            companion object {
                // @JvmField makes CREATOR a static field, which is where the Android framework
                // looks for it when it unparcels the class.
                @JvmField
                val CREATOR = creator { ReviewDocument(it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read()) }
            }
        }

        companion object {
            @JvmField
            val CREATOR = creator { ReviewResult(it.read(), it.read(), it.read(), it.read()) }
        }
    }

    /**
     * Its decision is null until the server answers. Applicant's isApproved, isRejected and
     * isFinalRejected all read it.
     */
    data class ReviewState(
        val notificationFailureCnt: Int?,
        val statusType: ReviewStatusType,
        val priority: Int?,
        val createDate: String?,
        val decision: ReviewDecision?,
        val elapsedSinceQueuedMs: Long?,
        val elapsedSincePendingMs: Long?,
        val levelName: String?,
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeValues(
            notificationFailureCnt, statusType, priority, createDate, decision, elapsedSinceQueuedMs, elapsedSincePendingMs, levelName
        )

        /**
         * Unlike the fields around it, answer, rejectLabels and rejectType are non-null here, so
         * each is present on every decision built from a parcel.
         */
        data class ReviewDecision(
            val comment: String?,
            val clientComment: String?,
            val answer: ReviewAnswerType,
            val rejectLabels: List<String>,
            val rejectType: ReviewRejectType,
        ) : Parcelable {

            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) =
                parcel.writeValues(comment, clientComment, answer, rejectLabels, rejectType)

            companion object {
                @JvmField
                val CREATOR = creator { ReviewDecision(it.read(), it.read(), it.read(), it.read(), it.read()) }
            }
        }

        companion object {
            @JvmField
            val CREATOR = creator { ReviewState(it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read()) }
        }
    }

    data class ApplicantInfo(
        val country: String?,
        val firstName: String?,
        val lastName: String?,
        val middleName: String?,
        val legalName: String?,
        val gender: String?,
        val dob: String?,
        val placeOfBirth: String?,
        val countryOfBirth: String?,
        val stateOfBirth: String?,
        val nationality: String?,
        val addresses: List<Map<String, String>>?,
        val tin: String?,
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeValues(
            country, firstName, lastName, middleName, legalName, gender, dob, placeOfBirth, countryOfBirth, stateOfBirth,
            nationality, addresses, tin
        )

        companion object {
            @JvmField
            val CREATOR = creator {
                // Thirteen reads, from country through tin, in the order writeToParcel writes
                // them.
                ApplicantInfo(it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read())
            }
        }
    }

    /**
     * subType is non-null while type may be null.
     */
    data class ApplicantDocumentItem(val type: String?, val subType: String) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeValues(type, subType)

        companion object {
            @JvmField
            val CREATOR = creator { ApplicantDocumentItem(it.read(), it.read()) }
        }
    }

    companion object {
        @JvmField
        val CREATOR = creator {
            // Sixteen reads, in the same order as Applicant.writeToParcel.
            Applicant(
                it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read(), it.read(),
                it.read(), it.read(), it.read(), it.read(), it.read(), it.read()
            )
        }
    }
}

/**
 * The applicant's consent record.
 */
data class Agreement(
    @SerializedName("createdAt") val createdAt: String?,
    @SerializedName("source") val source: String?,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeValues(createdAt, source)

    companion object {
        @JvmField
        val CREATOR = creator { Agreement(it.read(), it.read()) }
    }
}

/**
 * The applicant data fields a document set asks for.
 */
object Fields {
    /**
     * requiresGeolocation looks for a Field by its name here.
     */
    data class Field(
        @SerializedName("name") val name: String?,
        @SerializedName("required") val required: Boolean?,
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeValues(name, required)

        companion object {
            @JvmField
            val CREATOR = creator { Field(it.read(), it.read()) }
        }
    }

    data class CustomField(
        @SerializedName("name") val name: String?,
        @SerializedName("required") val required: Boolean?,
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeValues(name, required)

        companion object {
            @JvmField
            val CREATOR = creator { CustomField(it.read(), it.read()) }
        }
    }
}

/**
 * Parcel keeps no names: each class writes its fields in constructor order with writeValue, which
 * tags every value with its type, and its creator reads them back in the same order.
 */
internal fun Parcel.writeValues(vararg values: Any?) = values.forEach { writeValue(it) }

/**
 * The cast is unchecked because T is erased, so a value of the wrong type fails only where the
 * caller uses it. The class loader from Applicant lets readValue find this package's Parcelable
 * classes.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Parcel.read(): T = readValue(Applicant::class.java.classLoader) as T

/**
 * T must be reified because arrayOfNulls needs the element class at runtime. The lambda is
 * crossinline because the anonymous Creator calls it later.
 */
internal inline fun <reified T> creator(crossinline create: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(parcel: Parcel): T = create(parcel)

        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }
