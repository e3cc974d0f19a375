package com.ixrevan.sns.core.common

import android.os.Parcel
import android.os.Parcelable

/**
 * What the host hands to the SDK: the server's base URL and the applicant's access token.
 */
data class SNSSession(val url: String, val token: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(token)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SNSSession> = object : Parcelable.Creator<SNSSession> {
            override fun createFromParcel(parcel: Parcel) = SNSSession(parcel.readString()!!, parcel.readString()!!)

            override fun newArray(size: Int): Array<SNSSession?> = arrayOfNulls(size)
        }
    }
}
