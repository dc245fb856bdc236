/*
 * Pastes the clipboard into the network view by choosing a delegate action in prepareAction, based
 * on which clipboard data type is present. The types are checked in a fixed order: device figures,
 * then a diagram file, then a diagram net. The chosen delegate is kept in handle, and doIt,
 * undoIt, prepareRedo, prepareUndo and clone all forward to it. handle is set only by
 * prepareAction, so it is null until a call that reaches one of the delegate branches.
 * checkClipBoard checks the same types in the same order to report whether anything can be pasted.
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

import java.io.File;

/**
 * Pastes the clipboard content into the network view by delegating to the action that matches
 * the type of the clipboard data (device figures, diagram files or diagram nets).
 */
public class PasteDeviceAction extends UndoableAction
{
    /**
     * Delegate chosen by the latest prepareAction; every undo/redo hook forwards to it.
     */
    private UndoableAction handle;

    /**
     * constructor of the PasteDeviceAction
     */
    public PasteDeviceAction()
    {
        super();
        putValue(NAME, "PasteDevice");
        putValue("textKey", "edit.paste");
        putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Paste.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        putValue(SHORT_DESCRIPTION, Language.getString("edit.paste", "Paste"));

    }

    @Override
    public boolean doIt()
    {

        return handle.doIt();
    }

    @Override
    public void undoIt()
    {
        handle.undoIt();
    }

    @Override
    public boolean prepareRedo()
    {
        // The delegate's result is discarded; the returned value comes only from the base class.
        handle.prepareRedo();
        return super.prepareRedo();
    }

    @Override
    public boolean prepareUndo()
    {
        handle.prepareUndo();
        return super.prepareUndo();
    }

    /**
     * Checks if the clipboard is empty
     * 
     * @return true if data existing as a selection (i.e. figures), false otherwise
     */
    public boolean checkClipBoard()
    {
        // Device figures are checked first, so their presence answers true without looking at any
        // file.
        Object clipboardData = Clipboard.getClipboard().getContents(CopyDataType.DEVICE_FIGURE);
        if (clipboardData != null)
        {
            return true; // This prevents to access files on the disks.
        }
        clipboardData = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_FILE);
        File trail = null;
        // A diagram file may arrive as a palette tree node wrapping a File or as a bare File; any
        // other content leaves trail null.
        if (clipboardData instanceof PaletteTreeNode)
        {
            trail = (File) ((PaletteTreeNode) clipboardData).getPaletteTreeNodeInfo()
                    .getRealUserObject();
        }
        else if (clipboardData instanceof File)
        {
            trail = (File) clipboardData;
        }
        if (trail != null)
        {
            // Only an FBD diagram file decides the result, by whether it exists. Any other file
            // falls through to the diagram net check.
            if (Util.isFBDDiagram(trail))
            {
                return trail.exists();
            }
        }

        clipboardData = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_NET);
        if (clipboardData != null)
        {
            return true; // This prevents to access files on the disks.
        }
        return false;
    }

    /**
     * prepares the paste action matching the clipboard content
     * 
     * @return true if the delegated action could be prepared, false otherwise
     */
    @Override
    public boolean prepareAction()
    {
        // If the base class refuses, no delegate is chosen and handle keeps its previous value.
        if (!super.prepareAction())
        {
            return false;
        }
        // device figures
        Object clipboardData = Clipboard.getClipboard().getContents(CopyDataType.DEVICE_FIGURE);
        if (clipboardData != null)
        {
            // The delegate is looked up by class name in the owner's action factory and prepared
            // at once.
            handle = (UndoableAction) getOwner().getActionFactory().getAction(
                    "DE.allevel.ad.net.action.PasteDeviceFigureAction");
            return handle.prepareAction();
        }
        // diagram file
        clipboardData = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_FILE);
        File diagramFile;
        if (clipboardData instanceof PaletteTreeNode)
        {
            diagramFile = (File) ((PaletteTreeNode) clipboardData).getPaletteTreeNodeInfo()
                    .getRealUserObject();
        }
        else
        {
            // When the clipboard has no diagram file, diagramFile is null, and both checks below
            // are skipped because each requires non-null data.
            diagramFile = (File) clipboardData;
        }
        // A non-FBD file ends the paste with an error dialog, even if a diagram net is also on the
        // clipboard.
        if ((clipboardData != null) && (!Util.isFBDDiagram(diagramFile)))
        {
            new LogoError(null, "error.paste.lad", "Can't Paste Ladder Program in Project Mode",
                    0).display();
            return false;
        }
        if ((clipboardData != null) && (Util.isFBDDiagram(diagramFile)))
        {
            ImportCreateDeviceAction action = (ImportCreateDeviceAction) getOwner()
                    .getActionFactory().getAction(
                            "DE.allevel.ad.net.action.ImportCreateDeviceAction");
            // Unlike the other two branches, the import action is not prepared here. Success is
            // reported as soon as its file is set.
            action.setFiles(new File[] { diagramFile });
            this.handle = action;
            return true;
        }
        // diagram net
        clipboardData = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_NET);
        if (clipboardData != null)
        {
            handle = (UndoableAction) getOwner().getActionFactory().getAction(
                    "DE.allevel.ad.net.action.PasteDiagramAsDeviceAction");
            return handle.prepareAction();
        }
        // None of the three types is present, so nothing can be pasted.
        return false;
    }

    @Override
    public PasteDeviceAction clone()
    {
        PasteDeviceAction action = (PasteDeviceAction) super.clone();
        // The copy gets its own cloned delegate, which requires handle to have been set by
        // prepareAction.
        action.handle = handle.clone();
        return action;
    }
}
