package app.imaging

import coil.decode.ImageSource
import java.io.Closeable
import okio.BufferedSource

/** An image's bytes to decode, with what its source knows of it. */
abstract class ImageInput : Closeable {
    abstract fun getBufferedSink(): BufferedSource

    abstract fun getMetadata(): ImageSource.Metadata?
}
