package ranges

/**
 * A closed range of values, given by its two endpoints [start] and [endInclusive].
 *
 * @param T the type of the elements in the range.
 */
public interface ClosedRange<T : Comparable<T>> {
    /**
     * The first endpoint of the range.
     */
    public val start: T

    /**
     * The last endpoint of the range (inclusive).
     */
    public val endInclusive: T

    /**
     * Checks whether the range is empty.
     */
    public fun isEmpty(): Boolean

}
