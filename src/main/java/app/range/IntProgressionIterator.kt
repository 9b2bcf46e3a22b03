package app.range

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(start: Int, private val end: Int, private val step: Int) : IntIterator() {
    /**
     * hasRemaining is false when start already lies past end in the step's direction, so an empty
     * progression yields nothing.
     */
    private var hasRemaining = if (step > 0) start <= end else start >= end
    private var next = if (hasRemaining) start else end
    override fun hasNext(): Boolean = hasRemaining
    override fun nextInt(): Int {
        val value = next
        // end is returned once and then clears hasRemaining; next is never advanced beyond end.
        if (value != end) {
            next += step
        } else {
            if (!hasRemaining) throw kotlin.NoSuchElementException()
            hasRemaining = false
        }
        return value
    }
}
