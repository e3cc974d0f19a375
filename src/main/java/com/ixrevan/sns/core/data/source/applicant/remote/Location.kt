/*
 * Latitude, longitude and accuracy floats, mapped from JSON fields by Gson.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("lat") val lat: Float,
    @SerializedName("lon") val lon: Float,
    @SerializedName("accuracy") val accuracy: Float
)
