/*
 * Splits a string at a delimiter into exactly two parts, else gives null.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

class StringPair(val first: String, val second: String)

internal fun String.splitPair(delimeter: String) : StringPair? {
    val split = this.split(delimeter)
    /**
     * Only two parts pass: "a:b:c" split at ":", or a string without ":", gives null.
     */
    if (split.size == 2) {
        return StringPair(split[0], split[1])
    } else {
        return null
    }
}
