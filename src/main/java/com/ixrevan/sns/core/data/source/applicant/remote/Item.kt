package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Item - The component used to describe the field.
 * @param id Item id
 * @param title Item title
 * @param desc Item description
 * @param type Component type
 * @param required Is it a required field
 * @param format Mask format
 * @param placeholder Component placeholder
 * @param condition Condition of the Item
 * @param options Options of the Item
 */
data class Item constructor(
	@SerializedName("id") val id: String?,
	@SerializedName("title") val title: String?,
	@SerializedName("desc") val desc: String?,
	@SerializedName("type") val type: String?,
	@SerializedName("required") val required: Boolean?,
	@SerializedName("format") val format: String?,
	@SerializedName("placeholder") val placeholder: String?,
	@SerializedName("condition") val condition: String?,
	@SerializedName("options") val options: List<Option>? = listOf()
) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Parcel stores no field names, so this write order must match createFromParcel exactly;
	 * reordering either side misreads every later value.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(id)
		parcel.writeString(title)
		parcel.writeString(desc)
		parcel.writeString(type)
		// A presence flag comes before the Boolean so a null survives the round trip: null writes
		// 0, true writes 1, 1, and false writes 1, 0.
		if (required == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(if (required) 1 else 0)
		}
		parcel.writeString(format)
		parcel.writeString(placeholder)
		parcel.writeString(condition)
		// Null options write a single 0. Otherwise the stream holds 1, the count and each Option
		// inline, so an empty list reads back empty, not null.
		if (options == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(options.size)
			for (v in options) {
				v.writeToParcel(parcel, flags)
			}
		}
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Item> = object : Parcelable.Creator<Item> {
			override fun createFromParcel(parcel: Parcel): Item {
				val id: String? = parcel.readString()
				val title: String? = parcel.readString()
				val desc: String? = parcel.readString()
				val type: String? = parcel.readString()
				// A zero flag marks a null value, otherwise the value follows
				val required: Boolean? = if (parcel.readInt() == 0) null else parcel.readInt() != 0
				val format: String? = parcel.readString()
				val placeholder: String? = parcel.readString()
				val condition: String? = parcel.readString()
				var options: ArrayList<Option>?
				if (parcel.readInt() == 0) {
					options = null
				} else {
					val n = parcel.readInt()
					options = ArrayList(n)
					for (i in 0 until n) {
						// Options are rebuilt through Option.CREATOR directly, matching the inline
						// writes above, so no class name is stored per entry.
						options.add(Option.CREATOR.createFromParcel(parcel))
					}
				}
				return Item(id, title, desc, type, required, format, placeholder, condition, options)
			}

			override fun newArray(size: Int): Array<Item?> {
				return arrayOfNulls(size)
			}
		}
	}
}
