/*
 * Drop listener whose five callbacks do nothing; subclasses call createNewDeviceByDropTarget to
 * turn a dropped file list or path string into an import run.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.net.action.ImportDeviceAction;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

public abstract class ProjectDropTargetHandler implements DropTargetListener{
  
  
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
  
  /**
   * Fetches the import action from the network editor's action factory, gives it the dropped files
   * and invokes it through its owner's action manager. A file list is tried first, and a string is
   * otherwise taken as one path. Any other data is rejected, and transfer failures are passed on
   * to the caller.
   */
  protected void createNewDeviceByDropTarget(DropTargetDropEvent dtde) throws Exception {
    // Check the incoming data flavor
    Transferable transfer = dtde.getTransferable();
    ImportDeviceAction a = (ImportDeviceAction) NetworkProject.getInstance().getNetEditor().getActionFactory().getAction("DE.allevel.ad.net.action.ImportDeviceAction");

    // Get a list of files that have been dropped on
    if ( transfer.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) ) 
    {
      dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
      // Extract the list of files from the data object
      List fileList = (List) transfer.getTransferData(DataFlavor.javaFileListFlavor);

      // The drop has already been accepted, so an empty list ends it without importing anything.
      if(fileList.isEmpty()) { // check the data is not empty
        return;
      }
      
      a.setFiles((File[]) fileList.toArray(new File[0]));
      a.getOwner().getActionManager().invokeAction(a);
    }
    else if(transfer.isDataFlavorSupported(DataFlavor.stringFlavor)){
      dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
      String filePath = (String) transfer.getTransferData(DataFlavor.stringFlavor);
      File diagram = new File(filePath);
      a.setFiles(new File[]{diagram});
      a.getOwner().getActionManager().invokeAction(a);
    }
    else 
    {
      dtde.rejectDrop();
    }
  }
}
