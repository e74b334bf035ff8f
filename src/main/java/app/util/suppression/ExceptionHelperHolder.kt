/*
 * Exposes one shared ExceptionHelper, an ExceptionHelperImpl created once with the companion
 * object.
 */
package app.util.suppression

import app.util.impl.ExceptionHelperImpl

class ExceptionHelperHolder {
    companion object {
        val instance: ExceptionHelper = ExceptionHelperImpl()
    }
}
