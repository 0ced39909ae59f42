package app.imaging

import imagesource.SourceMetadata
import java.io.File
import okio.l_2
import util.Closeables

/**
 * The directory is only checked to be a directory and is not kept.
 */
class DiskCache(
  bufferedSink: l_2?,
  directory: File,
  metadata: SourceMetadata?
) : ImageInput() {
  private var bufferedSink: l_2?
  private val metadata: SourceMetadata?
  private var closed: Boolean = false

  /**
   * The sink is closed at most once by this object. Later calls to getBufferedSink fail.
   */
  @Synchronized override fun close() {
    closed = true
    if (bufferedSink != null) {
      Closeables.closeQuietly(bufferedSink!!)
    }
  }

  override fun getBufferedSink(): l_2 {
    synchronized(this) {
      // This throws IllegalStateException after close(). A null sink throws at the !! instead.
      check(!closed) { "closed" }
      return bufferedSink!!
    }
  }

  override fun getMetadata(): SourceMetadata? {
    return metadata
  }

  init {
    this.bufferedSink = bufferedSink
    this.metadata = metadata
    require(directory.isDirectory) { "cacheDirectory must be a directory." }
  }
}
