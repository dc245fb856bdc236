/*
 * Shows an icon label that acts as a button inside a table cell being edited. A press while the
 * table is editing arms it, and the matching release passes the editing cell's model row and
 * column to the supplied action, then stops editing. Mouse handling runs only while enableCell has
 * attached the listener.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class AddressValueSelectButton extends JLabel implements MouseListener{

	private JTable table = null;
	private Action action = null;
	private boolean isSelectButtonEditing = false;
	public AddressValueSelectButton(JTable table,Action action) {
		ImageIcon icon = Global.getIcon("vmBrowser.png");
		setIcon(icon);
		setHorizontalAlignment(SwingConstants.CENTER);
		setToolTipText(Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.browserToolTip", "browser VM mapping list"));
		this.table = table;
		this.action = action;
	}
	
	public void disableCell(){
		setEnabled(false);
		removeMouseListener(this);
	}
	
	public void enableCell(){
		setEnabled(true);
		addMouseListener(this);
	}
	
	@Override
	public void mouseClicked(MouseEvent e) 
	{
	}
	
	@Override
	public void mousePressed(MouseEvent e)	{
		if (table.isEditing())
		{
			isSelectButtonEditing = true;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) 
	{
		if (isSelectButtonEditing && table.isEditing() && action != null)
		{
			// Converts view indices to model indices. For example, view row 2 that maps to model
			// row 5, in model column 3, yields the command "5,3".
			int row = table.convertRowIndexToModel(table.getEditingRow());
			int column = table.convertColumnIndexToModel(table.getEditingColumn());
			ActionEvent event = new ActionEvent(table, ActionEvent.ACTION_PERFORMED, row + "," + column);
			action.actionPerformed(event);
			
			// Editing stops after the action runs, so the action still sees the table in its
			// editing state.
			table.getCellEditor().stopCellEditing();
		}
		// Reset on every release, so a press made while no edit was active cannot fire on a later
		// release.
		isSelectButtonEditing = false;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

}
