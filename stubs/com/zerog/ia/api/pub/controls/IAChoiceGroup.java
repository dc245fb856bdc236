/*
 * Stand-in for the installer host's choice group control (the installer itself is not rebuilt):
 * a column of mutually exclusive radio buttons, matched by their label; the host's layout numbers
 * are not interpreted.
 */
package com.zerog.ia.api.pub.controls;

import java.awt.GridLayout;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class IAChoiceGroup extends JPanel {

	private final ButtonGroup group = new ButtonGroup();
	private final List<JRadioButton> items = new ArrayList<JRadioButton>();
	private final List<ItemListener> listeners = new ArrayList<ItemListener>();

	public IAChoiceGroup(int type, int orientation, int columns) {
	}

	public void addItem(String label, boolean selected, Object value) {
		JRadioButton item = new JRadioButton(label, selected);
		group.add(item);
		items.add(item);
		for (ItemListener listener : listeners)
			item.addItemListener(listener);
	}

	public void addItemListener(ItemListener listener) {
		listeners.add(listener);
		for (JRadioButton item : items)
			item.addItemListener(listener);
	}

	public boolean isItemSelected(String label) {
		for (JRadioButton item : items)
			if (item.getText().equals(label))
				return item.isSelected();
		return false;
	}

	/** Lays the items out, one under the other. */
	public void prepare() {
		removeAll();
		setLayout(new GridLayout(0, 1));
		for (JRadioButton item : items) {
			item.setBackground(getBackground());
			add(item);
		}
	}
}
