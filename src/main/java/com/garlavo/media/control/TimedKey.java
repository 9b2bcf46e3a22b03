/*
 * Immutable pair of a key string and a millisecond timestamp.
 */
package com.garlavo.media.control;

public class TimedKey {
	
	public final String key;
	
	public final long timestampMs;
	
	public TimedKey(String key, long timestampMs) {
		this.key = key;
		this.timestampMs = timestampMs;
	}
}
