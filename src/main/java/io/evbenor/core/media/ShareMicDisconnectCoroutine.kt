/*
 * Disables the hive's microphone when invoked; the call does not suspend.
 */
package io.evbenor.core.media

private class ShareMicDisconnectCoroutine(private val hive: DyteHive) {
    operator fun invoke() {
        hive.disableMic()
    }
}
