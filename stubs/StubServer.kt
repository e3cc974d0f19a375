/*
 * Serves HTTP on the loopback address and routes each path under /resources/ to canned or
 * in-memory JSON. Request handling locks the StubServer instance, the same lock its @Synchronized
 * setters use, so tests can change review states between requests. Posted questionnaires and
 * uploaded files are recorded for assertions, and unknown routes answer 404 error bodies.
 */
package com.ixrevan.sns.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * A stand-in for the SDK's server, which cannot be had here. It listens on 127.0.0.1, keeps one
 * applicant in memory (seeded from applicant.json) and answers every request from that state and
 * the request itself; strings and the questionnaire definition come from strings.json and
 * questionnaire.json. Each request needs "Authorization: Bearer <token>"; errors are
 * ApiErrorResponse JSON.
 */
class StubServer(private val token: String = "test-token", private val port: Int = 0) {

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val applicant = load("/applicant.json")
    private val strings = load("/strings.json")
    private val questionnaire = load("/questionnaire.json")
    private val docSets = applicant.getAsJsonObject("requiredIdDocs").getAsJsonArray("docSets").map { it.asJsonObject }

    /** Status per doc set type of the applicant, null while not submitted. */
    private val docs: MutableMap<String, JsonObject?> =
        docSets.associateTo(LinkedHashMap()) { it["idDocSetType"].asString to null }
    private var server: HttpServer? = null
    private var fileCount = 0

    /** The SDK config booleans served at /resources/sdk/config. */
    val config: MutableMap<String, Boolean> = ConcurrentHashMap(
        mapOf("skipPendingScreen" to false, "skipCompletedScreen" to false, "skipTemporaryRejectedScreen" to false)
    )

    /** The last code "sent" per (type, value), e.g. ("EMAIL", "a@b.c") -> "123456". */
    val sentCodes: MutableMap<Pair<String, String>, String> = ConcurrentHashMap()

    /** Uploaded file bodies by fileId. */
    val files: MutableMap<String, ByteArray> = ConcurrentHashMap()

    /** How many verification starts were posted. */
    @Volatile
    var verificationStarts = 0
        private set

    val applicantId: String get() = applicant["id"].asString

    /** Copies of the questionnaires stored on the applicant. */
    val questionnaires: List<JsonObject>
        @Synchronized get() = applicant.getAsJsonArray("questionnaires").map { it.asJsonObject.deepCopy() }

    /** Starts listening and returns the base URL. */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Marks [docSet] submitted with the review [answer] ("GREEN" / "RED"; null: under review). */
    @Synchronized
    fun review(docSet: String, answer: String?, comment: String? = null) {
        docs[docSet] = status(answer?.let { result(it, null, comment) }, docs[docSet])
    }

    /** Sets the applicant's review status and, with an [answer], its review result. */
    @Synchronized
    fun reviewApplicant(status: String, answer: String? = null, rejectType: String? = null, comment: String? = null) {
        val review = applicant.getAsJsonObject("review")
        review.addProperty("reviewStatus", status)
        review.add("reviewResult", answer?.let { result(it, rejectType, comment) } ?: JsonNull.INSTANCE)
    }

    /** Asks for a video identification that replaces every doc set but those in [outside]. */
    @Synchronized
    fun requireVideoIdent(outside: List<String>) {
        val required = applicant.getAsJsonObject("requiredIdDocs")
        required.addProperty("videoIdent", true)
        required.add("stepsOutsideVideoId", gson.toJsonTree(outside))
    }

    private fun handle(ex: HttpExchange) = synchronized(this) {
        val (code, body) = try {
            if (ex.requestHeaders.getFirst("Authorization") != "Bearer $token") {
                apiError(401, "Missing or wrong access token", "unauthorized")
            } else {
                val path = ex.requestURI.path.removePrefix("/resources/").split("/")
                route(ex.requestMethod, path, query(ex.requestURI.rawQuery), ex.requestBody.readBytes())
            }
        } catch (e: RuntimeException) {
            apiError(400, e.message ?: "Bad request", "badRequest")
        }
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, p: List<String>, q: Map<String, String>, body: ByteArray): Pair<Int, JsonElement> {
        val get = method == "GET"
        val post = method == "POST"
        val action = p.drop(2).joinToString("/")
        return when {
            get && p == listOf("applicants", "me") ->
                ok(JsonObject().apply { add("list", JsonObject().apply { add("items", JsonArray().apply { add(applicant) }) }) })
            get && p == listOf("sdk", "config") -> ok(JsonObject().apply { config.forEach { (k, v) -> addProperty(k, v) } })
            get && p == listOf("sdk", "strings") -> ok(strings)
            get && p.size == 2 && p[0] == "questionnaires" ->
                if (p[1] == questionnaireDefId()) ok(questionnaire)
                else apiError(404, "No questionnaire ${p[1]}", "notFound")
            p.size < 3 || p[0] != "applicants" || p[1] != applicantId -> apiError(404, "Not found: $method /${p.joinToString("/")}", "notFound")
            get && action == "requiredIdDocsStatus" ->
                ok(JsonObject().apply { add("requiredIdDocsStatus", JsonObject().apply { docs.forEach { (k, v) -> add(k, v) } }) })
            post && action == "verificationStart" -> {
                verificationStarts++
                applicant.getAsJsonObject("review").addProperty("reviewStatus", "pending")
                ok(JsonObject())
            }
            post && action == "questionnaires" -> {
                val posted = parse(body)
                val stored = applicant.getAsJsonArray("questionnaires")
                val i = stored.indexOfFirst { it.asJsonObject["id"] == posted["id"] }
                if (i >= 0) stored.set(i, posted) else stored.add(posted)
                submit("QUESTIONNAIRE", null)
                ok(posted)
            }
            post && action == "files" -> {
                val fileName = q["fileName"] ?: return apiError(400, "fileName is missing", "badRequest")
                val type = q["idDocSetType"]
                val id = ++fileCount
                files["$id"] = body
                type?.let { submit(it, id) }
                ok(JsonObject().apply {
                    addProperty("idDocSetType", type)
                    addProperty("idDocSubType", q["idDocSubType"])
                    addProperty("fileName", fileName)
                    addProperty("mimeType", URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream")
                    addProperty("fileId", "$id")
                })
            }
            post && p.size == 5 && p[2] == "confirmation" && p[3] in setOf("EMAIL", "PHONE") -> {
                val json = parse(body)
                val value = json["value"]?.asString ?: return apiError(400, "value is missing", "badRequest")
                val key = p[3] to value
                when (p[4]) {
                    "send" -> {
                        val code = Random.nextInt(100_000, 1_000_000).toString()
                        sentCodes[key] = code
                        println("sent code $code to $value")
                        ok(JsonObject())
                    }
                    "check" -> {
                        val code = json["code"]?.asString
                        if (code != null && code == sentCodes[key]) ok(JsonObject())
                        else apiError(400, "The code is not valid", "invalidCode")
                    }
                    else -> apiError(404, "Not found: $action", "notFound")
                }
            }
            else -> apiError(404, "Not found: $method /${p.joinToString("/")}", "notFound")
        }
    }

    /** Marks [docSet] submitted (awaiting review), adding [imageId] to its images. */
    private fun submit(docSet: String, imageId: Int?) {
        if (docSet !in docs) return
        docs[docSet] = status(null, docs[docSet]).also { s -> imageId?.let { s.getAsJsonArray("imageIds").add(it) } }
    }

    private fun status(result: JsonObject?, old: JsonObject?) = JsonObject().apply {
        add("reviewResult", result ?: JsonNull.INSTANCE)
        add("imageIds", old?.getAsJsonArray("imageIds")?.deepCopy() ?: JsonArray())
    }

    private fun result(answer: String, rejectType: String?, comment: String?) = JsonObject().apply {
        addProperty("reviewAnswer", answer)
        if (rejectType != null) addProperty("reviewRejectType", rejectType)
        addProperty("moderationComment", comment)
    }

    private fun questionnaireDefId() = docSets.firstOrNull { it["idDocSetType"]?.asString == "QUESTIONNAIRE" }
        ?.get("questionnaireDefId")?.asString

    private fun parse(body: ByteArray) = JsonParser.parseString(String(body)).asJsonObject

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun ok(body: JsonElement) = 200 to body

    private fun apiError(code: Int, description: String, name: String) = code to JsonObject().apply {
        addProperty("description", description)
        addProperty("code", code)
        addProperty("correlationId", UUID.randomUUID().toString())
        addProperty("errorName", name)
    }

    private fun load(name: String): JsonObject =
        StubServer::class.java.getResourceAsStream(name)!!.reader().use { JsonParser.parseReader(it).asJsonObject }
}
