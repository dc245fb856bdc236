/*
 * Abstract center area of a BorderPanelPane that keeps its container id and uses a gap-free
 * BorderLayout; subclasses decide which view container and diagram panel they expose.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.BorderLayout;

import javax.swing.JPanel;


abstract class BorderCenterPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private String fContainerId;
	
	public BorderCenterPanel(String containerId) {
		super();
		
		fContainerId = containerId;
		
		setLayout(new BorderLayout(0, 0));
	}

	public abstract StandardViewContainerPanel getStandardViewContainer(String controlerId);
	
	public abstract JPanel getDiagramViewPanel();

	public String getContainerId() {
		return fContainerId;
	}
	
}
