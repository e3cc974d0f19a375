package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Section of a questionnaire
 * @param id Section id, the key of its answers in Questionnaire.sections
 * @param title Section title
 * @param desc Section description
 * @param items Items of the section
 */
data class Section constructor(
	@SerializedName("id") val id: String?,
	@SerializedName("title") val title: String?,
	@SerializedName("desc") val desc: String?,
	@SerializedName("items") val items: List<Item>?
) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Items are written inline like Item.options: 0 for null, or 1, the count and each Item.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(id)
		parcel.writeString(title)
		parcel.writeString(desc)
		if (items == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(items.size)
			for (v in items) {
				v.writeToParcel(parcel, flags)
			}
		}
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Section> = object : Parcelable.Creator<Section> {
			override fun createFromParcel(parcel: Parcel): Section {
				val id: String? = parcel.readString()
				val title: String? = parcel.readString()
				val desc: String? = parcel.readString()
				val items: ArrayList<Item>? = if (parcel.readInt() == 0) null else {
					val n = parcel.readInt()
					ArrayList<Item>(n).apply { repeat(n) { add(Item.CREATOR.createFromParcel(parcel)) } }
				}
				return Section(id, title, desc, items)
			}

			override fun newArray(size: Int): Array<Section?> {
				return arrayOfNulls(size)
			}
		}
	}
}
