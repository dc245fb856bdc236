/*
 * Shows two views of one diagram in a JSplitPane, where the second view is a clone of the view
 * passed to the constructor. Editor, model and cloning come from the first view, and setModel
 * reaches both views. findViewContainer walks nested SplittedViews to find the split that directly
 * holds a given view. replaceView and the setView methods change only the fields; the split pane
 * keeps the components it was built with.
 */
package DE.allevel.ad.logo.app;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * Displays a diagram in two editor panels at the same time, separated by a split pane.
 */
public class SplittedView
implements View
{
  protected View fView1;
  protected View fView2;
  protected JSplitPane fSplitPane;

  public SplittedView()
  {
  }
  public SplittedView(View view)
  {
    fView1 = view;
    fView2 = (View)view.clone();
    
    fSplitPane=new JSplitPane(JSplitPane.VERTICAL_SPLIT,fView1.getViewComponent(),fView2.getViewComponent());
   
    
  }
  public SplittedView(View view, int orientation)
  {
    fView1 = view;
    fView2 = (View)view.clone();
    
    fSplitPane=new JSplitPane(orientation,fView1.getViewComponent(),fView2.getViewComponent());
    // Uses the first component's current size, which is 0 by 0 if that component has not been laid
    // out yet.
    fSplitPane.setMinimumSize(fView1.getViewComponent().getSize());
  }
  public void centerDivider()
  {
    // A proportional location of 0.5 splits the available space evenly, but it only takes effect
    // once the split pane has been realized and has a size.
    fSplitPane.setDividerLocation(0.5);
  }
  public Object clone()
  {
    // Returns a clone of the first view alone, not a new SplittedView.
    return fView1.clone();
  }

  public SplittedView findViewContainer(View view)
  {
    SplittedView viewContainer = null;

    // Compares by identity, so an equal but distinct view does not match.
    if ((fView1 == view) || (fView2 == view))
    {
      return this;
    }

    // Searches depth-first, the fView1 subtree before fView2, and returns the innermost split that
    // holds the view directly.
    if (fView1 instanceof SplittedView)
    {
      viewContainer = ((SplittedView)fView1).findViewContainer(view);

      if (viewContainer != null)
      {
        return viewContainer;
      }
    }

    if (fView2 instanceof SplittedView)
    {
      viewContainer = ((SplittedView)fView2).findViewContainer(view);

      if (viewContainer != null)
      {
        return viewContainer;
      }
    }




    return null;
  }

  public Editor getEditor()
  {
    return fView1.getEditor();
  }

  public Model getModel()
  {
    return fView1.getModel();
  }

  public View getView1()
  {
    return fView1;
  }

  public View getView2()
  {
    return fView2;
  }

  public JComponent getViewComponent()
  {
    return fSplitPane;
  }

  public boolean replaceView(View oldView, View newView)
  {

    // Both slots are checked, so a view held in both is replaced twice; the result is true if any
    // slot changed.
    boolean rw=false;
    if (fView1 == oldView)
    {
      fView1 = newView;
      rw=true;
    }
    if (fView2 == oldView)
    {
      fView2 = newView;
      rw=true;
    }
    return rw;
  }

  public void setOrientation(int orientation)
  {
     fSplitPane.setOrientation(orientation);
  }

  public void setView1(View newView1)
  {
    fView1 = newView1;
  }

  public void setView2(View newView2)
  {
    fView2 = newView2;
  }
  /**
   * Gives both halves the same model, so they show the same diagram.
   */
  public void setModel(Model model)
  {
    fView1.setModel(model);
    fView2.setModel(model);
  }
}
