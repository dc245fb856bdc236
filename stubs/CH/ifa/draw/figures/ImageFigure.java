/*
 * This project's replacement for a class of the drawing framework (CH.ifa.draw), which can't be had:
 * written from the callers in this program, with only the members they use.
 */
package CH.ifa.draw.figures;

import CH.ifa.draw.standard.AbstractFigure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An image at a place. The image itself isn't stored; it is loaded again from its file name, a
 * resource path.
 */
public class ImageFigure extends AbstractFigure implements ImageObserver {

	private static final long serialVersionUID = 1L;

	protected Rectangle fDisplayBox;

	private String fFileName;

	private transient Image fImage;

	public ImageFigure() {
		fDisplayBox = new Rectangle();
	}

	public ImageFigure(Image image, String fileName, Point origin) {
		fFileName = fileName;
		fDisplayBox = new Rectangle(origin.x, origin.y, 0, 0);
		setfImage(image);
	}

	/**
	 * Sets the image; the display box takes its size. Figures call it from draw, so it asks for no
	 * repaint.
	 */
	public void setfImage(Image image) {
		fImage = image;
		if (image != null) {
			fDisplayBox.width = Math.max(0, image.getWidth(this));
			fDisplayBox.height = Math.max(0, image.getHeight(this));
		}
	}

	public String getImageFileName() {
		return fFileName;
	}

	public Rectangle displayBox() {
		return new Rectangle(fDisplayBox);
	}

	public void basicDisplayBox(Point origin, Point corner) {
		fDisplayBox = new Rectangle(origin);
		fDisplayBox.add(corner);
	}

	protected void basicMoveBy(int dx, int dy) {
		fDisplayBox.translate(dx, dy);
	}

	public void draw(Graphics g) {
		// JHotDraw fetches a missing image through the Iconkit here and otherwise fills the box in
		// gray; this stub draws nothing while the image is null.
		if (fImage != null) {
			g.drawImage(fImage, fDisplayBox.x, fDisplayBox.y, fDisplayBox.width, fDisplayBox.height, this);
		}
	}

	/**
	 * Takes the size of the image once it is known and repaints.
	 */
	public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height) {
		// JHotDraw's figure only invalidates on an update; taking the size from the update is this
		// stub's own.
		if ((flags & (WIDTH | HEIGHT)) == (WIDTH | HEIGHT) && fDisplayBox.width == 0 && fDisplayBox.height == 0) {
			fDisplayBox.width = width;
			fDisplayBox.height = height;
		}
		if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
			invalidate();
		}
		return (flags & (ALLBITS | ABORT)) == 0;
	}

	private void loadImage() {
		URL url = fFileName == null ? null : ImageFigure.class.getResource(fFileName);
		fImage = url == null ? null : new ImageIcon(url).getImage();
	}

	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
		s.defaultReadObject();
		loadImage();
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fDisplayBox = new Rectangle(dr.readInt(), dr.readInt(), dr.readInt(), dr.readInt());
		fFileName = dr.readString();
		loadImage();
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fDisplayBox.x);
		dw.writeInt(fDisplayBox.y);
		dw.writeInt(fDisplayBox.width);
		dw.writeInt(fDisplayBox.height);
		dw.writeString(fFileName);
	}
}
