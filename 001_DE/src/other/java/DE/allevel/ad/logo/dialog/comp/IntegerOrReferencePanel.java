/*
 * Edits a setting that is either a plain integer or a reference to a parameter item, showing an
 * integer spinner or a combo box of items in one card-layout slot. A caller fills the combo with
 * setReferenceList, then loads the current setting with setProperties. The toggle button switches
 * which card shows. checkChanged compares the widgets against the loaded object, and getValue
 * builds a new IntegerOrBlockReference from whichever input the toggle selects.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.awt.CardLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class IntegerOrReferencePanel extends JPanel {

	/**
	 * Sends toggle clicks to referenceButtonPressed, which a subclass can override to change the
	 * reaction.
	 */
	public class ReferenceButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			referenceButtonPressed(fReferenceButton.isSelected());
		}
	}

	ValueOrItemReference fValue;
	EditableNumericSpinner fIntValueField;
	JToggleButton fReferenceButton = null;
	protected JComboBox fReferenceList;
	protected JPanel fInputPanel;
	protected CardLayout fInputManager;

	public IntegerOrReferencePanel() {
		initialize();
	}

	protected void initialize() {
		JPanel intPanel;

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// Cards are added as "Value" and then "Reference". setReference relies on this order,
		// using first() for the spinner and last() for the combo box.
		fInputManager = new CardLayout(1, 1);
		fInputPanel = new JPanel(fInputManager);
		add(fInputPanel);

		intPanel = new JPanel(new GridBagLayout());
		fInputPanel.add(intPanel, "Value");
		fIntValueField = new EditableNumericSpinner();
		fIntValueField.setColumns(6);
		intPanel.add(fIntValueField);
		fReferenceList = new JComboBox();
		fInputPanel.add(fReferenceList, "Reference");
		BlockListCellRenderer renderer = new BlockListCellRenderer(true);
		renderer.setScale(.7f);
		fReferenceList.setRenderer(renderer);
		fReferenceButton = new JToggleButton("Reference"); //$NON-NLS-1$
		fReferenceButton.addActionListener(new ReferenceButtonListener());
		add(fReferenceButton);
		setLabels();
	}

	protected void setLabels() {
		fReferenceButton.setText(Language.getString("integerOrReferencePanel.referenceButtonText", //$NON-NLS-1$
				"Reference")); //$NON-NLS-1$
	}

	public boolean checkValue(boolean showError) {
		return fIntValueField.checkValue(showError);
	}

	/**
	 * setProperties must be called first, because fValue starts null and is cast here. A change is
	 * reported if the mode differs, or if the spinner differs from the loaded current value. When
	 * the loaded value was a reference, a change is also reported if the selected item is not that
	 * same object; this compares identity, not equalItems.
	 */
	public boolean checkChanged() {
		if (fValue.isReference() != fReferenceButton.isSelected()) {
			return true;
		}
		if (((IntegerOrBlockReference) fValue).getIntValueProperties().getCurrentValue() != fIntValueField
				.getValue()) {
			return true;
		}
		if (fValue.isReference()
				&& fValue.getReference() != fReferenceList.getSelectedItem()) {
			return true;
		}
		return false;
	}

	/**
	 * The combo selection is set before the toggle and the card, so setReferenceList must already
	 * hold an item matching the reference. The spinner always gets the integer properties, even in
	 * reference mode, so switching back shows the stored number.
	 */
	public void setProperties(IntegerOrBlockReference properties) {
		fValue = properties;
		boolean reference = properties.isReference();
		if (reference) {
			selectItemInReferenceList(properties);
		}
		fReferenceButton.setSelected(reference);
		fIntValueField.setProperties(properties.getIntValueProperties());
		setReference(reference);
	}

	/**
	 * Matching uses equalItems rather than identity, so an item describing the same parameter is
	 * found even when it is a different object.
	 */
	protected void selectItemInReferenceList(ValueOrItemReference value) {
		ComboBoxModel model;
		int i, size;

		ParameterItem newItem = value.getReference();
		model = fReferenceList.getModel();
		size = model.getSize();
		for (i = 0; i < size; i++) {
			ParameterItem item = (ParameterItem) model.getElementAt(i);
			if (equalItems(item, newItem)) {
				break;
			}
		}
		fReferenceList.setSelectedIndex(i);
	}

	/**
	 * Items match when their parameter numbers agree and their parameters' blocks have equal
	 * numbers. For example, parameter 2 of block 5 matches any other item for parameter 2 of block
	 * 5.
	 */
	protected boolean equalItems(ParameterItem item1, ParameterItem item2) {
		if (item1.getParameterNumber() == item2.getParameterNumber()
				&& item1.getParameter().getBlock().getNumber() == item2
						.getParameter().getBlock().getNumber()) {
			return true;
		}
		return false;
	}

	/**
	 * Only one part is filled: the selected item in reference mode, otherwise the spinner value.
	 * The loaded fValue is left unchanged.
	 */
	public IntegerOrBlockReference getValue() {
		IntegerOrBlockReference result = new IntegerOrBlockReference();
		if (fReferenceButton.isSelected()) {
			result.setReference((ParameterItem) fReferenceList
					.getSelectedItem());
		} else {
			result.setIntValue(fIntValueField.getValue());
		}
		return result;
	}

	protected void setReference(boolean referenceEnabled) {
		if (referenceEnabled) {
			fInputManager.last(fInputPanel);
		} else {
			fInputManager.first(fInputPanel);
		}
		// Re-lays out the panel after the card switch.
		validate();
	}

	public JComboBox getReferenceList() {
		return fReferenceList;
	}

	/**
	 * Replaces the model with an array copied from the list. When the list is empty the toggle is
	 * disabled, so the user cannot turn on reference mode.
	 */
	public void setReferenceList(ArrayList paramItems) {
		fReferenceList.setModel(new DefaultComboBoxModel(paramItems.toArray()));
		fReferenceButton.setEnabled(paramItems.size() > 0);
	}

	protected void referenceButtonPressed(boolean selected) {
		setReference(fReferenceButton.isSelected());
	}
}
