package com.garreno.app.ui.main.edit_profile

/** The options sheet opens from the profile as it does from the register form. */
typealias ShowBottomSheetDirections = com.garreno.app.ui.auth.register.OpenBottomSheetDialogAction
