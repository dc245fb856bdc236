/*
 * Edits a MathDetectionParameter: which analog maths block it watches, which errors it detects and
 * whether it resets automatically. The constructor caches the block's wiring diagram and builds
 * the widgets. loadFieldContents fills the combo from that diagram and maps the two stored
 * detection flags onto three exclusive radio buttons. storeFieldContents maps them back and resets
 * the parameter's error status. The combo's first entry is a localized placeholder string, so
 * index 0 means no referenced block and is stored as -1.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.BlockListCellRenderer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.MathDetectionParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.util.Language;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MathDetectionPanel extends AbstractProtectionPanel
{

	private static final long serialVersionUID = 1L;
	private JLabel flblReferencedMathFB = null;
	private JComboBox fReferenceList = null;
	private JLabel flblErrorToDetect = null;
	/**
	 * Three mutually exclusive choices that stand for the two stored flags: zero division alone,
	 * overflow alone, or both.
	 */
	private JRadioButton fOptionZeroDivision = null;
	private JRadioButton fOptionOverflow = null;
	private JRadioButton fOptionBoth = null;
	private JCheckBox fcbAutoRstMode = null;

	/**
	 * The diagram searched for AnalogMathsBlock entries; it stays null when the no-argument
	 * constructor is used.
	 */
	protected WiringDiagram fWiringDiagram;

	public MathDetectionPanel()
	{
		super();
	}

	public MathDetectionPanel(Vector panels, Parameter parameterReference, boolean simulationMode)
	{
		super(panels, parameterReference, simulationMode);
		// Cached before the components are built so that getMathBlocks can list the diagram's
		// blocks when fields are loaded; the cast requires a BlockParameter.
		this.fWiringDiagram = ((BlockParameter) parameterReference).getBlock().getWiringDiagram();
		initComponents();
	}

	private void initComponents()
	{
		JPanel panel = new VerticalRasterPanel();

		flblReferencedMathFB = new JLabel();
		fReferenceList = new JComboBox();
		fReferenceList.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JTEXT_COMOBOX_HEIGHT));
		BlockListCellRenderer renderer = new BlockListCellRenderer(true);
		renderer.setScale(0.4f);
		// The renderer draws Block entries at 0.4 scale, and the listener keeps the tooltip in
		// step with the current selection.
		fReferenceList.setRenderer(renderer);
		fReferenceList.addItemListener(new FReferenceListItemListen());

		flblErrorToDetect = new JLabel();
		flblErrorToDetect.setAlignmentY(Component.TOP_ALIGNMENT);

		fOptionZeroDivision = new JRadioButton();
		fOptionZeroDivision.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.JRADIO_BUTTON_HIEGHT));
		fOptionOverflow = new JRadioButton();
		fOptionOverflow.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.JRADIO_BUTTON_HIEGHT));
		fOptionBoth = new JRadioButton();
		fOptionBoth.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.JRADIO_BUTTON_HIEGHT));
		// Grouping lets at most one of the three options be selected at a time.
		ButtonGroup bg1 = new ButtonGroup();
		bg1.add(fOptionZeroDivision);
		bg1.add(fOptionOverflow);
		bg1.add(fOptionBoth);

		fcbAutoRstMode = new JCheckBox();
		fcbAutoRstMode.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.JCHECK_BOX_HEIGHT));

		LeftHorizontalRasterPanel group1 = new LeftHorizontalRasterPanel();
		LeftHorizontalRasterPanel group2 = new LeftHorizontalRasterPanel();

		HorizontalRasterPanel group3 = new HorizontalRasterPanel();
		HorizontalRasterPanel group4 = new HorizontalRasterPanel();
		HorizontalRasterPanel group5 = new HorizontalRasterPanel();

		HorizontalRasterPanel group6 = new HorizontalRasterPanel();

		// ************** group1 ****************//
		group1.add(flblReferencedMathFB);
		group1.add(fReferenceList);

		// ************** group2 ****************//
		group2.add(flblErrorToDetect);
		group3.add(fOptionZeroDivision);
		group4.add(fOptionOverflow);
		group5.add(fOptionBoth);

		// ************** group6 ****************//
		group6.add(fcbAutoRstMode);

		panel.add(group1);
		panel.add(group2);
		panel.add(group3);
		panel.add(group4);
		panel.add(group5);
		panel.add(group6);
		LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel("raster.titlepanel.mathematick", "Mathematick");
		titlePanel.getContentPane().add(panel);
		// The whole column is placed in one titled pane through addParameterPane.
		addParameterPane(titlePanel);

	}

	@Override
	public boolean checkChanged()
	{
		// Reports a change unconditionally, whatever the widgets hold.
		return true;
	}

	@Override
	public boolean checkFieldContents()
	{
		// No validation is done: any combination of choices is accepted.
		return true;
	}

	@Override
	public void loadFieldContents()
	{
		super.loadFieldContents();
		MathDetectionParameter param = (MathDetectionParameter) this.fParameterReference;
		Vector blocks = getMathBlocks();
		// The model is rebuilt on every load, so blocks added to the diagram since the last load
		// appear; DefaultComboBoxModel preselects its first entry, the placeholder.
		fReferenceList.setModel(new DefaultComboBoxModel(blocks.toArray()));
		selectItemInReferenceList(param.getReferencedBlockNumber());
		// Each flag pair maps to one radio: overflow only selects Overflow, and overflow unset
		// selects zero division whether or not the zero flag is set, so neither flag set also
		// shows zero division. When both flags are set, both branches are skipped and Both is
		// selected below.
		if (!param.isDetectZeroDivision() && param.isDetectOverflow())
		{
			this.fOptionOverflow.setSelected(param.isDetectOverflow());
		}
		else if (!param.isDetectOverflow())
		{
			// the default is zero division
			this.fOptionZeroDivision.setSelected(true);
		}
		this.fOptionBoth.setSelected(param.isDetectZeroDivision() && param.isDetectOverflow());

		this.fcbAutoRstMode.setSelected(param.isAutoResetMode());

	}

	public void storeFieldContents()
	{
		super.storeFieldContents();
		MathDetectionParameter param = (MathDetectionParameter) this.fParameterReference;
		int nBlockNumber = getSelectedBlockNumber();
		param.setReferencedBlockNumber(nBlockNumber);
		// Both counts for both flags, so selecting Both stores true and true, while zero division
		// alone stores true and false.
		boolean bdetectZero = this.fOptionZeroDivision.isSelected() || this.fOptionBoth.isSelected();
		param.setDetectZeroDivision(bdetectZero);
		boolean bdetectOv = this.fOptionOverflow.isSelected() || this.fOptionBoth.isSelected();
		param.setDetectOverflow(bdetectOv);
		param.setAutoResetMode(this.fcbAutoRstMode.isSelected());
		// The error status is reset on every store, even when nothing was changed.
		param.resetErrorStatus();
	}

	private int getSelectedBlockNumber()
	{
		// -1 stands for no referenced block; it is returned for the placeholder at index 0 and for
		// no selection at index -1.
		int nBlockNumber = -1;
		if (this.fReferenceList.getSelectedIndex() > 0)
		{
			Block block = (Block) fReferenceList.getSelectedItem();
			nBlockNumber = block.getNumber();
		}
		return nBlockNumber;
	}

	@Override
	public void setLabels()
	{
		super.setLabels();
		flblReferencedMathFB.setText(Language.getString("dialog.parameter.mathDetection.ReferencedMathBN", "Referenced Mathematic Instructions Block")
				+ ":");
		flblErrorToDetect.setText(Language.getString("dialog.parameter.mathDetection.ErrToDetect", "Error to detect") + ":");
		fOptionZeroDivision.setText(Language.getString("dialog.parameter.mathDetection.ZeroDiv", "zero division"));
		fOptionOverflow.setText(Language.getString("dialog.parameter.mathDetection.Overflow", "overflow"));
		fOptionBoth.setText(Language.getString("dialog.parameter.mathDetection.Both", "Both"));
		fcbAutoRstMode.setText(Language.getString("dialog.parameter.mathDetection.autoReset", "Automatically reset"));
	}

	/**
	 * Select the item in the reference list with the specific block number. If the block number is
	 * smaller than 1, select the first entry (the null entry).
	 * 
	 * @param blockNumber
	 *            the specific block number. if it is smaller than 1, just select the first entry
	 */
	private void selectItemInReferenceList(int blockNumber)
	{
		// Zero and negative numbers, including the -1 stored for no reference, select the
		// placeholder.
		if (blockNumber <= 0)
		{
			this.fReferenceList.setSelectedIndex(0);
			return;
		}
		// else (blockNumber >0)
		ComboBoxModel model = this.fReferenceList.getModel();
		int size = model.getSize();
		// Starts at 1 because index 0 holds the placeholder string, which is not a Block.
		for (int i = 1; i < size; i++)
		{
			Block item = (Block) model.getElementAt(i);
			if (item.getNumber() == blockNumber)
			{
				this.fReferenceList.setSelectedIndex(i);
				return;
			}
		}
		// When no block has the number, the selection stays where setModel left it, normally on
		// the placeholder.
		System.err.println("Can not found referenced Math FB");
	}

	private Vector getMathBlocks()
	{
		Enumeration blocks = this.fWiringDiagram.getBlocks().elements();
		Vector msgBlocks = new Vector();
		// The placeholder goes first so that index 0 always means no reference; the blocks follow
		// in the diagram's enumeration order.
		msgBlocks.add(Language.getString("dialog.parameter.mathDetection.nullBlock", "---- null ----"));
		while (blocks.hasMoreElements())
		{
			Block block = (Block) (blocks.nextElement());
			// Only AnalogMathsBlock instances are offered as references.
			if (block instanceof AnalogMathsBlock)
			{
				msgBlocks.add(block);
			}
		}
		return msgBlocks;
	}

	/**
	 * 
	 * add a tooltip for the reference list
	 * 
	 */
	private class FReferenceListItemListen implements ItemListener
	{
		/**
		 * Runs on every item state change: a Block shows its localized name as the tooltip, and
		 * the placeholder shows its own text.
		 */
		public void itemStateChanged(ItemEvent e)
		{
			Object item = MathDetectionPanel.this.fReferenceList.getSelectedItem();
			if (item instanceof Block)
			{
				MathDetectionPanel.this.fReferenceList.setToolTipText(((Block) item).getLocalizedName(true));
			}
			else
			{
				MathDetectionPanel.this.fReferenceList.setToolTipText(item.toString());
			}
		}
	}
}
