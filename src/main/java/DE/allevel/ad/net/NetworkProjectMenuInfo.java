/*
 * Supplies the context menu for the network project drawing surface. The menu is built once from
 * the editor's actions and cached. On each request it refreshes whether the paste-device action is
 * enabled, based on the clipboard contents.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.util.Clipboard;
import CH.ifa.draw.util.CopyDataType;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.DiagramFileSelection;
import DE.allevel.ad.pdraw.app.MenuInfo;

import java.io.File;

import javax.swing.JPopupMenu;

/**
 * This class is responsible for
 * the context menu for the drawing surface
 * for each drawing
 *
 */

public class NetworkProjectMenuInfo extends MenuInfo
{
  /// constructor
  public NetworkProjectMenuInfo(Editor editor)
  {
    super(editor);
  }

  /**
   * @see MenuInfo
   */
  @Override
  public JPopupMenu getPopupMenu(Object object)
  {
    // Built on the first request and reused afterwards, so every call returns the same menu object
    // and actions.
    if (fPopupMenu == null)
    {
      fPopupMenu = createPopupMenu();
    }
    // Runs on every request so the paste state follows clipboard changes made since the menu was
    // last shown.
    updatePopupMenu();
    return fPopupMenu;
  }
  
  private void updatePopupMenu()
  {
    ActionFactory actionFactory = fEditor.getActionFactory();
    LogoAction action = actionFactory.getAction("DE.allevel.ad.net.action.PasteDeviceAction");
    //the action is disabled if clipboard contains the diagram,except for fbd diagram
    if (Clipboard.getClipboard().hasContents(CopyDataType.DIAGRAM_FILE))
    {
      File diagramFile = DiagramFileSelection.getDiagramFile(
          Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_FILE));
      // Example: a copied FBD diagram enables paste, and any other diagram type disables it.
      if (!Util.isFBDDiagram(diagramFile))
      {
        action.setEnabled(false);
      }
      else
      {
        action.setEnabled(true);
      }
    }
  }

  /**
   * Create default popup menu
   * 
   * @return menu
   */
  private JPopupMenu createPopupMenu()
  {
    // Items appear in this order: new project, add device, paste, close, rename, import, project
    // properties, with separators between groups. The paste action is looked up by the same key
    // that updatePopupMenu uses, so both work on the same action.
    LogoJPopupMenu menu = new LogoJPopupMenu();
    ActionFactory actionFactory = fEditor.getActionFactory();
    menu.add(actionFactory.getAction("DE.allevel.ad.net.action.NewProjectAction"));
    menu.add(actionFactory.getAction("DE.allevel.ad.net.action.AddNewDeviceAction"));
    menu.addSeparator();
    LogoAction action = actionFactory.getAction("DE.allevel.ad.net.action.PasteDeviceAction");
    menu.add(action);

    menu.add(actionFactory.getAction("DE.allevel.ad.net.action.CloseProjectAction"));
    menu.add(actionFactory.getAction("DE.allevel.ad.net.action.RenameProjectAction"));

    menu.addSeparator();
    menu.add(actionFactory.getAction("DE.allevel.ad.net.action.ImportCreateDeviceAction"));
    menu.addSeparator();
    menu.add(actionFactory.getAction("DE.allevel.ad.net.action.EditProjectPropertiesAction"));
    return menu;
  }
}
