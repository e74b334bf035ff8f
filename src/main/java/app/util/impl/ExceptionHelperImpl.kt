package app.util.impl

import app.util.suppression.ExceptionHelper

/**
 * The ExceptionHelper used at run time; it keeps the base behaviour.
 */
class ExceptionHelperImpl : ExceptionHelper()
