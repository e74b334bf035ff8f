/*
 * A no-argument callback that does nothing, for places needing a function.
 */
package io.evbenor.core.media

private object NoopLambda : () -> Unit {
    override fun invoke() = Unit
}
