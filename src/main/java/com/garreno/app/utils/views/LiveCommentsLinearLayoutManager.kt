package com.garreno.app.utils.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** The live chat's vertical list. */
class LiveCommentsLinearLayoutManager(context: Context) : LinearLayoutManager(context)
