package com.garreno.app.ui.stories.preview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** How long the story shows: each tap moves to the next of 5, 10 and 15 seconds. */
class StoriesDurationButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    private val durations = intArrayOf(5, 10, 15)
    private var index = 0

    init {
        text = "${durations[index]}s"
        setOnClickListener { updateDurationState() }
    }

    fun updateDurationState() {
        index = (index + 1) % durations.size
        text = "${durations[index]}s"
    }

    fun selectedDuration() = durations[index]
}
