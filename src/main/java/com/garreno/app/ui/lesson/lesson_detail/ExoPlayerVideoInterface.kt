package com.garreno.app.ui.lesson.lesson_detail

import com.google.android.exoplayer2.Format

/** What the video player asks of the screen around it: the quality sheet and the extra action. */
interface ExoPlayerVideoInterface {
    fun showQualityOptions(options: ArrayList<Format>) {}
    fun onExtraActionClick() {}
}
