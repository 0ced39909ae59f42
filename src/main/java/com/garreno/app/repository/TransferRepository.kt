package com.garreno.app.repository

import com.garreno.app.api.TransferApi

class TransferRepository(
    private val transferApi: TransferApi,
    private val userRepository: UserRepository
) : BaseRepository()
