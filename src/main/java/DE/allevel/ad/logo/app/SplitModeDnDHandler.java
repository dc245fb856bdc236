package DE.allevel.ad.logo.app;

import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * Special extension for the Drag and Drop handling which is used only under the condition
 * of the split mode.
 * If the application is not in any possible split mode, DnD is uninstalled and falls back to the default handling.
 *
 */
public class SplitModeDnDHandler
{
  /**
   * contains a specific handler for drag and drop
   */
  protected DrawingViewDnDEventProxy<LogoDrawingView> dndHandler = null;
  /**
   * reference to the mdi manager providing the views
   */
  private AbstractTabbedPaneMDIManager mdiManager = null;

  public SplitModeDnDHandler(AbstractTabbedPaneMDIManager mdiManager)
  {
    this.mdiManager = mdiManager;
  }

  public void split()
  {
   // Uninstall first so that a repeated split drops the old proxy and its view registrations
   // before a new proxy is built. Otherwise views could stay registered with two proxies.
   uninstallDragAndDropHandler();
   installDragAndDropHandler();
  }

  public void unSplit()
  {
    // After this, dndHandler is null, so addView and removeView do nothing until the next split.
    unRegisterDragAndDropComponents();
    uninstallDragAndDropHandler();
  }

  public void addView(View view)
  {
    registerDragAndDropComponent(view);
  }

  public void removeView(View view)
  {
    unRegisterDragAndDropComponent(view);
  }

/**
   * sets up drag and drop listeners to the mdi
   */
  private void addDragAndDropListeners()
  {
    JComponent dndComp = mdiManager.getMDIComponent(mdiManager.getActiveTopLevelView());
    // Listeners are attached only when the active top-level view is shown in a
    // DrawingViewSplitPane. Otherwise the proxy gets components but no listeners.
    if(dndComp != null && dndComp instanceof DrawingViewSplitPane)
    {
      DrawingViewMouseOverHandler<LogoDrawingView> mouseHandler = new DrawingViewMouseOverHandler<LogoDrawingView>();
      DrawingViewScrollHandler<LogoDrawingView> scrollHandler = new DrawingViewScrollHandler<LogoDrawingView>();
      DrawingViewMouseDropHandler<LogoDrawingView> dropHandler 
      = new DrawingViewMouseDropHandler<LogoDrawingView>();
      
      dndHandler.addTargetListener(mouseHandler);
      dndHandler.addSourceListener(scrollHandler);
      // The split pane listens both as a source and as a target.
      dndHandler.addSourceListener((DrawingViewSplitPane)dndComp);
      dndHandler.addTargetListener((DrawingViewSplitPane)dndComp);
      dndHandler.addTargetListener(dropHandler);
    }
  }


  /**
   * enables drag and drop handling
   */
  private void installDragAndDropHandler()
  {
    dndHandler = new DrawingViewDnDEventProxy<LogoDrawingView>();
    // Listeners are added before views are registered, and registration covers every view the mdi
    // manager holds.
    addDragAndDropListeners();
    registerDragAndDropComponents();
  }

  /**
   * disables drag and drop handling
   */
  private void uninstallDragAndDropHandler()
  {
    // The null check lets this run on the first split, and twice in a row, without effect.
    if(dndHandler != null)
    {
      unRegisterDragAndDropComponents();
      removeDragAndDropListeners();
      dndHandler = null;
    }
  }

  /**
   * removes drag and drop listeners to the mdi
   */
  private void removeDragAndDropListeners()
  {
    dndHandler.removeAllSourceListener();
    dndHandler.removeAllTargetListener();
    dndHandler.removeAllGestureListener();
  }

  /**
   * registers the view component of the given view to the drag and drop handler
   */
  private void registerDragAndDropComponent(View view)
  {
    if(view instanceof LogoDrawingView)
    {
      // Views added while not split are skipped here; the next split registers them through
      // registerDragAndDropComponents.
      if(dndHandler != null)
      {
        LogoDrawingView logoView = (LogoDrawingView)view;
        dndHandler.addComponent(logoView);
      }
    }
  }


  /**
   * unregisters the view component of the given view from the drag and drop handler
   */
  private void unRegisterDragAndDropComponent(View view)
  {
    if(view instanceof LogoDrawingView)
    {
      if(dndHandler != null)
      {
        dndHandler.removeComponent((LogoDrawingView)view);
      }
    }
  }


  /**
   * gets views from mdi manager and register their view components to the drag and drop handler
   */
  private void registerDragAndDropComponents()
  {
    // Raw collection: every element must be a View or the cast throws. Views that are not a
    // LogoDrawingView are ignored.
    Collection views = mdiManager.getViews();
    Iterator i = views.iterator();
    while(i.hasNext())
    {
      View view = (View)i.next();
      registerDragAndDropComponent(view);
    }
  }

  /**
   * gets views from mdi manager and unregister their view components to the drag and drop handler
   */
  private void unRegisterDragAndDropComponents()
  {
    Collection views = mdiManager.getViews();
    Iterator i = views.iterator();
    while(i.hasNext())
    {
      View view = (View)i.next();
      unRegisterDragAndDropComponent(view);
    }
  }
}
