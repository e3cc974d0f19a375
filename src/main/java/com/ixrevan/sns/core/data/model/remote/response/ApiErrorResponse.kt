/*
 * Gson-mapped API error body with a description, numeric codes, a correlation id and an error
 * name; every field is nullable, so absent keys read as null.
 */
package com.ixrevan.sns.core.data.model.remote.response

import com.google.gson.annotations.SerializedName

data class ApiErrorResponse(
    @SerializedName("description")
    val description: String?,
    @SerializedName("code")
    val code: Int?,
    @SerializedName("correlationId")
    val correlationId: String?,
    @SerializedName("errorCode")
    val errorCode: Int?,
    @SerializedName("errorName")
    val errorName: String?,
)
