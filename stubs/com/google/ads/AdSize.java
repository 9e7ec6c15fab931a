package com.google.ads;

/**
 * Stand-in for the ad service's banner sizes; the ad service itself is not rebuilt.
 */
public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
