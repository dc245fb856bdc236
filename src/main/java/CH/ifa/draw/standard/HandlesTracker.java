/*
 * Drives a group of handles together through one mouse gesture: the press starts each handle, a
 * drag steps each one from the press point fAnchor to the event position, and the release ends
 * each one. When the view's editor is an AbstractLogoDrawingEditor, each event's handle calls are
 * wrapped in one batch operation of its action manager, started before the loop and ended in
 * finally, so start and end stay paired even when a handle throws. Exceptions from handles are
 * printed and not passed on.
 */
package CH.ifa.draw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Handle;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;

import java.awt.event.MouseEvent;
import java.util.Vector;

public class HandlesTracker extends MouseTracker {

	/**
	 * The handles moved together; the constructor keeps the given vector itself, not a copy.
	 */
	private Vector<Handle> fAnchorHandles;

	/**
	 * Initializes the HandlesTracker with the handles to be tracked.
	 */
	public HandlesTracker(Vector<Handle> anchorHandle) {
		super();
		fAnchorHandles = anchorHandle;
	}

	/**
	 * Starts tracking on all handles within one batch operation.
	 */
	@Override
	public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
		super.mouseDown(e, x, y, view);
		
		AbstractLogoDrawingEditor editor = null;
		if(view.editor() instanceof AbstractLogoDrawingEditor){
			editor = (AbstractLogoDrawingEditor)view.editor();
			editor.getActionManager().startBatchOperation();
		}
		
		try {
		
			for (Handle fAnchorHandle : fAnchorHandles) {
				fAnchorHandle.invokeStart(e.getX(), e.getY(), view);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(editor!=null)
				editor.getActionManager().endBatchOperation();
		}
	}

	/**
	 * Steps all handles relative to the anchor point within one batch operation.
	 */
	@Override
	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
		super.mouseDrag(e, x, y, view);

		
		AbstractLogoDrawingEditor editor = null;
		if(view.editor() instanceof AbstractLogoDrawingEditor){
			editor = (AbstractLogoDrawingEditor)view.editor();
			editor.getActionManager().startBatchOperation();
		}
		
		try {
		
			for (Handle fAnchorHandle : fAnchorHandles) {
				// Each step gets fAnchor from the superclass as its start point, so handles work
				// from the total displacement since the press.
				fAnchorHandle.invokeStep(e.getX(), e.getY(), fAnchor.x, fAnchor.y, view);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(editor!=null)
				editor.getActionManager().endBatchOperation();
		}
	}


	/**
	 * Ends tracking on all handles within one batch operation.
	 */
	@Override
	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
		super.mouseDrag(e, x, y, view);

		AbstractLogoDrawingEditor editor = null;
		if(view.editor() instanceof AbstractLogoDrawingEditor){
			editor = (AbstractLogoDrawingEditor)view.editor();
			editor.getActionManager().startBatchOperation();
		}
	
		try {

			for (Handle fAnchorHandle : fAnchorHandles) {
				// invokeEnd also receives fAnchor, so each handle can finish with the full
				// movement of the gesture.
				fAnchorHandle.invokeEnd(e.getX(), e.getY(), fAnchor.x, fAnchor.y, view);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(editor!=null)
				editor.getActionManager().endBatchOperation();
		}
	}	
}
