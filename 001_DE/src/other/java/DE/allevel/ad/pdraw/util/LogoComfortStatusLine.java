/*
 * A Swing status bar that shows, in order, the modem connection state, the selected hardware, a
 * modified marker, the zoom and the page. Double-clicking the modem label disconnects after
 * confirmation, or connects if the connect action is enabled. Double-clicking the hardware label
 * notifies the registered HardwareClickedListeners with a wait cursor shown. Callers push state in
 * through the setters.
 */
package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.app.StatusLine;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.pdraw.action.ConnectModemToolAction;
import DE.allevel.ad.pdraw.app.ModemManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
* a statusline containing some basic information about the current operation
*/
public class LogoComfortStatusLine extends StatusLine {
	// a nested class for convenience	
	public static class Statusfield extends JTextField {
        public Statusfield(String text, int columns) {
			super(text, columns);
			// Read-only, non-focusable fields with the panel color, so they look like labels but
			// keep text-field sizing.
			setBackground(UIManager.getColor("Panel.background"));
			setRequestFocusEnabled(false);
			setEditable(false);
		}

	    /**
	    * should not be focusable
	     */
        public boolean isFocusable() {
			return false;
		}
		
		/**
		 * Returning the preferred size keeps a stretching layout from widening the field beyond
		 * its text.
		 */
		public Dimension getMaximumSize() {
			Dimension d = super.getPreferredSize();
			return d;
		}
    }

    public LogoComfortStatusLine() {
		// add a doubleclick listener for the modem control
        fModemConnectStatus.setToolTipText(Language.getString("modem.statusLine.tooltip", "Modem connection status"));
		fModemConnectStatus.addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent me) {
				if(me.getClickCount() == 2) {
					if(Modem.isModemConnected()) {
						// A display result of 0 means the user confirmed; any other answer leaves
						// the modem connected.
						if(new LogoError(null,
							"modem.statusLine.disconnectNotify",
							"Ready to disconnect modem", 1,
							1).display() == 0) {
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							ModemManager.disconnect();
							setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
					} 
					else if (ConnectModemToolAction.getInstance().isEnabled()) {
						ModemManager.connect();
					}
				}
			}
		});
		add(fModemConnectStatus);
		add(Box.createRigidArea(new Dimension(5, 0)));
		fHardware = new JLabel();
		fHardware.setToolTipText(Language.getString("dialog.messageDisplay.tooltip.doubleClickToEdit", "Doubleclick to select device"));
		add(fHardware);
		fModified = new Statusfield("", 5);
		add(fModified);
		fZoom = new Statusfield("100%", 5);
        fZoom.setToolTipText(Language.getString("dialog.zoom.title", "Zoom value"));
		add(fZoom);
		// Created here but added last, after the hardware listener is attached, so the page field
		// ends the bar.
		fPage = new Statusfield("", 4);
		fHardware.addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent me) {
				if(me.getClickCount() == 2) {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					hardwareClicked();
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
		add(fPage);
	}

	/**
	* a listener that waits for clicks on the hardware menu 
	*/
	public interface HardwareClickedListener extends EventListener {
		public void hardwareClicked(HardwareClickedEvent hce);
	}

	public static class HardwareClickedEvent extends EventObject {	
		public HardwareClickedEvent(final Object source) {
			super(source);
		}
	}

	/**
	 * Duplicates are ignored, so a listener is notified once per click.
	 */
	public void addHardwareClickedListener(final HardwareClickedListener hcl) {
		if(!getHardwareClickedListeners().contains(hcl))
			getHardwareClickedListeners().add(hcl);
	}

	/**
	 * Created on first use, so callers must go through this getter rather than the field.
	 */
	protected Vector getHardwareClickedListeners() {
		if(fHardwareClickedListeners == null)
			fHardwareClickedListeners = new Vector(5);
		return fHardwareClickedListeners;
	}
	
	/**
	* notification of listeners
	*/
	private void hardwareClicked() {
		// Notifies from a copy, so listeners may add or remove listeners during the notification
		// without disturbing the loop.
		Vector clone = (Vector)getHardwareClickedListeners().clone();
		HardwareClickedEvent hce = new HardwareClickedEvent(this);
		for (int i=0; i<clone.size(); i++) {
			((HardwareClickedListener)clone.elementAt(i)).hardwareClicked(hce);
		}
	}
	
	/**
	* removes a hardwareclickedlistener
	*/
	public void removeHardwareClickedListener(HardwareClickedListener hcl) {
		getHardwareClickedListeners().remove(hcl);
	}

	public void setHardware(final Hardware hw) {
		fHardware.setIcon(hw.getIcon());
		// The path and name are joined with no separator.
		String hardwareName = hw.getLocalizedPath() + hw.getLocalizedName();
		fHardware.setText(hardwareName);
	}

	/**
	* ensures that the current status is displayed
	*/
	public void setModemStatus(final int modemStatus) {
		// 2 is connected, 1 connecting and 3 disconnecting. Any other value shows the disconnected
		// state.
		if(modemStatus == 2) 
		{
			fModemConnectStatus.setIcon(Global.getIcon("modemConnected.gif"));
			fModemConnectStatus.setText(Language.getString("modem.statusLine.connected", "Modem connected"));
		} 
		else if (modemStatus == 1) 
		{
			fModemConnectStatus.setIcon(Global.getIcon("modemDisconnected.gif"));
			fModemConnectStatus.setText(Language.getString("modem.statusLine.connecting", "Modem connecting..."));
		} 
		else if (modemStatus == 3) 
		{
			fModemConnectStatus.setIcon(Global.getIcon("modemConnected.gif"));
			fModemConnectStatus.setText(Language.getString("modem.statusLine.disconnecting", "Modem disconnecting..."));
		}
		else
		{
			fModemConnectStatus.setIcon(Global.getIcon("modemDisconnected.gif"));
			fModemConnectStatus.setText(Language.getString("modem.statusLine.disconnected", "Modem disconnected"));
		} 
	}

	public void setModified(boolean isModified) {
		if(isModified == true) {
			fModified.setText("mod");
		} else {
			fModified.setText("");
		}
	}

	public void setPage(int pageNumber) {
        // Zero or negative page numbers clear the field.
        if(pageNumber > 0) {
            fPage.setText(Language.getString("page.shortcut", "P.") + " " + pageNumber);
		} else {
			fPage.setText("");
		}
	}

	/**
	* displays a page number range, i.e. the page the user is about to print on
	*/
	public void setPageRange(int pageNumberMin, int pageNumberMax) {
        // For example, 2 and 4 give the page shortcut followed by "2-4".
        fPage.setText(Language.getString("page.shortcut", "P.") + " " + pageNumberMin + "-" + pageNumberMax);
	}
	
	public void setZoom(String zoom) {
		fZoom.setText(zoom + "%");
	}

	// instance variables
	protected Statusfield fZoom, fModified, fPage;
	protected JLabel fHardware;
	protected JLabel fModemConnectStatus = new JLabel();
	protected String fOldMessage;
	protected String fTempMessage;
	protected Color fOldColor;
	protected Vector fHardwareClickedListeners;
}
