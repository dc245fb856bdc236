/*
 * Colour option page for the special flag background, built on LogoPreviewPanel. It supplies a
 * default colour, a settings key and a localized name, and fills the inherited preview panel with
 * the input, connection and marker labels. When a colour chooser's selection model changes, only
 * the marker label's icon is redrawn in the chosen colour.
 */
package DE.allevel.ad.logo.util;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;

public class SpecialFlagBackGroundPanel extends LogoPreviewPanel
{

	public SpecialFlagBackGroundPanel()
	{
		super();
	}

	public Color getDefaultColor()
	{
		return (new Color(255, 222, 140));
	}

	public String getKey()
	{
		return "specialflag.background.color";
	}

	protected JPanel getPreviewPanel()
	{
		// The labels are added on the first call only; later calls return the same cached panel.
		if (fPreviewPanel == null)
		{
			fPreviewPanel = super.getPreviewPanel();
			fPreviewPanel.add(getInputLabel());
			fPreviewPanel.add(getConnectionLabel());
			fPreviewPanel.add(getMarkerLabel());
		}
		return fPreviewPanel;
	}

	public String getPreviewName()
	{
		return Language.getString("dialog.options.color.backgroundSF", "Special Flag Background");
	}
										
	public void stateChanged(ChangeEvent e)
	{
		Color color = null;
		if(e.getSource() instanceof DefaultColorSelectionModel)
		{
			color = ((DefaultColorSelectionModel)e.getSource()).getSelectedColor();
			setSFBackgroundColor(color);
		}
	}
	
	protected void setSFBackgroundColor(Color color)
	{
		if(fMarkerLabel != null)
			fMarkerLabel.setIcon(getFBImageIcon("MarkerIconPreview.gif", color));
	}
}
