package DE.allevel.ad.logo.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Color option panel for a marker line on the LOGO figure
 */
public class ConnectionMarkerPanel extends ConnectionPanel {

	/**
	 * Number of the marker line
	 */
	private int fLineNr;
	/**
	 * Start position of the line on the LOGO figure
	 */
	protected int fOffset;

	/**
	 * Y positions of the connectors: 8 inputs on the left, 4 outputs on the right
	 */
	private static int[] fConnectorX = {
		6,
		10,
		14,
		18,
		22,
		26,
		30,
		34,
		9,
		17,
		25,
		33};

	/**
	 * Constructor for the ConnectionMarkerPanel object
	 *
	 * @param lineNr
	 *            number of the marker line
	 */
	public ConnectionMarkerPanel(int lineNr) {
		super();
		fLineNr = lineNr;
		// Line numbers 0-7 are inputs and 8-11 are outputs. A number past the table gets offset 0,
		// which draws its line at y = 0; a negative number throws ArrayIndexOutOfBoundsException.
		if (lineNr < fConnectorX.length) {
			fOffset = fConnectorX[lineNr];
		} else {
			fOffset = 0;
		}
	}

	/**
	 * Gets the defaultColor attribute of the ConnectionMarkerPanel object
	 *
	 * @return The defaultColor value
	 */
	@Override
	public Color getDefaultColor() {
		Color[] colors = {
			Color.green,
			Color.orange,
			Color.pink,
			Color.magenta,
			Color.red,
			Color.blue,
			new Color(153, 153, 0),
			Color.yellow,
			Color.white,
			new Color(2330216),
			new Color(153, 51, 255),
			Color.cyan};

		// This table has 12 entries, matching fConnectorX. A line number the constructor accepted
		// with offset 0 (12 or more) still throws ArrayIndexOutOfBoundsException here.
		return colors[fLineNr];

	}

	/**
	 * Gets the key of the option dialog to set the color
	 *
	 * @return The key value
	 */
	@Override
	public String getKey() {
		return "marker.line.color." + fLineNr;
	}

	/**
	 * Gets the name shown for the preview
	 *
	 * @return The preview name
	 */
	@Override
	public String getPreviewName() {
		// The shown number is one-based, so line 0 is previewed as marker line 1.
		return Language.getString("dialog.options.color.marker.line",
			"Marker Line %", fLineNr + 1);
	}

	/**
	 * Sets the icons for the input and output of the FB
	 *
	 * @param color  
	 * The new connectionColor value
	 */
	@Override
	public void setConnectionColor(Color color) {
		super.setConnectionColor(color);
	}


	/**
	 * Gets the input label of the connection
	 *
	 * @return The inputLabel value
	 */
	@Override
	protected JLabel getInputLabel() {
		if (fInputLabel == null) {
			fInputLabel = new JLabel("           ");
		}
		return fInputLabel;
	}

	/**
	 * Gets the output label of the connection
	 *
	 * @return The outputLabel value
	 */
	@Override
	protected JLabel getOutputLabel() {
		if (fOutputLabel == null) {
			fOutputLabel = new JLabel("           ");
		}
		return fOutputLabel;
	}

	/**
	 * Gets the label which serves as preview for the output of the connection
         * 
         * @return JLabel
	 */
	@Override
	protected JLabel getConnectionLabel() {
		return new JLabel(getFBImageIcon("EmptyBlockIcon.gif", fFBBgColor));
	}

	/**
	 * Gets the panel for preview of this connection
	 *
	 * @return The previewPanel value
	 */
	@Override
	protected JPanel getPreviewPanel() {
		if (fPreviewPanel == null) {
			fPreviewPanel = new JPanel() {
				@Override
				public void paint(Graphics g) {
					super.paint(g);

					Dimension size = this.getSize();
					int xCenter = size.width / 2;
					int figureLeftX = xCenter - 12;
					int figureRightX = xCenter + 12;

					// connection line
					if (fOffset == 9 || fOffset == 17 || fOffset == 25
						|| fOffset == 33) {
						g.drawLine(figureRightX, fOffset,
							figureRightX + 50, fOffset);
					} else {
						g.drawLine(xCenter - 58, fOffset, figureLeftX, fOffset);
					}
					// The marker line is drawn before this call so it keeps the color g had on
					// entry; the figure and stubs below are black.
					g.setColor(Color.black);

					// draw LOGO
					g.drawRect(figureLeftX, 5, 24, 32);

					// The stubs are regenerated from the first entry and a fixed step (inputs 6,
					// 10 ... 34; outputs 9, 17, 25, 33). Changing the spacing in fConnectorX
					// requires changing these steps too.
					int offset = fConnectorX[0];
					for (int i = 0; i < 8; i++) {
						g.drawLine(figureLeftX - 5, offset, figureLeftX, offset);
						offset = offset + 4;
					}

					offset = fConnectorX[8];
					for (int i = 0; i < 4; i++) {
						g.drawLine(figureRightX, offset, figureRightX + 5,
							offset);
						offset = offset + 8;
					}
				}
			};
			fPreviewPanel.setLayout(new FlowLayout());
			fPreviewPanel.setBackground(fBackgroundColor);
			fPreviewPanel.add(getInputLabel());
			fPreviewPanel.add(getConnectionLabel());
			fPreviewPanel.add(getOutputLabel());
			// Applied last, once the labels exist in the panel.
			setConnectionColor(this.getColor());
		}
		return fPreviewPanel;
	}
}
