package com.garreno.app.ui.auth.register

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.garreno.app.R
import com.garreno.persistence.model.BottomSheetDialogRequest

/** Opens the options sheet of the sign-in flow with request. */
data class OpenBottomSheetDialogAction(val request: BottomSheetDialogRequest) : NavDirections {
    override val actionId: Int get() = R.id.bottomSheetDialogFragment
    override val arguments get() = bundleOf("request" to request)
}
