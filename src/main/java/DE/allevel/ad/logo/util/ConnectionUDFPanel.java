package DE.allevel.ad.logo.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The <code>ConnectionUDFPanel</code> is displayed to allow the user to select
 * the colour of the connections within the UserDefinedFunction-Block.
 */
public class ConnectionUDFPanel extends ConnectionPanel {

	public static final String CONNECTION_UDF = "Connection_UDF";
	protected static final String UDF_ICON = "UDFDefaultIcon.gif";

	/**
	 * The constructor always overwrites these initial values with its arguments.
	 */
	protected Color fHighColor = Global.SIMULATION_COLOR_HIGH;
	protected Color fLowColor = Global.SIMULATION_COLOR_LOW;

	/**
	 * Constructs the <code>ConnectionUDFPanel</code> and sets the colours used
	 * for the representation of pins with high- and low-states.
	 * 
	 * @param highColor
	 *            the high-state colour to set
	 * @param lowColor
	 *            the low-state colour to set
	 */
	public ConnectionUDFPanel(Color highColor, Color lowColor) {
		fHighColor = highColor;
		fLowColor = lowColor;
	}

	/**
	 * Returns the default colour of this <code>ConnectionUDFPanel</code>.
	 * 
	 * @return the default colour
	 * 
	 * @see DE.allevel.ad.logo.util.LogoPreviewPanel#getDefaultColor()
	 */
	@Override
	public Color getDefaultColor() {
		return new Color(128, 0, 128);
	}

	/**
	 * Returns the key this <code>ConnectionUDFPanel</code> stores its
	 * connection-colour with.
	 * 
	 * @return the key
	 * 
	 * @see DE.allevel.ad.logo.util.LogoPreviewPanel#getKey()
	 */
	@Override
	public String getKey() {
		return CONNECTION_UDF;
	}

	/**
	 * Returns the preview-name for this <code>ConnectionUDFPanel</code>.
	 * 
	 * @return the preview-name
	 * 
	 * @see DE.allevel.ad.logo.util.LogoPreviewPanel#getPreviewName()
	 */
	@Override
	public String getPreviewName() {
		return Language.getString("dialog.options.color.simulation.udf", "Simulation UDF block outline");
	}

	/**
	 * Creates the preview-panel for this <code>ConnectionUDFPanel</code>.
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
					super.paint(g);

					Dimension size = getSize();
					int xCenter = size.width / 2;
					// The block is 24 px wide around the centre and each pin is 50 px long. At
					// width 300 the inputs run from x 88 to 138 and the outputs from 162 to 212.
					int xFigureLeft = xCenter - 12;
					int xFigureRight = xCenter + 12;

					// input pins on the left side
					int y = 8;

					g.setColor(fHighColor);
					g.drawLine(xFigureLeft - 50, y + 1, xFigureLeft, y + 1);
					y += 8;

					g.setColor(fHighColor);
					g.drawLine(xFigureLeft - 50, y + 1, xFigureLeft, y + 1);
					y += 8;

					g.setColor(fLowColor);
					g.drawLine(xFigureLeft - 50, y + 1, xFigureLeft, y + 1);
					y += 8;

					g.setColor(fLowColor);
					g.drawLine(xFigureLeft - 50, y + 1, xFigureLeft, y + 1);

					// output pins on the right side
					y = 12;

					g.setColor(fHighColor);
					g.drawLine(xFigureRight, y + 1, xFigureRight + 50, y + 1);
					y += 9;

					g.setColor(fLowColor);
					g.drawLine(xFigureRight, y + 1, xFigureRight + 50, y + 1);
					y += 9;

					g.setColor(fLowColor);
					g.drawLine(xFigureRight, y + 1, xFigureRight + 50, y + 1);
				}
			};

			// FlowLayout places the children left to right in add order: connection, block icon,
			// output spacer.
			fPreviewPanel.setLayout(new FlowLayout());
			fPreviewPanel.setBackground(fBackgroundColor);

			fPreviewPanel.add(getConnectionLabel());
			fPreviewPanel.add(getInputLabel());
			fPreviewPanel.add(getOutputLabel());

			setConnectionColor(getColor());
		}

		return fPreviewPanel;
	}

	/**
	 * Creates the input-label for this <code>ConnectionUDFPanel</code>.
	 * 
	 * @return the input-label
	 */
	@Override
	protected JLabel getInputLabel() {
		if (fInputLabel == null) {
			fInputLabel = new JLabel(getFBImageIcon(UDF_ICON, fFBBgColor)) {

				@Override
				public void paint(Graphics g) {
					super.paint(g);
					Dimension size = getSize();

					// draw rectangle
					g.drawRect(0, 0, size.width - 1, size.height - 1);
				}
			};
		}

		return fInputLabel;
	}

	/**
	 * Creates the output-label for this <code>ConnectionUDFPanel</code>.
	 * 
	 * @return the output-label
	 */
	@Override
	protected JLabel getOutputLabel() {
		if (fOutputLabel == null) {
			// The blank text only reserves horizontal space in the flow.
			fOutputLabel = new JLabel("           ");
		}

		return fOutputLabel;
	}

	/**
	 * Creates the label representing the connection for this
	 * <code>ConnectionUDFPanel</code>.
	 * 
	 * @return the label representing the connection
	 */
	@Override
	protected JLabel getConnectionLabel() {
		// Builds a new label on every call and replaces fConnectionLabel. Only the latest one receives
		// colour changes.
		fConnectionLabel = new JLabel("           ");

		return fConnectionLabel;
	}

	/**
	 * Sets the selected connection colour for this <code>ConnectionUDFPanel</code>.
	 * 
	 * @param color
	 *            the colour to set
	 * 
	 * @see DE.allevel.ad.logo.util.LogoPreviewPanel#setConnectionColor(java.awt.Color)
	 */
	@Override
	protected void setConnectionColor(Color color) {
		// Requires getInputLabel and getConnectionLabel to have run already, as getPreviewPanel
		// does before calling this.
		fInputLabel.setForeground(color);
		fConnectionLabel.setForeground(color);
		// No recursion: fPreviewPanel is already assigned when getPreviewPanel calls this, so the
		// existing panel is returned.
		getPreviewPanel().setForeground(color);
	}

	/**
	 * Sets the high-state colour for this <code>ConnectionUDFPanel</code>.
	 * 
	 * @param highColor
	 *            the colour to set
	 */
	public void setHighColor(Color highColor) {
		// Nothing is repainted here. The new colour shows on the next paint.
		fHighColor = highColor;
	}

	/**
	 * Sets the low-state colour for this <code>ConnectionUDFPanel</code>.
	 * 
	 * @param lowColor
	 *            the colour to set
	 */
	public void setLowColor(Color lowColor) {
		fLowColor = lowColor;
	}
}
