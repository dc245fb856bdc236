/*
 * Base for the option previews that show one configurable color in a small Swing panel inside a
 * titled border. A subclass supplies the key, default color, title and change handling. getColor
 * resolves the color once by key and caches it. getNewPreview stores the two background colors and
 * clears the cached panel and labels, so the next getPreviewPanel call builds them again.
 * getBorderPreview runs this rebuild and puts the result in a lazily created border panel that is
 * reused. getFBImageIcon recolors the background of the input and output icons.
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

public abstract class LogoPreviewPanel implements ChangeListener, Cloneable
{

	protected JPanel fPreviewPanel = null;
	private BorderJPanel borderJPanel2 = null;

	protected JLabel fOutputLabel = null;

	protected JLabel fInputLabel = null;
	protected JLabel fConnectionLabel = null;
	protected Color fSelectedColor = null;

	protected Color fBackgroundColor = Color.WHITE;

	protected Color fFBBgColor = Color.WHITE;

	protected static final String INPUT_ICON = "InputIconPreview.gif";

	protected static final String OUTPUT_ICON = "OutputIconPreview.gif";

	/**
	 * Created on first call and reused after that. handleException ignores any error thrown during
	 * setup, so the field can still be null.
	 */
	protected BorderJPanel getBorderJPanel2()
	{
		if (borderJPanel2 == null)
		{
			try
			{
				borderJPanel2 = new BorderJPanel();
				borderJPanel2.setName("BorderJPanel2");
				borderJPanel2.setLayout(new BorderLayout());
				borderJPanel2.setTitle("Preview");
			}
			catch (Throwable exception)
			{
				handleException(exception);
			}
		}
		return borderJPanel2;
	}

	/**
	 * Each call builds a new preview from the current colors. removeAll leaves that preview as the
	 * only child of the shared border panel.
	 */
	public BorderJPanel getBorderPreview()
	{
		BorderJPanel borderPanel = getBorderJPanel2();
		borderPanel.setTitle(getPreviewName());
		borderPanel.setLayout(new BorderLayout());
		borderPanel.removeAll();
		borderPanel.add(getNewPreview(fBackgroundColor, fFBBgColor));
		return borderPanel;
	}

	/**
	 * 
	 * @return Color
	 */
	public final Color getColor()
	{
		// The result stays cached until setColor replaces it. If the lookup by getKey() returns
		// null, getDefaultColor() is used.
		if (fSelectedColor == null)
		{
			Color tmp = Util.getColor(getKey(), null);
			if (tmp == null) { 
				fSelectedColor = getDefaultColor();
			}else{
				fSelectedColor = tmp;
			}
		}
		return fSelectedColor;
	}
	
	/**
	 * 
	 * @return JLabel
	 */
	protected JLabel getConnectionLabel() {
		// A label with only spaces acts as a blank spacer between the other components in the flow
		// layout.
		fConnectionLabel = new JLabel("                    ");
		return fConnectionLabel;
	}

	/**
	 * @return java.awt.Color
	 */
	public abstract Color getDefaultColor();

	/**
	 * 
	 * @return javax.swing.JLabel
	 */
	protected JLabel getInputLabel()
	{
		fInputLabel = new JLabel(getFBImageIcon(INPUT_ICON, fFBBgColor))
		{
			public void paint(Graphics g)
			{
				super.paint(g);
				Dimension size = getSize();
				// The frame uses width - 1 and height - 1 because drawRect covers one pixel more
				// than its size. A 40x20 label gets a frame from (0,0) to (39,19).
				g.drawRect(0, 0, size.width - 1, size.height - 1);
			}
		};
		return fInputLabel;
	}

	/**
	 * Creates an ImageIcon.
	 * 
	 * @param pathName
	 *            String
	 * @param fbBgColor
	 *            Color
	 * @return ImageIcon
	 */
	protected ImageIcon getFBImageIcon(String pathName, Color fbBgColor)
	{
		// The image is copied into an ARGB buffer. Every pixel that matches the color at (1,1) is
		// replaced with fbBgColor. If any step throws, the loaded image is returned without the
		// new color.
		Image img = Global.getImage(pathName);
		try
		{
			// Erzeugt ein Image das Transparente Pixel unterstützt.
			BufferedImage tmp = new BufferedImage(img.getWidth(null),
					img.getHeight(null),
					BufferedImage.TYPE_INT_ARGB);

			// Zeichnet das Image in einen Graphics Kontext von einem BuffereImage des gleichen Types.
			do
			{}
			while (!tmp.getGraphics().drawImage(img, 0, 0, null));

			// The pixel at (1,1) is taken as the icon's background color.
			replaceBufferedImageColor(tmp.getRGB(1, 1), fbBgColor.getRGB(), tmp);

			img = tmp;
		}
		catch (Exception e)
		{
			System.err.println("Failed to apply FB background color.");
		}

		return new ImageIcon(img);
	}

	/**
	 * Replaces every pixel of the given color in the image with a new color.
	 * 
	 * @param orgRGB
	 *            int - from <code>Color.getRGB()</code>
	 * @param newRGB
	 *            int - from <code>Color.getRGB()</code>
	 * @param img
	 *            BufferedImage
	 */
	private void replaceBufferedImageColor(int orgRGB, int newRGB, BufferedImage img)
	{
		for (int i = 0; i < img.getWidth(); i++)
		{
			for (int j = 0; j < img.getHeight(); j++)
			{
				// Only exact ARGB matches, alpha included, are replaced.
				if (img.getRGB(i, j) == orgRGB)
				{
					img.setRGB(i, j, newRGB);
				}
			}
		}
	}

	public abstract String getKey();

	protected JLabel getOutputLabel()
	{
		fOutputLabel = new JLabel(getFBImageIcon(OUTPUT_ICON, fFBBgColor))
		{
			public void paint(Graphics g)
			{
				super.paint(g);
				Dimension size = getSize();
				g.drawRect(0, 0, size.width - 1, size.height - 1);
			}
		};
		return fOutputLabel;
	}

	/**
	 * 
	 * @return JPanel
	 */
	protected JPanel getPreviewPanel()
	{
		if (fPreviewPanel == null)
		{
			// The line is drawn after super.paint, so it appears on top of the children. It is 70
			// px wide and centered: on a 200x100 panel it runs from (65,50) to (135,50).
			fPreviewPanel = new JPanel()
			{
				public void paint(Graphics g)
				{
					super.paint(g);
					Dimension size = getSize();
					g.drawLine( size.width / 2 - 35, size.height / 2, size.width / 2 + 35,
							size.height / 2 );
				}
			};
			fPreviewPanel.setLayout( new FlowLayout() );
			fPreviewPanel.setBackground( fBackgroundColor );
		}
		return fPreviewPanel;
	}

	public final JPanel getCurPreview()
	{
		if (fPreviewPanel == null)
		{
			// The panel is still returned, because getPreviewPanel builds it on demand.
			System.err.println("Found preview panel not inited.");
		}

		return getPreviewPanel();
	}

	/**
	 * 
	 * @param backGroundColor
	 * @param fbBackgroundColor
	 * @return
	 */
	public final JPanel getNewPreview(Color backGroundColor, Color fbBackgroundColor)
	{
		// Clearing these fields makes getPreviewPanel, including any subclass override, build new
		// components with the new colors.
		fPreviewPanel = null;
		fInputLabel = null;
		fOutputLabel = null;

		fBackgroundColor = backGroundColor;
		fFBBgColor = fbBackgroundColor;

		return getPreviewPanel();
	}

	/**
	 * 
	 * @return String
	 */
	public abstract String getPreviewName();

	/**
	 * 
	 * @param exception
	 *            Throwable
	 */
	private void handleException(Throwable exception)
	{
	}

	/**
	 * 
	 * @param color
	 *            Color
	 */
	public void setColor(Color color)
	{
		fSelectedColor = color;
	}

	/**
	 * 
	 * @param event
	 *            ChangeEvent
	 */
	public abstract void stateChanged(ChangeEvent event);
}
