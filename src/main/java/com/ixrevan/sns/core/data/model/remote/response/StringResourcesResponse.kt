/*
 * Gson-mapped string resources for one type and language, with a Conf holding the gtc and pp
 * strings.
 */
package com.ixrevan.sns.core.data.model.remote.response

import com.google.gson.annotations.SerializedName

data class StringResourcesResponse(
    @SerializedName("type")
    val type: String,
    @SerializedName("lang")
    val lang: String,
    @SerializedName("conf")
    val conf: Conf
)  {
    data class Conf(
        @SerializedName("gtc")
        val gtc: String,
        @SerializedName("pp")
        val pp: String
    )
}
