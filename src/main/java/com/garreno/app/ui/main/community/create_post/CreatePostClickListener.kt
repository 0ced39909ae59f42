/*
 * Routes clicks on the post-creation screen to CreatePostFragment according to the action code
 * fixed at construction, so one class serves several views.
 */
package com.garreno.app.ui.main.community.create_post

import android.view.View

class CreatePostClickListener(
    val fragment: CreatePostFragment, val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            3 -> fragment.submitPost()
            4 -> fragment.onTagInputClicked()
            0 -> {
                fragment.clearImageState()
                fragment.navigate(
                    fragment.navController(),
                    ActionCreatePostToSelectPostTypeFragment(null, null, false)
                )
            }
            // performClick runs the listener set on that other view, so codes 1 and 2 reuse its
            // handling.
            1 -> fragment.binding.addImageButton.performClick()
            2 -> fragment.binding.postImage.performClick()
            else -> fragment.onAddImageClicked()
        }
    }
}
