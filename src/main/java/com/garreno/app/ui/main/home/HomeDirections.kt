package com.garreno.app.ui.main.home

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.garreno.app.R
import com.garreno.persistence.model.HomeMenu
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.Product

/** From the home to the product's detail, scrolled to lesson when one is given. */
data class HomeProductDirections(val product: Product, val lesson: Lesson?) : NavDirections {
    override val actionId = R.id.action_homeFragment_to_productDetail
    override val arguments get() = bundleOf("product" to product, "lesson" to lesson)
}

/** From the home to its menu's screen. */
data class HomeMenuDirections(val menu: HomeMenu?) : NavDirections {
    override val actionId = R.id.action_homeFragment_to_homeMenuFragment
    override val arguments get() = bundleOf("menu" to menu)
}
