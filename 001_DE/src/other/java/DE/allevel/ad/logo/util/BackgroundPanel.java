package DE.allevel.ad.logo.util;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;

/**
 * Panel for changing the backgroundcolor of the desktop
 */

public class BackgroundPanel extends LogoPreviewPanel
{

	/**
	 * readable description for map keyname to the user
	 */
	public static final String BACKGROUND = "Background";

	/**
	 * Provides the initial default color of preview.  The user has the option to change this
	 * <code>getDefaultColor</code> is specific to the preview if any.
	 * @return <code>Color</code>  an initial color the user can start with
	 */
	@Override
	public Color getDefaultColor()
	{
		// A new grey (180,180,180) is returned on every call.
		return new Color(180,180,180);
	}

	/**
	 * Retrieve the key used to store in Preferences.  Typically a meaningful String
	 * that identifies the key in the <code>Preferences</code> table
	 */
	@Override
	public String getKey()
	{
		// This is the Preferences key, so changing it loses colors already stored under
		// "Background".
		String key = BACKGROUND;
		return key;
	}

	/**
	 * Initiate the panel for displaying any adjustments the user makes.  This is a
	 * preview of the component/view whose color is being adjusted.<P>
	 * <code>getPreviewPanel()</code> is a lazy creator
	 * @return <code>JPanel</code> a component added by name to <code>color adjustment panel</code>
	 */
	@Override
	protected JPanel getPreviewPanel()
	{
		// Built only once, so the three labels are added a single time however often this is
		// called.
		if (fPreviewPanel == null)
		{
			fPreviewPanel = super.getPreviewPanel();

			// compose the preview components
			fPreviewPanel.add(getInputLabel());
			fPreviewPanel.add(getConnectionLabel());
			fPreviewPanel.add(getOutputLabel());
		}
		return fPreviewPanel;
	}

	/**
	 * Name to display for this custom panel.  This is different from the <code>key</code>
	 * because it is displayed in the dialog.  Therefore the value here is the result
	 * of <code>Language.getString</code>.
	 * @return <code>String</code> an internationalized name
	 */
	@Override
	public String getPreviewName()
	{
		// "Background" is used when no translation exists.
		return Language.getString("dialog.options.color.background", "Background");
	}

	/**
	 * Sets the selected color as background of the current preview.
	 * @param   e a signal that the choice of color has just changed
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		Color c = null;
		// Only selections from a DefaultColorSelectionModel are applied; other change events are
		// ignored.
		if (e.getSource() instanceof DefaultColorSelectionModel)
		{
			c = ((DefaultColorSelectionModel)e.getSource()).getSelectedColor();
			getCurPreview().setBackground(c);
		}
	}
}
