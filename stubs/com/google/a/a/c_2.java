package com.google.a.a;

/**
 * Stand-in for an obfuscated logging library that no registry serves: gives the logger.
 */
public final class c_2 {
	private c_2() {
	}

	public static b_2 a() {
		return new b_2("SimpleCal");
	}
}
