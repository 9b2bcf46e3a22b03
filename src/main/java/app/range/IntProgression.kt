/*
 * Describes a run of Ints from first toward the given end by step. The end is snapped back to the
 * last value a whole number of steps can reach, so iterator() and isEmpty() both work from first,
 * last and step.
 */
package app.range

/**
 * A progression of values of type `Int`: [first], then every [step] on up to [last]. Written here
 * because the library's own IntProgression constructor is internal, so IntRange cannot extend it.
 */
open class IntProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
    init {
        // A zero step would never move toward the end, so it is refused before any field is set.
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
    }

    val first: Int = start

    /** The last value reached from start in whole steps without passing endInclusive. */
    val last: Int = when {
        // Example: start 1, end 9, step 3 gives 8 % 3 = 2, so last is 7 (1, 4, 7). The subtraction
        // is done in Long so that end minus start cannot overflow Int.
        step > 0 && start < endInclusive -> endInclusive - ((endInclusive.toLong() - start) % step).toInt()
        // Example: start 10, end 3, step -2 gives 7 % 2 = 1, so last is 4 (10, 8, 6, 4).
        step < 0 && start > endInclusive -> endInclusive + ((start.toLong() - endInclusive) % -step).toInt()
        else -> endInclusive
    }

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    /**
     * When start equals end, last equals first, which is one value and not empty. Start 5, end 3,
     * step 1 falls to the else branch, so last is 3 and the range is empty.
     */
    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last
}
