/*
 * Shows a dialog in which the user rates the lesson passed in the navigation arguments.
 * onCreateView builds the view binding by hand, and onViewCreated wires the close button, the
 * rating bar and the observer. Picking a rating sends a RateLessonRequest to the view model, and
 * RatingStatusObserver reacts to resultState by showing the loading layout, or by posting a result
 * under "request_key_lesson_rating" and closing the dialog. Every close path puts is_force_rating
 * in the result, and binding must be set before onViewCreated runs, since its getter asserts
 * non-null.
 */
package com.garreno.app.ui.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import androidx.viewbinding.ViewBindings
import bindings.LoadingLayoutBinding
import bindings.RatingDialogBinding
import com.garreno.app.R
import com.garreno.app.base.BaseDialogFragment
import com.garreno.app.utils.views.LessonRatingBar
import com.garreno.persistence.model.RateLessonRequest
import com.google.android.material.card.MaterialCardView
import extensions.MediaUtils
import navargs.RatingDialogFragmentArgs
import org.koin.androidx.viewmodel.ext.android.viewModel

class RatingDialogFragment : BaseDialogFragment() {
    /**
     * Stays null until onCreateView has found every required child view.
     */
    private var _binding: RatingDialogBinding? = null

    val args by navArgs<RatingDialogFragmentArgs>()
    val viewModel by viewModel<RatingDialogViewModel>()

    /**
     * The !! throws NullPointerException if this is read before onCreateView assigns the binding.
     */
    val binding: RatingDialogBinding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("param1")
            it.getString("param2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the returned root is attached by the framework, not here.
        val view = inflater.inflate(R.layout.rating_dialog, container, false)
        // Id of the child view that is looked up last; named in the error when it is missing
        var missingId = R.id.closeButton
        // Each lookup is nested, so the first missing view skips to the throw, and missingId names
        // that view; for example, a missing subtitle leaves missingId at R.id.subtitle.
        val closeButton = ViewBindings.findChildViewById<View>(view, R.id.closeButton) as ImageView?
        if (closeButton != null) {
            missingId = R.id.subtitle
            val subtitle = ViewBindings.findChildViewById<View>(view, R.id.subtitle) as TextView?
            if (subtitle != null) {
                missingId = R.id.imageCard
                val imageCard = ViewBindings.findChildViewById<View>(view, R.id.imageCard) as MaterialCardView?
                if (imageCard != null) {
                    missingId = R.id.lessonImage
                    val lessonImage = ViewBindings.findChildViewById<View>(view, R.id.lessonImage) as ImageView?
                    if (lessonImage != null) {
                        missingId = R.id.loadingLayout
                        val loadingView = ViewBindings.findChildViewById<View>(view, R.id.loadingLayout)
                        if (loadingView != null) {
                            // The loading layout is an included layout, so it is bound through its
                            // own binding class rather than cast.
                            val loadingLayout = LoadingLayoutBinding.bind(loadingView)
                            missingId = R.id.ratingBar
                            val ratingBar = ViewBindings.findChildViewById<View>(view, R.id.ratingBar) as LessonRatingBar?
                            if (ratingBar != null) {
                                missingId = R.id.title
                                val title = ViewBindings.findChildViewById<View>(view, R.id.title) as TextView?
                                if (title != null) {
                                    // The root is cast to LinearLayoutCompat; a layout with a
                                    // different root type throws ClassCastException here.
                                    _binding = RatingDialogBinding(
                                        view as LinearLayoutCompat,
                                        closeButton,
                                        subtitle,
                                        imageCard,
                                        lessonImage,
                                        loadingLayout,
                                        ratingBar,
                                        title
                                    )
                                    // Replaces the dialog window's default background with a
                                    // transparent one, so only the inflated layout draws.
                                    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                    dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
                                    return binding.root
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName returns the full "package:type/entry" form, which makes the message name
        // the exact missing view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A forced rating makes back presses and outside touches unable to dismiss the dialog; the
        // close button still ends it through submitResult.
        isCancelable = !args.isForceRating

        // Tied to viewLifecycleOwner, so updates stop once the dialog's view is destroyed.
        viewModel.resultState.observe(viewLifecycleOwner, RatingStatusObserver(this))

        binding.closeButton.setOnClickListener {
            submitResult()
        }

        // isUpdate is true only when the lesson already has a rating, and then that rating's id is
        // sent too; a null lesson gives null ids and isUpdate false.
        binding.ratingBar.setOnRatingListener { ratingValue ->
            viewModel.responseRate(
                RateLessonRequest(
                    isUpdate = args.lesson?.rating != null,
                    lessonId = args.lesson?.id,
                    ratingValue = ratingValue,
                    ratingId = args.lesson?.rating?.id
                )
            )
        }

        MediaUtils.loadImage(binding.lessonImage, args.lesson?.thumb.toString(), placeholder = R.drawable.people)
        // Falls back to the string resources when ratingTexts() supplies no title or subtitle.
        binding.title.text = ratingTexts().title ?: resources.getString(R.string.rating_title)
        binding.subtitle.text = ratingTexts().subtitle ?: resources.getString(R.string.rating_subtitle)
        // Shows the lesson's saved rating, or DEFAULT_VALUE (0) when it has none.
        binding.ratingBar.showRating(args.lesson?.rating?.rating ?: DEFAULT_VALUE)
        binding.loadingLayout.root.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_50))
    }

    /**
     * Sends the result without a rating and closes the dialog.
     */
    private fun submitResult() {
        // The bundle has no "rating" key, so the listener can tell a plain close apart from a
        // saved rating.
        setFragmentResult("request_key_lesson_rating", bundleOf("is_force_rating" to args.isForceRating))
        navigator().close()
    }

    companion object {
        /** Rating shown when the lesson has none yet */
        const val DEFAULT_VALUE = 0

        /** Closes the dialog without a rating. */
        @JvmStatic
        fun submitRating(fragment: RatingDialogFragment) {
            // Gives RatingStatusObserver access to the private submitResult, which it calls on an
            // error.
            fragment.submitResult()
        }
    }
}
