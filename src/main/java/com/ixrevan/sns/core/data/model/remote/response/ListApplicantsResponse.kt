/*
 * Gson response models for a list of applicants. The top-level "list" object contains "items", and
 * each item carries its required document sets, its review state and its personal info. Kotlin
 * names that differ from the JSON keys are bound through @SerializedName. Info shapes both the
 * "info" and "fixedInfo" keys. Nested types such as documents, questionnaires, sides and review
 * enums are reused from the core model and data-source packages.
 */
package com.ixrevan.sns.core.data.model.remote.response

import com.google.gson.annotations.SerializedName
import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.Fields.CustomField
import com.ixrevan.sns.core.data.model.Fields.Field
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.data.model.ReviewAnswerType
import com.ixrevan.sns.core.data.model.ReviewRejectType
import com.ixrevan.sns.core.data.model.ReviewStatusType
import com.ixrevan.sns.core.data.model.remote.RemoteDocument
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire

/**
 * Every constructor parameter has a default, so Kotlin emits a no-arg constructor that Gson can
 * call. When "list" is absent, data stays null.
 */
data class ListApplicantsResponse(
    @SerializedName("list") val data: Data? = null
) {

    /**
     * The JSON key is "items". Callers must handle a null list as well as an empty one.
     */
    data class Data(
        @SerializedName("items") val items: List<Item>? = null
    ) {

        /**
         * Several parameters here have no default, so the class has no no-arg constructor. Gson
         * then builds the object without running the constructor, so for absent keys id stays null
         * rather than "", and requiredIdDocs and review can hold null despite their non-null
         * types. info and fixedInfo share the Info shape.
         */
        data class Item(
            @SerializedName("createdAt") val createdAt: String? = null,
            @SerializedName("inspectionId") val inspectionId: String? = null,
            @SerializedName("requiredIdDocs") val requiredIdDocs: RequiredIdDocs,
            @SerializedName("clientId") val clientId: String? = null,
            @SerializedName("externalUserId") val externalUserId: String? = null,
            @SerializedName("review") val review: Review,
            @SerializedName("id") val id: String = "",
            @SerializedName("env") val env: String? = null,
            @SerializedName("type") val type: String? = null,
            @SerializedName("info") val info: Info?,
            @SerializedName("fixedInfo") val fixedInfo: Info?,
            @SerializedName("lang") val lang: String?,
            @SerializedName("metadata") val metadata: List<RemoteDocument>?,
            @SerializedName("email") val email: String?,
            @SerializedName("tin") val tin: String?,
            @SerializedName("phone") val phone: String?,
            @SerializedName("key") val key: String?,
            @SerializedName("applicantPlatform") val applicantPlatform: String?,
            @SerializedName("ipCountry") val ipCountry: String?,
            @SerializedName("agreement") val agreement: Agreement?,
            @SerializedName("questionnaires") val questionnaires: List<Questionnaire>? = null
        )

        /**
         * All parameters have defaults, so Gson keeps videoIdent as false when the key is absent
         * and leaves it null only when the JSON holds an explicit null.
         */
        data class RequiredIdDocs(
            @SerializedName("docSets") val docSets: List<DocSetsItem>? = null,
            @SerializedName("videoIdent") val videoIdent: Boolean? = false,
            @SerializedName("videoIdentUploadTypes") val videoIdentUploadTypes: List<String>? = null,
            @SerializedName("stepsOutsideVideoId") val stepsOutsideVideoId: List<String>? = null
        ) {

            // The JSON key "subTypes" is bound to the property sides, typed as IdentitySide.
            // videoRequired is kept as a raw string, not a boolean.
            data class DocSetsItem(
                @SerializedName("idDocSetType") val idDocSetType: String? = null,
                @SerializedName("types") val types: List<String>? = null,
                @SerializedName("subTypes") val sides: List<IdentitySide>? = null,
                @SerializedName("videoRequired") val videoRequired: String? = null,
                @SerializedName("fields") val fields: List<Field>? = null,
                @SerializedName("customFields") val customFields: List<CustomField>? = null,
                @SerializedName("questionnaireId") val questionnaireId: String? = null,
                @SerializedName("questionnaireDefId") val questionnaireDefId: String? = null,
                @SerializedName("captureMode") val captureMode: String? = null
            )
        }

        /**
         * result has no default, so Gson fills this class without running its constructor. Every
         * field is nullable, so absent keys read as null either way. The elapsed counters are Long
         * values in milliseconds.
         */
        data class Review(
            @SerializedName("notificationFailureCnt") val notificationFailureCnt: Int? = null,
            @SerializedName("reviewStatus") val reviewStatus: ReviewStatusType? = null,
            @SerializedName("priority") val priority: Int? = null,
            @SerializedName("createDate") val createDate: String? = null,
            @SerializedName("reviewResult") val result: Result?,
            @SerializedName("reviewId") val reviewId: String? = null,
            @SerializedName("reprocessing") val reprocessing: Boolean? = null,
            @SerializedName("levelName") val levelName: String? = null,
            @SerializedName("autoChecked") val autoChecked: Boolean? = null,
            @SerializedName("elapsedSinceQueuedMs") val elapsedSinceQueuedMs: Long? = null,
            @SerializedName("elapsedSincePendingMs") val elapsedSincePendingMs: Long? = null
        ) {

            /**
             * Bound from the JSON key "reviewResult". If the reviewAnswer or reviewRejectType
             * string has no matching enum constant, Gson yields null instead of failing.
             */
            data class Result(
                @SerializedName("moderationComment") val moderationComment: String? = null,
                @SerializedName("clientComment") val clientComment: String? = null,
                @SerializedName("reviewAnswer") val reviewAnswer: ReviewAnswerType? = null,
                @SerializedName("rejectLabels") val rejectLabels: List<String>? = null,
                @SerializedName("reviewRejectType") val reviewRejectType: ReviewRejectType? = null
            )
        }

        /**
         * Each address is an untyped map, so Gson reads nested objects as maps and every JSON
         * number as a Double. Callers must cast values to use them.
         */
        data class Info(
            @SerializedName("country") val country: String? = null,
            @SerializedName("firstName") val firstName: String? = null,
            @SerializedName("lastName") val lastName: String? = null,
            @SerializedName("middleName") val middleName: String? = null,
            @SerializedName("legalName") val legalName: String? = null,
            @SerializedName("gender") val gender: String? = null,
            @SerializedName("dob") val dob: String? = null,
            @SerializedName("placeOfBirth") val placeOfBirth: String? = null,
            @SerializedName("countryOfBirth") val countryOfBirth: String? = null,
            @SerializedName("stateOfBirth") val stateOfBirth: String? = null,
            @SerializedName("nationality") val nationality: String? = null,
            @SerializedName("addresses") val addresses: List<Map<String, Any>>? = null,
            @SerializedName("tin") val tin: String? = null
        )

    }
}
