package com.garreno.persistence.model

/** Play a lesson's video on the paired TV tv_id. */
data class RequestPlayOnTV(val tv_id: Int, val lesson_id: Int? = null, val video_url: String? = null)

/** A TV pairing: the code the TV shows and this device. */
data class TVConnectionRequest(val code: String, val device_id: String)

/** The TV's answer: con says whether it is connected (and so takes the request), tv_id which TV it is. */
data class TVConnectionResponse(val con: Boolean? = null, val tv_id: Int? = null)
