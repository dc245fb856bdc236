/*
 * Fallback center panel with no view container: getStandardViewContainer returns null and the
 * panel itself serves as the diagram view panel.
 */
package DE.allevel.ad.logo.app.comp;

import javax.swing.JPanel;

class DefaultCenterPanel extends BorderCenterPanel {
	private static final long serialVersionUID = 1L;
	
	public DefaultCenterPanel(String containerId) {
		super(containerId);
	}

	public StandardViewContainerPanel getStandardViewContainer(String id) {
		return null;
	}

	public JPanel getDiagramViewPanel() {
		return this;
	}

}
