/*
 * Shows an icon inside a JTable cell that, when pressed and released during an edit, runs the
 * given action with the model row and column of the edited cell and then stops editing. Mouse
 * handling is active only between enableCell and disableCell, since the constructor registers no
 * listener.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Select button (ui) for addressTableWindow
 */
public class AddressValueSelectButton extends JLabel implements MouseListener {

	private JTable table = null;
	private Action action = null;
	private boolean isSelectButtonEditing = false;

	public AddressValueSelectButton(JTable table, Action action) {
		ImageIcon icon = ImageScaleUtil.getInstance().getScaleIcon("vmBrowser.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_VMBROWSER);
		setIcon(icon);
		setHorizontalAlignment(SwingConstants.CENTER);
		setToolTipText(Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.browserToolTip",
				"browser VM mapping list"));
		this.table = table;
		this.action = action;
	}

	public void disableCell() {
		setEnabled(false);
		removeMouseListener(this);
	}

	public void enableCell() {
		setEnabled(true);
		addMouseListener(this);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Records that the press happened during an edit, so a release is acted on only when it
		// follows such a press.
		if (table.isEditing()) {
			isSelectButtonEditing = true;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (isSelectButtonEditing && table.isEditing() && action != null) {
			// Edit coordinates are converted to model indices and passed as the command string
			// "row,column", for example "3,1". stopCellEditing runs after the action.
			int row = table.convertRowIndexToModel(table.getEditingRow());
			int column = table.convertColumnIndexToModel(table.getEditingColumn());
			ActionEvent event = new ActionEvent(table, ActionEvent.ACTION_FIRST, row + "," + column);
			action.actionPerformed(event);
			table.getCellEditor().stopCellEditing();
		}
		// Reset on every release, so the next click needs a new press during editing.
		isSelectButtonEditing = false;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
}
