/*
 * Drop listener base whose listener callbacks do nothing. Subclasses call
 * createNewDeviceByDropTarget to import dropped files through the ImportCreateDeviceAction of the
 * network drawing editor.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.net.action.ImportCreateDeviceAction;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

public abstract class ProjectDropTargetHandler implements DropTargetListener {

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    protected void createNewDeviceByDropTarget(DropTargetDropEvent dtde) throws Exception {
        Transferable transfer = dtde.getTransferable();
        ImportCreateDeviceAction importDeviceAction = (ImportCreateDeviceAction) NetworkProject.getInstance()
                .getNetworkDrawingEditor().getActionFactory()
                .getAction(ImportCreateDeviceAction.class.getName());

        // A file list is checked before plain text, so a drop offering both is handled as files.
        if (transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            // The drop is accepted before getTransferData reads the content; an empty list returns
            // after that without invoking the action.
            dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            List fileList = (List) transfer
                    .getTransferData(DataFlavor.javaFileListFlavor);
            if (fileList.isEmpty()) {
                return;
            }
            importDeviceAction.setFiles((File[]) fileList.toArray(new File[] {}));
            importDeviceAction.getOwner().getActionManager().invokeAction(
                    importDeviceAction);
        } else if (transfer.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            String filePath = (String) transfer
                    .getTransferData(DataFlavor.stringFlavor);
            File diagram = new File(filePath);
            importDeviceAction.setFiles(new File[] { diagram });
            importDeviceAction.getOwner().getActionManager().invokeAction(
                    importDeviceAction);
        } else {
            // A drop offering neither flavour is rejected and no action runs.
            dtde.rejectDrop();
        }
    }
}
