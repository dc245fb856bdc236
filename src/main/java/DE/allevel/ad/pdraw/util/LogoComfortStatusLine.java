/*
 * Builds a status bar for the drawing editor that shows, in order, a hidden notification icon, the
 * modem connection state, the selected hardware, the zoom percentage and the page number. The
 * constructor gives each label or read-only field the same status-line background and a height
 * taken from the zoom-scale settings. It also wires mouse handlers: a click on the shown notice
 * opens the message window, and a double click on the modem label connects or, after confirmation,
 * disconnects. A double click on the hardware label notifies the registered
 * HardwareClickedListeners. Public setters update the shown text and icons, and the listener list
 * is created on first use.
 */
package DE.allevel.ad.pdraw.util;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.StatusLine;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ZoomScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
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
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * LOGOComfort StatusLine
 */
public class LogoComfortStatusLine extends StatusLine
{
    /**
     * Class for statusfields.
     */
    public static class Statusfield extends JTextField {
        /**
         * Constructor.
         */
        public Statusfield(String text, int columns) {
            // Uses the panel background and turns off editing and focus requests, so the field
            // only displays text.
            super(text, columns);
            setBackground(UIManager.getColor("Panel.background"));
            setRequestFocusEnabled(false);
            setEditable(false);
        }
        /**
         * Returns if we can focus this textfield.
         */
        public boolean isFocusable() {
            // Returning false keeps the field out of keyboard focus traversal, in addition to
            // setRequestFocusEnabled(false).
            return false;
        }
        /**
         * Returns the maximum size (not dynamic).
         */
        public Dimension getMaximumSize() {
            // Capping at the preferred size stops a layout that honours maximum sizes from
            // stretching the field, so fZoom stays about 5 columns wide.
            return super.getPreferredSize();
        }
    }

    /**
     * fModified is not created in the constructor, so setModified checks it for null before use.
     */
    protected Statusfield   fZoom;
    protected Statusfield   fModified;
    protected Statusfield   fPage;

    /**
     * The hardware name.
     */
    protected JLabel        fHardware;
    /**
     * The modem status.
     */
    protected JLabel        fModemConnectStatus;
    /** Old message. */
    protected String        fOldMessage;
    protected String        fTempMessage;
    protected Color         fOldColor;

    /** The notification label. */
    protected JLabel        fNotice;

    /**
    * Log/Error message listener.
    */
    protected LogMessageListener  fNoticeMessageListener;
    /**
    * The list of listeners.
    */
    protected Vector        fHardwareClickedListeners;

    /**
     * Passes the live flag to the one listener set through setMessageListener; with no listener
     * set, the call does nothing.
     */
    private void notifyMessageListener(boolean live) {
        if (fNoticeMessageListener != null)
            fNoticeMessageListener.messageArrive(live);
    }

    /**
     * Inner interface for HardwareClickedEvent.
     */
    public static interface HardwareClickedListener extends EventListener {
        /**
         * Notify observer
         */
        public void hardwareClicked(HardwareClickedEvent event);
    }

    /**
     * Inner class for HardwareClickedEvent.
     */
    public static class HardwareClickedEvent extends EventObject {
        /**
         * Constructor.
         */
        public HardwareClickedEvent(Object source) {
            super(source);
        }
    }

    /**
     * @param  aListener  aListener.
     */
    public void setMessageListener(LogMessageListener aListener) {
        // Replaces any listener set before; passing null stops the notifications.
        fNoticeMessageListener = aListener;
    }

    /**
     * Interface for Log message listening.
     */
    public static interface LogMessageListener {
            /**
            * Determines, if there is really a new message arrives.
            * @param  hasMessage  hasMessage.
            */
            public void messageArrive(boolean hasMessage);
    }

    public LogoComfortStatusLine()
    {
        // Scaled height shared by the sizes of the components, so the whole line has one height.
        int height = ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.ENUM_BOTTOM_STATUS_LINE_HEIGHT);

        // One line border instance is shared by the notice and hardware labels.
        Border b = BorderFactory.createLineBorder(new Color(171,173,179), 1);

        /* statusLabel */
        fNotice = new JLabel();
        fNotice.setOpaque(true);
        fNotice.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
        fNotice.setIcon(ImageScaleUtil.getInstance().getScaleIcon("Info.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));

        // The notice starts hidden; setNotificationVisible shows it, and clicking it hides it
        // again.
        fNotice.setVisible(false);
        fNotice.setBorder(b);
        // Caps the width at the preferred width computed now, while only the icon is set.
        fNotice.setMaximumSize(new Dimension((int) fNotice.getPreferredSize().getWidth(), height));

        fNotice.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent me) {

            // Clicks act only while the notice is shown; the action is looked up by class name in
            // the application's action factory, and the notice is hidden after that action runs.
            if (fNotice.isVisible())
            {
                ShowMessageWindowAction action = (ShowMessageWindowAction) Application.getInstance().getActionFactory().getAction("DE.allevel.ad.pdraw.action.ShowMessageWindowAction");
                action.doIt();

                fNotice.setVisible(false);
            }

          }
        });
        add(fNotice);

        /* modemConnectStatus */
        fModemConnectStatus = new JLabel();
        fModemConnectStatus.setOpaque(true);
        fModemConnectStatus.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
        fModemConnectStatus.setToolTipText(Language.getString("modem.statusLine.tooltip", "Modem connection status"));

        fModemConnectStatus.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent me) {

            // Double click to connect or disconnect to modem
            if (me.getClickCount() == 2)
            {
                // When not connected, a connection starts only if the connect-modem tool action is
                // enabled; otherwise the double click is ignored.
                if (Modem.isModemConnected() == false)
                {
                    // when modem connect button is enabled, can connect to modem. When don't enable, can't connect to modem.
                    if (ConnectModemToolAction.getInstance().isEnabled())
                    {
                        ModemManager.connect();
                    }
                }
                else
                {
                    // When connected, an OK/Cancel information dialog asks first, and only OK
                    // leads to a disconnect.
                    LogoError msg = new LogoError(null, "modem.statusLine.disconnectNotify", "Ready to disconnect modem", JOptionPane.INFORMATION_MESSAGE, LogoError.OK_CANCEL);
                    if (msg.display() == JOptionPane.OK_OPTION)
                    {
                        // The wait cursor is shown on the status line while the disconnect call
                        // runs, then the default cursor is restored.
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                        ModemManager.disconnect();

                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            }

          }
        });
        add(fModemConnectStatus);

        /* hardware */
        fHardware = new JLabel();
        fHardware.setOpaque(true);
        fHardware.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
        fHardware.setToolTipText(Language.getString("dialog.messageDisplay.tooltip.doubleClickToEdit", "Doubleclick to select device"));

        fHardware.setBorder(b);
        fHardware.setMaximumSize(new Dimension((int) fHardware.getPreferredSize().getWidth(), height));

        add(fHardware);

        /* Zoom */
        fZoom = new Statusfield(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_VIEW_DEFAULT_ZOOM) + "%", 5);
        fZoom.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);
        fZoom.setToolTipText(Language.getString("dialog.zoom.title", "Zoom value"));

        // Only the height is overridden; the width stays that of 5 columns, enough for text like
        // "100%".
        fZoom.setPreferredSize(new Dimension((int) fZoom.getPreferredSize().getWidth(), height));

        add(fZoom);

        /* P.X */
        fPage = new Statusfield("", 4);
        fPage.setBackground(Global.BACKGROUND_COLOR_STATUS_LINE);

        fPage.setPreferredSize(new Dimension((int) fPage.getPreferredSize().getWidth(), height));

        // A double click notifies every hardware listener, with the wait cursor shown on the
        // status line during the calls.
        fHardware.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent me) {

            if (me.getClickCount() == 2)
            {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                hardwareClicked();
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

          }
        });

        add(fPage);

        // The preferred height is fixed to the scaled height; getWidth() is 0 until the component
        // has been laid out.
        setPreferredSize(new Dimension(getWidth(), height));
    }
    /**
     * Adds HardwareClickedListerner to list.
     */
    public void addHardwareClickedListener ( HardwareClickedListener hcl ) {
            // A listener already in the list is ignored, so each registered listener is notified
            // once per double click.
            if (!getHardwareClickedListeners().contains(hcl)) getHardwareClickedListeners().add(hcl);
    }

    /**
     * Returns HardwareClickedListerner vector.
     */
    protected Vector getHardwareClickedListeners()
    {
        // create if not done yet
        if ( fHardwareClickedListeners == null )
            fHardwareClickedListeners = new Vector(5);
        // Initial capacity is 5; the Vector grows as needed.
        return fHardwareClickedListeners;
    }

    private void hardwareClicked()
    {
        // Iterating over a copy lets a listener add or remove listeners during notification
        // without changing this round; all listeners share one event object.
        Vector clone = (Vector)getHardwareClickedListeners().clone();
        HardwareClickedEvent hce = new HardwareClickedEvent(this);
        for ( int i = 0; i < clone.size(); i++ )
            ((HardwareClickedListener)clone.elementAt(i)).hardwareClicked(hce);
    }

    /**
     * Removes HardwareClickedListener.
     */
    public void removeHardwareClickedListener(HardwareClickedListener hcl)
    {
        // Removes the first equal entry; a listener that is not in the list leaves it unchanged.
        getHardwareClickedListeners().remove(hcl);
    }

    /**
     * Shows the hardware icon and the localized path followed directly by the localized name, with
     * no separator added here.
     */
    public void setHardware(Hardware hw) {
        fHardware.setIcon(hw.getIcon());
        String hardwareName = hw.getLocalizedPath() + hw.getLocalizedName();
        fHardware.setText(hardwareName);
    }

    /**
     * Sets the modem status.
     * @param modemStatus modemStatus.
     */
    public void setModemStatus(int modemStatus) {
      // Status codes: 2 means connected, 1 connecting and 3 disconnecting; any other value,
      // including 0, shows disconnected. Connecting uses the disconnected icon and disconnecting
      // uses the connected icon.
      if (modemStatus == 2) {
        fModemConnectStatus.setIcon(ImageScaleUtil.getInstance().getScaleIcon("modemConnected.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
        fModemConnectStatus.setText(Language.getString("modem.statusLine.connected", "Modem connected"));
      } else if (modemStatus == 1) {
        fModemConnectStatus.setIcon(ImageScaleUtil.getInstance().getScaleIcon("modemDisconnected.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
        fModemConnectStatus.setText(Language.getString("modem.statusLine.connecting", "Modem connecting..."));
      } else if (modemStatus == 3) {
        fModemConnectStatus.setIcon(ImageScaleUtil.getInstance().getScaleIcon("modemConnected.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
        fModemConnectStatus.setText(Language.getString("modem.statusLine.disconnecting", "Modem disconnecting..."));
      } else {
        fModemConnectStatus.setIcon(ImageScaleUtil.getInstance().getScaleIcon("modemDisconnected.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
        fModemConnectStatus.setText(Language.getString("modem.statusLine.disconnected", "Modem disconnected"));
      }
    }

    /**
     * Sets the modified flag
    */
    public void setModified(boolean isModified) {
        // Does nothing while fModified is null.
        if (fModified == null) return;

        if (isModified)
            fModified.setText("mod");
        else
            fModified.setText("");
    }


    public void setPage(int pageNumber)
    {
        // A page number of 0 or less clears the field; with the default text, 3 shows "P. 3".
        if (pageNumber > 0)
            fPage.setText(Language.getString("page.shortcut", "P.") + " " + pageNumber);
        else
            fPage.setText("");
    }

    public void setPageRange(int pageNumberMin, int pageNumberMax)
    {
        // Min and max are shown as given, with no ordering check; 2 and 5 show "P. 2-5".
        fPage.setText(Language.getString("page.shortcut", "P.") + " " + pageNumberMin + "-" + pageNumberMax);
    }

    public void setZoom(String zoom)
    {
        // Expects the number without a percent sign; "150" shows "150%".
        fZoom.setText(zoom + "%");
    }

    public void setNotificationVisible(boolean visible)
    {
        fNotice.setVisible(visible);
    }

    /**
    * Sets the icon of the notification label.
    * @param  aIcon  aIcon.
    */
    public void setNotificationIcon(ImageIcon aIcon) {
        fNotice.setIcon(aIcon);
    }

    public JLabel getHardware()
    {
        return fHardware;
    }
}
