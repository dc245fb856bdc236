/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Locator;

import java.awt.Point;

/**
 * A handle at the point a locator finds on its owner.
 */
public class LocatorHandle extends AbstractHandle {

	private final Locator fLocator;

	public LocatorHandle(Figure owner, Locator locator) {
		super(owner);
		fLocator = locator;
	}

	public Point locate() {
		return fLocator.locate(owner());
	}
}
