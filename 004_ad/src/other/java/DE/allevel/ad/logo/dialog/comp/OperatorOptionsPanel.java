package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.panel.AnalogMathsPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Panel for the Graphical Operator Options for the parameterization of the
 * Analog Block
 * 
 */

public class OperatorOptionsPanel extends JPanel {
	/**
	 * The value field is not created in this class; checkValue calls it, so it must be set before
	 * validation runs.
	 */
	ValueOrItemReference fValue;
	EditableNumericSpinner fIntValueField;
	JToggleButton fReferenceButton = null;
	protected javax.swing.JComboBox fOpPRIList;
	protected javax.swing.JComboBox fOperatorList;

	/**
	 * Eingabepanel mit Kartenlayout
	 */
	protected JPanel fInputPanel;
	/**
	 * Kartenlayout fuer fInputPanel
	 */
	protected CardLayout fInputManager;

	private int fOperator;
	private int fOpPRI;
	/**
	 * Operator codes are the indices into this array: 0 "+", 1 "-", 2 "×", 3 "÷".
	 */
	private String[] opItem = { "+", "-", "\u00D7", "\u00F7" };
	/**
	 * PRI codes are the indices into this array: 0 "L", 1 "M", 2 "H".
	 */
	private String[] priItem = { "L", "M", "H" };
	private int id = 0;
	private AnalogMathsPanel parentPanel = null;
	private int previousPRICode;

	/**
	 * Listener for reference button.
	 */
	public class ReferenceButtonListener implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent ae) {
			referenceButtonPressed(fReferenceButton.isSelected());
		}

	}

	/**
	 * Constructor for the OperatorOptionsPanel object
	 * 
	 */
	public OperatorOptionsPanel(int id, AnalogMathsPanel parentPanel) {

		super();
		this.id = id;
		this.parentPanel = parentPanel;
		// The id and parent are assigned first because initialize reads them: the label shows id +
		// 1, so id 0 reads "PRI 1", and the PRI listener uses both.
		initialize();
	}

	/**
	 * Initializes the operator options panel
	 * 
	 */
	protected void initialize() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		HorizontalRasterPanel horPanel = new HorizontalRasterPanel();
		horPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		horPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
		add(horPanel);
		// erzeugen des Layout Managers fuer das Inputpanel und fuer die
		// Referenzauswahl
		fInputManager = new CardLayout(0, 0);
		fInputPanel = new JPanel(fInputManager);

		horPanel.add(fInputPanel);

		fOperatorList = new JComboBox();
		fOperatorList.setPreferredSize(new Dimension(48, 20));
		for (int i = 0; i < opItem.length; i++) {

			fOperatorList.addItem(opItem[i]);
		}

		horPanel.add(fOperatorList);
		// Gap
		horPanel.addHorizontalRasterGaps(1);
		// Label PRI
		horPanel.add(new JLabel(Language.getString("dialog.parameter.analogMaths.pri", "PRI") + " "
				+ String.valueOf(id + 1) + ":"));
		fOperatorList.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
			}
		});
		fOpPRIList = new JComboBox();
		fOpPRIList.setPreferredSize(new Dimension(48, 20));
		for (int i = 0; i < priItem.length; i++) {

			fOpPRIList.addItem(priItem[i]);
		}
		horPanel.add(fOpPRIList);
		fOpPRIList.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {

				// The PRI listener keeps the PRI codes distinct across the parent's panels. If
				// another panel already holds the newly selected code, that panel gets this
				// panel's previous code. For example, panel 0 holds L (0) and panel 1 holds M (1);
				// panel 0 picks M, so panel 1 becomes L and panel 0's previous code becomes 1.
				if (parentPanel != null) {
					// 1.get all children panel, compare it with current index

					for (int i = 0; i < parentPanel.getOperatorOptionsPanel().length; i++) {
						// Panels are matched by id, so each panel's id must equal its index in the
						// parent's array; otherwise a panel could swap with itself or be skipped.
						if (getID() != i
								&& (parentPanel.getOperatorOptionsPanel(i).getCurrentOpPRICode() == getCurrentOpPRICode())) {
							// set the previous one back to previous value
							parentPanel.getOperatorOptionsPanel(i).setCurrentOpPRICode(getPreviousPRICode());
							setPreviousPRICode(getCurrentOpPRICode());
						}
					}
				}
			}
		});

	}

	public void setPreviousPRICode(int priCode) {
		previousPRICode = priCode;
	}

	public int getPreviousPRICode() {
		return previousPRICode;
	}

	public int getID() {
		return id;
	}

	public void setParentPanel(AnalogMathsPanel parentPanel) {
		this.parentPanel = parentPanel;
	}

	///////////////////////////////////////////////////////////////////////////
	// get and set
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Operator Code
	 * 
	 */
	public int getOperator() {

		return fOperator;
	}

	/**
	 * Set Operator Code
	 * 
	 */
	public void setOperator(int operator) {
		fOperator = operator;
	}

	/**
	 * PRI Code
	 * 
	 */
	public int getOpPRI() {
		return fOpPRI;
	}

	/**
	 * Set PRI code
	 * 
	 */
	public void setOpPRI(int opPRI) {
		fOpPRI = opPRI;
	}

	// operator combo box

	public int getCurrentOperatorCode() {
		// JComboBox returns -1 when nothing is selected.
		return fOperatorList.getSelectedIndex();

	}

	public String getCurrentOperator() {
		return fOperatorList.getSelectedItem().toString();
	}

	// pri combo box

	public int getCurrentOpPRICode() {
		return fOpPRIList.getSelectedIndex();

	}

	public String getCurrentOpPRI() {
		return fOpPRIList.getSelectedItem().toString();
	}

	/**
	 * This sets the stored code and the previous code together with the selection, so checkChanged
	 * reports no change and a later swap hands back this code. setSelectedIndex fires the PRI
	 * listener before the stored values are updated.
	 */
	public void setCurrentOpPRICode(int priCode) {
		fOpPRIList.setSelectedIndex(priCode);
		setOpPRI(priCode);
		setPreviousPRICode(priCode);
	}

	public void setCurrentOperatorCode(int operatorCode) {
		fOperatorList.setSelectedIndex(operatorCode);
		setOperator(operatorCode);
	}

	protected void setLabels() {
		fReferenceButton.setText(Language.getString("integerOrReferencePanel.referenceButtonText", "Reference"));
	}

	///////////////////////////////////////////////////////////////////////////
	// validation methods for inputs
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Checks if the input values are valid; shows a dialog with error and moves
	 * the focus to the field if incorrect
	 * 
	 * @param showDialog
	 *            - shows a dialog with error and moves the focus to the field
	 *            if incorrect
	 * @return true if input values are valid
	 */
	public boolean checkValue(boolean showDialog) {
		return (fIntValueField.checkValue(showDialog));
	}

	/**
	 * Compares the stored and viewed values and reports if there are changes
	 * 
	 * @return <code>true</code> if the operator or the priority has changed
	 */
	public boolean checkChanged() {
		// The stored codes change only through the setters, so any selection made in the combo
		// boxes counts as a change until it is stored.
		return ((getOperator() != getCurrentOperatorCode()) || (getOpPRI() != getCurrentOpPRICode()));
	}

	/**
	 * Items are equal when their parameter numbers and the numbers of their owning blocks match;
	 * object identity is not compared.
	 */
	protected boolean equalItems(ParameterItem item1, ParameterItem item2) {
		if ((item1.getParameterNumber() == item2.getParameterNumber())
				&& (item1.getParameter().getBlock().getNumber() == item2.getParameter().getBlock().getNumber())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the <code>IntegerOrBlockReference</code> for the data stored in
	 * this panel
	 * 
	 * @return representation of data stored in this panel
	 */
	public IntegerOrBlockReference getValue() {
		IntegerOrBlockReference result = new IntegerOrBlockReference();
		return result;
	}

	/**
	 * Sets the field to display either integer input or the reference input.
	 * 
	 * @param reference
	 *            if true, switches the display to the reference list. If false,
	 *            switches the display to the integer value field.
	 */
	protected void setReference(boolean reference) {

		// The first card holds the integer input and the last card the reference list; validate
		// re-lays out the panel after the switch.
		if (reference)
			fInputManager.last(fInputPanel);
		else
			fInputManager.first(fInputPanel);
		validate();

	}

	/**
	 * When the reference button is pressed calls the method that sets the
	 * display to the reference list
	 * 
	 * @param selected
	 *            ignored; the button's own selection state is used
	 */
	protected void referenceButtonPressed(boolean selected) {
		setReference(fReferenceButton.isSelected());
	}

}
