/*
 * Builds an ExoPlayerVideoFragment whose arguments bundle holds the video uri, an optional post,
 * lesson and user, a watermark flag and a start position.
 */
package exoplayer

import android.net.Uri
import androidx.core.os.bundleOf
import com.garreno.app.ui.main.exoplayer_video.ExoPlayerVideoFragment
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.Post
import com.garreno.persistence.model.User

/** The video player for a lesson or a post, with the arguments ExoPlayerVideoFragment reads. */
object VideoFragmentFactory {
    fun newInstance(
        uri: Uri,
        post: Post? = null,
        lesson: Lesson? = null,
        user: User? = null,
        watermark: Boolean = false,
        position: Long = 0L
    ) = ExoPlayerVideoFragment().apply {
        // Uri, Post, Lesson and User go under their class names. Absent ones are stored as null
        // values under those keys.
        arguments = bundleOf(
            Uri::class.java.name to uri,
            Post::class.java.name to post,
            Lesson::class.java.name to lesson,
            User::class.java.name to user,
            "arg.watermark" to watermark,
            "arg.position" to position
        )
    }
}
