/*
 * Restricts tree selection to single paths and asks listeners of the nested listener type before a
 * selection changes. setSelectionPaths sends them a selectionWillChange event, and if any listener
 * throws PropertyVetoException the old selection is kept.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.beans.PropertyVetoException;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Small extension to the ToC Tree
 * This Tree lets you catch the 'selectionWillChange' Event before a 'selectionChanged' occurs
 *
 */
public class ExtendedTreeSelectionModel extends DefaultTreeSelectionModel
{
  public interface ExtendedTreeSelectionListener extends TreeSelectionListener
  {  
    void selectionWillChange(TreeSelectionEvent tse) throws PropertyVetoException;
  } 

  public ExtendedTreeSelectionModel()
  {
    setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
  }
  
  private void fireTreeSelectionWillChangeEvent(TreeSelectionEvent tse)
                                               throws PropertyVetoException
  {
    Object[] listeners = listenerList.getListenerList();
        // The list holds type and listener in pairs, so every second entry is a listener; going
        // from the end, later-added listeners hear first, and a veto stops the rest.
        for (int i = listeners.length - 2; i >= 0; i -= 2) 
        {
          if (listeners[i+1] instanceof ExtendedTreeSelectionListener) 
          {
            ((ExtendedTreeSelectionListener)listeners[i+1]).selectionWillChange(tse);
          }          
        }
  }
  
  public void setSelectionMode(int mode)
  {
    // Any other mode throws, so the model can never hold more than one path.
    if (mode != TreeSelectionModel.SINGLE_TREE_SELECTION)
    {
      throw new java.lang.IllegalArgumentException("ExtendedTreeSelectionModel only supports SINGLE_TREE_SELECTION.");
    }
    super.setSelectionMode(mode);
  }


  public void setSelectionPaths(TreePath[] pPaths)
  {
    // Only a change to exactly one path can be vetoed; null, empty or multi-path arrays pass
    // straight to the superclass.
    if ((pPaths != null) && (pPaths.length == 1))
    {
      TreePath oldPath = getSelectionPath();
          TreePath newPath = pPaths[0];
          TreeSelectionEvent tse = new TreeSelectionEvent(this, newPath, true,
                                                          oldPath, newPath);

          try 
          {
            fireTreeSelectionWillChangeEvent(tse);
          }
          catch (java.beans.PropertyVetoException pve)
          {
            // Returning skips the superclass call, so the selection and its listeners stay
            // untouched.
            return;
          }
    }

    super.setSelectionPaths(pPaths);
  }
}
