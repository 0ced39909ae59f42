package com.garreno.app.ui.stories.camera

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.garreno.app.R

/** From the stories camera to the preview of the photo, video or picked media at uri. */
object StoriesCameraFragmentDirections {
    fun actionStoriesCameraFragmentToStoriesPreviewFragment(uri: String, tagIdParam: Int, isBackCamera: Boolean): NavDirections =
        object : NavDirections {
            override val actionId = R.id.action_storiesCameraFragment_to_storiesPreviewFragment
            override val arguments = bundleOf("mediaUri" to uri, "tagId" to tagIdParam, "flipVideo" to isBackCamera)
        }
}
