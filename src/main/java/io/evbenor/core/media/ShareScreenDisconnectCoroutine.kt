/*
 * Disables the hive's screen share when invoked, without suspending.
 */
package io.evbenor.core.media

private class ShareScreenDisconnectCoroutine(private val hive: DyteHive) {
    operator fun invoke() {
        hive.disableScreenShare()
    }
}
