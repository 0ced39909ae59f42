/*
 * Lets the user pick a text or an image post and opens the create-post screen with that type and
 * the community tag from the arguments. The tag may arrive under either of two keys but is always
 * passed on under "CommunityTag".
 */
package com.garreno.app.ui.main.community.create_post.select_post_type

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import com.garreno.app.R
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.SelectPostTypeFragmentBinding
import com.garreno.persistence.model.CommunityTag

/**
 * The first step of a new post: a text or an image post, then the create screen with the feed's
 * tag ("CommunityTag", or "selectedTag" when the create screen comes back here).
 */
class SelectPostTypeFragment : BaseFragment() {

    /**
     * Casts the viewBinding set in onCreateView, so it is only usable after that call.
     */
    val binding: SelectPostTypeFragmentBinding
        get() = viewBinding as SelectPostTypeFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = SelectPostTypeFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(binding.appBar.toolbar, "Nova publicação")
        // With no arguments, an empty Bundle stands in, so both lookups simply return null.
        val args = arguments ?: Bundle()
        // "CommunityTag" takes precedence over "selectedTag". With neither key, the tag passed on
        // is null and the create screen gets no tag.
        val tag = BundleCompat.getParcelable(args, "CommunityTag", CommunityTag::class.java)
            ?: BundleCompat.getParcelable(args, "selectedTag", CommunityTag::class.java)
        binding.textPost.setOnClickListener { openCreatePost("TEXT", tag) }
        binding.imagePost.setOnClickListener { openCreatePost("IMAGE", tag) }
    }

    /**
     * type is "TEXT" or "IMAGE", matching the two buttons.
     */
    private fun openCreatePost(type: String, tag: CommunityTag?) =
        navController().navigate(R.id.createPostFragment, bundleOf("type" to type, "CommunityTag" to tag))
}
