/*
 * Replacement for the JDK-internal byte buffer of the same name, which JDK 17 no longer has: hands
 * on to ByteArrayOutputStream.
 */
package com.sun.xml.internal.ws.util;

import java.io.ByteArrayOutputStream;

public class ByteArrayBuffer extends ByteArrayOutputStream {

	public ByteArrayBuffer() {
	}

	public ByteArrayBuffer(int size) {
		super(size);
	}

	/** The internal buffer itself, not a copy; only its first size() bytes are written. */
	public byte[] getRawData() {
		return buf;
	}
}
