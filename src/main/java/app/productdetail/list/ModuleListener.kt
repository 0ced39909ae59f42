package app.productdetail.list

/** Taps on a module's header. */
fun interface ModuleListener {
    fun openModule(moduleId: Int?)
}
