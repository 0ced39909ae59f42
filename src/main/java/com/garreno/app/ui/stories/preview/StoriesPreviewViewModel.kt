package com.garreno.app.ui.stories.preview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMuxer
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.garreno.app.api.Resource
import com.garreno.app.repository.ApiRepository
import extensions.MediaUtils
import com.garreno.persistence.model.CommunityTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.nio.ByteBuffer

/** The result of preparing the story's media: its state and the prepared file's Uri. */
data class MediaResult(val status: Resource.Status, val content: Any? = null)

/**
 * The stories preview's state: the tags a story may go to, and the media made ready for it (an
 * image scaled down, a video cut to its first minute).
 */
class StoriesPreviewViewModel(private val repository: ApiRepository) : ViewModel() {

    var tags: ArrayList<CommunityTag>? = null

    /** True once a video has been cut. */
    val converted = MutableLiveData<Boolean>()
    val videoResult = MutableLiveData<MediaResult?>()
    val imageResult = MutableLiveData<MediaResult?>()

    private val tagsRequest = MutableLiveData<Boolean>()
    val communityTags = tagsRequest.switchMap { repository.getCommunityTags() }

    fun loadTags() {
        tagsRequest.value = true
    }

    /** The image at most 1080 pixels wide, as a JPEG at path. */
    fun processImage(file: File, path: String) {
        imageResult.value = MediaResult(Resource.Status.LOADING)
        viewModelScope.launch(Dispatchers.IO) {
            val result = runCatching {
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)!!
                val scaled = MediaUtils.scaleToWidth(bitmap, 1080)
                File(path).outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                MediaResult(Resource.Status.SUCCESS, Uri.fromFile(File(path)))
            }.getOrElse { MediaResult(Resource.Status.ERROR) }
            file.delete()
            imageResult.postValue(result)
        }
    }

    /** The video's first 60 seconds, copied track by track into an MP4 at path. */
    fun processVideo(file: File, path: String) {
        videoResult.value = MediaResult(Resource.Status.LOADING)
        viewModelScope.launch(Dispatchers.IO) {
            val result = runCatching {
                val extractor = MediaExtractor().apply { setDataSource(file.absolutePath) }
                val muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                val tracks = (0 until extractor.trackCount).associateWith { muxer.addTrack(extractor.getTrackFormat(it)) }
                muxer.start()
                val buffer = ByteBuffer.allocate(1 shl 20)
                val info = MediaCodec.BufferInfo()
                for ((track, target) in tracks) {
                    extractor.selectTrack(track)
                    while (true) {
                        info.size = extractor.readSampleData(buffer, 0)
                        if (info.size < 0 || extractor.sampleTime > 60_000_000L) break
                        info.presentationTimeUs = extractor.sampleTime
                        info.flags = extractor.sampleFlags
                        muxer.writeSampleData(target, buffer, info)
                        extractor.advance()
                    }
                    extractor.unselectTrack(track)
                }
                muxer.stop()
                muxer.release()
                extractor.release()
                converted.postValue(true)
                MediaResult(Resource.Status.SUCCESS, Uri.fromFile(File(path)))
            }.getOrElse { MediaResult(Resource.Status.ERROR) }
            file.delete()
            videoResult.postValue(result)
        }
    }
}
