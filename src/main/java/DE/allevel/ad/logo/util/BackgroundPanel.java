/*
 * Provides the background-colour entry for the colour dialog. It reports white as its default and
 * "Background" as its key. It builds its preview panel once, adding the input, connection and
 * output labels. When a colour selection model reports a change, it sets that colour as the
 * current preview's background.
 */
package DE.allevel.ad.logo.util;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;

public class BackgroundPanel extends LogoPreviewPanel {
	public final static String BACKGROUND = "Background";

	@Override
	public Color getDefaultColor() {
		return Color.white;
	}

	@Override
	public String getKey() {
		return BACKGROUND;
	}

	/**
	 * Created lazily so the three labels are added only once.
	 */
	@Override
	protected JPanel getPreviewPanel() {
		if (fPreviewPanel == null) {
			fPreviewPanel = super.getPreviewPanel();
			fPreviewPanel.add(getInputLabel());
			fPreviewPanel.add(getConnectionLabel());
			fPreviewPanel.add(getOutputLabel());
		}
		return fPreviewPanel;
	}

	@Override
	public String getPreviewName() {
		// BACKGROUND is the text used when the language key has no entry.
		return Language.getString("dialog.options.color.background",
				BACKGROUND);
	}

	/**
	 * Events from any other source leave the preview unchanged.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		Color newColor = null;
		if (e.getSource() instanceof DefaultColorSelectionModel) {
			newColor = ((DefaultColorSelectionModel) e.getSource())
					.getSelectedColor();
			// Only the current preview component changes here; the panel's own stored colour is
			// not set.
			getCurPreview().setBackground(newColor);
		}
	}
}
