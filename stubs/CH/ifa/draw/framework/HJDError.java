/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.framework;

/**
 * An error of the drawing framework that the program doesn't recover from.
 */
public class HJDError extends Error {

	private static final long serialVersionUID = 1L;

	public HJDError(String message) {
		super(message);
	}
}
