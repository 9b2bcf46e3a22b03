/*
 * String suffix and region tests that hand off to java.lang.String, switching to its
 * case-insensitive overload when ignoreCase is set.
 */
package app.text

fun String.endsWith(suffix: String, ignoreCase: Boolean = false): Boolean {
    if (!ignoreCase) return (this as java.lang.String).endsWith(suffix)
    // A suffix longer than the string gives a negative offset, so the region test returns false.
    return regionMatches(length - suffix.length, suffix, 0, suffix.length, ignoreCase = true)
}

fun String.regionMatches(thisOffset: Int, other: String, otherOffset: Int, length: Int, ignoreCase:Boolean): Boolean {
    if (!ignoreCase)
        return (this as java.lang.String).regionMatches(thisOffset, other, otherOffset, length)

    return (this as java.lang.String).regionMatches(ignoreCase, thisOffset, other, otherOffset, length)
}
