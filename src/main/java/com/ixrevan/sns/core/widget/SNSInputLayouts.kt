package com.ixrevan.sns.core.widget

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.google.android.material.textfield.TextInputLayout
import java.text.DateFormat
import java.util.Calendar

/**
 * A text input with a flag at its start. The flag is the layout's start icon view, so
 * [setStartIconDrawable] and [flagView] show the same image.
 */
class SNSFlaggedInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputLayout(context, attrs) {

    val flagView: ImageView = findViewById(com.google.android.material.R.id.text_input_start_icon)

    init {
        // Flags keep their own colours; an empty icon keeps the flag's place until one is set.
        setStartIconTintList(null)
        startIconDrawable = ColorDrawable(Color.TRANSPARENT)
    }
}

/**
 * A date input: a click on the edit text opens a date picker, and the picked date is written with
 * [dateFormatter]. The text is not typed.
 */
open class SNSDateInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputLayout(context, attrs) {

    var dateFormatter: DateFormat = DateFormat.getDateInstance()

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        if (child is EditText) {
            child.isFocusable = false
            child.setOnClickListener { pickDate() }
        }
    }

    private fun pickDate() {
        // The picker starts at the shown date, or today when there is none.
        val calendar = Calendar.getInstance()
        runCatching { dateFormatter.parse(editText?.text.toString()) }.getOrNull()?.let { calendar.time = it }
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            onDatePicked(calendar)
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).show()
    }

    protected open fun onDatePicked(calendar: Calendar) = write(calendar)

    protected fun write(calendar: Calendar) {
        editText?.setText(dateFormatter.format(calendar.time))
    }
}

/**
 * A date and time input: after the date, a time picker opens, and then the value is written.
 */
class SNSDateTimeInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SNSDateInputLayout(context, attrs) {

    init {
        dateFormatter = DateFormat.getDateTimeInstance()
    }

    override fun onDatePicked(calendar: Calendar) {
        TimePickerDialog(context, { _, hour, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            write(calendar)
        }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], android.text.format.DateFormat.is24HourFormat(context)).show()
    }
}
