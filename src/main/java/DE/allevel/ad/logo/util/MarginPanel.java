/*
 * Preview for the margin color, keyed "Margin" with white as the default. Its panel adds a spacer
 * label and sets its foreground from the selected color by rotating the hue. The color chooser
 * model's change events drive updates to both background and foreground.
 */
package DE.allevel.ad.logo.util;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;

public class MarginPanel extends LogoPreviewPanel {
	
	public static final String MARGIN = "Margin";

	public Color getDefaultColor() {
		return Color.white;
	}
	
	public String getKey() {
		return MARGIN;
	}

	protected JPanel getPreviewPanel()
	{
		if (fPreviewPanel == null)
		{
			// After this call the field is set, so later calls skip this block until getNewPreview
			// clears it.
			fPreviewPanel = super.getPreviewPanel();
			
			fPreviewPanel.add( getConnectionLabel() );
			setMarginColor(getColor());
		}
		return fPreviewPanel;
	}

	/**
	 * 
	 * @return String
	 */
	public String getPreviewName() {
		return Language.getString("dialog.options.color.Margin", "Margin");
	}
	
	/**
	 * 
	 * @param c
	 *            Color
	 */
	protected void setMarginColor(Color c) {
		Color newColor;
		int algo = 1;
		// algo is fixed at 1, so this branch is the one that runs.
		if (algo == 1) {		
			float hsb[] = Color.RGBtoHSB(c.getRed(), c.getGreen(),
					c.getBlue(), null);
			// The hue moves forward by 0.4 and wraps into the range 0 to 1. A hue of 0.7 becomes
			// 1.1 and then 0.1, and red (0) becomes 0.4. Saturation and brightness are then fixed
			// at 1.0 and 0.7.
			hsb[0] = (float) (hsb[0] + 0.4);
			if (hsb[0] > 1.0f)
			{
				hsb[0] = hsb[0] - 1.0f;
			}
			hsb[1] = 1.0f;
			hsb[2] = 0.7f;
			
			newColor = Color
					.getHSBColor(hsb[0], hsb[1], hsb[2]);
		}
		else
		{		
			float hsb[] = Color.RGBtoHSB(c.getRed(), c.getGreen(),
					c.getBlue(), null);
			hsb[0] = (float) (hsb[0] - 0.4);
			if (hsb[0] < 0.0f)
			{
				hsb[0] = hsb[0] + 1.0f;
			}
			hsb[1] = 1.0f;
			hsb[2] = 0.8f;
			
			newColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
		}
		// The caller must make sure fPreviewPanel is non-null: getPreviewPanel sets it first, and
		// stateChanged checks it.
		fPreviewPanel.setForeground(newColor);
	}

	/**
	 * 
	 * @param e
	 *            ChangeEvent
	 */
	public void stateChanged(ChangeEvent e) {
		Color color = null;
		if (e.getSource() instanceof DefaultColorSelectionModel)
			color = ((DefaultColorSelectionModel) e.getSource())
					.getSelectedColor();

		// The background comes from the cached getColor(), and the foreground is derived from the
		// color just chosen in the model.
		if (fPreviewPanel != null && color != null) {
			fPreviewPanel.setBackground(getColor());
			setMarginColor(color);
		}
	}
}
