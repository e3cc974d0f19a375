package com.ixrevan.sns.presentation.screen.questionnary.model

import com.ixrevan.sns.core.data.source.applicant.remote.Item
import com.ixrevan.sns.core.domain.Country

/**
 * One questionnaire item with the id of its section; data carries the country lists that the
 * phone and country views offer.
 */
class QuestionnaireField(val sectionId: String, val item: Item, val data: Data?) {

    val isRequired: Boolean
        get() = item.required == true

    class Data(val config: Config?, val country: Country?)

    /**
     * countries maps a country code to its shown name; countryCode is the preselected one.
     */
    class Config(val countries: Map<String, String>?, val countryCode: String?)
}
