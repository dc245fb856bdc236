/*
 * Stand-in for the installer's native access to the Unix environment (the installer itself is not
 * rebuilt): hands on to System.getenv.
 */
package com.zerog.ia.download.utility.nativelib.unix;

public class Environment {

	private static final Environment INSTANCE = new Environment();

	public static Environment getInstance() {
		return INSTANCE;
	}

	/** The value of the environment variable, or null if it is not set. */
	public String getValue(String name) {
		return System.getenv(name);
	}
}
