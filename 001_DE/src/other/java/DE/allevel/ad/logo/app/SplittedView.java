/*
 * Shows two views in one JSplitPane and acts as a single View itself, so it can sit in the MDI
 * manager or inside another SplittedView. The second view starts as a clone of the first. Editor
 * and model lookups go to the first view, while setModel goes to both. Nested instances form a
 * tree that findViewContainer searches.
 */
package DE.allevel.ad.logo.app;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * The SplittedView consists of a container which holds the views. The views
 * are separated by a divider. This component is shown in the mdi-manager, like
 * a normal view
 */

public class SplittedView implements View {

    protected View fView1, fView2;
    protected JSplitPane fSplitPane;

    public SplittedView() {
        super();
    }

    public SplittedView(View view) {
        super();
        fView1 = view;
        fView2 = (View) view.clone();
        fSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, fView1
                .getViewComponent(), fView2.getViewComponent());
    }

    /**
     * Builds the same pair as the one-argument constructor, but with a caller-chosen split
     * orientation.
     */
    public SplittedView(View view, int orientation) {
        super();
        fView1 = view;
        fView2 = (View) view.clone();
        fSplitPane = new JSplitPane(orientation, fView1.getViewComponent(),
                fView2.getViewComponent());
        // Takes the first view component's current size as the minimum; before layout that size
        // can be 0 by 0.
        fSplitPane.setMinimumSize(fView1.getViewComponent().getSize());
    }

    public void centerDivider() {
        fSplitPane.setDividerLocation(0.5);
    }

    /**
     * Returns a clone of the first view only, not a new SplittedView.
     */
    public Object clone() {
        return fView1.clone();
    }

    /**
     * Depth-first search by identity, checking the first branch before the second; returns the
     * innermost SplittedView that directly holds the view, or null.
     */
    public SplittedView findViewContainer(View view) {
        SplittedView layer = null;
        if ((fView1 == view) || (fView2 == view))
            return this;
        else {
            if (fView1 instanceof SplittedView) {
                layer = ((SplittedView) fView1).findViewContainer(view);
                if (layer != null)
                    return layer;
            }
            if (fView2 instanceof SplittedView) {
                layer = ((SplittedView) fView2).findViewContainer(view);
                if (layer != null)
                    return layer;
            }
        }
        return null;
    }

    public Editor getEditor() {
        return fView1.getEditor();
    }

    public Model getModel() {
        return fView1.getModel();
    }

    public View getView1() {
        return fView1;
    }

    public View getView2() {
        return fView2;
    }

    public JComponent getViewComponent() {
        return fSplitPane;
    }

    /**
     * Both slots are checked, so a view held twice is replaced twice; only the field references
     * change, not the split pane's children.
     */
    public boolean replaceView(View oldView, View view) {
        boolean rw = false;
        if (fView1 == oldView) {
            fView1 = view;
            rw = true;
        }
        if (fView2 == oldView) {
            fView2 = view;
            rw = true;
        }
        return rw;
    }

    public void setOrientation(int orientation) {
        fSplitPane.setOrientation(orientation);
    }

    public void setView1(View view) {
        fView1 = view;
    }

    public void setView2(View view) {
        fView2 = view;
    }

    public void setModel(Model model) {
        fView1.setModel(model);
        fView2.setModel(model);
    }
}
