/*
 * Represents a submitted questionnaire response with its record metadata and a list of sections,
 * mapped from JSON by Gson and carried across a Parcel. Seven strings are written first, then the
 * sections as a presence flag, a count and each Section's own parcel data, and createFromParcel
 * must read them back in exactly this order.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Questionnaire response
 *
 * @param recordId Record id
 * @param id Id
 * @param clientId Client id
 * @param modifiable Whether the response is modifiable
 * @param createdAt Date of the response creation
 * @param title Title
 * @param desc Description
 * @param sections Sections list
 * @see Section
 */
data class QuestionnaireResponse constructor(
	@SerializedName("_id") val recordId: String?,
	@SerializedName("id") val id: String?,
	@SerializedName("clientId") val clientId: String?,
	@SerializedName("modifiable") val modifiable: String?,
	@SerializedName("createdAt") val createdAt: String?,
	@SerializedName("title") val title: String?,
	@SerializedName("desc") val desc: String?,
	@SerializedName("sections") val sections: List<Section>?
) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Any change to the field order here needs the same change in createFromParcel, or later reads
	 * take the wrong bytes.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(recordId)
		parcel.writeString(id)
		parcel.writeString(clientId)
		parcel.writeString(modifiable)
		parcel.writeString(createdAt)
		parcel.writeString(title)
		parcel.writeString(desc)
		// For example, two sections write 1, then 2, then both Section payloads, while null writes
		// only 0.
		if (sections == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(sections.size)
			for (v in sections) {
				v.writeToParcel(parcel, flags)
			}
		}
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<QuestionnaireResponse> = object : Parcelable.Creator<QuestionnaireResponse> {

			override fun createFromParcel(parcel: Parcel): QuestionnaireResponse {
				val recordId: String? = parcel.readString()
				val id: String? = parcel.readString()
				val clientId: String? = parcel.readString()
				val modifiable: String? = parcel.readString()
				val createdAt: String? = parcel.readString()
				val title: String? = parcel.readString()
				val desc: String? = parcel.readString()
				var sections: ArrayList<Section>?
				if (parcel.readInt() == 0) {
					sections = null
				} else {
					// The count sizes the list and bounds the loop, so each Section reads its own
					// fields from the current parcel position.
					val n = parcel.readInt()
					sections = ArrayList(n)
					for (i in 0 until n) {
						sections.add(Section.CREATOR.createFromParcel(parcel))
					}
				}
				return QuestionnaireResponse(recordId, id, clientId, modifiable, createdAt, title, desc, sections)
			}

			override fun newArray(size: Int): Array<QuestionnaireResponse?> {
				return arrayOfNulls(size)
			}
		}
	}
}
