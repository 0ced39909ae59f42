package listeners

import android.view.View

/** Focusing the field counts as a tap on it, so the same click listener opens the input. */
class FocusChangeListener : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) view.performClick()
    }
}
