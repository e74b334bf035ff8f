/*
 * Pairs a local id with an index, the argument of setMaxSpatialLayer.
 */
package media.handlers

internal class IndexedId(
    val localId: String,
    val index: Int,
)
