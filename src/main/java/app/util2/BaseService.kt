package app.util2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.newSingleThreadContext

/**
 * Base of the signalling services: their work runs in [serviceScope], on one thread of its own,
 * so it is serialised.
 */
abstract class BaseService {
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    protected val serviceScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + newSingleThreadContext(javaClass.simpleName))
}
