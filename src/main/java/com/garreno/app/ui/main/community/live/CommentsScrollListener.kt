package com.garreno.app.ui.main.community.live

import androidx.recyclerview.widget.RecyclerView

/** New comments scroll the chat along only while the user is at its bottom. */
class CommentsScrollListener(private val fragment: LiveFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        fragment.setAutoScrollEnabled(!recyclerView.canScrollVertically(1))
    }
}
