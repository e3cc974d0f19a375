/*
 * Gson-parsed token reply; token and userId stay null when the JSON omits them.
 */
package com.ixrevan.sns.core.data.model.remote.response

import com.google.gson.annotations.SerializedName

data class AccessTokenResponse(
    @SerializedName("token")
    val token: String?,
    @SerializedName("userId")
    val userId: String?,
)
