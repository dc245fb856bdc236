/*
 * Replacement for the image library of the same name, which no registry serves: hands on to
 * javax.imageio. The format is taken from the file's extension.
 */
package com.sun.jimi.core;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class Jimi {

	/** The image in the file, or null if it can't be read. */
	public static Image getImage(String path) {
		try {
			Image image = ImageIO.read(new File(path));
			// Formats that ImageIO lacks are left to the toolkit.
			return image != null ? image : Toolkit.getDefaultToolkit().getImage(path);
		} catch (IOException e) {
			return null;
		}
	}

	public static void putImage(Image image, String path) throws IOException {
		String format = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		image = new ImageIcon(image).getImage();
		// JPEG and BMP writers refuse an alpha channel.
		BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = buffered.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		if (!ImageIO.write(buffered, format, new File(path)))
			throw new IOException("no writer for image format " + format);
	}
}
