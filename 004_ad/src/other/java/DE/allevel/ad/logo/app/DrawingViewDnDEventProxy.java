/*
 * Routes Swing drag-and-drop on drawing views through one shared proxy. addComponent gives each
 * view a drag gesture recognizer and a new drop target that both report to this object, after
 * wrapping the view's existing drop target so its handling continues through the target listener
 * list. A drag starts only when the pointer, converted to model coordinates, lies on a figure that
 * owns a block connector. The connector travels as the transferred data, and every registered
 * source and target listener is told the drag origin. Later events fan out to the matching
 * listener list, and removeComponent undoes the registration and restores the view's own drop
 * target.
 */
package DE.allevel.ad.logo.app;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.pdraw.figures.BlockConnectorOwner;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DrawingViewDnDEventProxy<V extends LogoDrawingView> implements LogoDnDListener {

	/**
	 * Drag origin in model coordinates, set by initDrag and handed to every listener's onDrag.
	 */
	private java.awt.Point startPointOnDrag;
	/**
	 * View the current drag began on; startDrag reads its drawing, so initDrag must run before it.
	 */
	private V sourceComponent; 
	
	private List<LogoDragSourceLisetner<V>> sourceLstners;
	private List<LogoDropTargetListener<V>> targetLstners;
	/**
	 * Drop target each view had before registration, keyed by view, so restoreDefaultDropTarget
	 * can put it back.
	 */
	private Map<V,DropTarget>  defaultTargetLsts;
	/**
	 * One entry per registered view; lookups go through DrawingViewDndItem.equals, which compares
	 * only the views.
	 */
	private List<DrawingViewDndItem<V>> comps;

	public DrawingViewDnDEventProxy() {
		sourceLstners = new ArrayList<LogoDragSourceLisetner<V>>();
		targetLstners = new ArrayList<LogoDropTargetListener<V>>();
		defaultTargetLsts = new HashMap<V,DropTarget>();
		comps = new ArrayList<DrawingViewDndItem<V>>();
	}
	
	/**
	 * Adds only if not already present, so a duplicate is refused and false is returned.
	 */
	public boolean addSourceListener(LogoDragSourceLisetner<V> lst) {
		boolean ret = false;
		if (!sourceLstners.contains(lst)) {
			ret = sourceLstners.add(lst);
		}
		return ret;
	}
	
	public boolean removeSourceListener(LogoDragSourceLisetner<V> lst) {
		boolean ret = false;
		if (sourceLstners.contains(lst)) {
			ret = sourceLstners.remove(lst);
		}
		return ret;
	}
	
	public void removeAllSourceListener(){
		this.sourceLstners.clear();
	}
	
	public void removeAllTargetListener(){
		this.targetLstners.clear();
	}
	
	/**
	 * Detaches this proxy from every gesture recognizer and ignores failures; the views stay in
	 * comps and their drop targets are not restored.
	 */
	public void removeAllGestureListener(){		 
		for(Iterator<DrawingViewDndItem<V>> it = comps.iterator() ; it.hasNext() ;){
			DrawingViewDndItem item = it.next();
			try{
				item.getGesture().removeDragGestureListener(this);
			}catch(Exception ex){}
		}		 
	}
	
	public boolean addTargetListener(LogoDropTargetListener<V> lst) {
		boolean ret = false;
		if (!targetLstners.contains(lst)) {
			ret = targetLstners.add(lst);
		}
		return ret;
	}
	
	public boolean removeTargetListener(LogoDropTargetListener<V> lst) {
		boolean ret = false;
		if (targetLstners.contains(lst)) {
			ret = targetLstners.remove(lst);
		}
		return ret;
	}
	
	/**
	 * Returns false when the view is already registered, leaving its existing registration
	 * untouched.
	 */
	public boolean addComponent(V comp) {
		boolean ret = false;
		if (indexOf(comp) < 0) {
			ret = this.comps.add(registerComp(comp));
		}
		return ret;
	}
	
	private DrawingViewDndItem registerComp(V comp) {
		DragSource source = new DragSource();
		DragGestureRecognizer guestRecg = source
				.createDefaultDragGestureRecognizer(comp,
						DnDConstants.ACTION_LINK, this);
		// Must run before the new DropTarget is built, because constructing a DropTarget with a
		// component installs it as that component's drop target and would hide the one to be
		// saved.
		convertDefaultDropTarget(comp);
		// Active target for link actions; from here on this proxy receives all drop events for the
		// view.
		DropTarget target = new DropTarget(comp, DnDConstants.ACTION_LINK,
				this, true);
		return new DrawingViewDndItem(comp, guestRecg, source, target);
	}
	
	
	private void convertDefaultDropTarget(V comp){
		// Wraps a view's original drop target only while the map has no entry for that view.
		if(null == this.defaultTargetLsts.get(comp)){
			DropTarget lst = comp.getDropTarget();
			LogoDropTargetListenerWrapper wrap = new LogoDropTargetListenerWrapper(lst,comp);
			this.addTargetListener(wrap);
			this.defaultTargetLsts.put(comp, lst);
		}
	}

	public boolean removeComponent(V comp) {
		boolean ret = false;
		if (indexOf(comp) >= 0) {
			// List removal matches by component equality, so the item returned by unRegisterComp
			// removes the stored entry.
			ret = this.comps.remove(unRegisterComp(comp));
		}
		return ret;
	}
	
	private int indexOf(V comp) {
		int index = -1;
		for (Iterator<DrawingViewDndItem<V>> it = this.comps.iterator(); it
				.hasNext();) {
			DrawingViewDndItem item = it.next();
			if (item.getComponent().equals(comp)) {
				index = this.comps.indexOf(item);
				break;
			}
		}
		return index;
	}
	
	private DrawingViewDndItem unRegisterComp(V comp) {
		// indexOf is not negative here because removeComponent checks it before calling.
		DrawingViewDndItem item = this.comps.get(indexOf(comp));
		if (item != null) {
			try {
				item.getGesture().removeDragGestureListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			item.getSource().removeDragSourceListener(this);
			item.getTarget().removeDropTargetListener(this);
			restoreDefaultDropTarget(comp);
		}
		return item;
	}
	
	private void restoreDefaultDropTarget(V comp) {
		// Removes the wrapper built for this exact view (identity comparison), so it no longer
		// receives forwarded target events.
		for (Iterator<LogoDropTargetListener<V>> it = this.targetLstners.iterator(); it.hasNext();) {
			Object lst = it.next();
			if (lst instanceof DrawingViewDnDEventProxy.LogoDropTargetListenerWrapper
					&& ((DrawingViewDnDEventProxy.LogoDropTargetListenerWrapper) lst).comp == comp) {
				it.remove();
			}
		}
		if(this.defaultTargetLsts.get(comp) != null){
			comp.setDropTarget(this.defaultTargetLsts.get(comp));
			this.defaultTargetLsts.remove(comp);
		}
	}
	
	public void dragGestureRecognized(DragGestureEvent dge) {
		// Listeners are notified only when a connector drag actually started.
		initDrag(dge);
		if (startDrag(dge)) {
			initDragListeners();
		}
	}
	
	private void initDrag(DragGestureEvent dge){
		startPointOnDrag = dge.getDragOrigin();
		this.sourceComponent = (V) dge.getComponent();
		// Converted so the hit test in startDrag uses drawing coordinates rather than zoomed
		// display pixels.
		startPointOnDrag = sourceComponent.getZoomManager()
				.convertDisplayToModelCoordinates(startPointOnDrag);
	}
	
	private void initDragListeners() {
		// Source listeners are told first, then target listeners, each in registration order.
		List<LogoDragGestureListener> lsts = new ArrayList<LogoDragGestureListener>(this.sourceLstners);
		lsts.addAll(this.targetLstners);
		for (LogoDragGestureListener lst : lsts) {
			lst.onDrag(sourceComponent, startPointOnDrag);
		}
	}
	
	private boolean startDrag(DragGestureEvent dge) {
		// Is the mouse pointer positioned on a BlockConnector?
		Figure insideFigure = sourceComponent.drawing().findFigureInside(
				startPointOnDrag.x, startPointOnDrag.y);
		if (insideFigure != null
				&& insideFigure instanceof BlockConnectorOwner) {
			// A BlockConnector was found, start the drag
			BlockConnector connector = ((BlockConnectorOwner) insideFigure)
					.getBlockConnector();
			try {
				// A null cursor leaves the cursor choice to the drag source, and this proxy
				// becomes the drag source listener; any failure is printed and the method reports
				// that no drag started.
				dge.startDrag(null, new DrawingViewTransfer(connector), this);
				return true;
			} catch (Exception idoe) {
				idoe.printStackTrace();
			}
		}
		return false;
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
		// Source events go to the live list in registration order.
		for(DragSourceListener lst : this.sourceLstners){
			lst.dragDropEnd(dsde);
		}
	}

	public void dragEnter(DragSourceDragEvent dsde) {
		for(DragSourceListener lst : this.sourceLstners){
			lst.dragEnter(dsde);
		}
	}

	public void dragExit(DragSourceEvent dse) {
		for(DragSourceListener lst : this.sourceLstners){
			lst.dragExit(dse);
		}
	}

	public void dragOver(DragSourceDragEvent dsde) {
		for(DragSourceListener lst : this.sourceLstners){
			lst.dragOver(dsde);
		}
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
		for(DragSourceListener lst : this.sourceLstners){
			lst.dropActionChanged(dsde);
		}
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		// A copy is iterated, so a listener may add or remove target listeners while it is being
		// called.
		List<DropTargetListener> lsts = new ArrayList<DropTargetListener>(this.targetLstners);
		for(DropTargetListener lst : lsts){
			lst.dragEnter(dtde);
		}
	}

	public void dragExit(DropTargetEvent dte) {
		List<DropTargetListener> lsts = new ArrayList<DropTargetListener>(this.targetLstners);
		for(DropTargetListener lst : lsts){
			lst.dragExit(dte);
		}
	}

	public void dragOver(DropTargetDragEvent dtde) {
		boolean accept = false;
		List<LogoDropTargetListener> lsts = new ArrayList<LogoDropTargetListener>(this.targetLstners);
		// only listeners accepting the event receive it; the drag is rejected if none accepts
		for(LogoDropTargetListener lst : lsts){
			if(lst.acceptDropTargetDragEvent(dtde)){
				lst.dragOver(dtde);
				accept = true;	
			}			
		}
		if(!accept){
			dtde.rejectDrag();
		}
	}

	public void drop(DropTargetDropEvent dtde) {
		List<DropTargetListener> lsts = new ArrayList<DropTargetListener>(this.targetLstners);
		for(DropTargetListener lst : lsts){
			lst.drop(dtde);
		}
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
		for(DropTargetListener lst : this.targetLstners){
			lst.dropActionChanged(dtde);
		}
	}
	
	/**
	 * Holds the per-view objects created by registerComp so unRegisterComp can detach this proxy
	 * from each of them.
	 */
	public static class DrawingViewDndItem<C> {
		private C comp;
		private DragGestureRecognizer gesture;
		private DragSource source;
		private DropTarget target;

		public DrawingViewDndItem(C comp, DragGestureRecognizer gesture,
				DragSource source, DropTarget target) {
			this.comp = comp;
			this.gesture = gesture;
			this.source = source;
			this.target = target;
		}

		public C getComponent() {
			return this.comp;
		}

		public DragGestureRecognizer getGesture() {
			return gesture;
		}

		public DragSource getSource() {
			return source;
		}

		public DropTarget getTarget() {
			return this.target;
		}
		/**
		 * Equality depends only on the component, which lets comps.indexOf and comps.remove locate
		 * an item through another item for the same view.
		 */
		public boolean equals(Object obj){
			if(obj instanceof DrawingViewDndItem){
				return this.comp.equals(((DrawingViewDndItem) obj).getComponent());
			}
			else{
				return false;
			}
		}
	}
	
	private static class DrawingViewTransfer implements Transferable{
		 
		/**
		 * MIME type naming BlockConnector as the representation class; it is the single flavor
		 * listed.
		 */
		DataFlavor FLAVOR = new DataFlavor("application/LOGO_blockConnector;class=DE.allevel.ad.logo.model.BlockConnector",
		 "TwoSidesProgramming");
		 DataFlavor [] flavors ={FLAVOR,};
		 private BlockConnector conn;
		 public DrawingViewTransfer(BlockConnector connector){
			 this.conn = connector;
		 }
		 /**
		  * Returns the connector whatever flavor is requested.
		  */
		 public Object getTransferData(DataFlavor flavor)
		     throws UnsupportedFlavorException, IOException{
		 return conn;
		 }

		 public DataFlavor[] getTransferDataFlavors(){
		 return flavors;
		 }

		 public boolean isDataFlavorSupported(DataFlavor flavor){
		 //this is not checked for valid data flavors, 
		 //it is assumed that it is not needed.
		 return false;
		 }
		 	 
		 
	 }
	 /**
	  * Adapts a view's original drop target to the target listener list. Because the proxy sends
	  * every target event to all listeners, each forwarding method first checks that the event's
	  * drop target component is the wrapped view.
	  */
	 private class LogoDropTargetListenerWrapper implements LogoDropTargetListener{
		 private DropTarget target;
		 private V comp;
		 public LogoDropTargetListenerWrapper(DropTarget t,V comp){
			 this.target = t;
			 this.comp = comp;
		 }
		public void onDrag(Object comp, Point dragLocationOnComponent) {}

		public void dragEnter(DropTargetDragEvent dtde) {
			DropTargetContext ctx = dtde.getDropTargetContext();
			if(this.comp == ctx.getComponent()){
				this.target.dragEnter(dtde);
			}
		}

		/**
		 * Accepts a drag offering a block template, a drawing view or a diagram path flavor;
		 * otherwise the proxy's dragOver skips this wrapper and the original target sees no
		 * dragOver.
		 */
		public boolean acceptDropTargetDragEvent(DropTargetDragEvent dtde) {
			return dtde.isDataFlavorSupported(new DataFlavor(Block.class, "BlockTemplate"))
			|| dtde.isDataFlavorSupported(new DataFlavor("application/x-java-remote-object", "LogoDrawingView"))
			|| dtde.isDataFlavorSupported(new DataFlavor(String.class, "DiagramPath"));
		}

		public void dragExit(DropTargetEvent dte) {
			DropTargetContext ctx = dte.getDropTargetContext();
			if(this.comp == ctx.getComponent()){
				this.target.dragExit(dte);
			}
		}

		public void dragOver(DropTargetDragEvent dtde) {
			DropTargetContext ctx = dtde.getDropTargetContext();
			if(this.comp == ctx.getComponent()){
				this.target.dragOver(dtde);
			}
		}

		public void drop(DropTargetDropEvent dtde) {
			DropTargetContext ctx = dtde.getDropTargetContext();
			if(this.comp == ctx.getComponent()){
				this.target.drop(dtde);
			}
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
			DropTargetContext ctx = dtde.getDropTargetContext();
			if(this.comp == ctx.getComponent()){
				this.target.dropActionChanged(dtde);
			}
		}
	 }
}
