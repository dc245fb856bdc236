/*
 * Lets the user choose whether the device uses zero, two or four analog inputs, with an
 * explanatory label below each radio button. loadFieldContents selects a button from the model's
 * AI position and shows the zero-AI choice only when the hardware supports it. storeFieldContents
 * writes the selected choice back to the model as an integer code. The constructor runs
 * initialize, so all components exist before either method is called.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class AnalogInputArrangePanel extends DataInputPanel {

	private static final long serialVersionUID = 1L;

	private JLabel fExplainLbl;
	private JLabel fExplain0AILbl;
	private JLabel fExplain2AILbl;
	private JLabel fExplain4AILbl;
	
	private PropertiesIfc fModel;
	
	private JRadioButton fEnable0AIRadioBtn;
	private JRadioButton fEnable2AIRadioBtn;
	private JRadioButton fEnable4AIRadioBtn;
	
	/**
	 * Integer codes exchanged with the model through getAIPosition and setAIPosition. They are not
	 * ordered by input count: two AIs is 0, four is 1 and zero is 2.
	 */
	private static final int TWO_AI_ENABLED = 0;
	private static final int FOUR_AI_ENABLED = 1;
	private static final int ZERO_AI_ENABLED = 2;
	
	private Hardware fHardware;
	
	public AnalogInputArrangePanel(PropertiesIfc model,Hardware hardware) {
		fModel = model;
		
		fHardware = hardware;

		initialize();
	}
	
	@Override
	public boolean checkChanged() {
		// Reports a change regardless of the current selection.
		return true;
	}

	@Override
	public void loadFieldContents() {
		
		int aiPosition = fModel.getAIPosition();
		// Code 1 selects four and code 0 selects two. Any other value, such as 2 or an unexpected
		// 5, selects the zero-AI button.
		if (aiPosition == FOUR_AI_ENABLED) {
			fEnable4AIRadioBtn.setSelected(true);
		} else if (aiPosition == TWO_AI_ENABLED){
			fEnable2AIRadioBtn.setSelected(true);
		} else {
			fEnable0AIRadioBtn.setSelected(true);
		}
		
		//hide the 0ai config item if the hardware doesn't support it
		if (null != fHardware && fHardware.supports("sup0ai_config")) {
			fEnable0AIRadioBtn.setVisible(true);
			fExplain0AILbl.setVisible(true);
		} else {
			fEnable0AIRadioBtn.setVisible(false);
			fExplain0AILbl.setVisible(false);
		}
	}

	@Override
	public void storeFieldContents() {
		
		// Starts from the two-AI code, so if neither the four nor the zero button is selected, the
		// stored value is 0.
		int selectAi = TWO_AI_ENABLED;
		if (fEnable4AIRadioBtn.isSelected()) {
			selectAi = FOUR_AI_ENABLED;
		} else if (fEnable0AIRadioBtn.isSelected()) {
			selectAi = ZERO_AI_ENABLED;
		}
		
		fModel.setAIPosition(selectAi);
	}

	@Override
	public String getTitle() {
		
		return Language.getString("AnalogInputPanel.configAI","AI3 and AI4 Position");
	}
	
	private void initialize(){
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		fExplainLbl = new JLabel(Language.getString("AnalogInputPanel.functionExplain", "2 AIs or 4 AIs?"));
		fExplain0AILbl = new JLabel(Language.getString("AnalogInputPanel.explain0AI", ""));
		fExplain2AILbl = new JLabel(Language.getString("AnalogInputPanel.explain2AI", ""));
		fExplain4AILbl = new JLabel(Language.getString("AnalogInputPanel.explain4AI", ""));
		
		// Without 4-or-2 support, the heading and the two- and four-AI labels are grayed, but the
		// buttons stay enabled. fHardware must be non-null here because it is dereferenced
		// directly.
		if (!fHardware.supports("Analog_4_or_2_config")) {
			fExplainLbl.setForeground(Color.gray);
			fExplain2AILbl.setForeground(Color.gray);
			fExplain4AILbl.setForeground(Color.gray);
		}
		
		// Grouping all three buttons keeps at most one selected, which storeFieldContents relies
		// on when it checks them in turn.
		ButtonGroup btnGroup = new ButtonGroup();
		
		fEnable2AIRadioBtn = new JRadioButton(Language.getString("AnalogInputPanel.enable2AIBtn", "Enable 2 AIs"));
		fEnable2AIRadioBtn.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*10, RasterConstants.JRADIO_BUTTON_HIEGHT));
		
		fEnable4AIRadioBtn = new JRadioButton(Language.getString("AnalogInputPanel.enable4AIBtn", "Enable 4 AIs"));
		fEnable4AIRadioBtn.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*10, RasterConstants.JRADIO_BUTTON_HIEGHT));

		fEnable0AIRadioBtn = new JRadioButton(Language.getString("AnalogInputPanel.enable0AIBtn", "Enable 0 AIs"));
		fEnable0AIRadioBtn.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*10, RasterConstants.JRADIO_BUTTON_HIEGHT));
		
		btnGroup.add(fEnable2AIRadioBtn);
		btnGroup.add(fEnable4AIRadioBtn);
		btnGroup.add(fEnable0AIRadioBtn);
		
		

		// Rows stack vertically: first the heading, then a button row and its label row for each
		// choice in the order zero, two, four, each indented by one raster gap.
		VerticalRasterPanel content = new VerticalRasterPanel();
		LeftHorizontalRasterPanel firstRow = new LeftHorizontalRasterPanel();
		firstRow.add(fExplainLbl);

		content.add(firstRow);

		HorizontalRasterPanel row = new HorizontalRasterPanel();
		row.addHorizontalRasterGaps(1);
		row.add(fEnable0AIRadioBtn);
		content.add(row);
		
		row = new HorizontalRasterPanel();
		row.addHorizontalRasterGaps(1);
		row.add(fExplain0AILbl);
		content.add(row);

		row = new HorizontalRasterPanel();
		row.addHorizontalRasterGaps(1);
		row.add(fEnable2AIRadioBtn);
		content.add(row);

		row = new HorizontalRasterPanel();
		row.addHorizontalRasterGaps(1);
		row.add(fExplain2AILbl);
		content.add(row);

		row = new HorizontalRasterPanel();
		row.addHorizontalRasterGaps(1);
		row.add(fEnable4AIRadioBtn);
		content.add(row);

		row = new HorizontalRasterPanel();
		row.addHorizontalRasterGaps(1);
		row.add(fExplain4AILbl);
		content.add(row);

		add(content);
	}

	@Override
	public void setLabels() {
		// Uses the localized title as the component name.
		setName(getTitle());
	}

}
