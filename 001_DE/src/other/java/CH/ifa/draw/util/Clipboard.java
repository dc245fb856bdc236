/*
 * Holds one shared contents object for the whole process through a single static instance; each
 * setContents call replaces the previous value.
 */
package CH.ifa.draw.util;

public class Clipboard {
	static Clipboard fgClipboard = new Clipboard();
	private Object fContents;

	private Clipboard() {}

	public static Clipboard getClipboard() {
		return fgClipboard;
	}

	public Object getContents() {
		return fContents;
	}

	public void setContents(Object newContents) {
		fContents = newContents;
	}
}
