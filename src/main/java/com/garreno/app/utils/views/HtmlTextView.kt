/*
 * Text view that treats any text it receives as HTML. The source is trimmed, parsed into styled
 * text, trimmed again, and then scanned by Linkify for web, email and phone links. Links from
 * anchor tags are captured first and put back after Linkify, so they stay clickable.
 */
package com.garreno.app.utils.views

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

class HtmlTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    override fun setText(text: CharSequence, type: TextView.BufferType) {

        val source = text.toString()

        // On API 24 and later the compat parser runs in legacy mode; older versions use the
        // single-argument Html.fromHtml.
        val htmlText =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                HtmlCompat.fromHtml(source.trim(), HtmlCompat.FROM_HTML_MODE_LEGACY)
            else Html.fromHtml(source.trim())

        // Trimmed again because parsing can leave leading or trailing whitespace.
        val trimmedText = htmlText.trim()

        // Keep the links from the HTML markup alongside the ones Linkify detects
        val spans = SpannableString(trimmedText).getSpans(0, trimmedText.length, URLSpan::class.java)

        val spanned = SpannableString(trimmedText)

        // Linkify removes existing URLSpans from the text it scans, which is why the markup links
        // were captured beforehand.
        Linkify.addLinks(spanned, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)

        spans.forEach {
            val start = SpannableString(trimmedText).getSpanStart(it)
            val end = SpannableString(trimmedText).getSpanEnd(it)
            spanned.setSpan(
                it,
                start,
                end,
                0
            )
        }

        super.setText(spanned, type)
    }
}
