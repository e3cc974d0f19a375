/*
 * A dialog fragment that shows a list of items and delivers the one tapped. Items and result keys
 * live in the arguments bundle, so they survive recreation. The callback is only a field and does
 * not survive. Delivery goes through the fragment result API when both keys are set, and through
 * the callback otherwise. Picker adapts this dialog to SNSCountryPicker by mapping country code
 * and name to an item's id and title, and back again.
 */
package com.ixrevan.sns.core.widget.autocompletePhone.bottomsheet

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.setFragmentResult
import com.ixrevan.sns.core.common.findActivity
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.model.creator
import com.ixrevan.sns.core.data.model.read
import com.ixrevan.sns.core.data.model.writeValues

/**
 * A list of [Item]s to pick one from. The picked item goes to the fragment result requestKey under
 * resultKey when both are given, else to the callback (which does not survive recreation).
 */
class SNSPickerDialog : AppCompatDialogFragment() {

    /**
     * Kept only in memory; after recreation it is null, and a pick without keys reaches no one.
     */
    private var onPicked: ((Item) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A missing list gives an empty dialog rather than a crash.
        val items = args.getParcelableArrayList<Item>(ARG_ITEMS).orEmpty()
        return AlertDialog.Builder(requireContext())
            .setItems(items.map { it.title }.toTypedArray()) { _, which -> deliver(items[which]) }
            .create()
    }

    private fun deliver(item: Item) {
        val requestKey = requireArguments().getString(ARG_REQUEST_KEY)
        val resultKey = requireArguments().getString(ARG_RESULT_KEY)
        // Both keys are needed. With only one of them the pick falls back to the callback, and the
        // result bundle holds the Item as a parcelable under resultKey.
        if (requestKey != null && resultKey != null) {
            setFragmentResult(requestKey, bundleOf(resultKey to item))
        } else {
            onPicked?.invoke(item)
        }
    }

    data class Item(val id: String, val title: String) : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * The creator reads fields back in the same order, id then title, so the two must change
         * together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeValues(id, title)

        companion object {
            // Exposed as a static field because the Parcelable machinery looks up CREATOR by
            // reflection.
            @JvmField
            val CREATOR = creator { Item(it.read(), it.read()) }
        }
    }

    /**
     * The default country picker: shows this dialog in the context's activity. Without a
     * FragmentActivity nothing is shown.
     */
    object Picker : SNSCountryPicker {
        override fun pickCountry(
            context: Context,
            countries: List<SNSCountryPicker.CountryItem>,
            callBack: SNSCountryPicker.SNSCountryPickerCallBack,
            requestKey: String?,
            resultKey: String?
        ) {
            // Without a FragmentActivity the method returns and the callback is never called.
            val activity: FragmentActivity = context.findActivity() ?: return
            // The country item is rebuilt from the code and name only. When both keys are given,
            // the callback is skipped and the pick goes to the fragment result instead.
            newInstance(countries.map { Item(it.code, it.name) }, requestKey, resultKey) {
                callBack.onItemSelected(SNSCountryPicker.CountryItem(it.id, it.title))
            }.show(activity.supportFragmentManager, TAG)
        }
    }

    companion object {
        private const val TAG = "SNSPickerDialog"
        private const val ARG_ITEMS = "items"
        private const val ARG_REQUEST_KEY = "request_key"
        private const val ARG_RESULT_KEY = "result_key"

        /**
         * Pass both keys for a result that survives recreation, or both null to use onPicked.
         */
        fun newInstance(items: List<Item>, requestKey: String?, resultKey: String?, onPicked: ((Item) -> Unit)?) =
            SNSPickerDialog().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_ITEMS, ArrayList(items))
                    putString(ARG_REQUEST_KEY, requestKey)
                    putString(ARG_RESULT_KEY, resultKey)
                }
                this.onPicked = onPicked
            }
    }
}
