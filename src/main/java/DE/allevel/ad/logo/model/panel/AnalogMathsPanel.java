/*
 * Edits an AnalogMathsParameter. The panel holds four value-or-reference groups P1 to P4, three
 * operator choosers placed under P1 to P3, a decimal-places panel and an enable-output options
 * panel. The constructor builds the layout once. loadFieldContents fills it from the parameter,
 * storeFieldContents writes it back, checkChanged compares it with the parameter and
 * checkFieldContents validates it. Each of these, like setLabels, calls the superclass version
 * first. The parameter reference is cast to BlockParameter, AnalogMathsParameter and Analog, so it
 * must be an instance of all three.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.EnOutputOptionsPanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.dialog.comp.OperatorOptionsPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogMathsParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class AnalogMathsPanel extends AbstractProtectionPanel
{

	private IntegerOrReferenceRasterGroupPanel fP1, fP3, fP2, fP4; //Parameter Panels
	/**
	 * Exactly three slots, one per operator between P1..P2, P2..P3 and P3..P4. The load and store
	 * loops index this array up to getOpNum(), so that count must not exceed 3.
	 */
	private OperatorOptionsPanel[] fOp=new OperatorOptionsPanel[3]; //Operator Options Panel
	private DecimalPlacePanel fDecimalPlacesPanel;
	private EnOutputOptionsPanel fEnOutputOptionsPanel;


	public AnalogMathsPanel()
	{
	}

	/** Constructor
	 *
	 * @param panels Vector with Tab-Panels
	 * @param parameterReference Parameter to change
	 * @param simulationMode where we are

	 */
	public AnalogMathsPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
	{
		// The superclass receives the panels and parameter before initComponents runs, because
		// initComponents adds to the parameter pane through addParameterPane.
		super(panels, parameterReference, simulationMode);
		initComponents();
	}

	private void initComponents()
	{
		// create vertical panel to place the rasters
		VerticalRasterPanel parameterPanel = new VerticalRasterPanel();
		// Everything below is stacked vertically: the instruction group (P1 to P4 with operators),
		// then decimal places, then output options.
		this.addParameterPane(parameterPanel);

		// create Title Panel for the instruction
		LogoSettingTitlePanelWithoutSouthGap instructionTitlePanel = new LogoSettingTitlePanelWithoutSouthGap(
				"raster.titlepanel.instruction", "Instruction");
		// create vertical panel to place the rasters
		VerticalRasterPanel instructionPanel = new VerticalRasterPanel();
		// add instruction panel to title panel
		instructionTitlePanel.getContentPane().add(instructionPanel);
		// add title panel to parameter panel
		parameterPanel.add(instructionTitlePanel);

		// ----------- P1 Panel-----------
		fP1=new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogMaths.p1","P1");
		// note: set prefered size not the size
		fP1.setPreforSize(RasterConstants.RASTER_SIZE * 15, (int) (RasterConstants.RASTER_SIZE * 3.5));
		// Instructions appear in the order P1, OP1, P2, OP2, P3, OP3, P4, since each operator row
		// is nested inside the group above it.
		instructionPanel.add(fP1);

		// add OP1
		HorizontalRasterPanel OP1Panel = new HorizontalRasterPanel();
		JLabel op1=new JLabel(Language.getString(
				"dialog.parameter.analogMaths.op1", "OP1") + ":");
		// A 2-pixel top inset shifts the label down relative to the operator controls in the same
		// row.
		op1.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		OP1Panel.add(op1);
		OP1Panel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		// The first argument is the operator index and matches the array slot; the panel itself is
		// passed as the operator panel's parent.
		this.fOp[0]=new OperatorOptionsPanel(0,this);
		OP1Panel.add(this.fOp[0]);
		// The operator row becomes the group's second row. That is why P1 to P3 are given a height
		// of 3.5 rasters, while P4, which has no operator row, gets 2.5.
		this.fP1.addSecondRow(OP1Panel);

		//------------ P2 Panel------------
		fP2=new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogMaths.p2","P2");
		fP2.setPreforSize(RasterConstants.RASTER_SIZE * 15, (int) (RasterConstants.RASTER_SIZE * 3.5));
		instructionPanel.add(fP2);
		// add OP2
		HorizontalRasterPanel OP2Panel = new HorizontalRasterPanel();
		JLabel op2=new JLabel(Language.getString(
				"dialog.parameter.analogMaths.op2", "OP2") + ":");
		op2.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		OP2Panel.add(op2);
		OP2Panel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		this.fOp[1]=new OperatorOptionsPanel(1,this);
		OP2Panel.add(this.fOp[1]);
		this.fP2.addSecondRow(OP2Panel);

		//------------ P3 Panel------------------------
		this.fP3=new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogMaths.p3","P3");
		this.fP3.setPreforSize(RasterConstants.RASTER_SIZE * 15, (int) (RasterConstants.RASTER_SIZE * 3.5));
		instructionPanel.add(this.fP3);
		// add OP3
		HorizontalRasterPanel OP3Panel = new HorizontalRasterPanel();
		JLabel op3=new JLabel(Language.getString(
				"dialog.parameter.analogMaths.op3", "OP3") + ":");
		op3.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		OP3Panel.add(op3);
		OP3Panel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		this.fOp[2]=new OperatorOptionsPanel(2,this);
		OP3Panel.add(this.fOp[2]);
		this.fP3.addSecondRow(OP3Panel);

		//------------ P4 Panel----------------------
		fP4=new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogMaths.p4","P4");
		// Only one row tall (2.5 rasters instead of 3.5) because no operator follows P4.
		fP4.setPreforSize(RasterConstants.RASTER_SIZE * 15, (int) (RasterConstants.RASTER_SIZE * 2.5));
		instructionPanel.add(fP4);

		// Decimal Places
		this.fDecimalPlacesPanel = new DecimalPlacePanel();
		parameterPanel.add(this.fDecimalPlacesPanel);

		// ----------- Output Panel-----------
		// create Title Panel for output
		LogoSettingTitlePanel OutputTitlePanel = new LogoSettingTitlePanel(
				"raster.titlepanel.output", "Output");

		// create output options panel
		
		fEnOutputOptionsPanel = new EnOutputOptionsPanel();

		// add output options panel to title panel
		OutputTitlePanel.getContentPane().add(fEnOutputOptionsPanel);

		// add title panel to parameter panel
		parameterPanel.add(OutputTitlePanel);



		this.fP1.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		this.fP2.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		this.fP3.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		this.fP4.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

		// The preferred size is 22 by 30 raster units for the whole panel.
		this.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 22,
				RasterConstants.RASTER_SIZE * 30));
	}

	public void setLabels()
	{
		super.setLabels();
		// set Labels of fDecimalPlacesPanel
		this.fDecimalPlacesPanel.setLabels();
	}

	public void loadFieldContents()
	{
		super.loadFieldContents();

		// The reference list comes from the wiring diagram that owns this block. The single list
		// is shared by all four groups, so each one offers the same choices.
		WiringDiagram wiringDiagram = ((BlockParameter)this.fParameterReference).getBlock().getWiringDiagram();
		Block block = ((BlockParameter)this.fParameterReference).getBlock();
		ArrayList blocksForReference = wiringDiagram.getBlocksForReference(block, true);

		this.fP1.setReferenceList(blocksForReference);
		this.fP2.setReferenceList(blocksForReference);
		this.fP3.setReferenceList(blocksForReference);
		this.fP4.setReferenceList(blocksForReference);

		fP1.setProperties(((AnalogMathsParameter)this.fParameterReference).getP1Properties());
		fP2.setProperties(((AnalogMathsParameter)this.fParameterReference).getP2Properties());
		fP3.setProperties(((AnalogMathsParameter)this.fParameterReference).getP3Properties());
		fP4.setProperties(((AnalogMathsParameter)this.fParameterReference).getP4Properties());

		// The loop count comes from the parameter, not from fOp.length. Each operator panel gets
		// its operator code and its priority code, and its parent is set again to this panel.
		for(int i=0; i<((AnalogMathsParameter)this.fParameterReference).getOpNum(); i++)
		{
			fOp[i].setCurrentOperatorCode(((AnalogMathsParameter)this.fParameterReference).getOperator(i));
			fOp[i].setCurrentOpPRICode(((AnalogMathsParameter)this.fParameterReference).getOpPRI(i));
			fOp[i].setParentPanel(this);
		}

		// load fields of subcomponent
		this.fDecimalPlacesPanel.setAnalog((Analog) this.fParameterReference);
		// setAnalog must come before loadFieldContents, because the sub-panel is handed its source
		// here rather than in its constructor.
		this.fDecimalPlacesPanel.loadFieldContents();
		fEnOutputOptionsPanel.setAnalog( (Analog)this.fParameterReference);
		fEnOutputOptionsPanel.loadFieldContents();
	}

	public boolean checkChanged()
	{
		boolean result = super.checkChanged();

		// Evaluation short-circuits: the superclass result is checked first, then P1 to P4,
		// decimal places, output options and the three operators, stopping at the first change
		// found. All three operator panels are checked regardless of getOpNum().
		return result || fP1.checkChanged() || fP2.checkChanged() || fP3.checkChanged() || fP4.checkChanged()
			|| this.fDecimalPlacesPanel.checkChanged() || fEnOutputOptionsPanel.checkChanged()
			|| fOp[0].checkChanged() || fOp[1].checkChanged() || fOp[2].checkChanged();
	}

	public boolean checkFieldContents()
	{
		// Beyond the superclass check, only the four value groups are validated, in order P1 to
		// P4. The chain stops at the first group that fails.
		return super.checkFieldContents() && fP1.checkValue(true) && fP2.checkValue(true) && fP3.checkValue(true) && fP4.checkValue(true);
	}

	public void storeFieldContents()
	{
		// The superclass fields are stored first, then each group's current value overwrites the
		// matching P property of the parameter.
		super.storeFieldContents();

		((AnalogMathsParameter)this.fParameterReference).setP1Properties(fP1.getValue());
		((AnalogMathsParameter)this.fParameterReference).setP2Properties(fP2.getValue());
		((AnalogMathsParameter)this.fParameterReference).setP3Properties(fP3.getValue());
		((AnalogMathsParameter)this.fParameterReference).setP4Properties(fP4.getValue());

		// This mirrors the load loop, writing operator code and priority back by the same index.
		for(int i=0; i<((AnalogMathsParameter)this.fParameterReference).getOpNum(); i++)
		{
			((AnalogMathsParameter)this.fParameterReference).setOperator(i,fOp[i].getCurrentOperatorCode());
			((AnalogMathsParameter)this.fParameterReference).setOpPRI(i,fOp[i].getCurrentOpPRICode());
		}
		// store fields of subcomponent
		this.fDecimalPlacesPanel.setAnalog((Analog) this.fParameterReference);
		// As in loading, the Analog target is set before the sub-panel stores, so it writes into
		// this parameter.
		this.fDecimalPlacesPanel.storeFieldContents();

		this.fEnOutputOptionsPanel.setAnalog( (Analog)this.fParameterReference);
		this.fEnOutputOptionsPanel.storeFieldContents();
	}
	/**
	 * id is a zero-based operator index, 0 to 2. Any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public OperatorOptionsPanel getOperatorOptionsPanel(int id)
	{
		return fOp[id];
	}
	/**
	 * Returns the field array itself, not a copy, so changes a caller makes to its elements affect
	 * this panel.
	 */
	public OperatorOptionsPanel[] getOperatorOptionsPanel()
	{
		return fOp;
	}



}
