/*
 * Edits the parameters of a ramp-control block by extending the amplifier panel with a RAMP
 * section. The section holds spinners for rate, maximum level and start/stop offset, plus two
 * level fields that take either an integer or a reference to another block. The sensor selection
 * of the measurement panel is hidden. Load, store, change detection and validation each handle the
 * ramp fields through the RampControlParameter cast of the shared parameter reference, combined
 * with the amplifier panel's own handling.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.RampControlParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RampControlPanel extends AmplifierPanel {

	private EditableNumericSpinner fRate;
	private IntegerOrReferenceRasterGroupPanel fRamp1;
	private IntegerOrReferenceRasterGroupPanel fRamp2;
	private EditableNumericSpinner fMaxOutput;
	private EditableNumericSpinner fStartStopOffset;
	
	
	/**
	 * The ramp controls are built only after the amplifier panel constructor has returned, so they
	 * are appended after its sections.
	 */
	public RampControlPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		initComponents();
	}

	/**
	 * super.initComponents() must run first because the measurement panel it creates is hidden and
	 * reconfigured here. The 168-pixel label width is repeated on every row so the spinners line
	 * up in one column.
	 */
	protected void initComponents() {
		super.initComponents();

		fMeasurementPanel.getSensorSelectionPanel().setVisible(false);
		
		LogoSettingTitlePanelWithoutSouthGap rampPanel = new LogoSettingTitlePanelWithoutSouthGap(
				"raster.titlepanel.ramp", "RAMP");
		addParameterPanel(rampPanel);
		VerticalRasterPanel verPanel = new VerticalRasterPanel();
		rampPanel.getContentPane().add(verPanel);
		HorizontalRasterPanel ratePanel = new HorizontalRasterPanel();

		String rateString = Language.getString("dialog.parameter.ramp.rate", "Rate") + ":";
		JLabel rateLabel = new JLabel(rateString);
		rateLabel.setPreferredSize(new Dimension(168, 16));
		rateLabel.setHorizontalAlignment(JLabel.RIGHT);
		ratePanel.add(rateLabel);
		fRate = new EditableNumericSpinner();
		ratePanel.add(fRate);

		String rateUnitString = Language.getString("dialog.parameter.ramp.rateUnit", "Steps/s");
		JLabel label = new JLabel(rateUnitString);
		ratePanel.add(label);
		verPanel.add(ratePanel);

		HorizontalRasterPanel maximalerPanel = new HorizontalRasterPanel();
		
		String maxAQString = Language.getString("dialog.parameter.ramp.maxAQ", "Max. Level") + ":";
		label = new JLabel(maxAQString);
		label.setPreferredSize(new Dimension(168, 16));
		label.setHorizontalAlignment(JLabel.RIGHT);
		maximalerPanel.add(label);
		fMaxOutput = new EditableNumericSpinner();
		maximalerPanel.add(fMaxOutput);
		verPanel.add(maximalerPanel);

		HorizontalRasterPanel malerPanel = new HorizontalRasterPanel();
		
		String startStopOffsetString = Language.getString("dialog.parameter.ramp.startStop", "Start/Stop offset") + ":";
		label = new JLabel(startStopOffsetString);
		label.setPreferredSize(new Dimension(168, 16));
		label.setHorizontalAlignment(JLabel.RIGHT);
		malerPanel.add(label);
		fStartStopOffset = new EditableNumericSpinner();

		JPanel startStopOffsetPanel = new JPanel(new BorderLayout());
		startStopOffsetPanel.add(fStartStopOffset);
		startStopOffsetPanel.add(new JLabel("  (100" + Language.getString("dialog.parameter.message.menu.tickerTimeUnit", "ms") + ")"), BorderLayout.EAST);
		
		malerPanel.add(fStartStopOffset);
		
		verPanel.add(malerPanel);

		// Separates the three single-value rows from the two level groups below.
		verPanel.addVerticalRasterGap();

		fRamp1 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.ramp.ramp1", "Level 1");
		verPanel.add(fRamp1);

		fRamp2 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.ramp.ramp2", "Level 2");
		verPanel.add(fRamp2);

		// Both level groups get the same fixed 420x60 size so they stack at equal width inside the
		// vertical raster.
		fRamp1.setPreferredSize(new Dimension(420, 60));
		fRamp2.setPreferredSize(new Dimension(420, 60));

		fRamp1.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		fRamp2.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		/* Sensortype in Dialog nicht sichtbar*/
		this.getfMeasurementPanel().getSensorTitlePanel().setVisible(false);
		this.getfMeasurementPanel().getSensorSelectionPanel().setBorder(BorderFactory.createLineBorder(Color.red));
	}

	
	
	/**
	 * The candidate blocks for the level references come from the block's own wiring diagram, with
	 * the edited block passed as the one to leave out. The single list is shared by both level
	 * panels and is set before their values are loaded. The cast to BlockParameter and later to
	 * RampControlParameter requires that the parameter reference is a RampControlParameter.
	 */
	public void loadFieldContents() {
		super.loadFieldContents();

		WiringDiagram wiringDiagram = ((BlockParameter) fParameterReference).getBlock()
				.getWiringDiagram();
		Block notIncluded = ((BlockParameter) fParameterReference).getBlock();
		ArrayList blocksForReference = wiringDiagram.getBlocksForReference(notIncluded, true);
		fRamp1.setReferenceList(blocksForReference);
		fRamp2.setReferenceList(blocksForReference);

		fRate.setProperties(((RampControlParameter) fParameterReference).getRate());
		fMaxOutput.setProperties(((RampControlParameter) fParameterReference).getMaxOutput());
		fStartStopOffset.setProperties(((RampControlParameter) fParameterReference).getStartStopOffset());
		fRamp1.setProperties(((RampControlParameter) fParameterReference).getRamp1());
		fRamp2.setProperties(((RampControlParameter) fParameterReference).getRamp2());
	}

	/**
	 * The spinners hand back their value properties, while the level panels hand back getValue(),
	 * which can be an integer or a block reference.
	 */
	public void storeFieldContents() {
		super.storeFieldContents();

		
		((RampControlParameter) fParameterReference).setRate(fRate.getValueProperties());
		((RampControlParameter) fParameterReference).setMaxOutput(fMaxOutput.getValueProperties());
		((RampControlParameter) fParameterReference).setStartStopOffset(fStartStopOffset.getValueProperties());
		((RampControlParameter) fParameterReference).setRamp1(fRamp1.getValue());
		((RampControlParameter) fParameterReference).setRamp2(fRamp2.getValue());

	}

	/**
	 * Returns true as soon as any ramp field reports a change, in display order, and only then
	 * asks the amplifier panel about its own fields.
	 */
	public boolean checkChanged() {

		if (fRate.checkChanged())
			return true;
		if (fMaxOutput.checkChanged())
			return true;
		if (fStartStopOffset.checkChanged())
			return true;
		if (fRamp1.checkChanged())
			return true;
		if (fRamp2.checkChanged())
			return true;

		return super.checkChanged();
	}

	/**
	 * Validates the ramp fields in display order and stops at the first one that fails, so at most
	 * one of them reports a problem per call; the amplifier panel's fields are checked only after
	 * all ramp fields pass.
	 */
	public boolean checkFieldContents() {

		if (!fRate.checkValue(true))
			return false;

		if (!fMaxOutput.checkValue(true))
			return false;

		if (!fStartStopOffset.checkValue(true))
			return false;

		if (!fRamp1.checkValue(true))
			return false;

		if (!fRamp2.checkValue(true))
			return false;

		return super.checkFieldContents();
	}

}
