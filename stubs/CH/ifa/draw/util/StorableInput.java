/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads what StorableOutput wrote. A Storable is created from its class name with the class's
 * constructor without arguments, then initialised by its read method.
 */
public class StorableInput {

	private final BufferedReader fReader;

	/**
	 * Storables read so far, in the order StorableOutput numbered them.
	 */
	private final List<Storable> fMap = new ArrayList<Storable>();

	public StorableInput(InputStream stream) {
		fReader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
	}

	public Storable readStorable() throws IOException {
		String token = nextToken();
		if (token == null) {
			return null;
		}
		if (token.equals("REF")) {
			int ref = readInt();
			if (ref < 0 || ref >= fMap.size()) {
				throw new IOException("Invalid reference: " + ref);
			}
			return fMap.get(ref);
		}
		// The class name must be quoted, as StorableOutput writes it here, whereas JHotDraw writes
		// and reads it bare, so files in its format don't load.
		Storable storable = makeInstance(unquote(token));
		fMap.add(storable);
		storable.read(this);
		return storable;
	}

	private Storable makeInstance(String className) throws IOException {
		try {
			// Constructors that are not public are used as well, whereas JHotDraw's StorableInput
			// calls Class.newInstance, which needs an accessible constructor without arguments.
			Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
			constructor.setAccessible(true);
			return (Storable) constructor.newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new IOException("Cannot create " + className + ": " + e);
		}
	}

	public int readInt() throws IOException {
		String token = nextToken();
		try {
			return Integer.parseInt(token);
		} catch (NumberFormatException e) {
			throw new IOException("Integer expected: " + token);
		}
	}

	public long readLong() throws IOException {
		String token = nextToken();
		try {
			return Long.parseLong(token);
		} catch (NumberFormatException e) {
			throw new IOException("Long expected: " + token);
		}
	}

	public double readDouble() throws IOException {
		String token = nextToken();
		try {
			return Double.parseDouble(token);
		} catch (NumberFormatException | NullPointerException e) {
			throw new IOException("Double expected: " + token);
		}
	}

	public boolean readBoolean() throws IOException {
		return readInt() != 0;
	}

	public String readString() throws IOException {
		String token = nextToken();
		return token == null ? null : unquote(token);
	}

	public Class readClass() throws IOException {
		String name = readString();
		try {
			return name == null ? null : Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IOException("Unknown class: " + name);
		}
	}

	public Vector readVector() throws IOException {
		String token = nextToken();
		if (token == null) {
			return null;
		}
		int size;
		try {
			size = Integer.parseInt(token);
		} catch (NumberFormatException e) {
			throw new IOException("Vector size expected: " + token);
		}
		Vector v = new Vector(size);
		for (int i = 0; i < size; i++) {
			v.addElement(readStorable());
		}
		return v;
	}

	public Map<Integer, int[]> readIntegerMap() throws IOException {
		int size = readInt();
		Map<Integer, int[]> map = new HashMap<Integer, int[]>();
		for (int i = 0; i < size; i++) {
			int key = readInt();
			int[] values = new int[readInt()];
			for (int j = 0; j < values.length; j++) {
				values[j] = readInt();
			}
			map.put(key, values);
		}
		return map;
	}

	private String unquote(String token) throws IOException {
		if (!token.startsWith("\"")) {
			throw new IOException("String expected: " + token);
		}
		return token.substring(1);
	}

	/**
	 * Returns the next token, null for NULL. A quoted string is returned unescaped with only its
	 * opening quote, so it can't be confused with NULL or REF.
	 */
	private String nextToken() throws IOException {
		int c = fReader.read();
		while (c != -1 && Character.isWhitespace(c)) {
			c = fReader.read();
		}
		if (c == -1) {
			throw new IOException("Unexpected end of input");
		}
		StringBuilder b = new StringBuilder();
		if (c == '"') {
			b.append('"');
			for (c = fReader.read(); c != '"'; c = fReader.read()) {
				if (c == -1) {
					throw new IOException("Unterminated string");
				}
				if (c == '\\') {
					c = fReader.read();
					c = c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c;
				}
				b.append((char) c);
			}
			return b.toString();
		}
		while (c != -1 && !Character.isWhitespace(c)) {
			b.append((char) c);
			c = fReader.read();
		}
		String token = b.toString();
		return token.equals("NULL") ? null : token;
	}
}
