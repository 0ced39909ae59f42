/*
 * Navigation host fragment that, once its view exists, sends window insets for that view through
 * an InsetsListener.
 */
package com.garreno.app.utils.views

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import listeners.InsetsListener

class DispatchInsetsNavHostFragment : NavHostFragment() {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnApplyWindowInsetsListener(InsetsListener())
    }
}
