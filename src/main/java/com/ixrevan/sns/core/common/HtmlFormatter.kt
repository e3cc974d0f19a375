package com.ixrevan.sns.core.common

import android.content.Context
import androidx.core.text.HtmlCompat
import com.ixrevan.sns.core.data.source.dynamic.DynamicRepository.LocalizedStrings

/**
 * Turns the server's HTML snippets into styled text.
 */
object HtmlFormatter {

    /**
     * Trailing line breaks that the HTML parser adds after block tags are dropped.
     */
    fun format(text: CharSequence, context: Context): CharSequence =
        HtmlCompat.fromHtml(text.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT).trimEnd('\n')

    /**
     * The first key with a non-blank string wins; null when none has one.
     */
    fun resolve(strings: LocalizedStrings, vararg keys: String): CharSequence? =
        keys.firstNotNullOfOrNull { key -> strings.getString(key)?.takeIf { it.isNotBlank() } }
            ?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT).trimEnd('\n') }
}
