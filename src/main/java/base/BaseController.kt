package base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Base of the core controllers: a serial scope for their work and an init hook that the
 * composition root calls once the controller graph is built.
 */
abstract class BaseController {
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))

    val controllerScope: CoroutineScope
        get() = scope

    open fun init() {}
}
