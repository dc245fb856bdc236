/*
 * Supplies the font-color entry of the color options preview. It defaults to black, uses the key
 * "Font", and lazily builds a preview panel holding a bold "LOGO!" label drawn in the current
 * color. stateChanged recolors that label when the change comes from a LogoColorChooser or a
 * DefaultColorSelectionModel. Until getPreviewPanel has run, fBanner is null and color changes are
 * ignored.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;

/**
 * Preview panel for the font color.
 */
public class FontsPanel extends LogoPreviewPanel {

	private JLabel fBanner = null;
	public static final String FONT = "Font";

	public FontsPanel() {
		super();
	}

	public Color getDefaultColor() {
		return Color.black;
	}

	public String getKey() {
		return FONT;
	}

	/**
	 * @return the preview panel showing a sample text in the current color
	 */
	protected JPanel getPreviewPanel() {
		// The panel is built only once, and later calls return the same inherited fPreviewPanel.
		if (fPreviewPanel == null) {
			BorderJPanel returnPanel = getBorderJPanel2();
			returnPanel.setTitle(Language.getString("dialog.options.color.preview", "Preview"));
			returnPanel.setLayout(new FlowLayout());
			// This second layout replaces the FlowLayout set on the line above.
			returnPanel.setLayout(new BorderLayout());
			fBanner = new JLabel("LOGO!", SwingConstants.CENTER);

			fBanner.setForeground(getColor());
			fBanner.setOpaque(true);
			// Asks FontScaleUtil for a bold font from size 24, so the sample text follows the
			// display scaling.
			fBanner.setFont(FontScaleUtil.getScaleFont(Font.BOLD, 24));

			fPreviewPanel = new JPanel();
			fPreviewPanel.add(fBanner);
			fPreviewPanel.repaint();
		}
		return fPreviewPanel;
	}

	public String getPreviewName() {
		return Language.getString("dialog.options.color.fonts", "Fonts");
	}

	/**
	 * Updates the preview text with the newly chosen color.
	 * 
	 * @param e
	 *            javax.swing.event.ChangeEvent
	 */
	public void stateChanged(ChangeEvent e) {
		Color color = null;
		if (e.getSource() instanceof LogoColorChooser) {
			LogoColorChooser chooser = (LogoColorChooser) e.getSource();
			color = chooser.getColor();
		}

		// This test runs after the chooser test, so it decides the color if a source matched both
		// types.
		if (e.getSource() instanceof DefaultColorSelectionModel) {
			color = ((DefaultColorSelectionModel) e.getSource()).getSelectedColor();
		}

		// If the source is neither type, color stays null and the label keeps its old color.
		if (fBanner != null && color != null) {
			fBanner.setForeground(color);

			fBanner.repaint();
		}
	}
}
