/*
 * Acts as a placeholder settings page that, on load, connects to the device, picks the
 * access-control panel that matches the remote hardware, and puts it inside itself. Every later
 * call (check, store, enable, disable, help) is passed to that child panel. Until loading succeeds
 * those calls return fixed defaults. The link opened here is always closed in a finally block
 * before loading ends.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.model.hardware.Logo8Update4;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class AccessControlSettingsWrapperDialog extends AbstractOnlineSettingPanel {

	private static final long serialVersionUID = 1L;

	public AccessControlSettingsWrapperDialog(String connectType, String ip, String msk) {
		super(connectType, ip, msk);
		setName(Language.getString("panel.userprofile.title", "User profile setting"));
	}
	/**
	 * Null until loadFieldContents picks a panel; each delegating method checks for null first.
	 */
	private AbstractOnlineSettingPanel realPanel = null;
	
	@Override
	public void loadFieldContents() throws ProgramException {
		try {
			fDT = getDataTransfer();
            // The parent is cast to JComponent, so this panel must sit directly inside a Swing
            // component when it loads.
            if (null == fDT || !fDT.isTransmissionPossible( (JComponent)getParent()) ) {
                throw new ExceptionAlreadyHandledException();
            }
            Hardware remoteHardware = fDT.getHardware();
            
            // The panels take the address and type as getDataTransfer rewrote them.
            if(remoteHardware instanceof Logo8Update4){
            	realPanel = new AccessControlSettings84Panel(fConnectionType, fSocketIpAddr, fSocketMskAddr);
            } else if(remoteHardware instanceof Logo8Update2){
            	realPanel = new AccessControlSettingsDialog(fConnectionType, fSocketIpAddr, fSocketMskAddr);
            } else {
            	realPanel = new LogoUserProfilePanel(fConnectionType, fSocketIpAddr, fSocketMskAddr);
            }
            
            // Replaces any earlier content, so loading again swaps in a new child panel instead of
            // adding a second one.
            removeAll();
            add(realPanel);
            
            JScrollPane parentScrollPane = findScrollPane(getParent());
            if(parentScrollPane != null){
                parentScrollPane.validate();
                parentScrollPane.repaint();
                final JScrollPane scrollPane = parentScrollPane;
                // Scrolls to the top later on the event thread, after the new content has been
                // laid out and the scroll range is updated.
                SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						scrollPane.getVerticalScrollBar().setValue(0);
					}
				});
            }
            
            // For hardware IDs below 96, the port is closed before the child panel loads; the
            // finally block closes it again.
            if(remoteHardware.getID()< 96)
            	fDT.closePort();
            realPanel.loadFieldContents();
		} catch (ExceptionAlreadyHandledException e) {
			throw new ProgramException();
		} finally {
			if(fDT != null){
				fDT.closePort();
				fDT = null;
			}
		}
	}
	
	/**
	 * Walks up the parent chain and returns the nearest JScrollPane ancestor, including comp
	 * itself, or null at the top.
	 */
	private JScrollPane findScrollPane(Container comp){
		if(comp instanceof JScrollPane){
			return (JScrollPane)comp;
		}
		if(comp == null) return null;
		return findScrollPane(comp.getParent());
	}

	@Override
	public boolean checkChanged() {
		if(realPanel == null){
			return false;
		}
		return realPanel.checkChanged();
	}
	
	public String getTitle(){
		return Language.getString("panel.userprofile.title", "Access control settings");
	}

	public String getHelpIdString() {
		if(realPanel == null){
			return "";
		}
		return realPanel.getHelpIdString();
	}

	@Override
	public boolean checkFieldContents() {
		if(realPanel == null){
			return false;
		}
		return realPanel.checkFieldContents();
	}

	@Override
	public void storeFieldContents() {
		if(realPanel == null){
			return;
		}
		realPanel.storeFieldContents();

	}

	/**
	 * Before loading, it reports true for disable and false for enable.
	 */
	@Override
	public boolean functionDisable() {
		if(realPanel == null){
			return true;
		}
		return realPanel.functionDisable();
	}

	@Override
	public boolean functionEnable() {
		if(realPanel == null){
			return false;
		}
		return realPanel.functionEnable();
	}
	
	@Override
	public String toString() {
		return Language.getStringNoTilde("panel.userprofile.title", "Access control settings");
	}

}
