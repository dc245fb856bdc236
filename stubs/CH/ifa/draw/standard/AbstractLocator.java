/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Locator;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

/**
 * Base of the locators; it stores nothing.
 */
public abstract class AbstractLocator implements Locator {

	private static final long serialVersionUID = 1L;

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public void read(StorableInput dr) throws IOException {
	}

	public void write(StorableOutput dw) {
	}
}
