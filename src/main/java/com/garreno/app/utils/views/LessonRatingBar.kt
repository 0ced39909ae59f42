/*
 * Five-star rating row that shows a rating by filling the first N stars and greying out the rest.
 * After setOnRatingListener is called, each star becomes a button for its own value. Tapping the
 * third star, for example, fills stars one to three, disables four and five, and then hands 3 to
 * the callback. showRating only redraws and never invokes a callback.
 */
package com.garreno.app.utils.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.garreno.app.R
import com.garreno.app.databinding.LessonRatingBarBinding

class LessonRatingBar(
    context: Context,
    attrs: AttributeSet?
): ConstraintLayout(context, attrs){

    /**
     * Inflated directly into this layout, so the five stars become children of this view.
     */
    private val binding: LessonRatingBarBinding =
        LessonRatingBarBinding.inflate(LayoutInflater.from(context), this, true)


    /**
     * Display-only entry point for a rating set from outside, such as a saved value.
     */
    fun showRating(rating: Int) = updateStars(rating)


    private fun updateStars(rating: Int){
        // Only 1 through 5 are handled; any other value, such as 0, leaves the stars as they were.
        when(rating){
            1 -> {
                binding.star1.setImageResource(R.drawable.ic_star)
                binding.star2.setImageResource(R.drawable.ic_star_disable)
                binding.star3.setImageResource(R.drawable.ic_star_disable)
                binding.star4.setImageResource(R.drawable.ic_star_disable)
                binding.star5.setImageResource(R.drawable.ic_star_disable)
            }
            2 -> {
                binding.star1.setImageResource(R.drawable.ic_star)
                binding.star2.setImageResource(R.drawable.ic_star)
                binding.star3.setImageResource(R.drawable.ic_star_disable)
                binding.star4.setImageResource(R.drawable.ic_star_disable)
                binding.star5.setImageResource(R.drawable.ic_star_disable)
            }
            3 -> {
                binding.star1.setImageResource(R.drawable.ic_star)
                binding.star2.setImageResource(R.drawable.ic_star)
                binding.star3.setImageResource(R.drawable.ic_star)
                binding.star4.setImageResource(R.drawable.ic_star_disable)
                binding.star5.setImageResource(R.drawable.ic_star_disable)
            }
            4 -> {
                binding.star1.setImageResource(R.drawable.ic_star)
                binding.star2.setImageResource(R.drawable.ic_star)
                binding.star3.setImageResource(R.drawable.ic_star)
                binding.star4.setImageResource(R.drawable.ic_star)
                binding.star5.setImageResource(R.drawable.ic_star_disable)
            }
            5 -> {
                binding.star1.setImageResource(R.drawable.ic_star)
                binding.star2.setImageResource(R.drawable.ic_star)
                binding.star3.setImageResource(R.drawable.ic_star)
                binding.star4.setImageResource(R.drawable.ic_star)
                binding.star5.setImageResource(R.drawable.ic_star)
            }
        }
    }

    /**
     * The stars are redrawn before the value is reported, so the view already shows the new rating
     * when the callback runs.
     */
    private fun setRating(rating: Int, callback: (Int) -> Unit) {
        updateStars(rating)
        showRating(rating)
        callback.invoke(rating)
    }

    /**
     * Each call replaces the earlier click listeners, so only the latest callback receives taps.
     */
    fun setOnRatingListener(callback : (Int) -> Unit){
        binding.star1.setOnClickListener { setRating(1, callback) }
        binding.star2.setOnClickListener { setRating(2, callback) }
        binding.star3.setOnClickListener { setRating(3, callback) }
        binding.star4.setOnClickListener { setRating(4, callback) }
        binding.star5.setOnClickListener { setRating(5, callback) }
    }


}
