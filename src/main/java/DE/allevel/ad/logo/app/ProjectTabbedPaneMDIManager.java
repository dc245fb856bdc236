/*
 * Tabbed-pane manager for project views. A tab's tooltip is the name of the Ethernet device behind
 * its view, and tab labels stay black. Each change of active view is reported to the
 * NetworkProject singleton.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ProjectTabbedPaneMDIManager extends AbstractTabbedPaneMDIManager {
    public ProjectTabbedPaneMDIManager() {
    }
    
    @Override
    protected String getViewTabTip(View view) {
        // There is no tooltip when no Ethernet device is found for the view.
        String toolTip=null;
        EthernetDevice ethernetDevice=NetworkProject.getInstance().getEthernetDevice(view);
        if (ethernetDevice!=null){
            toolTip=ethernetDevice.getName();
        }
        return toolTip;
    }

    @Override
    protected void updateTabTitle(DnDTabbedPane tabbedPane,JComponent viewContainer,View view){
    	// The tab label is looked up by the container's hashCode, and its text colour is reset to
    	// black.
    	tabbedPane.getTabLabel(viewContainer.hashCode()).setForeground(Color.black);
    }
    
    /**
     * With no view open, the project's network drawing editor stays in use.
     */
    protected Editor getEditorWhenNoViews() {
		return NetworkProject.getInstance().getNetworkDrawingEditor();
	}

    /**
     * Per-view tooltips set through this hook are not used here.
     */
    protected void updateViewTooltip(DnDTabbedPane tabbedPane,int i,View view) {
    }
    
    protected void updateViewTitleLabel(DnDTabbedPane tabbedPane,JComponent viewContainer,Color backColor) {
        JLabel lab = tabbedPane.getTabLabel(viewContainer.hashCode());
        lab.setForeground(Color.black);
    }
    
    /**
     * Inform the NetworkProject that the active view has changed
     */
    public void changeToView(View view) {
        // The previous active view, possibly null, is deactivated before the switch. The new view
        // is activated only after the base class has switched to it.
        NetworkProject.getInstance().deactivateView(fActiveTopLevelView);
        super.changeToView(view);
        NetworkProject.getInstance().activateView(view);
    }
}
