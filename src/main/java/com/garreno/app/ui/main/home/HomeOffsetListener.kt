package com.garreno.app.ui.main.home

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/** The home's app bar offset: the highlights slide only while the header shows; fully collapsed, they stop. */
class HomeOffsetListener(private val fragment: HomeFragment) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (abs(verticalOffset) >= appBarLayout.totalScrollRange && appBarLayout.totalScrollRange > 0) fragment.cancelHighlightTimer()
        else if (fragment.highlightTimer == null) fragment.startHighlightTimer()
    }
}
