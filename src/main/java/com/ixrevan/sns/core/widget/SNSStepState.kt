package com.ixrevan.sns.core.widget

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.ixrevan.internal.R

enum class SNSStepState { INIT, PENDING, APPROVED, REJECTED }

/**
 * Stores [state] on the view and shows it: REJECTED draws a red outline over the view, any other
 * state removes it.
 */
fun View.setSnsStepState(state: SNSStepState) {
    setTag(R.id.sns_step_state, state)
    foreground = if (state == SNSStepState.REJECTED) {
        GradientDrawable().apply {
            val density = resources.displayMetrics.density
            setStroke((2 * density).toInt(), ContextCompat.getColor(context, R.color.sns_color_rejected))
            cornerRadius = 4 * density
        }
    } else null
}

/** The state last set by [setSnsStepState], null before any. */
val View.snsStepState: SNSStepState?
    get() = getTag(R.id.sns_step_state) as? SNSStepState
