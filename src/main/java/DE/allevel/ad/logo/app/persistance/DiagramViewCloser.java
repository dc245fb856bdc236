package DE.allevel.ad.logo.app.persistance;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoJMenuBar;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.app.dialog.SelectDocumentToSaveControlPanel;
import DE.allevel.ad.logo.dialog.SelectDocumentsToSavePanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.udf.LogoComfortUDF;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * Closes diagram views and asks whether modified documents should be saved.
 */
public class DiagramViewCloser<T extends View> implements ViewCloser<T>
{
  private MDIManager mdiManager;
  /**
   * closeAll overwrites this for each view and restores the previous value when it is done.
   */
  private SavePolicy savePolicy = SavePolicy.QUERY; 
  
  /**
   * Static and shared by all instances. Set by a global listener from the last key event in any
   * window.
   */
  private static boolean fCtrlDown = false;
  private static boolean fF4Down = false;
  
  /**
   * Use AWT-Event to remember if ctrl and F4 were held down
   * at the last key event.
   */
  static
  {
	  AWTEventListener awtEventListener = new AWTEventListener() {
		public void eventDispatched(AWTEvent event)
		{
		  if (event instanceof KeyEvent)
		  {
		    KeyEvent keyEvent = (KeyEvent) event;
		    // Updated on presses and releases alike. fF4Down is true only when the last key event
		    // was F4.
		    fCtrlDown = keyEvent.isControlDown();
		    fF4Down = (KeyEvent.VK_F4 == keyEvent.getKeyCode());
		  }
		}
	  };
	  
	  // Registered once when the class loads and never removed.
	  Toolkit.getDefaultToolkit().addAWTEventListener(awtEventListener, AWTEvent.KEY_EVENT_MASK);
  }

  public DiagramViewCloser()
  {
    mdiManager = Application.getInstance().getMDIManager("Diagrams");
  }
  
  public void setPolicy(SavePolicy policy)
  {
    savePolicy = policy;
  }
  
  /**
   * Returns CANCEL_OPTION only when saving was cancelled or failed. Otherwise returns OK_OPTION,
   * also for a view this manager does not hold.
   */
  public int close(T view)
  {
    NetworkProject.getInstance().getDiagramTreeTool().updateProtectedStatus(view, true);
    if (!mdiManager.getViews().contains(view))
      return JOptionPane.OK_OPTION;

    // While another view shares the editor, the model stays open. Such a close skips the save
    // question and leaves the editor running.
    boolean hasCopy = hasDuplicateView(view);
    if(view.getModel().isModified() &&  !hasCopy)
    {
      int saveRw =  saveViewBeforeClose(view, savePolicy);
      if(saveRw == JOptionPane.CANCEL_OPTION)
        return JOptionPane.CANCEL_OPTION;
    }
    
    //Reset. If ctrl is down when closing
    //the next closing of diagram should not be effected.
    fCtrlDown = false;
    fF4Down = false;
    
    // The label entry is removed before the view leaves the manager.
    if (mdiManager instanceof AbstractTabbedPaneMDIManager)
      ((AbstractTabbedPaneMDIManager)mdiManager).removeItemFromLabelsMap(view);
    mdiManager.removeView(view);
    
    if(view.getEditor().getViews().isEmpty())
      NetworkProject.getInstance().getDiagramTreeTool().removeUnsavedFileNode(view.getModel().getFile());
    
    if (hasCopy)
    {
      view.getEditor().removeView(view);
      return JOptionPane.OK_OPTION;
    }
    
    endEditor(view);
    return JOptionPane.OK_OPTION;
  }
  
  /**
   * Returns false if the dialog or any close is cancelled. Views closed before that point stay
   * closed.
   */
  public boolean closeAll()
  {
    // only open editors with modified docs!
    ArrayList modifiedViews = new ArrayList();
    Iterator i = mdiManager.getViews().iterator();
    T view = null;
    while (i.hasNext())
    {
      view = (T) i.next();
      if (view.getModel().isModified())
        modifiedViews.add(view);
    }
    
    // only open one editor of the same model
    List viewList = removeDuplicateViews(modifiedViews);
    
    Collection selectedViews = new ArrayList(5);

    // With Ctrl held and the last key not F4, no dialog appears. selectedViews then stays empty
    // and every view closes with NO, unsaved.
    if(!modifiedViews.isEmpty() && (!fCtrlDown || (fCtrlDown && fF4Down)))
    {
	    SelectDocumentsToSavePanel selectDocumentsPanel = 
	        new SelectDocumentsToSavePanel(viewList);
	    SplittedDlg dialog = 
	        SplittedDlg.create( Application.getInstance().getApplicationSurface().getWindow(), 
	            				selectDocumentsPanel, 
	            				ControlPanel.NOTHING);
	    dialog.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
	    dialog.setControlPanel(new SelectDocumentToSaveControlPanel(ControlPanel.NOTHING));
	    dialog.setTitle(Language.getStringNoTilde("file.closeAll", "Close all")); 
	    dialog.show();
	    if(dialog.getControlPanel().getResult() == ControlPanel.CANCEL)
	      return false;
	    else if (dialog.getControlPanel().getResult() == SelectDocumentToSaveControlPanel.SAVE_AND_OK)
	      selectedViews = selectDocumentsPanel.getSelectedViews();
    }
    
    //Reset. the ctrl, F4 can be pressed while operating "select files" Dialog
    //but the keyevent should not effect the next programs working (File saving, writing ...).
    //example: ctrl hold down, F4 pressed down, Enter pressed down
    //so except ctrl, all the others key are released, but we catch the F4 and don't remove F4 at the first time,
    //this can effect the next diagrams closing, we need to reset the F4 here.
    fCtrlDown = false;
    fF4Down = false;
    
    //Find back "save" view list, filter out which views should save
    selectedViews = findBackToList(selectedViews, modifiedViews);
    // close all editors 
    Iterator views = new ArrayList(mdiManager.getViews()).iterator();
    SavePolicy previousPolicy = savePolicy;
    while (views.hasNext())
    {
      view = (T) views.next();

      savePolicy = selectedViews.contains(view) ? SavePolicy.YES : SavePolicy.NO;

      if (close(view) == JOptionPane.CANCEL_OPTION)
      {
        savePolicy = previousPolicy;
        return false;
      }
    }

    savePolicy = previousPolicy;
    return true;
  }
  
  /**
   * Removes the view from its editor and ends the editor only after its last view is gone.
   */
  private synchronized void endEditor(T view)
  {
    JMenuBar menuBar = view.getEditor().getMenuManager().getMenuBar(null);
    if(menuBar instanceof LogoJMenuBar)
      ((LogoJMenuBar)menuBar).unregisterMenuItemsForActions();
    
    JToolBar toolBar = view.getEditor().getMenuManager().getToolBar(null);
    if(toolBar instanceof RolloverButtonToolBar)
      ((RolloverButtonToolBar)toolBar).unregisterToolbarItemsForActions();
    
    view.getEditor().removeView(view);
    if (view.getEditor().getViews().isEmpty())
      view.getEditor().end();
    
    if (view instanceof DrawingView)
      ((DrawingView)view).setEditor(null);
  }
  
  private boolean hasDuplicateView(T view)
  {
    // Counts views of the same editor, not the same model.
    return view.getEditor().getViews().size() > 1;
  }
  
  /**
   * Returns CANCEL_OPTION to abort the close, otherwise OK_OPTION. A No answer closes without
   * saving; a closed dialog (CLOSED_OPTION, -1) aborts like Cancel.
   */
  private int saveViewBeforeClose(T view, SavePolicy save)
  {
      // Runs before any question, even under the NO policy.
      Util.deactivateOnlineTestAndSimulation(view);
	  // Under QUERY with Ctrl held and the last key not F4, nothing is asked or saved, and the
	  // view closes.
	  if(save == SavePolicy.QUERY && (!fCtrlDown || (fCtrlDown && fF4Down)))
	  {
		  int rw = JOptionPane
				.showConfirmDialog(Application.getInstance()
						.getApplicationSurface(),
						Language
								.getString(
										"msg.saveDocument",
										"Document % changed. Save the changes?",
										view.getModel().getFile().getName()),
						ApplicationUtil.getName(),
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE);
		  if(rw == JOptionPane.CANCEL_OPTION || rw == JOptionPane.CLOSED_OPTION)
			  return JOptionPane.CANCEL_OPTION;
		  else if(rw == JOptionPane.OK_OPTION)
		  {
		    if(view.getEditor() instanceof LogoComfortUDF)
		    {
    			// do not save without a valid version number
    			boolean verCheck = ((LogoComfortUDF)view.getEditor()).specifiedValidVersionNum();
    			if(!verCheck)
    			  return JOptionPane.CANCEL_OPTION;
		    }
		    
			int saveRw = Application.getInstance().saveDocument(view);
			// Any result but 0 (saved) aborts the close: 1 cancelled, 2 failed.
			if(saveRw != 0)
			  return JOptionPane.CANCEL_OPTION;
		}
	  }
	  else if(save == SavePolicy.YES)
	  {
		int saveRw = Application.getInstance().saveDocument(view);
		if(saveRw != 0)
		  return JOptionPane.CANCEL_OPTION;
	  }
	  return JOptionPane.OK_OPTION;
  }

  /**
   * Keeps the first view of each model. For A1, A2, A3 sharing one model, the duplicates are A2
   * and A3, leaving A1.
   */
  private ArrayList<T> removeDuplicateViews(List<T> views)
  {
    ArrayList<T> dupList = getDuplicateViews(views);
    
    ArrayList newList = new ArrayList(views);
    for(T view : dupList)
    {
      newList.remove(view);
    }
    return newList;
  }
  
  private ArrayList<T> getDuplicateViews(List<T> views)
  {
    ArrayList<T> dupList = new ArrayList<T>();
    ArrayList<T> oreginList = new ArrayList<T>(views);
    for(int i = 0; i < oreginList.size(); i++)
    {
      for(int j = i + 1; j < oreginList.size(); j++)
      {
        //if same model, then remove one
        if(oreginList.get(i).getModel() == oreginList.get(j).getModel())
        {
          // Each i marks only its next match, so every later view of a model is collected once.
          dupList.add(oreginList.get(j));
          break;
        }
      }
    }
    
    return dupList;
  } 
  
  /**
   * find back the duplicated views from selectedViews list
   * @param selectedViews
   * @param modifiedViews
   */
  private Collection<T> findBackToList(Collection<T> selectedViews, ArrayList<T> modifiedViews)
  {
    ArrayList<T> list = getDuplicateViews(modifiedViews);
    
    
    Collection<T> temp = new ArrayList<T>(selectedViews);
    for(T view :list)
    {
      //if selected one should be saved, then add in its duplications
      for(T selected : selectedViews)
      {
        if(selected.getModel() == view.getModel())
        {
          temp.add(view);
          break;
        }
      }
    }
    
    return temp;
  }
}
