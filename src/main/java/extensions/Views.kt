package extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.garreno.app.base.BaseHost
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

/** Opens url in the host's custom tab, or in the browser from any other activity. */
fun Activity.openUrl(url: String) = (this as? BaseHost)?.getCustomTabsManager()?.open(Uri.parse(url))
    ?: startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

/** A counter as shown under posts: 999, then 1,2 mil, then 3,4 mi. */
fun formatCount(count: Int): String = when {
    count < 1000 -> count.toString()
    count < 1_000_000 -> "%.1f mil".format(java.util.Locale("pt", "BR"), count / 1000.0).replace(",0 ", " ")
    else -> "%.1f mi".format(java.util.Locale("pt", "BR"), count / 1_000_000.0).replace(",0 ", " ")
}
