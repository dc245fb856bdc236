/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.framework;

import CH.ifa.draw.util.Storable;

import java.awt.Point;
import java.io.Serializable;

/**
 * Computes a point on or near a figure.
 */
public interface Locator extends Storable, Serializable, Cloneable {

	Point locate(Figure owner);
}
