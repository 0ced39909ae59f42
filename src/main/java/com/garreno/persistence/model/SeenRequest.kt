package com.garreno.persistence.model

/** How far the user got in a lesson: percent seen and the last position in seconds. */
data class SeenRequest(val lesson_id: Int, val percent_seen: Int = 0, val last_time_seconds: Int = 0)
