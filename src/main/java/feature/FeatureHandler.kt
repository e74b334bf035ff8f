package feature

import android.content.Context

/**
 * The feature component of one SDK instance; remembers when its features were last refreshed.
 */
class FeatureHandler {
    var lastRefreshTime: Long = 0L
        private set

    fun refresh(context: Context) {
        lastRefreshTime = System.currentTimeMillis()
    }
}
