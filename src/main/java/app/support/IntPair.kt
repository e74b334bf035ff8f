/*
 * Immutable holder for two integers, read through first and second.
 */
package app.support

class IntPair(val first: Int, val second: Int)
