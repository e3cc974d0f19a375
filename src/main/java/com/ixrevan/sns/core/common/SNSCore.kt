package com.ixrevan.sns.core.common

import android.view.View
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.listener.SNSDefaultIconHandler
import com.ixrevan.sns.core.data.listener.SNSEventHandler
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.widget.autocompletePhone.bottomsheet.SNSPickerDialog

/**
 * The SDK's global objects. The event handler and the customization are handed in by the host and
 * may be null; the icon handler and the country picker have the SDK's own defaults.
 */
class SNSCore(
    var eventHandler: SNSEventHandler? = null,
    var customization: SNSCustomization? = null,
) {
    val iconHandler: SNSIconHandler = SNSDefaultIconHandler()
    val countryPicker: SNSCountryPicker = SNSPickerDialog.Picker

    companion object {
        @JvmStatic
        var instance: SNSCore = SNSCore()
    }
}

/**
 * Host hook that restyles views after the SDK builds them.
 */
interface SNSCustomization {
    fun apply(view: View)
}
