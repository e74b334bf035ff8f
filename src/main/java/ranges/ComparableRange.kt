package ranges

/**
 * A range of values.
 *
 * @param T the type of the elements in the range.
 */
public interface ComparableRange<T : Comparable<T>> : ClosedRange<T> {
    /**
     * Compares [value] with [other] under this range's ordering.
     */
    fun contains(value: T, other: T): Boolean

    /**
     * Checks whether the range is empty.
     */
    override fun isEmpty(): Boolean

}
