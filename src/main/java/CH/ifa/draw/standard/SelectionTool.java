package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Handle;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A tool to select figures and handles. Clicking on a handle starts
 * resizing/reshaping the figure, clicking on a figure starts dragging it.
 * Dragging the mouse in a rectangle area (also known as "rubberbanding")
 * selects those figures that are contained in the area.
 * Double-clicking a block figure opens its property editor.
 *
 * @see SelectAreaTracker
 * @see HandlesTracker
 * @see DragTracker
 */
public class SelectionTool extends AbstractTool {

    /**
     * This is the tracker for the current press-drag-release gesture. It is null when no gesture
     * is in progress.
     */
    private MouseTracker  fInteractor;

    public SelectionTool() {
        fInteractor = null;
    }
    
    protected JPopupMenu createPopupMenu() {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem mi = new JMenuItem("New");
        mi.addActionListener (new ActionListener() {
                            public void actionPerformed(ActionEvent event) {
                                doit("new"); } } );
        popup.add(mi);

        popup.addSeparator();
        mi = new JMenuItem("Open...");
        mi.addActionListener (new ActionListener() {
                            public void actionPerformed(ActionEvent event) {
                                doit("open"); } } );  
        popup.add(mi);

        mi = new JMenuItem("Save As...");
        mi.addActionListener (new ActionListener() {
                            public void actionPerformed(ActionEvent event) {
                                doit("save"); } } );
        popup.add(mi);
        return popup;
    }

    void doit (String text) {
    }
    
	/** 
	 * Handles mouse down events and starts the corresponding tracker.
	 * @see Tool
	 * @see HandlesTracker
	 * @see SelectAreaTracker
	 * @see DragTracker
	 */
	@Override
    public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
		
		// A double click never starts a tracker. On a block figure it opens the property editor,
		// and on anything else it does nothing.
		if (e.getClickCount() >= 2) {
            Figure figure = view.drawing().findFigure(e.getX(), e.getY());
			if (figure instanceof BlockFigure) {
                BlockFigure bF = (BlockFigure) figure;
					
				/* find the old settings...*/
				Vector v = new Vector();
				Block block = bF.getBlock();
				Parameter par = block.getParameter();
				if (par != null)
					v.addElement(block.getParameter());
				String oldComment = null;
				CommentParameter comPar = bF.getCommentParameter();
				if (comPar != null)
				{
					v.addElement(comPar);
					oldComment = comPar.getText();
				}
				
				/* ... and start the block edit... */
				LogoComfort logoComfort = (LogoComfort) (view.editor());
				// The view's editor must be a LogoComfort; otherwise the cast above throws a
				// ClassCastException.
				LogoAction editBlockPropertiesAction = logoComfort.getActionFactory().getAction("EditBlockPropertiesAction");
				logoComfort.getActionManager().invokeAction(editBlockPropertiesAction);
			}
			return;
		}
		
		// A press while a tracker is active is ignored, so the running gesture is not replaced.
		if (fInteractor != null) {
            return;
		}

		// Every mouseUp undoes this freeze.
		view.freezeView();
		
		Vector<Handle> handles = view.findHandles(e.getX(), e.getY());
		// Handles win over figures, so pressing a handle of a selected figure reshapes it instead
		// of dragging it.
		if (handles.size() > 0) {
			fInteractor = new HandlesTracker(handles);
		}
		else {
            Figure figure = view.drawing().findFigure(e.getX(), e.getY());
			if (figure != null)
				fInteractor = new DragTracker(figure);
			else {
				// With Ctrl held, the area selection adds to the current selection.
				if (!e.isControlDown()) {
					view.clearSelection();
				}	
				fInteractor = new SelectAreaTracker();
			}
		}
		// The new tracker gets this same press so it records the start point.
		fInteractor.mouseDown(e, x, y, view);
	}
	
	@Override
    public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
		if (fInteractor!= null)
			fInteractor.mouseDrag(e, x, y, view);
	}	

	@Override
    public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
	    view.unfreezeView();
		if (fInteractor != null)
			fInteractor.mouseUp(e, x, y, view);
		// Cleared even when no tracker ran, so the next press starts a fresh one.
		fInteractor = null;
		if (e.isPopupTrigger()) {
			JPopupMenu popup = createPopupMenu();
			Container cont = (Container) e.getComponent();
			popup.show(cont, x, y);
			Container container = (Container) view;
		}
	}
}
