package com.ixrevan.log

import android.util.Log

/**
 * The SDK's log sink. The default writes to logcat; a host may replace LoggerHolder.logger.
 */
interface Logger {
    fun v(tag: String, message: String, th: Throwable? = null)
    fun d(tag: String, message: String, th: Throwable? = null)
    fun i(tag: String, message: String, th: Throwable? = null)
    fun e(tag: String, message: String, th: Throwable? = null)
}

object LoggerHolder {
    var logger: Logger = object : Logger {
        override fun v(tag: String, message: String, th: Throwable?) { Log.v(tag, message, th) }
        override fun d(tag: String, message: String, th: Throwable?) { Log.d(tag, message, th) }
        override fun i(tag: String, message: String, th: Throwable?) { Log.i(tag, message, th) }
        override fun e(tag: String, message: String, th: Throwable?) { Log.e(tag, message, th) }
    }
}

object LogTags {
    /** The tag of an object is its class's simple name, prefixed so the SDK's lines can be filtered. */
    fun tag(any: Any): String = "SNS_" + any.javaClass.simpleName
}
