package app.media2

import xg.y_2

/**
 * Implementations get each y_2 through handle and a separate close call.
 */
interface Listener {
    fun handle(data: y_2)
    fun close()
}
