package com.garreno.app.base

import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import app.managers.SessionManager
import org.koin.android.ext.android.inject

/** The dialog counterpart of BaseFragment. */
open class BaseDialogFragment : DialogFragment() {

    var viewBinding: ViewBinding? = null

    private val sessionManager: SessionManager by inject()

    /** Closes the dialog. */
    class DialogNavigator(private val dialog: DialogFragment) {
        fun close() = dialog.dismiss()
    }

    fun navigator() = DialogNavigator(this)

    /** The rating dialog's texts from the server's configs; null ones fall back to the app's. */
    data class RatingTexts(val title: String?, val subtitle: String?)

    fun ratingTexts() = sessionManager.getConfigs().let { RatingTexts(it?.rating_title, it?.rating_subtitle) }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }
}
