/*
 * Builds a titled preview area for one logo element, leaving the key, default color, title and
 * change handling to subclasses. getBorderPreview calls getNewPreview, which drops the cached
 * panel and labels and stores three background colors, then lets getPreviewPanel lazily build a
 * new panel. Label icons are loaded and recolored with those stored colors. The selected color is
 * resolved once from Util.getColor by key, else from the subclass default.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.comp.BorderJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class LogoPreviewPanel implements ChangeListener, Cloneable {
	protected JPanel fPreviewPanel = null;
	private BorderJPanel ivjBorderJPanel2 = null;

	protected JLabel fOutputLabel = null;
	protected JLabel fInputLabel = null;
	protected JLabel fConnectionLabel = null;
	protected JLabel fMarkerLabel = null;
	/**
	 * Null means not yet resolved; getColor fills it once and setColor replaces it.
	 */
	protected Color fSelectedColor = null;
	protected Color fBackgroundColor = Color.WHITE;
	/**
	 * Background for the input and output icons; fSFBgColor is used for the marker icon.
	 */
	protected Color fFBBgColor = Color.WHITE;
	protected Color fSFBgColor = Color.WHITE;

	protected static final String INPUT_ICON = "InputIconPreview.gif";
	protected static final String OUTPUT_ICON = "OutputIconPreview.gif";
	protected static final String MARKER_ICON = "MarkerIconPreview.gif";

	/**
	 * 
	 * 
	 * get preview area title panel
	 * 
	 * 
	 */		
	protected BorderJPanel getBorderJPanel2() {
		// Built only once and reused; any failure goes to handleException, which does nothing, so
		// the field can stay null.
		if (ivjBorderJPanel2 == null) {
			try {
				ivjBorderJPanel2 = new BorderJPanel();
				ivjBorderJPanel2.setName("BorderJPanel2");
				ivjBorderJPanel2.setLayout(new BorderLayout());
				ivjBorderJPanel2.setTitle("Preview");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjBorderJPanel2;
	}
	/**
	 * 
	 * 
	 * get preview area label
	 * 
	 * 
	 */	
	public BorderJPanel getBorderPreview() {
		BorderJPanel borderPanel = getBorderJPanel2();
		borderPanel.setTitle(this.getPreviewName());
		borderPanel.setLayout(new BorderLayout());
		// Clears the previous preview so repeated calls do not stack panels inside the border.
		borderPanel.removeAll();
		borderPanel.add(getNewPreview(fBackgroundColor, fFBBgColor, fSFBgColor));
		return borderPanel;
	}

	/**
	 * get color
	 */
	public final Color getColor() {
		// Lookup runs only while unset; later calls return the cached value even if Util's stored
		// color changes.
		if (fSelectedColor == null) {
			Color tmp = Util.getColor(this.getKey(), null);
			if (tmp == null) {
				fSelectedColor = getDefaultColor();
			} else {
				fSelectedColor = tmp;
			}
		}
		return fSelectedColor;
	}
	/**
	 * 
	 * 
	 * get connection label
	 * 
	 * 
	 */
	protected JLabel getConnectionLabel() {
		// The blank text only reserves horizontal space in the flow layout.
		fConnectionLabel = new JLabel("                    ");
		return fConnectionLabel;
	}
	/**
	 * Màthod getDefaultColor.
	 * @return Color
	 */
	public abstract Color getDefaultColor();

	/**
	 * 
	 * 
	 * get Input label
	 * 
	 * 
	 */
	protected JLabel getInputLabel() {
		fInputLabel = new JLabel(getFBImageIcon(INPUT_ICON, fFBBgColor)) {
			public void paint(Graphics g) {
				super.paint(g);

				Dimension size = this.getSize();

				// Width and height minus one keep the one-pixel frame inside the label's bounds.
				g.drawRect(0, 0, size.width - 1, size.height - 1);
			}
		};
		return fInputLabel;
	}
	/**
	 * 
	 * 
	 * get marker compoment
	 * 
	 * 
	 */	
	protected JLabel getMarkerLabel() {
		fMarkerLabel = new JLabel(getFBImageIcon(MARKER_ICON, fSFBgColor)) {
			public void paint(Graphics g) {
				super.paint(g);

				Dimension size = this.getSize();

				g.drawRect(0, 0, size.width - 1, size.height - 1);
			}
		};
		return fMarkerLabel;
	}
	/**
	 * Load the image and replace its background color (the color of
	 * pixel 1,1) with the given color.
	 */
	protected ImageIcon getFBImageIcon(String pathName, Color fbBgColor) {
		Image img = Global.getImage(pathName);
		try {
			BufferedImage tmp = new BufferedImage(img.getWidth(null), img
					.getHeight(null), BufferedImage.TYPE_INT_ARGB);

			// drawImage returns false until the image is fully loaded, so drawing repeats until it
			// reports completion.
			while (!tmp.getGraphics().drawImage(img, 0, 0, null)) {
				;
			}

			// Pixel (1,1) is taken as the background; the image must be at least 2×2 or getRGB
			// throws and the catch below keeps the unrecolored image.
			replaceBufferedImageColor(tmp.getRGB(1, 1), fbBgColor.getRGB(), tmp);
			img = tmp;
		} catch (Exception e) {
			System.err.println("Failed to apply FB background color.");
		}

		return new ImageIcon(img);
	}

	private void replaceBufferedImageColor(int orgRGB, int newRGB,
			BufferedImage img) {
		for (int i = 0; i < img.getWidth(); i++) {
			for (int j = 0; j < img.getHeight(); j++) {
				// Exact ARGB match, so slightly different shades or alpha are left untouched.
				if (img.getRGB(i, j) == orgRGB) {
					img.setRGB(i, j, newRGB);
				}
			}
		}
	}
	/**
	 * Màthod getKey.
	 * @return String
	 */
	public abstract String getKey();
	/**
	 * 
	 * 
	 * get Output label
	 * 
	 * 
	 */	
	protected JLabel getOutputLabel() {
		fOutputLabel = new JLabel(getFBImageIcon(OUTPUT_ICON, fFBBgColor)) {
			public void paint(Graphics g) {
				super.paint(g);

				Dimension size = this.getSize();
				g.drawRect(0, 0, size.width - 1, size.height - 1);
			}
		};
		return fOutputLabel;
	}
	/**
	 * 
	 * 
	 * get PreviewPanel
	 * 
	 * 
	 */	
	protected JPanel getPreviewPanel() {
		if (fPreviewPanel == null) {
			fPreviewPanel = new JPanel() {
				public void paint(Graphics g) {
					super.paint(g);

					Dimension size = this.getSize();

					// Drawn after super.paint, so the 70-pixel centered line lies over the child
					// labels.
					g.drawLine(size.width / 2 - 35, size.height / 2,
							size.width / 2 + 35, size.height / 2);
				}
			};
			fPreviewPanel.setLayout(new FlowLayout());
			fPreviewPanel.setBackground(fBackgroundColor);
		}
		return fPreviewPanel;
	}
	/**
	 * 
	 * 
	 * get CurPreview
	 * 
	 * 
	 */
	public final JPanel getCurPreview() {
		if (fPreviewPanel== null) {
			// Only a warning; getPreviewPanel still builds the panel.
			System.err.println("Found preview panel not inited.");			
		}
		return getPreviewPanel();
	}

	/**
	 * setting new preview color
	 * @param backGroundColor
	 * @param fbBackgroundColor
	 * @param sfBackgroundColor
	 * @return JPanel
	 */
	public final JPanel getNewPreview(Color backGroundColor,
			Color fbBackgroundColor, Color sfBackgroundColor) {
		// Clearing the panel forces getPreviewPanel to rebuild it with the new background color.
		fPreviewPanel = null;
		fInputLabel = null;
		fOutputLabel = null;
		this.fBackgroundColor = backGroundColor;
		this.fFBBgColor = fbBackgroundColor;
		this.fSFBgColor = sfBackgroundColor;

		return getPreviewPanel();
	}
	/**
	 * getPreviewName
	 * @return String
	 */
	public abstract String getPreviewName();

	/**
	 * Exceptions passed here are discarded.
	 */
	private void handleException(java.lang.Throwable exception) {
	}

	public void setColor(Color color) {
		// Overrides the cached value, so getColor returns this without lookup; null makes the next
		// getColor look it up again.
		fSelectedColor = color;
	}
	/**
	 * Màthod stateChanged.
	 * @param event ChangeEvent
	 */
	public abstract void stateChanged(ChangeEvent event);

}
