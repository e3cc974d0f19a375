/*
 * Single-method callback for a selected position, usable as a lambda.
 */
package com.ixrevan.sns.presentation.screen.questionnary.views

internal fun interface OnPositionSelectedListener {
    fun onPositionSelected(position: Int)
}
