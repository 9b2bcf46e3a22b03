/*
 * A TrackParams with no preset keys, usable as a plain parameter map.
 */
package com.garlavo.android.tracking.params;

public class DefaultParams extends TrackParams {
}
