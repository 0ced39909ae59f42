/*
 * Binds one carousel cover to its page and hands taps on its two buttons to the callbacks given at
 * construction. bind runs again for each cover a recycled page shows, so every view it touches is
 * set on each call.
 */
package com.garreno.app.ui.main.home.carousel

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.app.databinding.ItemHighlightBinding
import com.garreno.persistence.model.HomeCover
import extensions.MediaUtils

/** A highlight of the home's carousel: image, title, subtitle and its two buttons. */
class CarouselViewHolder(
    private val binding: ItemHighlightBinding,
    private val onFirstButton: (HomeCover) -> Unit,
    private val onLastButton: (HomeCover) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(cover: HomeCover) {
        // The cover's image goes to MediaUtils as text, with the video placeholder as the fallback
        // picture.
        MediaUtils.loadImage(binding.highlightImage, cover.image.toString(), placeholder = R.drawable.placeholder_video)
        binding.highlightTitle.text = cover.title
        binding.highlightSubtitle.text = cover.subtitle
        binding.firstButton.text = cover.cta_caption
        // A null or empty caption hides the button. Its listener is still set, but a hidden button
        // takes no taps.
        binding.firstButton.visibility = if (cover.cta_caption.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The listener captures the cover from this bind, so a recycled page never reports the
        // cover it showed before.
        binding.firstButton.setOnClickListener { onFirstButton(cover) }
        binding.lastButton.text = cover.cta_caption_second
        binding.lastButton.visibility = if (cover.cta_caption_second.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.lastButton.setOnClickListener { onLastButton(cover) }
    }

    /** The page left the screen: its buttons stop any animation. */
    fun pause() {
        binding.firstButton.clearAnimation()
        binding.lastButton.clearAnimation()
    }
}
