/*
 * Gson-mapped review block carrying only a nullable level name.
 */
package com.ixrevan.sns.core.data.model.remote.response

import com.google.gson.annotations.SerializedName

data class InspectionReview(
    @SerializedName("levelName")
    val levelName: String?,
)
