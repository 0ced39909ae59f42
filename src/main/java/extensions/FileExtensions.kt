package extensions

/** File-name helpers. */
object FileExtensions {
    /** The extension of a path or URL, without the query, in lower case; "" when there is none. */
    @JvmStatic
    fun getExtension(path: String): String =
        path.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").lowercase()
}
