package io.evbenor.core.media

import kotlinx.coroutines.launch

private class StartShareScreenLambda(private val hive: DyteHive) : (() -> Unit) {
    override fun invoke() {
        // Returns at once; stopping the screen share and prepare run in hive.scope.
        hive.scope.launch {
            if (hive.stopShareScreen("Produce_Disconnected")) {
                UserMedia.DEFAULT.prepare()
            }
        }
    }
}
