/*
 * Color preview for function blocks inside the LogoPreviewPanel frame. The default color, key and
 * title feed the base class, the preview adds input, connection and output labels, and color picks
 * repaint the input and output icons.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.pdraw.figures.PrintImageFigure;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;

/**
 * Preview of the background color of the function blocks, kept under the key that the block
 * figures read.
 */
public class FunctionBlockBackGroundPanel extends LogoPreviewPanel
{

	public FunctionBlockBackGroundPanel()
	{
		super();
	}

	public Color getDefaultColor()
	{
		return PrintImageFigure.fImageColor;
	}

	public String getKey()
	{
		return "fb.background.color";
	}

	/**
	 * Built once; the three labels are added only on the first call.
	 */
	protected JPanel getPreviewPanel()
	{
		// Without the null check, each call would add the three labels again.
		if (fPreviewPanel == null)
		{
			fPreviewPanel = super.getPreviewPanel();
			fPreviewPanel.add(getInputLabel());
			fPreviewPanel.add(getConnectionLabel());
			fPreviewPanel.add(getOutputLabel());
		}
		return fPreviewPanel;
	}

	public String getPreviewName()
	{
		return Language.getString("dialog.options.color.backgroundFB", "Function Block Background");
	}

	/**
	 * Only picks from a DefaultColorSelectionModel are applied, to the icons of the input and
	 * output labels.
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Other change sources are ignored, the connection label's icon is never changed here, and
		// labels not yet created are skipped.
		if (e.getSource() instanceof DefaultColorSelectionModel)
		{
			Color color = ((DefaultColorSelectionModel) e.getSource()).getSelectedColor();
			if (fInputLabel != null)
				fInputLabel.setIcon(getFBImageIcon(INPUT_ICON, color));
			if (fOutputLabel != null)
				fOutputLabel.setIcon(getFBImageIcon(OUTPUT_ICON, color));
		}
	}
}
