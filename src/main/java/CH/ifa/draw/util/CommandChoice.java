/*
 * AWT choice menu that runs a Command when the user picks an entry. Each added command's name
 * becomes an item, and fCommands keeps the commands in the same order as the items.
 */
package CH.ifa.draw.util;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Choice menu to execute different commands.
 *
 */
public class CommandChoice extends Choice implements ItemListener {

	private Vector fCommands;

	public CommandChoice() {
		fCommands = new Vector(10);
		addItemListener(this);
	}
	public synchronized void addItem(Command command) {
		addItem(command.name());
		fCommands.addElement(command);
	}
	public void itemStateChanged(ItemEvent e) {
		// The selected item index is used directly as the position in fCommands.
		Command command = (Command)fCommands.elementAt(getSelectedIndex());
		command.execute();
	}
}
