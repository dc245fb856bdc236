package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.comp.BorderJPanel;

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
 * Preview of the font colour: a "LOGO!" banner recoloured whenever the chooser changes.
 */
public class FontsPanel extends LogoPreviewPanel {

	private JLabel fBanner = null;
	public static final String FONT = "Font";

	/**
	 * Returns the default font colour.
	 * 
	 * @return the default colour
	 */
	@Override
	public Color getDefaultColor() {
		return Color.black;
	}

	/**
	 * Returns the key the font colour is stored with.
	 * 
	 * @return the key
	 */
	@Override
	public String getKey() {
		String key = FONT;

		return key;
	}

	/**
	 * Builds the preview panel showing a banner in the selected font colour.
	 * 
	 * @return the preview panel
	 */
	@Override
	protected JPanel getPreviewPanel() {
		if (fPreviewPanel == null) {
			BorderJPanel returnPanel = getBorderJPanel2();
			returnPanel.setTitle(Language.getString("dialog.options.color.preview", "Preview"));
			returnPanel.setLayout(new FlowLayout());
			returnPanel.setLayout(new BorderLayout());

			fBanner = new JLabel("LOGO!", SwingConstants.CENTER);
			fBanner.setForeground(getColor());
			// Opaque, so the label paints its own background behind the text.
			fBanner.setOpaque(true);
			// If this font family is not installed, Java falls back to a default font.
			fBanner.setFont(new Font("Arial unicode", Font.BOLD, 24));

			fPreviewPanel = new JPanel();
			fPreviewPanel.add(fBanner);
			fPreviewPanel.repaint();
		}

		return fPreviewPanel;
	}

	/**
	 * Returns the preview-name for this panel.
	 * 
	 * @return the preview-name
	 */
	@Override
	public String getPreviewName() {
		return Language.getString("dialog.options.color.fonts", "Fonts");
	}

	/**
	 * Updates the banner's colour when the selected colour changes.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		Color color = null;

		if (e.getSource() instanceof LogoColorChooser) {
			LogoColorChooser chooser = (LogoColorChooser) e.getSource();
			color = chooser.getColor();
		}

		// Any other source leaves color null, and the banner keeps its colour.
		if (e.getSource() instanceof DefaultColorSelectionModel) {
			color = ((DefaultColorSelectionModel) e.getSource()).getSelectedColor();
		}

		// fBanner exists only after getPreviewPanel has run. Changes arriving earlier are dropped.
		if (fBanner != null && color != null) {
			fBanner.setForeground(color);
			fBanner.repaint();
		}
	}
}
