package com.ixrevan.sns.core.data.model

import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * The SDK settings the server sends, kept as JSON.
 */
data class VerificationConfig(val settings: JsonObject)

/**
 * Which status screens the server's config skips. A missing setting shows the screen.
 */
object SkipRules {
    fun skipPendingScreen(config: VerificationConfig, gson: Gson): Boolean = isSet(config, gson, "skipPendingScreen")

    fun skipCompletedScreen(config: VerificationConfig, gson: Gson): Boolean = isSet(config, gson, "skipCompletedScreen")

    fun skipTemporaryRejectedScreen(config: VerificationConfig, gson: Gson): Boolean =
        isSet(config, gson, "skipTemporaryRejectedScreen")

    private fun isSet(config: VerificationConfig, gson: Gson, key: String): Boolean =
        gson.fromJson(config.settings.get(key), Boolean::class.javaObjectType) == true
}
