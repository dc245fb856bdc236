package DE.allevel.ad.logo.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The <code>ConnectionParameterBoxPanel</code> is displayed to allow the user
 * to select the colour of the line of a connection to a Parameter Box.
 */
public class ConnectionParameterBoxPanel extends ConnectionPanel {
	public static final String CONNECTION_PARAMETERBOX = "Connection_ParameterBox";

	/**
	 * The same image backs both the input and the output label.
	 */
	private Image img = Global.getImage("ReferenceLine.png");

	/**
	 * The transparent spacer panel placed between the input- and output-label
	 * of this <code>ConnectionParameterBoxPanel</code>.
	 */
	private JPanel linePanel;

	/**
	 * Returns the default colour of the line of this
	 * <code>ConnectionParameterBoxPanel</code>.
	 * 
	 * @return the default colour
	 * 
	 * @see DE.allevel.ad.logo.util.LogoPreviewPanel#getDefaultColor()
	 */
	@Override
	public Color getDefaultColor() {
		return Color.BLACK;
	}

	/**
	 * Returns the key this <code>ConnectionParameterBoxPanel</code> stores its
	 * line-colour with.
	 * 
	 * @return the key
	 * 
	 * @see DE.allevel.ad.logo.util.LogoPreviewPanel#getKey()
	 */
	@Override
	public String getKey() {
		return CONNECTION_PARAMETERBOX;
	}

	/**
	 * Returns the preview-name for this
	 * <code>ConnectionParameterBoxPanel</code>.
	 * 
	 * @return the preview-name
	 * 
	 * @see DE.allevel.ad.logo.util.LogoPreviewPanel#getPreviewName()
	 */
	@Override
	public String getPreviewName() {
		return Language.getString("dialog.options.color.connection.parameterbox", "Parameter Box Line Color");
	}

	/**
	 * Creates the input-label for this <code>ConnectionParameterBoxPanel</code>.
	 * 
	 * @return the input-label
	 */
	@Override
	protected JLabel getInputLabel() {
		if (fInputLabel == null) {
			fInputLabel = new JLabel(new ImageIcon(img));
		}

		return fInputLabel;
	}

	/**
	 * Creates the output-label for this <code>ConnectionParameterBoxPanel</code>.
	 * 
	 * @return the output-label
	 */
	@Override
	protected JLabel getOutputLabel() {
		if (fOutputLabel == null) {
			fOutputLabel = new JLabel(new ImageIcon(img));
		}

		return fOutputLabel;
	}

	/**
	 * Creates the preview-panel for this
	 * <code>ConnectionParameterBoxPanel</code>.
	 * 
	 * @return the panel
	 * 
	 * @see DE.allevel.ad.logo.util.LogoPreviewPanel#getPreviewPanel()
	 */
	@Override
	protected JPanel getPreviewPanel() {
		if (fPreviewPanel == null) {
			fPreviewPanel = new JPanel() {

				@Override
				public void paint(Graphics g) {
					// Paints the background and child labels first so the line is drawn on top of
					// them.
					super.paint(g);

					Dimension size = getSize();
					Graphics2D g2 = (Graphics2D) g;
					g2.setStroke(new BasicStroke(2));

					g.setColor(fSelectedColor);
					// The line starts 44 px left of centre and ends 45 px right of it. At the
					// preferred width of 322: x1 = 117, x2 = 161, end = 206.
					int x1 = (size.width / 2) - 44;
					int x2 = (size.width / 2);
					int y1 = 13;
					int y2 = 27;

					// Panels wider than 400 px move both levels down by 6 px. The step stays 14 px
					// tall.
					if (size.getWidth() > 400) {
						y1 = 19;
						y2 = 33;
					}

					// stepped line from the input to the output
					g.drawLine(x1, (size.height / 2) + y1, x2, (size.height / 2) + y1);
					// Vertical step at the horizontal centre. At height 98 it runs from y 62 to
					// 76.
					g.drawLine(x2, (size.height / 2) + y1, x2, (size.height / 2) + y2);
					g.drawLine(x2, (size.height / 2) + y2, (size.width / 2) + 45, (size.height / 2) + y2);
				}

			};
			fPreviewPanel.setPreferredSize(new Dimension(322, 98));

			GridBagConstraints c = new GridBagConstraints();

			// links
			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.NONE;

			fPreviewPanel.add(getInputLabel(), c);

			linePanel = new JPanel();
			linePanel.setOpaque(false);
			// Transparent, so it only reserves an 80 x 40 gap between the two images without
			// covering the painted line.
			linePanel.setPreferredSize(new Dimension(80, 40));

			// mitte
			c.gridx = 1;
			c.gridy = 0;
			c.anchor = GridBagConstraints.PAGE_END;

			fPreviewPanel.add(linePanel, c);

			// rechts
			c.gridx = 2;
			c.gridy = 0;
			fPreviewPanel.add(getOutputLabel(), c);

			fPreviewPanel.setBackground(fBackgroundColor);

			// Must come after fPreviewPanel is assigned, because setConnectionColor repaints it.
			setConnectionColor(getColor());

		}

		return fPreviewPanel;
	}

	/**
	 * Sets the selected connection colour for this
	 * <code>ConnectionParameterBoxPanel</code>.
	 * 
	 * @param color
	 *            the colour to set
	 * 
	 * @see DE.allevel.ad.logo.util.LogoPreviewPanel#setConnectionColor(java.awt.Color)
	 */
	@Override
	protected void setConnectionColor(Color color) {
		// Requires the preview panel to exist. Called before getPreviewPanel, the repaint
		// dereferences null.
		fSelectedColor = color;

		fPreviewPanel.repaint();
	}
}
