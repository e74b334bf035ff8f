/*
 * Optional label and untyped extras map, both null unless supplied.
 */
package io.evbenor.media

class SessionOptions(
    val label: String? = null,
    val extras: Map<Any, Any>? = null
)
