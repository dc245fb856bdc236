/*
 * Pastes clipboard content into the project as a device by handing the work to one of three other
 * actions. prepareAction picks that action by clipboard content in a fixed order: a device figure,
 * then a diagram file, then a diagram net. doIt, undoIt, prepareUndo, prepareRedo and clone all
 * forward to the chosen action, so each needs a prepareAction that set it. checkClipBoard tests
 * the same kinds in the same order to tell whether pasting is possible.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.util.Clipboard;
import CH.ifa.draw.util.CopyDataType;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeNode;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.DiagramFileSelection;

import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class PasteDeviceAction extends UndoableAction
{
  /**
   * The delegate chosen by the last prepareAction; it stays set for later undo and redo.
   */
  private UndoableAction handle;

  public PasteDeviceAction()
  {
    putValue(AbstractAction.NAME, "PasteDevice");
    putValue("textKey", "edit.paste");
    putValue(AbstractAction.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Paste.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
    putValue(AbstractAction.SHORT_DESCRIPTION, Language.getString("edit.paste.tooltip", "Paste"));
  }

  public boolean doIt()
  {
     return handle.doIt();
  }

  public void undoIt()
  {
    handle.undoIt();
  }

  /**
   * The delegate is prepared first, then this action's own state through the superclass.
   */
  public boolean prepareRedo()
  {
    handle.prepareRedo();
    return super.prepareRedo();
  }

  public boolean prepareUndo()
  {
    handle.prepareUndo();
    return super.prepareUndo();
  }

  /**
   * A diagram file counts only if it is an FBD diagram that still exists on disk; a file that is
   * not FBD falls through to the diagram net check.
   */
  public boolean checkClipBoard()
  {
    Object object = Clipboard.getClipboard().getContents(
        CopyDataType.DEVICE_FIGURE);
    if( object != null)
       return true;
    object = Clipboard.getClipboard().getContents(
        CopyDataType.DIAGRAM_FILE);
    Object userobject = null;
    if (object instanceof PaletteTreeNode)
    {
      userobject = ( (PaletteTreeNode) object).getPaletteTreeNodeInfo().
          getRealUserObject();
    }
    else if (object instanceof File)
    {
      userobject = (File) object;
    }
    if (userobject != null && Util.isFBDDiagram( ( (File) userobject)))
      return ( (File) userobject).exists();
    object = Clipboard.getClipboard().getContents(
        CopyDataType.DIAGRAM_NET);
    if (object != null)
       return true;
    return false;
  }

  public boolean prepareAction()
  {
    if (!super.prepareAction())
    {
      return false;
    }

    Object object = Clipboard.getClipboard().getContents(
        CopyDataType.DEVICE_FIGURE);
    if (object != null)
    {
      handle = (UndoableAction) getOwner().getActionFactory().getAction(
          "DE.allevel.ad.net.action.PasteDeviceFigureAction");
      return handle.prepareAction();
        }
    object = Clipboard.getClipboard().getContents(
        CopyDataType.DIAGRAM_FILE);
    File file = DiagramFileSelection.getDiagramFile(object);
    // A file that isn't FBD stops the paste with the ladder error, even if a diagram net is also
    // on the clipboard.
    if (object != null && !Util.isFBDDiagram(file))
    {
      new LogoError(null,
                    "error.paste.lad",
                    "Can't Paste Ladder Program in Project Mode",
                    JOptionPane.ERROR_MESSAGE).display();
      return false;
    }
    if (object != null && Util.isFBDDiagram(file))
    {
      // The import action is given the file and used as it is; unlike the other two delegates, it
      // is not prepared here.
      ImportCreateDeviceAction importDeviceAction =
          (ImportCreateDeviceAction) getOwner().getActionFactory().getAction(
          "DE.allevel.ad.net.action.ImportCreateDeviceAction");
      importDeviceAction.setFiles(new File[] {file});
      handle = importDeviceAction;
      return true;
    }
    object = Clipboard.getClipboard().getContents(
        CopyDataType.DIAGRAM_NET);
    if (object != null)
    {
      handle = (UndoableAction) getOwner().getActionFactory().getAction(
          "DE.allevel.ad.net.action.PasteDiagramAsDeviceAction");
      return handle.prepareAction();
    }
    return false;
  }

  public PasteDeviceAction clone()
  {
    PasteDeviceAction action = (PasteDeviceAction) super.clone();
    // The clone's delegate comes from the delegate's own clone method instead of the same field
    // value.
    action.handle = handle.clone();
    return action;
  }

}
