package com.ixrevan.sns.core.data.model.remote

import com.google.gson.annotations.SerializedName

/**
 * An uploaded file by its id; equal ids are the same file.
 */
data class DocumentItem(@SerializedName("id") val id: String?)
