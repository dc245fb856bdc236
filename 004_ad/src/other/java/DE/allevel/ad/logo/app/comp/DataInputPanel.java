package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A JPanel for dialogs.
 * <BR>
 * You may produce a subclass of this with own text fields and labels. 
 * You may overwrite other methods too which are needed for special features.
 */

public abstract class DataInputPanel extends JPanel {
	JButton fOkButton;
	
	public JButton getOkButton() {
		return fOkButton;
	}

	public void setOkButton(JButton okButton) {
		fOkButton = okButton;
	}

	/**
	 * In debug mode toString calls the overridable getTitle before any subclass constructor has
	 * run.
	 */
	public DataInputPanel() {
		if (Global.debug)
			System.out.println(this);
	}
	
	/**
	 * Check for changes.
	 * <br>
	 * Checks if the user has changed the fields contents.
	 * It might be overwritten in subclasses
	 * to implement more specific behaviour.
	 * @return return false if the OKButton is to be set inactive because nothing was changed in the field contents
	 */
	public boolean checkChanged() {
		return true;
	}

	/**
	 * Check the field contents.
	 * <br>
	 * Checks if the user has
	 * made a valid input. It might be overwritten in subclasses
	 * to implement more specific behaviour.
	 */
	public boolean checkFieldContents() {
		return true;

	}

	/**
	 * Cleans up the stuff.
	 *  <br>
	 *  This is called as last method when the dialog is closed.
	 */
	public void closeEvent() {
	}

	/**
	 * Returns the ID of Helpintegration.
	 * This implementation gets the name of the class containing this 
	 * component.
	 * @return the ID for the program help to get an topic for this bean.
	 */
	public String getHelpIdString() {
		//we want to retrieve the string from the classname
		StringBuffer buffer = new StringBuffer("dialog.");
		
		// Example: class a.b.TimerPanel gives "dialog.TimerPanel", and dropping the last five
		// characters yields "dialog.Timer".
		String name = getClass().getName();
		
		
		// LogoSettingPanel is the basis for Logo Settings panels.
		// In this case we don't search the classname 
		// but using the getName to create the helpid as the title of the panel
		// may indicate the help topic!
		if(name.contains("LogoSettingPanel")) {
			// For these panels the component name must not be null. A name without a dot is kept
			// whole.
			name = getName();
		}
		
		name = name.substring(name.lastIndexOf(".")
				+ 1, name.length());

		// The "dialog." prefix guarantees at least seven characters, so cutting five never fails.
		// A name not ending in "Panel" still loses its last five characters.
		buffer.append(name);

		// remove last 5 chars which normally should be 'Panel' because
		// this is not part of the helpkeys for panels
		return buffer.substring(0, buffer.length() - 5);
	}

	public String getTitle() {
		return getName();
	}

	public boolean isResizable() {
		return true;
	}

	/**
	 * Load the beans contents.
	 */
	public void loadFieldContents() throws ProgramException {
	}

	/**
	 * Sets Labels.
	 *  <br>
	 *  This is called as first method after instantiating this bean.
	 */
	public void setLabels() {
		// By default getTitle returns getName, so the name changes only when getTitle is
		// overridden.
		setName(getTitle());
	}

	/**
	 * Store the field contents. 
	 *  <br>
	 *  Stores the fields contents
	 *  in your configuration settings. It might be overwritten in subclasses
	 *  to implement more specific behaviour, e.g. maybe you want to store it
	 *  not in a persistent state but only in memory.
	 */
	public void storeFieldContents() {
	}

	public String toString() {
		return new StringBuffer(getClass().getName()).append("@").append(
			hashCode()).append("\n").append(getTitle()).toString();
	}
	
	/**
	 * This Method delivers the name of the bounds for the Helpdialog.
	 * This is needet so that the help shows up where it were when closing
	 * it. If you want this for this, you have to give this back the Name 
	 * for the saving of the bounds of  the panel.
	 * When not implemented the helpID will be used.
	 * @return the name to the position the help will be set !
	 */
	public String getBoundsID() {
		// By default the bounds key is the help ID, so panels sharing a help ID share their saved
		// help bounds.
		return getHelpIdString();
	}
	
	/**
	 * Returns an icon which should be used to display this 
	 * data input panel. This needs not be implemented but then the 
	 * standard icon for dialogs will be used.
	 */
	public Icon getIcon() {
		return null;
	}
	/**
	 * Painting the raster, if this panel is the top dialog.
	 *
	 */
	private void paintRaster(Graphics g) {
		// Only the outermost DataInputPanel paints the raster, so nested panels do not paint it a
		// second time.
		boolean isTopDataInput = true;

		Container comp = getParent();
		// check for recursive dialogs - only on top panel the raster is to be painted
		while (comp != null) {
			if (comp instanceof DataInputPanel) {
				isTopDataInput = false;
				break;
			}
			comp = comp.getParent();
		}

		// Vertical lines are 24 pixels apart starting at x=0, horizontal ones at y=12, 36, 60 and
		// so on. Each loop draws at least one line and stops once the next position would pass the
		// clip width or height.
		if (Global.debugRaster && isTopDataInput) {
			int size = 12;
			g.setColor(Color.BLUE);
			Rectangle rect = g.getClipBounds();
			for (int i = 0; true; i++) {
				g.drawLine(i * 24, 0, i * 24, rect.height);
				if ((i + 1) * 24 > rect.width)
					break;
			}
			for (int i = 0; true; i++) {
				g.drawLine(0, i * 24 + size, rect.width, i * 24 + size);
				if ((i + 1) * 24 > rect.height)
					break;
			}
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		// The raster is drawn after the children so that it lies on top of them.
		paintRaster(g);
	}


}
