package com.ixrevan.sns.core.presentation

import androidx.fragment.app.Fragment

/**
 * Names the screen a fragment shows, for the SDK's screen log.
 */
internal object SNSAnalyticsScreenMapper {
    fun getScreenByFragment(fragment: Fragment): String = fragment.javaClass.simpleName.removeSuffix("Fragment") + "Screen"
}
