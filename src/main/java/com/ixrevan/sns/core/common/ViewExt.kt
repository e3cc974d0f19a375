package com.ixrevan.sns.core.common

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.provider.OpenableColumns
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.properties.ReadOnlyProperty

/**
 * Appends a red asterisk to the title of a required field.
 */
fun CharSequence.formatRequired(context: Context, isRequired: Boolean): CharSequence {
    if (!isRequired) return this
    val mark = SpannableString(" *")
    mark.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, android.R.color.holo_red_dark)), 0, mark.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return SpannableStringBuilder(this).append(mark)
}

/**
 * Makes the links in the current text clickable. With a callback, a click hands it the URL instead
 * of opening it.
 */
fun TextView.handleUrlClicks(onLinkClicked: ((String) -> Unit)?) {
    movementMethod = LinkMovementMethod.getInstance()
    if (onLinkClicked == null) return
    val spannable = SpannableStringBuilder(text ?: return)
    spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
        val start = spannable.getSpanStart(span)
        val end = spannable.getSpanEnd(span)
        spannable.removeSpan(span)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onLinkClicked(span.url)
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = spannable
}

/**
 * Unwraps context wrappers until an activity of the asked type is found.
 */
inline fun <reified T : Activity> Context.findActivity(): T? {
    var context: Context? = this
    while (context != null) {
        if (context is T) return context
        context = (context as? ContextWrapper)?.baseContext
    }
    return null
}

/**
 * A view of the fragment's layout, looked up by id on each read.
 */
fun <T : View> Fragment.viewFinder(id: Int): ReadOnlyProperty<Fragment, T> =
    ReadOnlyProperty { fragment, _ -> fragment.requireView().findViewById(id) }

fun <T> collectLatestIn(flow: Flow<T>, scope: CoroutineScope, action: suspend (T) -> Unit): Job =
    scope.launch { flow.collectLatest(action) }

/**
 * The display name and the bytes of a file the system picker gave.
 */
suspend fun ContentResolver.readFile(uri: Uri): Pair<String, ByteArray> = withContext(Dispatchers.IO) {
    val name = query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "file"
    name to openInputStream(uri)!!.use { it.readBytes() }
}
