/*
 * Builds a status bar from five entries added in this order: a notice label, a modem status label,
 * a hardware label, a zoom field and a page field. The notice, hardware, zoom and page entries are
 * sized to 21 pixels high, and every entry gets the status line background. Outside code pushes
 * text and icons into these entries through the setters. Mouse listeners turn clicks into actions:
 * a click on the visible notice opens the message window and hides the notice, a double click on
 * the modem label connects or asks before disconnecting, and a double click on the hardware label
 * sends a HardwareClickedEvent to each registered listener.
 */
package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.StatusLine;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.pdraw.action.ConnectModemToolAction;
import DE.allevel.ad.pdraw.action.ShowMessageWindowAction;
import DE.allevel.ad.pdraw.app.ModemManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The status line below the drawing editor. Contains icons and labels
 * giving various information about the target mcode.
 *
 */
public class LogoComfortStatusLine extends StatusLine{
	
	/**
	 * Read-only text entries; fZoom and fPage are created in the constructor, while setModified
	 * does nothing as long as fModified is null.
	 */
	protected Statusfield fZoom;
	protected Statusfield fModified;
	protected Statusfield fPage;

	/**
	 * Shows the selected hardware's icon and name; setHardware fills it, and double clicks on it
	 * go to the hardware click listeners.
	 */
	protected JLabel fHardware;
	
	protected JLabel fModemConnectStatus;
    
	protected String fOldMessage;
	protected String fTempMessage;
	protected Color fOldColor;

	/**
	 * Notice label, hidden at start; it only reacts to clicks while setNotificationVisible(true)
	 * has made it visible.
	 */
	protected JLabel fNotice;
	
	/**
	 * Only one message listener is held; setting another replaces it.
	 */
	protected LogMessageListener fNoticeMessageListener;
	
	/**
	 * Created lazily by getHardwareClickedListeners, so always access it through that method.
	 */
	protected Vector fHardwareClickedListeners;

	// Non-editable, non-focusable text field used as a status line entry
	public static class Statusfield extends JTextField {

		
		/**
		 * fixedLength is the column count passed to JTextField, which sets the preferred width:
		 * "100%" fits in 5 columns.
		 */
		public Statusfield(String text, int fixedLength) {
			super(text, fixedLength);
			setBackground(UIManager.getColor("Panel.background"));		
			setRequestFocusEnabled(false);
			setEditable(false);
		}

		public boolean isFocusable() {
			return false;
		}

		/**
		 * Reports the preferred size as the maximum, so a layout that honours maximum sizes cannot
		 * stretch the field.
		 */
		public Dimension getMaximumSize() {
			Dimension d = super.getPreferredSize();
			return d;
		}
	}
	public static class HardwareClickedEvent extends EventObject {
		public HardwareClickedEvent(Object source)
		{
			super(source);
		}
	}

	/**
	 * Notify listeners that a new message arrived
	 */
	private void notifyMessageListener(boolean pDisplayAllMsgs) {
		// Notify listener, if any
		if (fNoticeMessageListener != null) {
			fNoticeMessageListener.messageArrive(pDisplayAllMsgs);
		}
	}
	
	/**
	 * Passing null removes the current listener, since notifyMessageListener checks for null.
	 */
	public void setMessageListener(LogMessageListener pListener) {
		fNoticeMessageListener = pListener;
	}
	
	/**
	 * Constructor
	 * initializes notice area, modem connect status field, hardware area, zoom factor field and page area
	 */
	
	public LogoComfortStatusLine() {
		// Common height in pixels for the notice, hardware, zoom and page entries and for the
		// whole status line.
		int wHeaderHeight = 21;
		Border b = BorderFactory.createLineBorder(new Color(171, 173, 179), 1);

		// notice area
		fNotice = new JLabel();
		fNotice.setOpaque(true);
		fNotice.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
		fNotice.setIcon(Global.getIcon("Info.png"));
		fNotice.setVisible(false);
		fNotice.setBorder(b);
		{
			// Caps the height at 21 while keeping the width the label wants with its current icon
			// and no text.
			fNotice.setMaximumSize(new Dimension((int)fNotice.getPreferredSize().getWidth(), wHeaderHeight));
		}
		fNotice.addMouseListener(
				new MouseAdapter() {
					
					public void mouseClicked(MouseEvent me) {
						// The visibility check keeps the action from running again after the
						// notice has been hidden.
						if (fNotice.isVisible()) {
							ShowMessageWindowAction fShowMessageWindowAction = 
								(ShowMessageWindowAction)Application.getInstance().getActionFactory().getAction("DE.allevel.ad.pdraw.action.ShowMessageWindowAction");
							fShowMessageWindowAction.doIt();
							fNotice.setVisible(false);
						}
					}
				});
		add(fNotice);

		// modem connect status field
		fModemConnectStatus = new JLabel();
		fModemConnectStatus.setOpaque(true);
		fModemConnectStatus.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
		fModemConnectStatus.setToolTipText(Language.getString("modem.statusLine.tooltip","Modem connection status"));
		fModemConnectStatus.addMouseListener(new MouseAdapter() // anonymous inner class
			{

				public void mouseClicked(MouseEvent me)
				{
					
					// Single clicks are ignored; only the second click of a double click acts.
					if(me.getClickCount() == 2) {
						if(Modem.isModemConnected())
						{
							// The dialog's answer 0 confirms; any other answer leaves the modem
							// connected.
							int choice = new LogoError(null, "modem.statusLine.disconnectNotify", "Ready to disconnect modem", 1, 1).display();
							if(choice==0)
							{
								// The wait cursor covers the disconnect call, which runs on the
								// event thread and blocks until it returns.
								setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
								ModemManager.disconnect();
								setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							}
						}
						else
						{
							ConnectModemToolAction action = ConnectModemToolAction.getInstance();
							// Connecting only happens when the connect tool action is enabled, so
							// the label follows the same rule as the toolbar.
							if(action.isEnabled())
							{
								ModemManager.connect();
							}
						}
					}   
				}
			});
		add(fModemConnectStatus);

		fHardware = new JLabel();
		fHardware.setOpaque(true);
		fHardware.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
		fHardware.setToolTipText(Language.getString("dialog.messageDisplay.tooltip.doubleClickToEdit","Doubleclick to select device"));
		fHardware.setBorder(b);
		{
			fHardware.setMaximumSize(new Dimension((int)fHardware.getPreferredSize().getWidth(), wHeaderHeight));
		}
		add(fHardware);

		// Add zoom entry
		fZoom = new Statusfield("100%", 5);
		fZoom.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
		fZoom.setToolTipText(Language.getString ("dialog.zoom.title", "Zoom value"));
		{
			// Fixes the height at 21 while keeping the width that the 5 columns give.
			fZoom.setPreferredSize(new Dimension((int)fZoom.getPreferredSize().getWidth(), wHeaderHeight));
		}
		add(fZoom);

		// Add page entry
		fPage = new Statusfield("", 4);
		fPage.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
		{
			fPage.setPreferredSize(new Dimension((int)fPage.getPreferredSize().getWidth(), wHeaderHeight));
		}

		fHardware.addMouseListener(new MouseAdapter()
			{

				public void mouseClicked(MouseEvent me)
				{
					// The wait cursor stays until every hardware click listener has returned.
					if(me.getClickCount() == 2) {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						hardwareClicked();
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}   
				}
			});

		add(fPage);

		// Fixed height, width follows the current width
		setPreferredSize(new Dimension(getWidth(), wHeaderHeight));
	}

	public void addHardwareClickedListener(HardwareClickedListener hcl) {
		// A listener already in the list is not added twice, so each one is notified at most once
		// per click.
		if(!getHardwareClickedListeners().contains(hcl))
			getHardwareClickedListeners().add(hcl);
	}
	
	protected Vector getHardwareClickedListeners() {
		if(fHardwareClickedListeners==null)
			fHardwareClickedListeners = new Vector(5);
		return fHardwareClickedListeners;
	}
	
	private void hardwareClicked() {
		// The list is copied before notifying, so a listener that adds or removes listeners does
		// not disturb this loop.
		Vector hl = (Vector)getHardwareClickedListeners().clone();
		HardwareClickedEvent hce = new HardwareClickedEvent(this);
		for(int i=0; i<hl.size(); i++)
		((HardwareClickedListener)hl.elementAt(i)).hardwareClicked(hce);
	}
	
	public void removeHardwareClickedListener(HardwareClickedListener hcl) {
		getHardwareClickedListeners().remove(hcl);
	}

    
	/**
	 * hw must not be null; the path and the localized name are joined without a separator.
	 */
	public void setHardware(Hardware hw) {
		fHardware.setIcon(hw.getIcon());
		String hardwareName = hw.getLocalizedPath() + hw.getLocalizedName();
		fHardware.setText(hardwareName);
	}
	
	/**
	 * Changes the modem connection status icon
	 * @param pModemStatus - New modem connection status
	 */
	public void setModemStatus(int pModemStatus)
	{
		// Status codes: 2 is connected, 1 is connecting, 3 is disconnecting, and any other value,
		// 0 included, shows disconnected.
		if(pModemStatus==2) {
			fModemConnectStatus.setIcon(Global.getIcon("modemConnected.gif"));
			fModemConnectStatus.setText(Language.getString("modem.statusLine.connected", "Modem connected"));
		}
		else if(pModemStatus==1) {
			fModemConnectStatus.setIcon(Global.getIcon("modemDisconnected.gif"));
			fModemConnectStatus.setText(Language.getString("modem.statusLine.connecting", "Modem connecting..."));
		}
		else if(pModemStatus==3) {
			fModemConnectStatus.setIcon(Global.getIcon("modemConnected.gif"));
			fModemConnectStatus.setText(Language.getString("modem.statusLine.disconnecting", "Modem disconnecting..."));
		}
		else
		{
			fModemConnectStatus.setIcon(Global.getIcon("modemDisconnected.gif"));
			fModemConnectStatus.setText(Language.getString("modem.statusLine.disconnected", "Modem disconnected"));
		}
	}
    
	public void setModified(boolean mod) {
		if (fModified == null)
			return;
		if (mod) {
			fModified.setText("mod");
		} else {
			fModified.setText("");
		}
	}

	/**
	 * Changes the page number in the page label
	 */
	public void setPage(int pPageNo) {
		// For example, 3 gives "P. 3" with the default text; 0 or a negative number clears the
		// field.
		if (pPageNo > 0) {
			fPage.setText(Language.getString("page.shortcut","P.")+" "+pPageNo);
		} else {
			fPage.setText("");
		}
	}
  
	public void setPageRange(int pMinPage, int pMaxPage) {
	    // write a string containing the information
         
		fPage.setText(Language.getString("page.shortcut","P.")+" "+pMinPage+"-"+pMaxPage);
	}
  
	/**
	 * Show the zoom factor of the currently viewed drawing
	 */
	public void setZoom(String pZoom) {
		// The caller passes the number without a sign: "150" is shown as "150%".
		fZoom.setText(pZoom+"%");
	}	
  
    
	public void setNotificationVisible(boolean visible)
	{
		fNotice.setVisible(visible);
	}
	public void setNotificationIcon(ImageIcon icon)
	{
		fNotice.setIcon(icon);
	}
	

	/**
	 * Implemented by code that reacts to a double click on the hardware label.
	 */
	public static interface HardwareClickedListener extends EventListener {
		public void hardwareClicked(HardwareClickedEvent hce);
	}
	
	
	/**
	 * Listener interface for notifications from the message handling,
	 * called when a new message arrives
	 */
	public interface LogMessageListener {
		/**
		 * Called when a new message arrives
		 * @param pDisplayAllMsg - flag passed on by the status line
		 */
		public void messageArrive(boolean pDisplayAllMsg);
	} // Interface LogMessageListener

	/**
	 * Gives callers direct access to the hardware label, for example to change its tooltip or
	 * layout.
	 */
	public JLabel getHardware() {
		return fHardware;
	}

} // Class LogoComfortStatusLine
