package com.ixrevan.sns

import android.content.Intent
import android.os.Looper
import com.ixrevan.sns.core.common.SNSSession
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Idles the main looper, moving its clock by [stepMs] a round, until [value] gives non-null, while
 * the server calls run on their threads.
 */
fun <T : Any> await(timeoutMs: Long = 10_000, stepMs: Long = 0, value: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        value()?.let { return it }
        if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting")
        Thread.sleep(10)
    }
}

/** Starts the SDK the way a host app does. */
fun launchSdk(url: String, token: String = "test-token"): SNSActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), SNSActivity::class.java)
        .putExtra(SNSActivity.EXTRA_SESSION, SNSSession(url, token))
    return Robolectric.buildActivity(SNSActivity::class.java, intent).setup().get()
}
