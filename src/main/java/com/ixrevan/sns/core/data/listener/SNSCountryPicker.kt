package com.ixrevan.sns.core.data.listener

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * Lets the user pick one of [countries]. The choice goes to the fragment result [requestKey] under
 * [resultKey] when both are given, else to [callBack].
 */
interface SNSCountryPicker {
    fun pickCountry(
        context: Context,
        countries: List<CountryItem>,
        callBack: SNSCountryPickerCallBack,
        requestKey: String?,
        resultKey: String?
    )

    data class CountryItem(val code: String, val name: String) {
        companion object {
            /** One item per entry of a code -> name map, in the map's order. */
            fun fromMap(map: Map<String, String>): List<CountryItem> = map.map { (code, name) -> CountryItem(code, name) }
        }
    }

    interface SNSCountryPickerCallBack {
        fun onItemSelected(item: CountryItem)
    }
}

/**
 * A flag placeholder: a 24x16 dp rounded rectangle whose hue comes from the country code.
 */
fun SNSCountryPicker.CountryItem.getFlagDrawable(context: Context): Drawable? = GradientDrawable().apply {
    val density = context.resources.displayMetrics.density
    setColor(Color.HSVToColor(floatArrayOf(Math.floorMod(code.hashCode() * 47, 360).toFloat(), 0.6f, 0.9f)))
    cornerRadius = 2 * density
    setSize((24 * density).toInt(), (16 * density).toInt())
}
