package com.google.a.a;

/**
 * Stand-in for an obfuscated logging library that no registry serves: its log levels.
 */
public enum a_2 {
	INFO, ERROR
}
