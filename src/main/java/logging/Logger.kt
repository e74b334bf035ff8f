package logging

import android.util.Log

object Logger {
    /**
     * Writes the message at the given android.util.Log priority (3 is DEBUG); the message is built
     * only when logged.
     */
    fun log(priority: Int, message: () -> String) {
        Log.println(priority, "Logger", message())
    }
}
