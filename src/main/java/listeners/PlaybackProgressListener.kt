package listeners

/** Hears the playback position, in milliseconds, from a PositionPoller. */
fun interface PlaybackProgressListener {
    fun onProgress(progress: Long)
}
