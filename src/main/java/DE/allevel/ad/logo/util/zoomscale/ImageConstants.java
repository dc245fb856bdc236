package DE.allevel.ad.logo.util.zoomscale;

/**
 * Resource file related constants
 */
public class ImageConstants {

	// Some fixed preset values of the image scaling ratio

	/**
	 * Generally small image scaling ratio
	 */
	public static final Float DEFAULT_SCALES[] = { 1f / 3, 1f / 3 * 2, 1f };

	// The following starts with the fixed size of the part of the window

	/**
	 * Fixed size of the table section in the window
	 */
	public static final Integer TABLE_HEIGHTS[] = { 19, 24, 29 };
	/**
	 * Each array holds three ascending values used by position. For example, 19, 24 and 29 are
	 * about 1.0, 1.26 and 1.53 times the first value.
	 */
	public static final Integer TREE_HEIGHTS[] = { 19, 24, 29 };
	public static final Integer LABEL_HEIGHTS[] = { 16, 20, 24 };
	public static final Integer BUTTON_HEIGHTS[] = { 16, 20, 24 };
	public static final Integer LIST_HEIGHTS[] = { 18, 22, 26 };
	public static final Integer DEVICE_TREE_HEIGHTS[] = { 19, 25, 30 };
	public static final Integer HARDWARE_HEIGHTS[] = { 16, 20, 24 };
	public static final Integer WINDOW_TITLE_HEIGHTS[] = { 16, 18, 21};
	public static final Integer VM_BROWSER_HEIGHTS[] = { 22, 26, 30};
	public static final Integer BLOCK_TREE_HEIGHTS[] = { 19, 26, 33 };
	public static final Integer FILETYPE_HEIGHTS[] = { 16, 24, 32 };
	public static final Integer SPINNER_BUTTON_HEIGHTS[] = { 16, 20, 24 };
	/**
	 * These are widths. 476/408 ≈ 1.17 and 544/408 ≈ 1.33, so their steps differ from the height
	 * arrays.
	 */
	public static final Integer CONNECTION_LINE_WIDTHS[] = { 408, 476, 544 };
	public static final Integer THEODOLITE_WIDTHS[] = { 16, 19, 22 };
	public static final Integer EDITOR_TITLE_WIDTHS[] = { 16, 18, 21 };
}
