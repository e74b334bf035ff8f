package webrtc

import io.webrtc.DataChannel as NativeDataChannel
import java.nio.ByteBuffer
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Events are queued until read, so nothing is lost between the channel's arrival and the start of
 * its collectors. Each flow is meant for one collector.
 */
class DataChannel internal constructor(private val android: NativeDataChannel) {
    private val openEvents = Channel<Unit>(Channel.UNLIMITED)
    private val closeEvents = Channel<Unit>(Channel.UNLIMITED)
    private val errorEvents = Channel<String>(Channel.UNLIMITED)
    private val messages = Channel<ByteArray>(Channel.UNLIMITED)

    val label: String
        get() = android.label()

    val onOpen: Flow<Unit> = openEvents.receiveAsFlow()
    val onClose: Flow<Unit> = closeEvents.receiveAsFlow()
    /** A message the channel would not take. */
    val onError: Flow<String> = errorEvents.receiveAsFlow()
    val onMessage: Flow<ByteArray> = messages.receiveAsFlow()

    init {
        android.registerObserver(object : NativeDataChannel.Observer {
            override fun onStateChange() {
                stateChanged()
            }

            override fun onMessage(buffer: NativeDataChannel.Buffer) {
                val bytes = ByteArray(buffer.data.remaining())
                buffer.data.get(bytes)
                messages.trySend(bytes)
            }
        })
        // A channel handed over already open has no state change left to report.
        if (android.state() == NativeDataChannel.State.OPEN) stateChanged()
    }

    private fun stateChanged() {
        when (android.state()) {
            NativeDataChannel.State.OPEN -> openEvents.trySend(Unit)
            NativeDataChannel.State.CLOSED -> closeEvents.trySend(Unit)
            else -> Unit
        }
    }

    fun send(data: ByteArray): Boolean {
        val sent = android.send(NativeDataChannel.Buffer(ByteBuffer.wrap(data), true))
        if (!sent) errorEvents.trySend("Message of ${data.size} bytes not sent on $label")
        return sent
    }

    fun close() {
        android.close()
    }
}
