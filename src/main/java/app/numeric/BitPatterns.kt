/*
 * Returns the IEEE 754 bit layout of floats and doubles, with every NaN collapsed to one canonical
 * pattern.
 */
package app.numeric

public class BitPatterns {
    public companion object {
        // Static forwarders to the JDK's implementation.
        @JvmStatic
        public fun floatToIntBits(value: Float): Int = java.lang.Float.floatToIntBits(value)

        @JvmStatic
        public fun doubleToLongBits(value: Double): Long = java.lang.Double.doubleToLongBits(value)
    }
}
