/*
 * A text view that acts as the camera's shutter. A click reports a photo and a long click reports
 * the start of a recording. Once the caller has passed true to setRecording, lifting or cancelling
 * the touch reports the end of the recording instead.
 */
package com.garreno.app.ui.stories.camera

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/** The camera's shutter: a tap takes a photo; held, it records a video until released. */
class CaptureButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var recording = false
    private var onStopRecording: () -> Unit = {}

    fun setRecording(recording: Boolean) {
        this.recording = recording
        text = if (recording) "●" else ""
    }

    fun setOnTakePhotoListener(listener: () -> Unit) = setOnClickListener { listener() }

    /**
     * Returning true consumes the long click.
     */
    fun setOnStartRecordingListener(listener: () -> Unit) = setOnLongClickListener { listener(); true }

    fun setOnStopRecordingListener(listener: () -> Unit) {
        onStopRecording = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // If recording was never set to true, the release goes to the normal handling and no stop
        // is reported.
        if (recording && (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)) {
            onStopRecording()
            // The event is returned without calling super, so the release is not also handled as a
            // click.
            return true
        }
        return super.onTouchEvent(event)
    }
}
