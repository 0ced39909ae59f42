/*
 * Reformats an EditText's content as a masked CPF after each edit when mode is 1. It keeps at most
 * eleven digits and moves the cursor to the end.
 */
package cpf

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Formats what is typed as a CPF, 000.000.000-00 (mode 1; other modes leave the text as typed). */
class CpfTextWatcher(private val editText: EditText, private val mode: Int) : TextWatcher {
    /**
     * Set while this watcher calls setText, whose own afterTextChanged would otherwise re-enter
     * this method.
     */
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (formatting || mode != 1 || s == null) return
        val digits = s.filter { it.isDigit() }.take(11)
        val formatted = StringBuilder()
        // Digits 12345678901 become 123.456.789-01.
        digits.forEachIndexed { i, c ->
            if (i == 3 || i == 6) formatted.append('.')
            if (i == 9) formatted.append('-')
            formatted.append(c)
        }
        // Skips setText when the text is already masked.
        if (formatted.toString() == s.toString()) return
        formatting = true
        editText.setText(formatted)
        editText.setSelection(formatted.length)
        formatting = false
    }
}
