package com.ixrevan.sns.core.domain

import com.google.i18n.phonenumbers.PhoneNumberUtil

/**
 * Phone country data: the dial code of each region, keyed by its ISO code ("US" -> "1").
 */
data class Country(val dialCodes: Map<String, DialCode>) {

    data class DialCode(val dialCode: String?)

    companion object {
        /** Every region libphonenumber knows, with its calling code. */
        fun all(): Country = PhoneNumberUtil.getInstance().let { util ->
            Country(util.supportedRegions.associateWith { DialCode(util.getCountryCodeForRegion(it).toString()) })
        }
    }
}
