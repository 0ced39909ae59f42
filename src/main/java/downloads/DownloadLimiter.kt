package downloads

/** How many lessons the user may keep offline; the server's limit once loaded. */
class DownloadLimiter {
    private var limit = DEFAULT_LIMIT

    fun getDownloadLimit() = limit

    fun setDownloadLimit(limit: Int) {
        this.limit = limit
    }

    companion object {
        const val DEFAULT_LIMIT = 10
    }
}
