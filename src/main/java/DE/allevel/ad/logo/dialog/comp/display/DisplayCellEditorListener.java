/*
 * The three stages each receive a ChangeEvent. Extending EventListener lets implementations be
 * kept in Swing's listener lists.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

/**
 * Told when the editing of a LOGO display cell starts, stops or is cancelled.
 */
public interface DisplayCellEditorListener extends EventListener {

	public void editingStarted(ChangeEvent e);

	public void editingStopped(ChangeEvent e);

	public void editingCanceled(ChangeEvent e);
}
