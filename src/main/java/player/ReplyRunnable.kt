package player

/** Runs once a changed comments list is shown (kind: which change); nothing more is left to do then. */
class ReplyRunnable(val kind: Int) : Runnable {
    override fun run() {}
}
