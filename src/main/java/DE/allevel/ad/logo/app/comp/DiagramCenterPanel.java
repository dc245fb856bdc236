/*
 * Center panel of the diagrams info window. It wraps a StandardViewContainerPanel under the
 * diagram-view controller id and nests an empty BorderLayout panel inside it. getDiagramViewPanel
 * exposes that inner panel as the place for diagram content.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class DiagramCenterPanel extends BorderCenterPanel {
	private static final long serialVersionUID = 1L;
	
	private StandardViewContainerPanel fDiagramsContainerPanel = null;
	private JPanel diagramViewPanel;
	
	public DiagramCenterPanel(String windowId) {
		super(windowId);
        fDiagramsContainerPanel = new StandardViewContainerPanel(windowId, "active_panel_controller_id_diagram_view", 
				Language.getString("dialog.diagrams.title", "Diagrams"), null);
		
		diagramViewPanel = new JPanel(new BorderLayout());
		fDiagramsContainerPanel.add(diagramViewPanel);
		
		add(fDiagramsContainerPanel, BorderLayout.CENTER);
	}

	/**
	 * The id argument is ignored; the same container is returned for any id.
	 */
	public StandardViewContainerPanel getStandardViewContainer(String id) {
		return fDiagramsContainerPanel;
	}

	public JPanel getDiagramViewPanel() {
		return diagramViewPanel;
	}

}
