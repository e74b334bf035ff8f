package flow

import kotlinx.coroutines.flow.MutableSharedFlow

/** A hot flow of events: emit waits until every current collector has taken the event. */
typealias EventFlow<T> = MutableSharedFlow<T>

fun <T> createEventFlow(): EventFlow<T> = MutableSharedFlow()
