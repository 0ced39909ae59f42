/*
 * Comment entry bar that pairs a text field with a send button, a user avatar with a level badge,
 * and a top progress bar. A private locked flag is shared by the text watcher, lock, startLoading
 * and hideProgress. While the flag is set, the send button stays disabled and the watcher wipes
 * any typed text. lock also makes the field read-only and shows an overlay, so taps reach the
 * callback given to setOnInputClickListener instead of editing the text.
 */
package com.garreno.app.utils.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.garreno.app.R
import com.garreno.persistence.model.User
import com.garreno.app.databinding.CommentInputBinding
import extensions.MediaUtils
import listeners.FocusChangeListener

class CommentInput(
    context: Context,
    attributeSet: AttributeSet?
) : FrameLayout(context, attributeSet) {

    private val binding: CommentInputBinding =
        CommentInputBinding.inflate(LayoutInflater.from(context), this, true)


    init {
        // Installs the text watcher with an empty callback, so send-button state and clearing
        // while locked still run without an outside listener.
        setInputTextListener {}

        // Reads the backgroundColor attribute and falls back to cardColor when it is absent;
        // recycle in finally frees the TypedArray even if reading throws.
        context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.CommentInput,
            0, 0
        ).apply {
            try {
                binding.root.setBackgroundColor(
                    getColor(
                        R.styleable.CommentInput_backgroundColor,
                        ContextCompat.getColor(context, R.color.cardColor)
                    )
                )
            } finally {
                recycle()
            }
        }
    }

    /**
     * Read by the text watcher on every change, set by lock and startLoading, and cleared only by
     * hideProgress.
     */
    private var locked = false

    // Sending is only enabled for non-blank input while unlocked; text typed while locked is discarded.
    private fun setInputTextListener(onTextChange: (String) -> Unit) {
        MediaUtils.onTextChanged(binding.editText, null) {
            // Trimmed, so whitespace-only input such as "   " counts as empty and keeps the button
            // disabled.
            val text = binding.editText.text.toString().trim()
            onTextChange(text)
            binding.sendButton.isEnabled = !locked && text.isNotEmpty()
            binding.sendButton.setImageResource(
                if (binding.sendButton.isEnabled) R.drawable.ic_send_enable else R.drawable.ic_send_disable
            )
            if (locked && text.isNotEmpty()) {
                // Clearing fires the watcher again with empty text, which stops here because the
                // condition then fails.
                clearText()
            }
        }
    }

    fun setOnInputClickListener(onInputClick: () -> Unit) = with(binding) {
        clickableView.setOnClickListener { onInputClick.invoke() }
        editText.onFocusChangeListener = FocusChangeListener()
        editText.setOnClickListener { onInputClick.invoke() }
    }

    fun clearText() {
        binding.editText.setText("")
    }

    fun lock() {
        locked = true
        binding.sendButton.isEnabled = false
        // A null key listener stops typing; the now visible clickableView takes the taps instead.
        binding.editText.keyListener = null
        binding.editText.isClickable = true
        binding.clickableView.isVisible = true

    }

    /**
     * Exposes the EditText itself, not its current string.
     */
    val text
        get() = binding.editText

    fun hideProgress() {
        locked = false
        binding.progressTop.isVisible = false
    }

    fun focusInput() {
        binding.editText.performClick()
        binding.editText.requestFocus()
    }


    fun hideDivider() {
        binding.lineDivider.isVisible = false
    }


    /**
     * Passes the trimmed text on; it does not check locked or clear the field itself.
     */
    fun setOnSendListener(listener: (String) -> Unit) = binding.sendButton.setOnClickListener {
        listener(
            binding.editText.text.toString().trim()
        )

    }

    fun bindUser(user: User) {

        MediaUtils.loadImage(
            binding.userAvatar,
            user.image.toString(),
            placeholder = R.drawable.placeholder_avatar
        )


        // The badge is shown only when a level image URL is present, but the load below runs
        // either way.
        binding.levelBadge.isVisible = !user.gamification?.level_image.isNullOrEmpty()

        MediaUtils.loadImage(
            binding.levelBadge,
            url = user.gamification?.level_image.toString(),
            scaleType = ImageView.ScaleType.FIT_CENTER
        )

    }

    /**
     * Unlike lock, this leaves the field editable, though the watcher still wipes anything typed
     * while locked.
     */
    fun startLoading() {
        binding.progressTop.isVisible = true
        locked = true
        binding.sendButton.isEnabled = false
    }

}
