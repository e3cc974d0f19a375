package com.ixrevan.sns.core.data.listener

/**
 * Events the SDK reports to the host.
 */
sealed class SNSEvent {
    object UserStartedVerification : SNSEvent()
    object VerificationSkipped : SNSEvent()
}

/**
 * Handed in by the host to hear the SDK's events.
 */
fun interface SNSEventHandler {
    fun onEvent(event: SNSEvent)
}
