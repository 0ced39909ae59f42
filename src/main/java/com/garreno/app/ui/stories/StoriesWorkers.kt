/*
 * Both workers do the same job and differ only in their input key and media type. Each hands off
 * to publishStory, which blocks the worker thread with runBlocking. publishStory turns the Uri
 * into a file, uploads it through TransferApi, then passes the returned file value to
 * Api.createStory and finally sends a local broadcast. Its dependencies come from Koin's global
 * context, so Koin must be started before the work runs.
 */
package com.garreno.app.ui.stories

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.garreno.app.api.Api
import com.garreno.app.api.TransferApi
import com.garreno.app.repository.UserRepository
import com.garreno.app.ui.stories.model.CreateStoryRequest
import extensions.MediaUtils
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.core.context.GlobalContext

/** Publishes a story's image: see publishStory. */
class StoriesImageWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    /**
     * Callers must put an image's Uri under "file_uri_input" and a video's under
     * "video_uri_input".
     */
    override fun doWork() = publishStory(applicationContext, inputData.getString("file_uri_input"), "IMAGE", inputData)
}

/** Publishes a story's video: see publishStory. */
class StoriesVideoWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork() = publishStory(applicationContext, inputData.getString("video_uri_input"), "VIDEO", inputData)
}

/**
 * Uploads the media at uri, then creates the story (its type, "duration" and "tag_id" from the
 * input) and tells the feed, which reloads its stories row. A failed upload or creation is retried.
 */
internal fun publishStory(context: Context, uri: String?, type: String, input: Data): Result = runBlocking {
    val koin = GlobalContext.get()
    // A missing Uri, or one MediaUtils cannot turn into a file, ends in failure, so WorkManager
    // does not run it again.
    val file = uri?.let { MediaUtils.getFileFromUri(context, Uri.parse(it)) } ?: return@runBlocking Result.failure()
    val text = "text/plain".toMediaTypeOrNull()
    // Any thrown error, a null body (as Retrofit returns for an unsuccessful response) or a null
    // file field becomes null here, and each of those leads to a retry. The form part is named
    // "image" for videos too.
    val uploaded = runCatching {
        koin.get<TransferApi>().uploadFile(
            koin.get<UserRepository>().token(), "stories",
            MultipartBody.Part.createFormData("image", file.name, file.asRequestBody()), type.toRequestBody(text), "".toRequestBody(text)
        ).body()?.file
    }.getOrNull() ?: return@runBlocking Result.retry()
    val created = runCatching {
        // Without input values, the story lasts 5 seconds and goes to tag -1.
        koin.get<Api>().createStory(CreateStoryRequest(uploaded, type, input.getInt("duration", 5), input.getInt("tag_id", -1))).isSuccessful
    }.getOrDefault(false)
    // A retry reruns the whole job, so the media is uploaded again.
    if (!created) return@runBlocking Result.retry()
    // The broadcast is sent only after the story was created.
    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("STORY_HAS_BEEN_UPDATED"))
    Result.success()
}
