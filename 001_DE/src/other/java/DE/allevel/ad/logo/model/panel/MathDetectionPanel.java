/*
 * Edits a math-detection parameter. The user picks the analog math block to watch from a drop-down
 * list, chooses which error to detect (zero division, overflow or both), and sets whether it
 * resets automatically. The constructor saves the block's wiring diagram before building the
 * widgets, because loadFieldContents rebuilds the block list from that diagram each time it runs.
 * storeFieldContents writes the choices back and then resets the parameter's error status.
 * checkChanged and checkFieldContents always return true, so the dialog treats the panel as
 * changed and valid.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.dialog.comp.BlockListCellRenderer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.MathDetectionParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.util.Language;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MathDetectionPanel extends AbstractProtectionPanel {

	private static final long serialVersionUID = 1L;

	private JLabel flblReferencedMathFB = null;
	private JComboBox fReferenceList = null;

	private JLabel flblErrorToDetect = null;
	private JRadioButton fOptionZeroDivision = null;
	private JRadioButton fOptionOverflow = null;
	private JRadioButton fOptionBoth = null;

	private JCheckBox fcbAutoRstMode = null;

	/**
	 * Set only by the constructor that takes parameters; getMathBlocks reads its block list.
	 */
	protected WiringDiagram fWiringDiagram;

	/**
	 * Creates new panel
	 */
	public MathDetectionPanel() {
		super();
	}

	/**
	 * Creates a new Math Detection Editor Panel
	 * 
	 * @param panels
	 *            Vector with all dialog panels
	 * @param parameterReference
	 *            Parameter to edit
	 */
	public MathDetectionPanel(Vector panels, Parameter parameterReference,
			boolean simulationMode) {

		super(panels, parameterReference, simulationMode);
		fWiringDiagram = ((BlockParameter) parameterReference).getBlock()
				.getWiringDiagram();
		initComponents();
	}

	/**
	 * Builds the widgets in a grid panel handed to the superclass via addParameterPane. Several
	 * rows reuse one constraints object, so an inset set for one row carries over until it is set
	 * again.
	 */
	private void initComponents() {

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
		addParameterPane(panel);
		GridBagConstraints gbc = null;

		// ---- reference-FB -------
		flblReferencedMathFB = new JLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		panel.add(flblReferencedMathFB, gbc);

		fReferenceList = new JComboBox();
		BlockListCellRenderer renderer = new BlockListCellRenderer(true);
		renderer.setScale(0.70f);
		fReferenceList.setRenderer(renderer);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets.set(0, 0, 0, 10);
		panel.add(fReferenceList, gbc);

		// An empty label with a large horizontal weight takes the spare width, so the combo box
		// keeps its natural size.
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx = 100.0;
		gbc.weighty = 0.0;
		panel.add(new JLabel(), gbc);

		// --------error to detect--------------
		flblErrorToDetect = new JLabel();
		flblErrorToDetect.setAlignmentY(0.0f);
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets.set(10, 0, 0, 0);
		panel.add(flblErrorToDetect, gbc);

		fOptionZeroDivision = new JRadioButton();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		// This left indent of 20 also applies to the overflow and both buttons, which reuse the
		// same constraints.
		gbc.insets.set(0, 20, 0, 0);
		panel.add(fOptionZeroDivision, gbc);

		fOptionOverflow = new JRadioButton();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		panel.add(fOptionOverflow, gbc);

		fOptionBoth = new JRadioButton();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		panel.add(fOptionBoth, gbc);

		ButtonGroup bg1 = new ButtonGroup();
		bg1.add(fOptionZeroDivision);
		bg1.add(fOptionOverflow);
		bg1.add(fOptionBoth);

		// auto reset mode
		fcbAutoRstMode = new JCheckBox();
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		// The vertical weight on this last row pushes all rows up to the top of the panel.
		gbc.weighty = 1.0;
		gbc.insets.set(10, 0, 0, 0);
		panel.add(fcbAutoRstMode, gbc);

	}

	/**
	 * This method checks if the contents in the fields have changed.
	 * 
	 * @return true if something has changed.
	 */
	public boolean checkChanged() {
		return true;
	}

	/**
	 * checks the contents of the fields
	 */
	public boolean checkFieldContents() {
		return true;
	}

	/**
	 * loads the data. Call this method to put the data into the dialog fields.
	 */
	public void loadFieldContents() {
		// The list is rebuilt with a fresh model on every load, so it follows the current blocks
		// in the diagram.
		super.loadFieldContents();
		MathDetectionParameter param = (MathDetectionParameter) fParameterReference;
		Vector blocks = getMathBlocks();
		fReferenceList.setModel(new DefaultComboBoxModel(blocks.toArray()));
		selectItemInReferenceList(param.getReferencedBlockNumber());

		// Only both flags set selects Both. Only overflow set selects Overflow. Every other case,
		// including neither flag, selects zero division, so such a parameter is stored back with
		// zero division set.
		if (param.isDetectZeroDivision() && param.isDetectOverflow())
			fOptionBoth.setSelected(true);
		else if (param.isDetectOverflow())
			fOptionOverflow.setSelected(param.isDetectOverflow());
		else
			fOptionZeroDivision.setSelected(true);

		fcbAutoRstMode.setSelected(param.isAutoResetMode());
	}

	/**
	 * store the data. Call this method to store the field data.
	 */
	public void storeFieldContents() {
		super.storeFieldContents();
		MathDetectionParameter param = (MathDetectionParameter) fParameterReference;
		param.setReferencedBlockNumber(getSelectedBlockNumber());
		// Each flag is true if its own button or Both is selected. Example: Overflow gives zero
		// division false and overflow true.
		param.setDetectZeroDivision(fOptionZeroDivision.isSelected()
				|| fOptionBoth.isSelected());
		param.setDetectOverflow(fOptionOverflow.isSelected()
				|| fOptionBoth.isSelected());

		param.setAutoResetMode(fcbAutoRstMode.isSelected());
		param.resetErrorStatus();
	}

	/**
	 * Index 0 is the "null" text entry, and -1 means no block is selected. The same result comes
	 * back when nothing is selected, because getSelectedIndex is then -1.
	 */
	private int getSelectedBlockNumber() {
		if (fReferenceList.getSelectedIndex() > 0) {
			Block block = (Block) fReferenceList.getSelectedItem();
			return block.getNumber();
		}
		return -1;
	}

	/**
	 * sets the labels. Call this method to set all labels.
	 */
	public void setLabels() {
		super.setLabels();
		flblReferencedMathFB.setText(Language.getString(
				"dialog.parameter.mathDetection.ReferencedMathBN",
				"Referenced Analog Math Block:"));
		flblErrorToDetect.setText(Language.getString(
				"dialog.parameter.mathDetection.ErrToDetect",
				"Error to detect:"));
		fOptionZeroDivision.setText(Language.getString(
				"dialog.parameter.mathDetection.ZeroDiv", "zero division"));
		fOptionOverflow.setText(Language.getString(
				"dialog.parameter.mathDetection.Overflow", "overflow"));
		fOptionBoth.setText(Language.getString(
				"dialog.parameter.mathDetection.Both", "Both"));
		fcbAutoRstMode.setText(Language.getString(
				"dialog.parameter.mathDetection.autoReset",
				"Automatically reset"));
	}

	/**
	 * A block number of zero or less selects the "null" entry. A number with no matching block
	 * only prints a message, leaving the selection where the model put it.
	 */
	private void selectItemInReferenceList(int blockNumber) {
		if (blockNumber <= 0) {
			fReferenceList.setSelectedIndex(0);
			return;
		}

		// index 0 holds the "null" entry, blocks start at index 1
		ComboBoxModel model = fReferenceList.getModel();
		int size = model.getSize();
		for (int i = 1; i < size; i++) {
			Block item = (Block) model.getElementAt(i);
			if (item.getNumber() == blockNumber) {
				fReferenceList.setSelectedIndex(i);
				return;
			}
		}
		System.err.println("Can not found referenced Math FB");
	}

	/**
	 * Returns a list whose first element is the localized "null" text, followed by every
	 * AnalogMathsBlock in the diagram in the order its block list enumerates them.
	 */
	private Vector getMathBlocks() {

		Enumeration blocks = fWiringDiagram.getBlocks().elements();
		Vector msgBlocks = new Vector();
		msgBlocks.add(Language.getString(
				"dialog.parameter.mathDetection.nullBlock", "---- null ----"));

		while (blocks.hasMoreElements()) {
			Block block = (Block) blocks.nextElement();
			if (block instanceof AnalogMathsBlock) {
				msgBlocks.add(block);
			}
		}
		return msgBlocks;
	}
}
