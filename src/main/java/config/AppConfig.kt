package config

/** The app's fixed settings. */
object AppConfig {
    /** Openings before the rate prompt, and the least time between two prompts (7 days). */
    const val OPENINGS_TO_RATE = 5
    const val APPRATE_MIN_INTERVAL = 7L * 24 * 60 * 60 * 1000
    /** Widest profile photo sent, in pixels. */
    const val PROFILE_IMG_MAX_WIDTH = 800
}
