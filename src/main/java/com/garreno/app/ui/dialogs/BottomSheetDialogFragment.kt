/*
 * Builds the rows once in onCreateView, inflating one simple_list_item_1 per option in the order
 * given. Because the result key comes from the request, several callers can share this sheet
 * without their results mixing.
 */
package com.garreno.app.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.garreno.app.databinding.BottomSheetDialogBinding
import com.garreno.persistence.model.BottomSheetDialogRequest
import extensions.parcelable

/**
 * The options sheet (argument "request"): its title, message and options; the option tapped goes
 * back under the request's key as "BottomSheetDialogOption", and the sheet closes.
 */
class BottomSheetDialogFragment : com.google.android.material.bottomsheet.BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BottomSheetDialogBinding.inflate(inflater, container, false)
        // Without a request, the bare layout is returned with its default texts and no options.
        val request = requireArguments().parcelable<BottomSheetDialogRequest>("request") ?: return binding.root
        binding.title.text = request.title
        binding.message.text = request.message.orEmpty()
        // A null message and an empty message both hide the message view.
        binding.message.visibility = if (request.message.isNullOrEmpty()) View.GONE else View.VISIBLE
        request.options.forEach { option ->
            val row = inflater.inflate(android.R.layout.simple_list_item_1, binding.options, false) as TextView
            row.text = option.title
            // The icon is a drawable resource id, set as the start drawable so it follows the
            // layout direction.
            option.icon?.let { row.setCompoundDrawablesRelativeWithIntrinsicBounds(it, 0, 0, 0) }
            row.setOnClickListener {
                // The option object itself goes into the bundle, so it has to be a type a Bundle
                // can hold.
                setFragmentResult(request.requestKey, bundleOf("BottomSheetDialogOption" to option))
                dismiss()
            }
            binding.options.addView(row)
        }
        return binding.root
    }
}
