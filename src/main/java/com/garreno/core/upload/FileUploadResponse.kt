/*
 * A file upload's reply: a file value and an optional url, both nullable.
 */
package com.garreno.core.upload

data class FileUploadResponse(val file: String?, val url: String? = null)
