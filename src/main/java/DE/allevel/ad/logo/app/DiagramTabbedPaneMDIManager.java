/*
 * Supplies the diagram-specific parts of a tabbed MDI manager. Tab tooltips show the model file's
 * path, and tab label colors are set on labels looked up by the view container's hashCode. When no
 * views remain, the editor is taken from the active view of the Diagrams manager.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class DiagramTabbedPaneMDIManager extends AbstractTabbedPaneMDIManager {

  /* (non-Javadoc)
   * @see DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager#getViewTabTip(DE.allevel.ad.logo.app.View)
   */
  @Override
  protected String getViewTabTip(View view) {
    return view.getModel().getFile().getPath();
  }

  /* (non-Javadoc)
   * @see DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager#updateTabTitle(DE.allevel.ad.logo.app.DnDTabbedPane, javax.swing.JComponent, DE.allevel.ad.logo.app.View)
   */
  @Override
  protected void updateTabTitle(DnDTabbedPane tabbedPane,
      JComponent viewContainer, View view) {

    // Only a modified model turns the label red; an unmodified one keeps its current color.
    if(view.getModel().isModified()) {
      tabbedPane.getTabLabel(viewContainer.hashCode()).setForeground(
          Color.red);
    }
  }

  @Override
  protected Editor getEditorWhenNoViews() {
    Editor editor = null;
    View diagramView = Application.getInstance()
        .getMDIManager("Diagrams")
        .getActiveTopLevelView();
    // Treats the Diagrams manager's active view as a LogoDrawingView, and returns null when there
    // is no active top-level view.
    if(diagramView != null) {
      editor = ((LogoDrawingView) diagramView).editor();
    }
    return editor;
  }

  /* (non-Javadoc)
   * @see DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager#updateViewTooltip(DE.allevel.ad.logo.app.DnDTabbedPane, int, DE.allevel.ad.logo.app.View)
   */
  @Override
  protected void updateViewTooltip(DnDTabbedPane tabbedPane, int viewIndex,
      View view) {
    tabbedPane.setToolTipTextAt(viewIndex,
        view.getModel().getFile().getPath());
  }

  /* (non-Javadoc)
   * @see DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager#updateViewTitleLabel(DE.allevel.ad.logo.app.DnDTabbedPane, javax.swing.JComponent, java.awt.Color)
   */
  @Override
  protected void updateViewTitleLabel(DnDTabbedPane tabbedPane,
      JComponent viewContainer, Color labColor) {
    JLabel viewTitleLabel = tabbedPane.getTabLabel(viewContainer.hashCode());
    viewTitleLabel.setForeground(labColor);
  }
}
