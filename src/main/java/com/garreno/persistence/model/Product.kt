package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A product (a course): its modules of lessons, and the certificate once it is earned. */
@Parcelize
data class Product(
    var id: Int? = null,
    var name: String? = null,
    var description: String? = null,
    var short_desc: String? = null,
    var image: String? = null,
    var favorite: Boolean? = null,
    var certificate: String? = null,
    var modules: ArrayList<Module>? = null
) : Parcelable

/** A module of a product; accordion_open says whether its lessons show. */
@Parcelize
data class Module(
    var id: Int? = null,
    var name: String? = null,
    var tasks: String? = null,
    var all_tasks_closed: Boolean? = null,
    var accordion_open: Boolean? = null,
    var lessons: ArrayList<Lesson>? = null
) : Parcelable

/**
 * What tapping a content does: type (LESSON, PRODUCT, URL, WAITING, ...), its url, and whether the
 * user can access it.
 */
@Parcelize
data class Action(var type: String? = null, var url: String? = null, var can_access: Boolean? = null) : Parcelable
