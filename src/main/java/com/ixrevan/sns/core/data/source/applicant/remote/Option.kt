/*
 * Describes one selectable choice of a form item, mapped from JSON by Gson and passed through a
 * Parcel as two strings, value then title.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Option of an item
 * @param value Option value
 * @param title Option title
 */
data class Option constructor(
	@SerializedName("value") val value: String?,
	@SerializedName("title") val title: String?
) : Parcelable {
	/**
	 * Yields the title, or an empty string when the title is null.
	 */
	override fun toString(): String {
		return title ?: ""
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The write order must match createFromParcel, which reads value first and title second.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(value)
		parcel.writeString(title)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Option> = object : Parcelable.Creator<Option> {
			override fun createFromParcel(parcel: Parcel): Option {
				val value: String? = parcel.readString()
				val title: String? = parcel.readString()
				return Option(value, title)
			}

			override fun newArray(size: Int): Array<Option?> {
				return arrayOfNulls(size)
			}
		}
	}
}
