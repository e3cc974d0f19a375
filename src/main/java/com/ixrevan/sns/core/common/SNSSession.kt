package com.ixrevan.sns.core.common

import android.os.Parcel
import android.os.Parcelable
import com.ixrevan.sns.core.data.model.creator
import com.ixrevan.sns.core.data.model.read
import com.ixrevan.sns.core.data.model.writeValues

/**
 * What the host hands to the SDK: the server's base URL and the applicant's access token.
 */
data class SNSSession(val url: String, val token: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeValues(url, token)

    companion object {
        @JvmField
        val CREATOR = creator { SNSSession(it.read(), it.read()) }
    }
}
