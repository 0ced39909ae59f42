/*
 * Wraps an optional buffered source and its metadata as an ImageInput, and requires at
 * construction that the given directory is a directory. close and getBufferedSink share the
 * object's lock, and after close, getBufferedSink throws IllegalStateException.
 */
package app.imaging

import coil.decode.ImageSource
import java.io.File
import okhttp3.internal.closeQuietly
import okio.BufferedSource

class DiskCache(
  bufferedSink: BufferedSource?,
  directory: File,
  metadata: ImageSource.Metadata?
) : ImageInput() {
  private var bufferedSink: BufferedSource?
  private val metadata: ImageSource.Metadata?
  private var closed: Boolean = false

  @Synchronized override fun close() {
    closed = true
    if (bufferedSink != null) {
      bufferedSink!!.closeQuietly()
    }
  }

  override fun getBufferedSink(): BufferedSource {
    synchronized(this) {
      check(!closed) { "closed" }
      // A source passed in as null makes this throw NullPointerException.
      return bufferedSink!!
    }
  }

  override fun getMetadata(): ImageSource.Metadata? {
    return metadata
  }

  init {
    this.bufferedSink = bufferedSink
    this.metadata = metadata
    require(directory.isDirectory) { "cacheDirectory must be a directory." }
  }
}
