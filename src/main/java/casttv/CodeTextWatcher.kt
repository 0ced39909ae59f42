package casttv

import android.text.Editable
import android.text.TextWatcher
import com.garreno.app.ui.main.cast_tv.CastTVFragment

/** Keeps the typed TV code as the fragment's castCode and clears the field's error. */
class CodeTextWatcher(private val fragment: CastTVFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        fragment.castCode = s?.toString()
        fragment.binding.codeLayout.error = null
    }
}
