/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.util;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Writes values and Storables in a plain text form that StorableInput reads back. Tokens are
 * separated by blanks; strings are quoted. A Storable is written as its class name followed by
 * what its write method stores; an object written before is written as a reference to it.
 */
public class StorableOutput {

	private final PrintWriter fStream;

	/**
	 * Objects already written, with the number StorableInput gives them when it reads them.
	 */
	private final Map<Storable, Integer> fMap = new IdentityHashMap<Storable, Integer>();

	public StorableOutput(OutputStream stream) {
		fStream = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
	}

	public void writeStorable(Storable storable) {
		if (storable == null) {
			fStream.print("NULL ");
			return;
		}
		Integer ref = fMap.get(storable);
		if (ref != null) {
			fStream.print("REF " + ref + " ");
			return;
		}
		fMap.put(storable, fMap.size());
		// The class name is written as a quoted string, whereas JHotDraw's StorableOutput writes
		// it bare, so the two text formats differ.
		writeString(storable.getClass().getName());
		storable.write(this);
		fStream.println();
	}

	public void writeInt(int i) {
		fStream.print(i + " ");
	}

	public void writeLong(long l) {
		fStream.print(l + " ");
	}

	public void writeDouble(double d) {
		fStream.print(d + " ");
	}

	public void writeBoolean(boolean b) {
		writeInt(b ? 1 : 0);
	}

	/**
	 * Writes the string in quotes. Quotes, backslashes and line breaks are escaped; null is
	 * written as NULL.
	 */
	public void writeString(String s) {
		if (s == null) {
			fStream.print("NULL ");
			return;
		}
		StringBuilder b = new StringBuilder(s.length() + 3).append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			case '"':
			case '\\': b.append('\\').append(c); break;
			default: b.append(c);
			}
		}
		fStream.print(b.append("\" "));
	}

	public void writeClass(Class c) {
		writeString(c == null ? null : c.getName());
	}

	/**
	 * Writes the size, then each element as a Storable. A null vector is written as NULL.
	 */
	public void writeVector(Vector v) {
		if (v == null) {
			fStream.print("NULL ");
			return;
		}
		writeInt(v.size());
		for (Object o : v) {
			writeStorable((Storable) o);
		}
	}

	/**
	 * Writes the size, then per entry the key, the array length and its values.
	 */
	public void writeIntegerMap(Map<Integer, int[]> map) {
		writeInt(map.size());
		for (Map.Entry<Integer, int[]> entry : map.entrySet()) {
			writeInt(entry.getKey());
			writeInt(entry.getValue().length);
			for (int i : entry.getValue()) {
				writeInt(i);
			}
		}
	}

	public void close() {
		fStream.close();
	}
}
