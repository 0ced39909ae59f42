/*
 * Confirms a published story. onCreateView stores the binding in viewBinding for `binding` to
 * read. The done button leaves the screen through the navigation controller.
 */
package com.garreno.app.ui.stories.success

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.StoriesSuccessFragmentBinding

/** Shown once a story is published; "Concluir" leaves the story creation. */
class StoriesSuccessFragment : BaseFragment() {

    val binding: StoriesSuccessFragmentBinding
        get() = viewBinding as StoriesSuccessFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = StoriesSuccessFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This pops just the top destination, returning to whatever screen lies below it in the
        // back stack.
        binding.doneButton.setOnClickListener { findNavController().popBackStack() }
    }
}
