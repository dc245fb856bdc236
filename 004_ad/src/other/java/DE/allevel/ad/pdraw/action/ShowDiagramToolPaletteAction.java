/*
 * Opens or closes the diagrams palette in the west border panel named toolTreePanel, following the
 * toggle's selected state. The action starts in the selected state.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.BorderPanelPane;
import DE.allevel.ad.logo.app.comp.StandardTreePalettePanel;

import javax.swing.Action;

/**
 * This action shows or hides the Diagram panel.
 */
public class ShowDiagramToolPaletteAction extends LogoToggleAction 
{
  /**
   * Constructor for non-ui use.
   */
  public ShowDiagramToolPaletteAction()
  {
  	super();
		putValue(Action.NAME, "Diagram");
		putValue("textKey", "view.toolbars.diagrams");
	  // Starts selected, so the palette counts as open until the first toggle.
	  setSelected(true);
  }

  public boolean doIt()
  {
		WindowManager windowManager = Application.getInstance().getActiveApplicationSurface().getWindowManager();
		BorderPanelPane.BorderPanel borderPanel = windowManager.getBorderPanel("toolTreePanel", "West");
		// The border panel's diagrams palette must be a StandardTreePalettePanel for this cast to
		// succeed.
		StandardTreePalettePanel diagramPalette = (StandardTreePalettePanel)borderPanel.getDiagramsPalette();
		diagramPalette.setOpened(isSelected());
  	return true;
  }

}
