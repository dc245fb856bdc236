/*
 * Decides the image type from the file name suffix alone; the file itself is never opened.
 */
package DE.allevel.ad.logo.util.zoomscale;

/**
 * Tells image types apart by their file names.
 */
public class ImageTypeUtil {

	/**
	 * @param path path or name of an image file
	 * @return whether the file is a GIF image (extension ".gif", any case)
	 */
	public static boolean isGIF(String path) {
		// A null path gives false; toLowerCase uses the default locale.
		return path != null && path.toLowerCase().endsWith(".gif");
	}
}
