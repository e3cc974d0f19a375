/*
 * Wraps the SDK's HTTP endpoints in suspend functions. Each function builds a path and hands off
 * to one inline request helper. request runs on the IO dispatcher and opens an HttpURLConnection
 * to the session URL plus that path with the session's bearer token. It writes an optional body
 * and decodes the reply with the shared Gson into the type the caller expects. Answers with HTTP
 * 400 or above become ApiException. Calls that need no result still decode the body as a
 * JsonObject, then drop it.
 */
package com.ixrevan.sns.core.data.source.common

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.model.remote.UploadedDocument
import com.ixrevan.sns.core.data.model.remote.response.ApiErrorResponse
import com.ixrevan.sns.core.data.model.remote.response.ListApplicantsResponse
import com.ixrevan.sns.core.data.model.remote.response.RequiredIdDocsStatusResponse
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.applicant.remote.QuestionnaireResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * A failed server call, carrying the server's error body.
 */
class ApiException(val error: ApiErrorResponse, val httpCode: Int) : Exception(error.description)

/**
 * The SDK's server client: every call goes to the session's base URL with its access token.
 */
class CommonRepository(private val session: SNSSession, private val gson: Gson) {

    suspend fun getApplicant(): ListApplicantsResponse = request("GET", "/resources/applicants/me")

    suspend fun getRequiredDocsStatus(applicantId: String): RequiredIdDocsStatusResponse =
        request("GET", "/resources/applicants/$applicantId/requiredIdDocsStatus")

    suspend fun getConfig(): JsonObject = request("GET", "/resources/sdk/config")

    /**
     * A TypeToken is needed because the default T::class.java would give only the erased Map
     * class, not Map<String, String>.
     */
    suspend fun getStrings(): Map<String, String> =
        request("GET", "/resources/sdk/strings", type = object : TypeToken<Map<String, String>>() {}.type)

    /**
     * defId is URL-encoded, so a defId containing "/" or spaces stays one path segment. The
     * applicantId paths are not encoded.
     */
    suspend fun getQuestionnaire(defId: String): QuestionnaireResponse = request("GET", "/resources/questionnaires/${encode(defId)}")

    suspend fun sendVerificationStart(applicantId: String) {
        // The empty JsonObject makes request send "{}" as JSON, since a null body sends no body
        // and no Content-Type.
        request<JsonObject>("POST", "/resources/applicants/$applicantId/verificationStart", JsonObject())
    }

    suspend fun submitQuestionnaire(applicantId: String, questionnaire: Questionnaire) {
        request<JsonObject>("POST", "/resources/applicants/$applicantId/questionnaires", questionnaire)
    }

    /**
     * fileName is always in the query, and the set type and subtype are added only when non-null.
     * For example, "a b.jpg" with "IDENTITY" gives "?fileName=a+b.jpg&idDocSetType=IDENTITY".
     */
    suspend fun uploadFile(applicantId: String, idDocSetType: String?, fileName: String, bytes: ByteArray, idDocSubType: String? = null): UploadedDocument =
        request("POST", "/resources/applicants/$applicantId/files?fileName=${encode(fileName)}" +
                (idDocSetType?.let { "&idDocSetType=${encode(it)}" } ?: "") +
                (idDocSubType?.let { "&idDocSubType=${encode(it)}" } ?: ""), bytes)

    suspend fun sendConfirmationCode(applicantId: String, type: String, value: String) {
        // Gson turns the map into {"value": value}.
        request<JsonObject>("POST", "/resources/applicants/$applicantId/confirmation/$type/send", mapOf("value" to value))
    }

    suspend fun checkConfirmationCode(applicantId: String, type: String, value: String, code: String) {
        request<JsonObject>("POST", "/resources/applicants/$applicantId/confirmation/$type/check", mapOf("value" to value, "code" to code))
    }

    /**
     * This is form encoding, so a space becomes "+" rather than "%20".
     */
    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    /**
     * A ByteArray body goes as raw bytes, any other body as JSON. A 4xx/5xx answer throws
     * ApiException with the parsed error body.
     */
    private suspend inline fun <reified T> request(method: String, path: String, body: Any? = null, type: Type = T::class.java): T =
        withContext(Dispatchers.IO) {
            // Trimming the trailing "/" avoids a double slash, since every path here starts with
            // "/".
            val connection = URL(session.url.trimEnd('/') + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.setRequestProperty("Authorization", "Bearer ${session.token}")
                if (body != null) {
                    val raw = body is ByteArray
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", if (raw) "application/octet-stream" else "application/json")
                    // use closes the output stream once the body is written.
                    connection.outputStream.use { it.write(if (raw) body as ByteArray else gson.toJson(body).toByteArray()) }
                }
                // Reading responseCode sends the request and waits for the status line.
                val code = connection.responseCode
                // The error stream can be null, for example on an empty error reply, and text is
                // then null.
                val text = (if (code < 400) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() }
                if (code >= 400) {
                    // Gson returns null for a null or empty text, so the fallback ApiErrorResponse
                    // carries only the HTTP code.
                    throw ApiException(gson.fromJson(text, ApiErrorResponse::class.java) ?: ApiErrorResponse(null, code, null, null, null), code)
                }
                gson.fromJson<T>(text, type)
            } finally {
                // disconnect runs in finally, so the connection is released on success, on
                // ApiException and on I/O failure.
                connection.disconnect()
            }
        }
}
