package extensions

/** File-name helpers. */
object FileExtensions {
    /** Makes sure the app's cache folder, where picked and captured images go, exists. */
    @JvmStatic
    fun prepare(fragment: androidx.fragment.app.Fragment) {
        fragment.requireContext().cacheDir.mkdirs()
    }

    /** The extension of a path or URL, without the query, in lower case; "" when there is none. */
    @JvmStatic
    fun getExtension(path: String): String =
        path.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").lowercase()
}
