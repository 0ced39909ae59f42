package com.garreno.app.ui.stories.preview

/** The preview's tag picker opens the options sheet as the register form does. */
typealias BottomSheetDialogLauncher = com.garreno.app.ui.auth.register.OpenBottomSheetDialogAction
