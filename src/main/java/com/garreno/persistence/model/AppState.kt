package com.garreno.persistence.model

/** The app's settings from the server. */
data class Configs(
    val prevent_screen_recording: Boolean? = null,
    val allow_screen_recording_user_ids: List<Int>? = null,
    val download_expire_days: Int? = null,
    val cast_url: String? = null,
    private val whatsapp: String? = null,
    val rating_title: String? = null,
    val rating_subtitle: String? = null,
    val rating_enabled: Boolean? = null,
    val gamification_enabled: Boolean? = null,
    val lesson_finish_enabled: Boolean? = null,
    val no_access_img: String? = null,
    val theme_switch_enabled: Boolean? = null,
    val settings_prompt: Boolean? = null,
    val stories_enabled: Boolean? = null,
    val create_post_notice: Boolean? = null,
    val terms: String? = null,
    val privacy: String? = null,
    val coupon_enabled: Boolean? = null,
    val coupon_subtitle: String? = null
) {
    fun getWhatsapp() = whatsapp
}

/** Feature flags from the server; facebookpixel "convertido" asks for the purchase to be tracked. */
data class Flags(val facebookpixel: String? = null)

/** The account's state: disabled says the app is off for this account. */
data class AccountStatus(val disabled: Boolean? = null)

/** The ids of the posts the user saw while offline, sent when a connection is back. */
data class PostsViewRequest(val posts: ArrayList<Int>? = null)

/** Where a notification leads: its screen (lesson, story, post, comment, live, product) and ids. */
data class NotificationDirection(val screen: String, val id: Int, val commentId: Int? = null)

/**
 * Something the network layer tells the app; status 6 is an alert from the server with its
 * message. The content is handed out once.
 */
class NetworkEventData(val status: Int, val message: String?) {
    private var handled = false

    val contentIfNotHandled: String?
        get() = if (handled) null else message.also { handled = true }
}

/** How many lessons the user may keep offline. */
data class DownloadLimit(val limit: Int? = null)

/** A notification of the user: what it says and the link it opens. */
data class Notification(val id: Int? = null, val title: String? = null, val message: String? = null, val url: String? = null, val read: Boolean? = null)
