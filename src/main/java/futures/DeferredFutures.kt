package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import fg.v0_2
import java.util.concurrent.CancellationException
import t6.d_2

/**
 * Cancellation of the source becomes a cancelled future rather than a failed one. Any other error
 * becomes the future's exception.
 */
fun <T> v0_2<T>.asListenableFuture(
    debugTag: Any? = "Deferred.asListenableFuture",
): d_2<T> {
    return CallbackToFutureAdapter.getFuture { completer ->
        bindCompletion(debugTag, completer)
    }
}

private fun <T> v0_2<T>.bindCompletion(
    debugTag: Any?,
    completer: CallbackToFutureAdapter.Completer<T>,
): Any? {
    invokeOnCompletion { error: Throwable? ->
        if (error != null) {
            if (error is CancellationException) {
                completer.setCancelled()
            } else {
                completer.setException(error)
            }
        } else {
            completer.set(c())
        }
    }
    // CallbackToFutureAdapter uses this return value only as a debug tag in the future's toString.
    return debugTag
}
