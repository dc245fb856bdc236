package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.comp.DataInputPanel;

import java.awt.BorderLayout;
import java.awt.Color;

public class LogoColorChooserPanel extends DataInputPanel {
    private LogoColorChooser fLogoColorChooser = null;
	private Color fCurrentColor = Color.black;
    private LogoPreviewPanel fPreview = null;

public LogoColorChooserPanel() {
	super();
	initialize();
}

public LogoColorChooserPanel(Color color) {
	super();
	initialize();
	// Set after initialize(), without updating the chooser or the preview.
	fCurrentColor = color;
}
/**
 * Returns the Color selected in the ColorPanel.
 * @return Color
 */
public Color getCurrentColor() {
	
	return fCurrentColor;
}
/**
 * Method to get the LogoColorChooser.
 */
private LogoColorChooser getLogoColorChooser() {
	if (fLogoColorChooser == null) {
		// Created during initialize(), when fPreview is still null, so the chooser starts without
		// a preview.
		fLogoColorChooser = new LogoColorChooser();
		fLogoColorChooser.setLogoPreviewPanel(getPreview());
	}
	return fLogoColorChooser;
}
/**
 * Gets the preview-Panel component of the plot.
 */
private LogoPreviewPanel getPreview() {
	return fPreview;
}

public String getTitle() {
	return Language.getString("dialog.options.color.colorChooser", "Colorchooser");
}

/**
 * Handles Exceptions.
 *
 * @param exception java.lang.Throwable
 */
private void handleException(java.lang.Throwable exception) {
}
/**
 * Initialize the Class.
 */
private void initialize() {

	try {
		setLayout(new BorderLayout());
		setName("LogoColorChooserDlg");
		setSize(430, 450);
		add(getLogoColorChooser());
	} catch (Throwable ivjExc) {
		handleException(ivjExc);
	}
}
/**
* Sets the current color and the color of the preview-Panel.
*/
public void setCurrentColor(Color color) {

	fCurrentColor = color;

	// set color of the preview Panel too
	if (fPreview != null)
		fPreview.setColor(color);
}
/**
 * @param preview LogoPreviewPanel
 */
public void setLogoPreview(LogoPreviewPanel preview) {

	// preview must be non-null. The chooser already exists, since initialize() created it.
	fPreview = preview;
	setCurrentColor(preview.getColor());
	fLogoColorChooser.setLogoPreviewPanel(preview);
}

/**
 * Store the contents of the panel into the correseponding data.
 */
public void storeFieldContents() {

	// Copies the chooser's selection into fCurrentColor and into the preview, if one is set.
	Color color = getLogoColorChooser().getSelectionModel().getSelectedColor();

	setCurrentColor(color);
}

public void loadFieldContents() throws ProgramException {
    
	super.loadFieldContents();
	
}
}
