package config

/** How long a video may take to load before the player reports it as failed. */
object PlaybackTimeouts {
    @JvmStatic
    fun loadTimeout(): Long = 30_000L
}
