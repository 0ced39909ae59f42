package data

/** Where a TV connection is asked from: identifier() names this device to the server. */
interface ConnectSource {
    fun identifier(): String?
}
