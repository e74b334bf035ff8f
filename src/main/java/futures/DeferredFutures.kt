/*
 * Bridges a coroutine Deferred to a Guava ListenableFuture, finishing the future with the same
 * result, failure or cancellation.
 */
package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import com.google.common.util.concurrent.ListenableFuture

fun <T> Deferred<T>.asListenableFuture(
    debugTag: Any? = "Deferred.asListenableFuture",
): ListenableFuture<T> {
    return CallbackToFutureAdapter.getFuture { completer ->
        bindCompletion(debugTag, completer)
    }
}

private fun <T> Deferred<T>.bindCompletion(
    debugTag: Any?,
    completer: CallbackToFutureAdapter.Completer<T>,
): Any? {
    // The handler runs once the Deferred finishes. A CancellationException cancels the future, any
    // other error fails it, and no error passes the value on.
    invokeOnCompletion { error: Throwable? ->
        if (error != null) {
            if (error is CancellationException) {
                completer.setCancelled()
            } else {
                completer.setException(error)
            }
        } else {
            // getCompleted is safe here because a null error means the Deferred finished normally.
            completer.set(getCompleted())
        }
    }
    // CallbackToFutureAdapter shows this value in the future's toString as a debug label.
    return debugTag
}
