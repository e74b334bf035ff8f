package socket3

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CancellationException

class Sockrates {

    class SetTimeoutCoroutine(
        private val timeoutMillis: Long,
        private val onTimeout: () -> Unit,
        private val client: Sockrates,
    ) {
        suspend fun run() {
            // withTimeout throws TimeoutCancellationException, a subclass of
            // CancellationException, so its catch must come first. Any other cancellation returns
            // without calling onTimeout.
            try {
                // A zero or negative timeoutMillis times out at once, so onTimeout still runs.
                withTimeout(timeoutMillis) {
                    SetTimeoutDelayCoroutine().run()
                }
            } catch (e: TimeoutCancellationException) {
                onTimeout()
            } catch (e: CancellationException) {
                return
            } catch (e: Exception) {
                client.logger.e("Sockrates: setTimeout exception -> $e")
            }
        }

        class SetTimeoutDelayCoroutine {
            suspend fun run() {
                // Suspends until the surrounding timeout cancels it
                awaitCancellation()
            }
        }
    }
}
