/*
 * Carries a questionnaire id and a map of section entries, mapped from JSON by Gson and flattened
 * into a Parcel. The map is written as a presence flag, a count and key/value pairs, and
 * createFromParcel reads them back in that order.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The questionnaire object with sections
 * @param sections Sections of the questionnaire
 */
data class Questionnaire constructor(
	@SerializedName("id") val id: String?,
	@SerializedName("sections") var sections: MutableMap<String, Any?>? = mutableMapOf()
) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(id)
		// A null map writes only the flag 0, while an empty map writes 1 and then a count of 0.
		if (sections == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(sections?.size ?: 0)
			sections?.let {
				for ((k, v) in it) {
					parcel.writeString(k)
					// writeValue tags each value with its type, so readValue can rebuild it.
					parcel.writeValue(v)
				}
			}
		}
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Questionnaire> = object : Parcelable.Creator<Questionnaire> {

			override fun createFromParcel(parcel: Parcel): Questionnaire {
				val id: String? = parcel.readString()
				var sections: MutableMap<String, Any?>?
				if (parcel.readInt() == 0) {
					sections = null
				} else {
					val n = parcel.readInt()
					sections = mutableMapOf()
					for (i in 0 until n) {
						val k = parcel.readString()
						// The class loader lets readValue recreate Parcelable or other custom
						// values.
						val v = parcel.readValue(Questionnaire::class.java.classLoader)
						@Suppress("UNCHECKED_CAST")
						(sections as MutableMap<String?, Any?>)[k] = v
					}
				}
				return Questionnaire(id, sections)
			}

			override fun newArray(size: Int): Array<Questionnaire?> {
				return arrayOfNulls(size)
			}
		}
	}
}
