package com.garreno.app.repository

import com.garreno.app.api.Api

class ApiRepository(private val api: Api) : BaseRepository()
