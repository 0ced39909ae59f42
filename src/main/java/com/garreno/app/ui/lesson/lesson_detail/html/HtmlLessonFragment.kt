/*
 * Shows a layout whose lesson button forwards its taps to the parent fragment. onAttach keeps the
 * parent fragment as the controller only when it implements the playback interface. onCreateView
 * checks that the button exists and then binds the layout. onViewCreated wires the button to the
 * controller's lesson action.
 */
package com.garreno.app.ui.lesson.lesson_detail.html

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import com.garreno.app.R
import com.garreno.app.databinding.HtmlLessonFragmentBinding
import lessondetail.VideoPlaybackController as MediaInterface
import com.google.android.material.button.MaterialButton

class HtmlLessonFragment : Fragment() {
    private var _binding: HtmlLessonFragmentBinding? = null
    private val binding get() = _binding
    /**
     * Set only in onAttach, and only when the parent fragment implements the interface; otherwise
     * it stays null and button taps do nothing.
     */
    private var mediaInterface: MediaInterface? = null

    companion object{
        /**
         * The null-safe call makes a tap a no-op when no parent controller was captured.
         */
        private fun dispatchMediaAction(fragment: HtmlLessonFragment){
            fragment.mediaInterface?.onLessonAction()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(parentFragment is MediaInterface) mediaInterface = parentFragment as MediaInterface
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.html_lesson_fragment, container, false)
        // The button is looked up before binding, so a layout without it fails here with an
        // exception that names the missing resource.
        val button = ViewBindings.findChildViewById<View>(view, R.id.lesson_button) as MaterialButton?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.lesson_button)
            )
        _binding = HtmlLessonFragmentBinding.bind(view as ConstraintLayout)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.lessonButton.setOnClickListener { dispatchMediaAction(this) }
    }
}
