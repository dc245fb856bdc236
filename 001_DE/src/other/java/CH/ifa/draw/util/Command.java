/*
 * Named ActionListener that runs the subclass's execute step when fired, but only while
 * isExecutable returns true, which it does unless overridden.
 */
package CH.ifa.draw.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class Command implements ActionListener {
	private String fName;
	
	public Command(String name) {
		fName = name;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (isExecutable())
			execute();
	}

	abstract public void execute();
	
	public boolean isExecutable() {
		return true;
	}

	public String name() {
		return fName;
	}
}
