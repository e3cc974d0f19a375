package com.ixrevan.sns.core.widget.autocompletePhone

import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.ixrevan.log.LogTags
import com.ixrevan.log.LoggerHolder
import com.ixrevan.sns.core.common.SNSCore
import com.ixrevan.sns.core.data.listener.SNSCountryPicker
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.data.listener.getFlagDrawable
import com.ixrevan.sns.core.domain.Country

/**
 * Phone input helper on libphonenumber. The input holds the whole number, "+<dial code><number>";
 * the selected country shows as the input's start icon (its flag), and a click on it picks another
 * country, whose dial code then replaces the old one in the text.
 */
class PhoneNumberKit(private val country: Country, private val tag: String?) {

    private val util = PhoneNumberUtil.getInstance()
    private var input: TextInputLayout? = null
    private var selected: SNSCountryPicker.CountryItem? = null

    fun attachToInput(
        input: TextInputLayout,
        countries: List<SNSCountryPicker.CountryItem>,
        selected: SNSCountryPicker.CountryItem?
    ) {
        this.input = input
        select(selected)
        input.setStartIconOnClickListener {
            SNSCore.instance.countryPicker.pickCountry(input.context, countries, object : SNSCountryPicker.SNSCountryPickerCallBack {
                override fun onItemSelected(item: SNSCountryPicker.CountryItem) = select(item)
            }, null, null)
        }
    }

    /** True when the input parses, with the selected country as the default region, to a valid number. */
    fun isValid(): Boolean = parse()?.let { util.isValidNumber(it) } ?: false

    /**
     * The national number without the country code, or the typed digits less the selected dial
     * code when the input does not parse. Null before the kit is attached.
     */
    fun getPurePhoneNumber(): String? {
        val text = input?.editText?.text?.toString() ?: return null
        parse()?.let { return util.getNationalSignificantNumber(it) }
        return text.filter { it.isDigit() }.removePrefix(dialCode().orEmpty())
    }

    private fun dialCode(): String? = selected?.let { country.dialCodes[it.code]?.dialCode }

    private fun parse(): Phonenumber.PhoneNumber? {
        val text = input?.editText?.text?.toString()?.takeIf { it.isNotBlank() } ?: return null
        return try {
            util.parse(text, selected?.code ?: "ZZ")
        } catch (e: NumberParseException) {
            LoggerHolder.logger.d(tag ?: LogTags.tag(this), "Not a phone number: ${e.errorType}")
            null
        }
    }

    private fun select(item: SNSCountryPicker.CountryItem?) {
        val input = input ?: return
        val number = getPurePhoneNumber().orEmpty()
        selected = item
        // With no country the start icon still shows, as "more", so that one can be picked.
        input.startIconDrawable = item?.getFlagDrawable(input.context)
            ?: SNSCore.instance.iconHandler.onResolveIcon(input.context, SNSIconHandler.SNSCommonIcons.MORE.imageName)
        dialCode()?.let { input.editText?.setText("+$it$number") }
    }
}
