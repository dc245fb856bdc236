/*
 * Routes AWT drag-and-drop for registered LogoDrawingView components through one listener object.
 * addComponent gives each view a DragSource gesture recognizer and a DropTarget that both report
 * to this proxy. The view's earlier drop target is first wrapped and added to the target
 * listeners, so its handling continues for drops on that view. A drag starts only when the press
 * lands on a BlockConnectorOwner figure, and it carries that figure's BlockConnector. Source
 * events then fan out to the source listeners and target events to the target listeners, and
 * dragOver rejects the drag unless some listener accepts it. removeComponent undoes the
 * registration and puts the earlier drop target back.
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

public class DrawingViewDnDEventProxy<V extends LogoDrawingView> implements LogoDnDListener
{

    /**
     * Set by initDrag in model coordinates and passed to every listener's onDrag.
     */
    private Point startPointOnDrag;

    /**
     * Updated on each recognized gesture, so it always refers to the view where the latest drag
     * began.
     */
    private V sourceComponent;
    
    private List<LogoDragSourceLisetner<V>> sourceLstners=new ArrayList<LogoDragSourceLisetner<V>>();
    
    private List<LogoDropTargetListener<V>> targetLstners=new ArrayList<LogoDropTargetListener<V>>();
    
    /**
     * Maps each registered view to the drop target it had before registration; the value is null
     * when it had none, and only non-null values are restored.
     */
    private Map<V, DropTarget> defaultTargetLsts=new HashMap<V, DropTarget>();

    /**
     * Holds one item per registered view; lookups compare views with equals.
     */
    private List<DrawingViewDndItem<V>> comps=new ArrayList<DrawingViewDndItem<V>>();
    
    public DrawingViewDnDEventProxy()
    {
    }
    
    public boolean addSourceListener(LogoDragSourceLisetner<V> lst)
    {
        boolean ret=false;
        // Duplicates, judged by equals, are rejected and return false.
        if (!sourceLstners.contains(lst))
        {
            ret=sourceLstners.add(lst);
        }
        return ret;
    }
    
    public boolean removeSourceListener(LogoDragSourceLisetner<V> lst)
    {
        boolean ret=false;
        if (sourceLstners.contains(lst))
        {
            ret=sourceLstners.remove(lst);
        }
        return ret;
    }
    
    public void removeAllSourceListener()
    {
        sourceLstners.clear();
    }

    public void removeAllTargetListener()
    {
        targetLstners.clear();
    }
    
    /**
     * Only detaches this proxy from each gesture recognizer; items, drag sources and drop targets
     * stay registered. A failure on one item is ignored so the loop still reaches the rest.
     */
    public void removeAllGestureListener()
    {
        Iterator<DrawingViewDndItem<V>> it = comps.iterator();
        while (it.hasNext())
        {
            DrawingViewDndItem<V> item = it.next();
            try 
            {
                item.getGesture().removeDragGestureListener(this);
            }catch (Exception e)
            {
                
            }
        }
    }
    
    public boolean addTargetListener(LogoDropTargetListener<V> lst)
    {
        boolean ret=false;
        if (!targetLstners.contains(lst))
        {
            ret=targetLstners.add(lst);
        }
        return ret;
    }
    
    public boolean removeTargetListener(LogoDropTargetListener<V> lst)
    {
        boolean ret=false;
        if (targetLstners.contains(lst))
        {
            ret=targetLstners.remove(lst);
        }
        return ret;
    }

    public boolean addComponent(V comp)
    {
        boolean ret=false;
        // A view already present is not registered a second time.
        if (indexOf(comp)<0)
        {
            ret=comps.add(registerComp(comp));
        }
        return ret;
    }
    
    private DrawingViewDndItem registerComp(V comp)
    {
        DragSource source = new DragSource();
        DragGestureRecognizer guestRecg = source.
        createDefaultDragGestureRecognizer(comp ,
                DnDConstants.ACTION_LINK, this);
        // Must run before the new DropTarget is built, because constructing a DropTarget on a
        // component installs it as that component's drop target and the previous one could no
        // longer be read.
        convertDefaultDropTarget(comp);
        // Only ACTION_LINK drops are offered, and the target is created active.
        DropTarget target = new DropTarget(comp,DnDConstants.ACTION_LINK,this,true);
        return new DrawingViewDndItem<V>(comp, guestRecg, source, target);
    }
    
    private void convertDefaultDropTarget(V comp)
    {
        if (null==defaultTargetLsts.get(comp))
        {
            DropTarget lst = comp.getDropTarget();
            if (lst!=null)
            {
                // The wrapper forwards only events whose target component is this view, because
                // the proxy receives events from every registered view.
                LogoDropTargetListenerWrapper wrap = new LogoDropTargetListenerWrapper(lst, comp);
                addTargetListener(wrap);
            }
            defaultTargetLsts.put(comp, lst);
        }
    }
    
    public boolean removeComponent(V comp)
    {
        boolean ret=false;
        if (indexOf(comp)>=0)
        {
            // List removal relies on DrawingViewDndItem.equals, which compares views only.
            ret=comps.remove(unRegisterComp(comp));
        }
        return ret;
    }
    
    private int indexOf(V comp)
    {
        Iterator<DrawingViewDndItem<V>> it = comps.iterator();
        while (it.hasNext())
        {
            DrawingViewDndItem item = it.next();
            if (item.getComponent().equals(comp))
            {
                // The second indexOf finds the same item again, since items compare by their
                // views.
                return comps.indexOf(item);
            }
        }
        return -1;
    }
    
    private DrawingViewDndItem unRegisterComp(V comp)
    {
        // Undo order: gesture listener, drag source listener, drop target listener, the earlier
        // drop target, and then any wrappers created for this view.
        DrawingViewDndItem item=comps.get(indexOf(comp));
        if (item!=null)
        {
            try
            {
                item.getGesture().removeDragGestureListener(this);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            item.getSource().removeDragSourceListener(this);
            item.getTarget().removeDropTargetListener(this);
            restoreDefaultDropTarget(comp);
            Iterator<LogoDropTargetListener<V>> it = targetLstners.iterator();
            while (it.hasNext())
            {
                LogoDropTargetListener<V> lst = it.next();
                if (lst instanceof DrawingViewDnDEventProxy.LogoDropTargetListenerWrapper
                        && ((DrawingViewDnDEventProxy.LogoDropTargetListenerWrapper)lst).comp==comp)
                {
                    it.remove();
                }
            }
        }
        return item;
    }

    private void restoreDefaultDropTarget(V comp)
    {
        // A null entry is left in the map, since there is nothing to put back.
        if (defaultTargetLsts.get(comp)!=null)
        {
            comp.setDropTarget(defaultTargetLsts.get(comp));
            defaultTargetLsts.remove(comp);
        }
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent dge)
    {
        // Listeners get onDrag only when a drag actually starts, i.e. when the press is on a
        // connector-owning figure.
        initDrag(dge);
        if (startDrag(dge))
        {
            initDragListeners();
        }
    }

    private void initDrag(DragGestureEvent dge)
    {
        startPointOnDrag=dge.getDragOrigin();
        sourceComponent=(V)(LogoDrawingView) dge.getComponent();
        // The hit test in startDrag needs model coordinates, so the display point is converted
        // through the view's zoom manager.
        startPointOnDrag=sourceComponent.getZoomManager().convertDisplayToModelCoordinates(startPointOnDrag);
    }
    
    private void initDragListeners()
    {
        // Source listeners are notified before target listeners; the copy means changes to either
        // list during dispatch do not affect this pass.
        List<LogoDragGestureListener> lsts = new ArrayList<LogoDragGestureListener>(sourceLstners);
        lsts.addAll(targetLstners);
        for (LogoDragGestureListener lst:lsts)
        {
            lst.onDrag(sourceComponent, startPointOnDrag);
        }
    }

    private boolean startDrag(DragGestureEvent dge)
    {
        // Any other figure, or empty space, starts no drag. A failure inside startDrag is printed
        // and also reported as no drag.
        Figure insideFigure=sourceComponent.drawing().findFigureInside(startPointOnDrag.x,startPointOnDrag.y);
        if (insideFigure!=null&&insideFigure instanceof BlockConnectorOwner)
        {
            BlockConnector connector=((BlockConnectorOwner)insideFigure).getBlockConnector();
            try
            {
                // A null cursor lets the drag source pick its default cursor.
                dge.startDrag(null, new DrawingViewTransfer(connector), this);
                return true;
            } catch (Exception idoe)
            {
                idoe.printStackTrace();
                return false;
            }
        }
        return false;
    }
    
    //Source Listener
    @Override
    public void dragDropEnd(DragSourceDropEvent dsde)
    {
        // Source events are passed on in registration order.
        for (DragSourceListener lst:sourceLstners)
        {
            lst.dragDropEnd(dsde);
        }
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde)
    {
        for (DragSourceListener lst:sourceLstners)
        {
            lst.dragEnter(dsde);
        }
    }

    @Override
    public void dragExit(DragSourceEvent dse)
    {
        for (DragSourceListener lst:sourceLstners)
        {
            lst.dragExit(dse);
        }
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde)
    {
        for (DragSourceListener lst:sourceLstners)
        {
            lst.dragOver(dsde);
        }
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde)
    {
        for (DragSourceListener lst:sourceLstners)
        {
            lst.dropActionChanged(dsde);
        }
    }

    //Target Listener
    @Override
    public void dragEnter(DropTargetDragEvent dtde)
    {
        // Iterating a copy lets a listener add or remove target listeners while it handles the
        // event.
        List<DropTargetListener> lsts= new ArrayList<DropTargetListener>(targetLstners);
        for(DropTargetListener lst:lsts)
        {
            lst.dragEnter(dtde);
        }
    }

    @Override
    public void dragExit(DropTargetEvent dte)
    {
        List<DropTargetListener> lsts= new ArrayList<DropTargetListener>(targetLstners);
        for(DropTargetListener lst:lsts)
        {
            lst.dragExit(dte);
        }
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde)
    {
        boolean accept=false;
        List<LogoDropTargetListener> lsts= new ArrayList<LogoDropTargetListener>(targetLstners);
        for(LogoDropTargetListener lst:lsts)
        {
            // Only listeners that accept the event get dragOver; e.g. a wrapper sees a drag
            // carrying one of its three flavours and accepts it.
            if (lst.acceptDropTargetDragEvent(dtde))
            {
                lst.dragOver(dtde);
                accept=true;
            }
        }
        if (!accept)
        {
            // With no accepting listener the drag is rejected.
            dtde.rejectDrag();
        }
    }

    @Override
    public void drop(DropTargetDropEvent dtde)
    {
        List<DropTargetListener> lsts= new ArrayList<DropTargetListener>(targetLstners);
        for(DropTargetListener lst:lsts)
        {
            lst.drop(dtde);
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde)
    {
        for(DropTargetListener lst:targetLstners)
        {
            lst.dropActionChanged(dtde);
        }
    }  
    
    

    /**
     * Bundles a registered view with its gesture recognizer, drag source and drop target so they
     * can be undone together.
     */
    public static class DrawingViewDndItem<C>
    {
        private C comp;
        private DragGestureRecognizer gesture;
        private DragSource source;
        private DropTarget target;
        public DrawingViewDndItem(C comp, DragGestureRecognizer gesture,
                DragSource source, DropTarget target)
        {
            super();
            this.comp = comp;
            this.gesture = gesture;
            this.source = source;
            this.target = target;
        }
        public C getComponent()
        {
            return comp;
        }
        public DragGestureRecognizer getGesture()
        {
            return gesture;
        }
        public DragSource getSource()
        {
            return source;
        }
        public DropTarget getTarget()
        {
            return target;
        }
        @Override
        public boolean equals(Object obj)
        {
            // Equality depends only on the wrapped view; the other three parts are ignored.
            if (obj instanceof DrawingViewDndItem)
            {
                return this.comp.equals(((DrawingViewDndItem)obj).getComponent());
            }
            return false;
        }
        
    }

    /**
     * Carries the connector of the figure where the drag began.
     */
    private static class DrawingViewTransfer implements Transferable 
    {
        //
        //  DataFlavor for BlockConnector
        //
    
        DataFlavor FLAVOR = new DataFlavor(
                "application/LOGO_blockConnector;class=DE.allevel.ad.logo.model.BlockConnector",
                "TwoSidesProgramming");
                
        DataFlavor[] flavors = { FLAVOR };

        private BlockConnector conn;

        public DrawingViewTransfer(BlockConnector connector)
        {
            this.conn=connector;
        }
        
        @Override
        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException
        {
            // The connector is returned whatever flavour is requested.
            return this.conn;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            return this.flavors;
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return false;
        }
    }

    /**
     * Adapts the view's earlier DropTarget to the proxy's listener list, passing each event on
     * only when it concerns that same view.
     */
    private class LogoDropTargetListenerWrapper implements LogoDropTargetListener
    {
        private DropTarget target;
        private V comp;
        
        public LogoDropTargetListenerWrapper(DropTarget t,V comp)
        {
            target=t;
            this.comp=comp;
        }

        /**
         * Drag starts need no handling here.
         */
        @Override
        public void onDrag(Object comp, Point dragLocationOnComponent)
        {
        }

        @Override
        public void dragEnter(DropTargetDragEvent dtde)
        {
            if (comp==dtde.getDropTargetContext().getComponent())
            {
                target.dragEnter(dtde);
            }
        }
        
        @Override
        public boolean acceptDropTargetDragEvent(DropTargetDragEvent dtde)
        {
            // Accepts when any of the three flavours built here is offered, without checking which
            // view the drag is over.
            return dtde.isDataFlavorSupported(new DataFlavor(Block.class,"BlockTemplate"))||
            dtde.isDataFlavorSupported(new DataFlavor("application/x-java-remote-object","LogoDrawingView"))||
            dtde.isDataFlavorSupported(new DataFlavor(String.class, "DiagramPath"));
        }

        @Override
        public void dragExit(DropTargetEvent dte)
        {
            if (comp==dte.getDropTargetContext().getComponent())
            {
                target.dragExit(dte);
            }
        }

        @Override
        public void dragOver(DropTargetDragEvent dtde)
        {
            if (comp==dtde.getDropTargetContext().getComponent())
            {
                target.dragOver(dtde);
            }
        }

        @Override
        public void drop(DropTargetDropEvent dtde)
        {
            if (comp==dtde.getDropTargetContext().getComponent())
            {
                target.drop(dtde);
            }
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde)
        {
            if (comp==dtde.getDropTargetContext().getComponent())
            {
                target.dropActionChanged(dtde);
            }
        }
        
    }
    
    
    
}
