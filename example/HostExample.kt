package com.ixrevan.sns.example

import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrevan.internal.R
import com.ixrevan.sns.SNSActivity
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.stubs.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What a host app does to start the SDK, run under Robolectric against the server stand-in:
 * `mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun run() {
        val server = StubServer(token = "example-token")
        val session = SNSSession(server.start(), "example-token")

        val intent = Intent(RuntimeEnvironment.getApplication(), SNSActivity::class.java)
            .putExtra(SNSActivity.EXTRA_SESSION, session)
        val activity = Robolectric.buildActivity(SNSActivity::class.java, intent).setup().get()
        val rows = activity.findViewById<LinearLayout>(R.id.sns_status_documents)
        idleUntil { rows.childCount > 0 }
        println("Status screen: ${activity.findViewById<TextView>(R.id.sns_status_title).text}")
        println("  ${activity.findViewById<TextView>(R.id.sns_status_subtitle).text}")
        for (i in 0 until rows.childCount) println("  - ${(rows.getChildAt(i) as TextView).text.toString().replace("\n", ": ")}")

        rows.getChildAt(0).performClick()
        idleUntil { activity.findViewById<TextView>(R.id.sns_helper_title)?.text?.isNotEmpty() == true }
        println("Document step: ${activity.findViewById<TextView>(R.id.sns_helper_title).text}")
        println("  ${activity.findViewById<TextView>(R.id.sns_helper_brief).text}")
        println("  take photo enabled: ${activity.findViewById<android.view.View>(R.id.sns_primary_button).isEnabled}")
        server.stop()
    }
}
