/*
 * Online settings page that, when loaded, opens a connection to the device and lets the subclass
 * pick the inner panel that fits that connection, then shows it in place of any earlier one.
 * loadFieldContents is the only place the inner panel is made. It strips a port and spaces from
 * the socket address, needs getDataTransfer to return a connection, and scrolls the enclosing
 * scroll pane back to the top. It then has the inner panel load its own contents. All other
 * settings methods delegate to the inner panel, and every exit from the load closes the connection
 * and clears fDT.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Container;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Online setting wrapper panel: holds the setting panel that fits the connected device, which the
 * subclass chooses once the device is connected.
 */
public abstract class OnlineSettingWrapperPanel extends AbstractOnlineSettingPanel {

    /**
     * the unique id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * constructor.
     * @param connectType connect type
     * @param ip ip address
     * @param msk network mask address
     */
    protected OnlineSettingWrapperPanel(String connectType, String ip, String msk) {
        super(connectType, ip, msk);
    }

    /**
     * @param dt the open connection to the device
     * @param ipAddr the device's address, without port
     * @return the setting panel that fits the connected device
     */
    protected abstract AbstractOnlineSettingPanel createRealPanel(DataTransfer dt, String ipAddr);

    /**
     * this field contains the target device panel.
     */
    private AbstractOnlineSettingPanel realPanel = null;

    @Override
    public void loadFieldContents() throws ProgramException {
        try {
            // The address is copied, so the trimming below never changes fSocketIpAddr itself.
            String ipAddr = String.copyValueOf(this.fSocketIpAddr.toCharArray());
            ipAddr = ipAddr.contains(":") ? ipAddr.substring(0, ipAddr.indexOf(":")) : ipAddr;
            ipAddr = ipAddr.replace(" ", "");
            fDT = getDataTransfer();
            if (null == fDT) {
                // With no connection the finally block finds fDT null and closes nothing; the
                // catch below turns this into a ProgramException.
                throw new ExceptionAlreadyHandledException();
            }
            // The subclass gets the connection while it is still open, before any port is closed
            // below.
            realPanel = createRealPanel(fDT, ipAddr);

            // add the real panel.
            this.removeAll();
            // Everything is removed first, so repeated loads replace the inner panel instead of
            // stacking panels.
            add(realPanel);

            // scroll to top.
            // force recompute the views for scrollbar calculate.
            // so the scrollBar may set the value to zero, and invalidate/validity the scroller component.
            JScrollPane parentScrollPane = findScrollPane(this.getParent());
            if (parentScrollPane != null) {
                parentScrollPane.validate();
                parentScrollPane.repaint();
                // The reset is deferred until after the current event, so it runs after the
                // validate call has recomputed the scroll range for the new content.
                SwingUtilities.invokeLater(() -> {
                    parentScrollPane.getVerticalScrollBar().setValue(0);
                });
            }

            // The finally block closes the port again and clears fDT, whatever the device ID.
            if (fDT.getHardware().getID() < 96) {
                // need close port for old devices.
                fDT.closePort();
            }
            // The inner panel loads last, after it is shown; for devices with an ID below 96 the
            // port has already been closed by then.
            realPanel.loadFieldContents();

        } catch (ExceptionAlreadyHandledException e) {
            // Only this exception is converted; other exceptions propagate unchanged after the
            // port is closed.
            throw new ProgramException();
        } finally {
            if (fDT != null) {
                fDT.closePort();
                fDT = null;
            }
        }
    }

    /**
     * find the scroll bar parent.
     *
     * @param comp the container to start the search from
     * @return the enclosing scroll pane, or null if there is none
     */
    private JScrollPane findScrollPane(Container comp) {
        // Walks up the parent chain until a JScrollPane or the top of the hierarchy is reached; a
        // panel outside any scroll pane gives null, and the load then skips the scroll reset.
        if(comp instanceof JScrollPane) {
            return (JScrollPane) comp;
        }
        if (comp == null) {
            return null;
        }
        return findScrollPane(comp.getParent());
    }

    @Override
    public boolean checkChanged() {
        // Until a load succeeds there is no inner panel, and each delegating method returns a
        // neutral default instead.
        if (realPanel == null) {
            return false;
        }
        return realPanel.checkChanged();
    }

    @Override
    public String getHelpIdString() {

        if (realPanel == null) {
            return "";
        }
        return realPanel.getHelpIdString();
    }

    @Override
    public boolean checkFieldContents() {

        if (realPanel == null) {
            return false;
        }
        return realPanel.checkFieldContents();
    }

    @Override
    public void storeFieldContents() {

        if (realPanel == null) {
            return;
        }
        realPanel.storeFieldContents();
    }

    @Override
    public boolean functionDisable() {
        if (realPanel == null) {
            // Without an inner panel both functionDisable and functionEnable report true.
            return true;
        }
        return realPanel.functionDisable();
    }

    @Override
    public boolean functionEnable() {
        if (realPanel == null) {
            return true;
        }
        return realPanel.functionEnable();
    }

    @Override
    public String toString() {
        // Lists and trees that show this panel display its title, not its component name.
        return getTitle();
    }

    @Override
    public String getName() {
        if (realPanel == null) {
            return super.getName();
        }
        // After a load, the name is the inner panel's class name, not the localized title set in
        // the constructor.
        return realPanel.getClass().getName();
    }

}
