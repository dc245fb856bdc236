package DE.allevel.ad.logo.util;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;

/**
 * Base simulation preview; its default color is black, and it is overridden for low and high.
 */
public class ConnectionPanel extends LogoPreviewPanel {
	// Constants
	public static final String CONNECTION = "Connection";

	// Getter and Setter
	public Color getDefaultColor() {
		return Color.black;
	}
	public String getKey() {
		return CONNECTION;
	}
	/**
	 * Fills the new preview panel with the input, connection and output labels and colors the
	 * connection with the current color.
	 */
	protected JPanel getPreviewPanel() {
		if (fPreviewPanel == null) {
			super.getPreviewPanel().add(getInputLabel());
			fPreviewPanel.add(getConnectionLabel());
			fPreviewPanel.add(getOutputLabel());
			setConnectionColor(getColor());
		}
		return fPreviewPanel;
	}
	public String getPreviewName() {
		return Language.getString("dialog.options.color.simulation", "Simulation");
	}
	// Methods
	public void stateChanged(ChangeEvent e) {
		Color color = null;
		// Only a DefaultColorSelectionModel source updates the stored color. For any other source,
		// null is passed on to setConnectionColor.
		if (e.getSource() instanceof DefaultColorSelectionModel) {
			color = ((DefaultColorSelectionModel) e.getSource()).getSelectedColor();
			setColor(color);
		}
		if (fPreviewPanel != null)
			setConnectionColor(color);
	}
}
