/*
 * Single-method consumer of one value; the in T lets a Callback<Any> serve where a
 * Callback<String> is expected.
 */
package com.garlavo.speedway.ui.callback

interface Callback<in T> {
    fun accept(t: T)
}
