package config

/** A post's image is sent at most this wide, in pixels. */
object PostImageConfig {
    const val POST_IMG_MAX_WIDTH = 1080L
}
