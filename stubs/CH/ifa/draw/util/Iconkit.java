/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.util;

/**
 * The icon kit of the running editor. The editor creates it; tool buttons ask for it before
 * they load their images.
 */
public class Iconkit {

	private static Iconkit fgIconkit;

	/**
	 * Unlike JHotDraw's Iconkit, this one takes no component and loads no images.
	 */
	public Iconkit() {
		fgIconkit = this;
	}

	/**
	 * The icon kit the editor created, or null before any.
	 */
	public static Iconkit instance() {
		return fgIconkit;
	}
}
