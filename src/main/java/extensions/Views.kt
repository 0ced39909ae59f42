package extensions

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.textfield.TextInputLayout

/** Each change of the text clears layout's error and hands the text to onChanged. */
fun EditText.bindValidator(layout: TextInputLayout, onChanged: (String) -> Unit) = doAfterTextChanged {
    layout.error = null
    onChanged(it.toString())
}

fun Activity.hideKeyboard() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}
