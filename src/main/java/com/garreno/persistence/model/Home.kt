package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The home tab from the server: the header (main cover, or the highlights carousel that slides every
 * highlight_timer ms), the tag chips, the category sections and the menu.
 */
data class Home(
    var main: HomeCover? = null,
    var highlights: List<HomeCover>? = null,
    var tags: List<HomeTag>? = null,
    var menu: HomeMenu? = null,
    var homeCategories: List<HomeCategory>? = null,
    var highlight_timer: Long? = null
)

/** A header cover: its texts, image and the actions of its buttons. */
data class HomeCover(
    var title: String? = null,
    var subtitle: String? = null,
    var image: String? = null,
    var cta_caption: String? = null,
    var cta_caption_second: String? = null,
    var action: Action? = null,
    var action_second: Action? = null,
    var first_button_action: Action? = null,
    var last_button_action: Action? = null,
    var product: Product? = null,
    var lesson: Lesson? = null,
    var blink_button: Boolean? = null
)

/** A tag chip; id null is the chip that clears the filter. */
data class HomeTag(val id: Int? = null, val name: String? = null, val isSelected: Boolean? = null)

/** A section of the home: its lessons and products, and the ids of the tags it belongs to. */
data class HomeCategory(
    val id: Int? = null,
    val title: String? = null,
    val short_desc: String? = null,
    val tags: List<Int>? = null,
    val lessons: List<Lesson>? = null,
    val products: List<Product>? = null
)

/** The home's menu: its button's image and its items. */
@Parcelize
data class HomeMenu(val image: String? = null, val menuitems: List<HomeMenuItem>? = null) : Parcelable

@Parcelize
data class HomeMenuItem(val title: String? = null, val action: Action? = null, val open_external: Boolean? = null) : Parcelable
