package com.garreno.app.ui.main.community.live

import androidx.activity.OnBackPressedCallback

/** Back from a live hands the post back to the feed. */
class LiveBackPressedCallback(private val fragment: LiveFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() = fragment.closeWithResult()
}
