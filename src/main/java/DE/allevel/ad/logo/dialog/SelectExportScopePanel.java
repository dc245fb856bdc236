/*
 * Offers a choice between exporting the whole drawing or only the selection, using two radio
 * buttons in one ButtonGroup with whole drawing preselected. getScope maps the selection button to
 * SELECTION (0) and any other state to WHOLE_DRAWING (1). setLabels replaces the buttons'
 * hard-coded English texts with language strings.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class SelectExportScopePanel extends DataInputPanel {

	protected  LogoSettingTitlePanel fBorder;
	protected JRadioButton fWholeDrawingButton;
	protected JRadioButton fSelectionButton;
	public static final int WHOLE_DRAWING = 1;
	public static final int SELECTION = 0;
	
	public SelectExportScopePanel() {
		setLayout(new BorderLayout());
		fBorder = new LogoSettingTitlePanel(Language.getString("dialog.selectExportScope.scope", "Scope"));
		fWholeDrawingButton = new JRadioButton("Whole Drawing");
		fWholeDrawingButton.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JRADIO_BUTTON_HIEGHT));
		fSelectionButton = new JRadioButton("Selection");
		fSelectionButton.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JRADIO_BUTTON_HIEGHT));
		// The group allows at most one of the two buttons to be selected at a time.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(fWholeDrawingButton);
		buttonGroup.add(fSelectionButton);
		VerticalRasterPanel contenPanel = new VerticalRasterPanel();
		contenPanel.add(fWholeDrawingButton);
		contenPanel.add(fSelectionButton);
		// Starting with this button selected means getScope returns WHOLE_DRAWING until the user
		// chooses Selection.
		fWholeDrawingButton.setSelected(true);
		fBorder.getContentPane().add(contenPanel);
		add(fBorder);
	}
	
	public int getScope() {
		// Only the selection button is tested; for example, if neither button were selected, the
		// result would still be WHOLE_DRAWING.
		if(fSelectionButton.isSelected())
			return SELECTION;
		else
			return WHOLE_DRAWING;
	}
	

	
	public String getTitle() {
		return Language.getString("dialog.selectExportScope.title", "Export graphic");
	}
	
	/**
	 * Button texts stay in hard-coded English until this runs; the title uses the same key already
	 * set in the constructor.
	 */
	public void setLabels() {
		fBorder.setTitle(Language.getString("dialog.selectExportScope.scope", "Scope"));
		fWholeDrawingButton.setText(Language.getString("dialog.selectExportScope.wholeDrawing", "Whole drawing"));
		fSelectionButton.setText(Language.getString("dialog.selectExportScope.selection", "Selection"));
	}
}
