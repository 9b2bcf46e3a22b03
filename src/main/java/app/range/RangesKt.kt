/*
 * Builds an IntRange holding start up to, but not including, endExclusive, by shifting the end
 * down by one.
 */
package app.range

fun until(start: Int, endExclusive: Int): app.range.IntRange {
    if (endExclusive <= Integer.MIN_VALUE) return app.range.IntRange.Companion.EMPTY
    return app.range.IntRange(start, endExclusive - 1)
}
