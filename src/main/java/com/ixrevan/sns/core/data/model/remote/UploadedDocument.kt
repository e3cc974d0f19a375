package com.ixrevan.sns.core.data.model.remote

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a file upload; fileId is what a questionnaire answer stores.
 */
data class UploadedDocument(
    @SerializedName("idDocSetType") val idDocSetType: String?,
    @SerializedName("idDocType") val idDocType: String?,
    @SerializedName("idDocSubType") val idDocSubType: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("fileName") val fileName: String?,
    @SerializedName("mimeType") val mimeType: String?,
    @SerializedName("fileId") var fileId: String?
)
