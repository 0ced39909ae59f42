package com.garreno.persistence.model

import java.io.File

/** A file to upload: its type ("post", "profile", ...), the file, and the folder it goes to. */
data class RequestFileUpload(
    val type: String?,
    val image: File?,
    val uploadType: String?,
    val desc: String = ""
)
