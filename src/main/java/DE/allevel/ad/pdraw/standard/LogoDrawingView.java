package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.figures.PolyLineFigure;
import CH.ifa.draw.framework.DrawingEditor;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.framework.Handle;
import CH.ifa.draw.framework.Painter;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.FigureEnumerator;
import CH.ifa.draw.standard.NullHandle;
import CH.ifa.draw.standard.OnlineWatchPainter;
import CH.ifa.draw.util.Storable;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.DnDTabbedPane;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.hardware.Logo6;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.logo.util.security.SecurityUtil;
import DE.allevel.ad.pdraw.action.DeleteFiguresAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.LogoFigureSelection;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.ButtonFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.ISimulationValueMonitor;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.ConnectorConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.MultiHeadConstraint;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.util.GridInfo;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;
import DE.allevel.ad.pdraw.util.SelectionPainter;
import DE.allevel.ad.udf.UDFBlockFigure;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Implementation of the graphical view of a drawing.
 * Especially for LOGO! Comfort.<p>
 */
public class LogoDrawingView extends AbstractLogoDrawingView{

   // member variables
   // =====================================================================
   protected boolean fSimulationUpdate;

   //-----------------------------------------------------------------------------
   /**
    * Drop Target Listener that forwards drag and drop events to the tool currently active.
    * Without an accepting tool the events go to the next upper drop target.
    */
   protected class DrawingDropTargetHandler implements DropTargetListener {
      /**
       * This is set in dragEnter only when the active tool accepts the drag. While it is null,
       * every later event goes to the parent drop target.
       */
      protected LogoAbstractTool  fReceivingTool;

      /**
       * A drag has entered this component. Get resp tool and initialise drop for this tool.
       * In case no LOGO! tool active, redirect to the parent component's drop target.
       */
      public void dragEnter(DropTargetDragEvent evt) {
         // forward event to active tool
         Tool tool = getEditor().tool();
         // Only the tool chosen here receives the rest of this drag (over, exit and drop), even if
         // the active tool changes meanwhile.
         if ((tool instanceof LogoAbstractTool) && ((LogoAbstractTool) tool).acceptDragAndDrop(evt)) {
            // we have active LOGO! tool
            fReceivingTool = (LogoAbstractTool) tool;
            fReceivingTool.dragEnter(evt, LogoDrawingView.this);
         } else {
            // no active LOGO! tool, forward event to upper drop listener
            DropTarget dropTar = getParentDropTarget();
            if (dropTar != null) {
               dropTar.dragEnter(evt);
            }
         }
      }

      /**
       * The drag operation has departed.
       */
      public void dragExit(DropTargetEvent evt) {
         // check whether we have active LOGO! tool
         if (fReceivingTool != null) {
            // we have active LOGO! tool, do it
            fReceivingTool.dragExit(evt, LogoDrawingView.this);
            // Resetting it makes the next drag start with a fresh dragEnter check.
            fReceivingTool = null;
         } else {
            // no active LOGO! tool, forward event to upper drop listener
            DropTarget dropTar = getParentDropTarget();
            if (dropTar != null) {
               dropTar.dragExit(evt);
            }
         }
      }

      /**
       * A drag is ongoing and has passed over this component.
       */
      public void dragOver(DropTargetDragEvent evt) {
         // check whether we have active LOGO! tool
         if (fReceivingTool != null) {
            // we have active LOGO! tool, do it
            fReceivingTool.dragOver(evt, LogoDrawingView.this);
         } else {
            // no active LOGO! tool, forward event to upper drop listener
            DropTarget dropTar = getParentDropTarget();
            if (dropTar != null) {
               dropTar.dragOver(evt);
            }
         }
      }

      /**
       * Drop data to active tool
       */
      public void drop(DropTargetDropEvent evt) {
         // check whether we have active LOGO! tool
         if (fReceivingTool != null) {
            // we have active LOGO! tool, do it
            fReceivingTool.drop(evt, LogoDrawingView.this);
            // The receiver is reset after the drop as well. The view is activated with
            // manually=false, so activateCurrentView does not restore the tree tool.
            fReceivingTool = null;
            
            activateCurrentView(false);
         } else {
            // no active LOGO! tool, forward event to upper drop listener
            DropTarget dropTar = getParentDropTarget();
            if (dropTar != null) {
               dropTar.drop(evt);
            }
         }
      }

      /**
       * Reports a change of the drop action.
       */
      public void dropActionChanged(DropTargetDragEvent dtde) {
         // The action change is only printed. It is not forwarded to the tool or to the parent.
         System.out.println("Drop Action changed!!!");
      }

      /**
       * Return the next upper DropTarget, if available.
       * @return DropTarget or null.
       */
      private DropTarget getParentDropTarget() {
         // The search starts at this view's parent, so the view's own drop target from the
         // constructor is skipped. It stops at the first ancestor that has one.
         Component p = LogoDrawingView.this;

         while (true) {
            // check for end of loop, if top view has no drop target
            if (p == null) {
               break;
            }

            p = p.getParent();
            if ((p == null) || (p.getDropTarget() != null)) {
               break;
            }
         }

         // Returns null when no ancestor up to the top has a drop target, and the callers then
         // drop the event.
         if (p != null) {
            return p.getDropTarget();
         }

         return null;
      }
   }
   
   //-----------------------------------------------------------------------------
   /** 
    * needed for serializing 
    */
   private void readObject(ObjectInputStream s) {
   }
   /** 
    * needed for serializing 
    */
   private void writeObject(ObjectOutputStream s) throws IOException {
      System.out.println("LogoDrawingView.writeObject()"); 
   }

   protected boolean fSelectionMarking = false;
   private transient SelectionPainter fSelectionPainter;

   //-----------------------------------------------------------------------------
   /**
   *   LogoDrawingView Constructor.
    */
   public LogoDrawingView(DrawingEditor newEditor, int newWidth, int newHeight) {
       super(newEditor, newWidth, newHeight);
       // mouse handling for the parameter box
       ParameterBoxMouseListener listener = new ParameterBoxMouseListener();
       addMouseListener(listener);
       addMouseMotionListener(listener);
       
       setLayout(null);

       ((Editor) newEditor).addView(this);
    
       // Any non-null text registers the view with the Swing tooltip manager. The text actually
       // shown comes from getToolTipText(MouseEvent).
       setToolTipText("tooltip");
       
       setBorder(null);
       
       // suppress the handling of some keys
       Action dummyAction = new AbstractAction(){
           public void actionPerformed(ActionEvent e) {
           }
       };
       // The arrow keys are bound to an action that does nothing, so this view's binding handles
       // them and bindings higher up never see them.
       getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), dummyAction);
       // The action map key is the action object itself, and it must match the value used in the
       // input map.
       getActionMap().put(dummyAction, dummyAction);
       getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), dummyAction);
       getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), dummyAction);
       getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), dummyAction);

       // drop support
       new DropTarget(this, new DrawingDropTargetHandler());
       setAutoscrolls(true);
       CSH.setHelpIDString( this, "editor.name.fupEditor" );
   }

   @Override
   public void finalize() {
      if(Global.debug) System.out.println("finalize " + this);
   }

   /**
    * Returns the editor.
    */
   public LogoComfort editor() {
      return (LogoComfort)super.editor();
   }
   
   /**
    * Finds a Handle
    */
   public Handle findHandle(int x, int y) {
      Enumeration k;
      Handle handle;

      k = selectionHandles();
      while (k.hasMoreElements()) { 
         handle = (Handle)k.nextElement();
         // A NullHandle is never returned even if it holds the point. The first match in
         // selectionHandles order wins, and null means no handle was hit.
         if (handle.containsPoint(x, y) && !(handle instanceof NullHandle)) {
            return(handle);
         }
      }
      return(null);
   }

   //-----------------------------------------------------------------------------
   /**
    * Implementing the Cloneable interface
    */
   public Object clone() {
      super.clone();
       
      // The constructor also registers the new view with the editor.
      LogoDrawingView v = new LogoDrawingView(getEditor(), getWidth(), getHeight());
      cloneAttribute(v);
      return(v);
   }

   /**
    * Copies the attributes of this view to the clone.
    * This method is called by clone()
    *      @param    v The clone to get the attributes
    */
   protected void cloneAttribute(LogoDrawingView v) {
      v.setDrawing(drawing());
      // The clone shares the drawing and the selection object, so a selection change in one view
      // shows in the other.
      v.fSelection = fSelection;
      v.fUpdateStrategy = fUpdateStrategy;
      v.fSelectionMarking = fSelectionMarking;
      
      // getSelectionPainter creates the clone's painter and foreground. Pointing it at the
      // source's selection drawing and observing that drawing makes update() repaint the clone
      // too.
      SelectionPainter painterClone = v.getSelectionPainter();
      painterClone.setDrawing(getSelectionPainter().getDrawing());
      painterClone.getDrawing().addObserver(v);
      // The constrainer is built from the clone's own GridInfo.
      v.setConstrainer(new LogoGridConstrainer(new GridInfo(v)));
      
      Enumeration e = getBackgrounds().elements();
      while (e.hasMoreElements()) {
          v.addBackground((Painter)e.nextElement());
      }      
   }
   
   /**
    * The <code>checkDamage</code> forces the view to
    * screen update its damaged areas immediately.
    * The normal update mechanism in java is based on a delayed
    * update using the method <code>repaint</code>. That method also
    * combines multiple <code>repaint</code> requests into one.
    * However in some cases this behavior is not desired.
    * In that case the method <code>checkDamage</code> can be
    * called. It forces the damaged areas to be repaired immediately.
    */
   public synchronized void checkDamage() {
      super.checkDamage();
      // The selection layer's drawing is flushed after the main drawing.
      getSelectionPainter().getDrawing().checkDamage();	
   }

   /**
    * Returns the drawing of the view.
    */
   public LogoDrawing drawing() {
      return (LogoDrawing)fDrawing;
   }
   
   //-----------------------------------------------------------------------------
   /**
   *   Manage the simulation drawing.
    */
   public void drawSimulation(Graphics g, boolean showSignalStates, boolean showParameterValues) {
      
      Graphics2D g2 = (Graphics2D)g.create();
      // Zoom is in percent, so 150 draws at a scale of 1.5. The scaling is done on a copy of g,
      // which is disposed at the end so the caller's Graphics stays unscaled.
      if (getZoomManager().getZoom() != 100) {
          double scale = (double)getZoomManager().getZoom() / 100.0;
          g2.scale(scale, scale);
          drawing().drawSimulation(g2, showSignalStates, showParameterValues);
      } else {
          drawing().drawSimulation(g2, showSignalStates, showParameterValues);
      }
      /* draw foreground */
      drawFigureInForeground(g2, fForegrounds);
      g2.dispose();
   }
   
   private void drawFigureInForeground(Graphics2D g2, Vector fForegrounds2){
      if(fForegrounds2 == null) {
         return;
      }
      for (int i=0; i<fForegrounds2.size(); i++) {
         Object obj = fForegrounds2.elementAt(i);
         // Only OnlineWatchPainter foregrounds are drawn here, and the other foregrounds are
         // skipped.
         if (obj instanceof OnlineWatchPainter){
            OnlineWatchPainter p = (OnlineWatchPainter)obj;
            Set<Figure> figures = p.getFigures();
            for (Figure f : figures) {
               if (f instanceof ISimulationValueMonitor) {
                  ((ISimulationValueMonitor) f).drawingMonitoringValue(g2);
               }
            }
         }
      }
   }


   @Override
   public LogoComfort getEditor() {
      return editor();
   }
   
   //-----------------------------------------------------------------------------
   /**
   *   Maximum size.
    */
   public Dimension getMaximumSize() {
      // Capping the maximum at the preferred size keeps layouts from stretching the view past the
      // drawing.
      return getPreferredSize();
   }

   /**
    * Add a selectable figure to the selection.
    * @param figure Figure to add
    */
   public void addToSelection(Figure figure) {
       // Figures that are not selectable are ignored.
       if (figure.isSelectable()) {
           super.addToSelection(figure);
       }
   }
   
   /**
    * Add all associated BlockFigures of a BlockConstraint to the selection.
    * 
    * @param constrainer
    */
   public void addToSelection(FigureConstraint constrainer) {
       // The constraint's own figure is added without the isSelectable check. Figures of a
       // MultiHeadConstraint go through addToSelection(Figure) and are checked one by one.
       if (constrainer.getFigure() != null) {
           super.addToSelection(constrainer.getFigure());
       } else if (constrainer instanceof MultiHeadConstraint) {
           Vector ctrFigures = new Vector();
           ((MultiHeadConstraint) constrainer).getFigures(ctrFigures);
           for (Iterator ctrIter = ctrFigures.iterator(); ctrIter.hasNext();) {
               addToSelection((Figure) ctrIter.next());
           }
       }
   }

   /**
    * @see DE.allevel.ad.logo.app.AbstractLogoDrawingView#getModel()
    */
   public Model getModel() {
      return drawing();
   }

   /**
    * Calculate the preferred size as the maximum from the super.getPreferredSize
    * and (50|50)
    */
   public Dimension getPreferredSize() {
      Dimension d = super.getPreferredSize();
      // Example: 0x0 becomes 50x50, and 30x200 becomes 50x200.
      d.width = Math.max(50, d.width);
      d.height = Math.max(50, d.height);
      return d;
   }

   
   /**
    * Realize the snap/fixed attribute for block figure. Move point is attracted to
    * the nearest raster or bring the moved element into the range of the snap
    * grid.
    */
   public Dimension getSnapVector(Figure f, int dx, int dy) {
       int startX, startY;
       Point p = new Point();
       GridInfo fGridInfo = getGridInfo();
       // Without grid info there is never any snapping.
       if (null == fGridInfo) {
          return new Dimension(0, 0);
       }
       //for Block
       if (f instanceof BlockFigure) {
           if (!fGridInfo.gridAttractionIsOn()) {
               return new Dimension(0, 0);
           }
           p = ((BlockFigure) f).getAlignmentAnchor();
           //for ElbowConncection
       } else if (f instanceof FixedElbowConnection) {
           if (!fGridInfo.gridConnectionAttractionIsOn()) {
               return new Dimension(0, 0);
           }
           // For an elbow connection the anchor is measured against the top-left corner of the
           // start/end box. Example: startX=20, dx=5, anchor.x=23, stepX=10 gives 20+5-3=22, while
           // an anchor at x=10 (left of 20) is used directly.
           startX = Math.min(((FixedElbowConnection)f).startPoint().x, ((FixedElbowConnection)f).endPoint().x);
           startY = Math.min(((FixedElbowConnection)f).startPoint().y, ((FixedElbowConnection)f).endPoint().y);
           int temp = (((FixedElbowConnection)f).getAlignmentAnchor().x < startX ?
                                   ((FixedElbowConnection)f).getAlignmentAnchor().x  : 
                                   startX + dx - ((FixedElbowConnection)f).getAlignmentAnchor().x % getConstrainer().getStepX());
           // The y axis works the same way with a 2 pixel offset. The anchor.y+2 result is used
           // when it lies above startY, and otherwise the remainder is subtracted and then 2 more.
           p.setLocation(temp, ((((FixedElbowConnection)f).getAlignmentAnchor().y + 2 < startY) ? (((FixedElbowConnection)f).getAlignmentAnchor().y + 2)  : (startY + dy - ((FixedElbowConnection)f).getAlignmentAnchor().y % getConstrainer().getStepY() - 2)));
        } 
        // The result is the offset from p to its constrained point. If p=(22,40) snaps to (20,40),
        // the vector is (-2,0). For other figure types p stays at (0,0).
        Point p2 = (null != getConstrainer()) ? getConstrainer().constrainPoint(p) : p;
        
        return new Dimension(p2.x - p.x, 
                                    p2.y - p.y);
    }

    /**
    * Determine this Tooltip Text from the IfcObject under the Mouse
    */
    public String getToolTipText(MouseEvent event) {
        // Mouse coordinates are converted to unzoomed drawing coordinates before the figure is
        // looked up.
        ScalableMouseEvent smEvent = new ScalableMouseEvent(event, 
                                  getZoomManager().getZoom());
        Figure f = drawing().findFigure(smEvent.getX(), smEvent.getY());
        if (f instanceof CutConnectFigure) {    
            return((CutConnectFigure)f).getTooltip(drawing());
        } else if (f instanceof DE.allevel.ad.pdraw.figures.BlockFigure) {
      // BlockFigure
            return(((DE.allevel.ad.pdraw.figures.BlockFigure)f).getBlock().getToolTipText());
        } else if (f instanceof DE.allevel.ad.pdraw.figures.ButtonFigure) {
      // ButtonFigure
            return((DE.allevel.ad.pdraw.figures.ButtonFigure)f).getToolTip();
        } else if (f instanceof OnlineTestTool.CurrentParameterComponentFigure) {
      // Parameter from current instruction for deletion in online test
         Figure fButton = drawing().findFigureInside(smEvent.getX(), smEvent.getY());
         // The instanceof test also covers null.
         if ((fButton != null) && (fButton instanceof ButtonFigure)) {
            return((DE.allevel.ad.pdraw.figures.ButtonFigure)fButton).getToolTip();
          }
      }
   
      // if not BlockFigure: Search IfcFigure
            f = drawing().findFigureInside(smEvent.getX(), smEvent.getY());
        if (f instanceof InputIfcFigure) {
         // InputIfcFigure
            return((InBlockConnector)((InputIfcFigure)f).getBlockConnector()).getName();
        } else if (f instanceof OutputIfcFigure && f.container() instanceof UDFBlockFigure) {
         // OutputIfcFigure
            return((OutBlockConnector)((OutputIfcFigure)f).getBlockConnector()).getName();
        }
        return(null);
    }
    
    /**
    * Get size of Drawing in 100% not zoomed mode.
    * Needed by the zoom manager function to calc the new min. size in percent.
    * 
    * @return  Size of the whole drawing 100%.
    */
    public Dimension getViewSize100() {
      return drawing().getViewSize100();
   }
   
  /**
   * Indicates whether the selection marking is switched on or not.
   * 
   * @return True if the selection marking is on else false.
   */
  public boolean isSelectionMarking() {
      return fSelectionMarking;
  }
  
  public boolean isSimulationUpdate() {
    return fSimulationUpdate;
  }

   //-----------------------------------------------------------------------------
   /**
    * Backspace and delete remove the selected figures, other keys are handled as usual
    */
   public void keyPressed(KeyEvent e) {
      // With an empty selection Backspace or Delete is dropped and never reaches super.keyPressed.
      int keysExcepted[] = {KeyEvent.VK_BACK_SPACE, KeyEvent.VK_DELETE};
      boolean keyFound = false;
      for(int i=0; i<keysExcepted.length; i++ ) { 
         if( e.getKeyCode() == keysExcepted[i] ) { 
            keyFound = true;
            break;
         }
      }
      if( keyFound ) {
         Vector selectedFigures = selection();
         if(selectedFigures == null || selectedFigures.isEmpty()) {
            return;
         }
         ActionManager actionManager = editor().getActionManager();
         // The delete action is looked up by its simple class name.
         DeleteFiguresAction action = (DeleteFiguresAction)actionManager.getActionFactory().getAction(DeleteFiguresAction.class.getSimpleName());
         actionManager.invokeAction(action);
      } else {
         super.keyPressed(e);
      }
   }

   // switch back to the selection tool after a click
   public void mouseClicked(MouseEvent e) {
      super.mouseClicked(e);
      // After every click the editor switches back to the selection tool.
      editor().invokeSelectionToolAction();
   }
   
   @Override
   protected void activateCurrentView(boolean manually) {
      super.activateCurrentView(manually);
      boolean isTreeMode = InstructionsTreeUtils.isTreeSelectedMode(this);
      // The tree tool is restored only for manual activation.
      if (isTreeMode && manually) {
         InstructionsTreeUtils.recoverImageTreeTool(this);
      }
   }
   
   public void mouseEntered(MouseEvent e) {
      super.mouseEntered(e);
      boolean isTreeMode = InstructionsTreeUtils.isTreeSelectedMode(this);
      if (isTreeMode) {
         InstructionsTreeUtils.recoverImageTreeTool(this);
      }
   }
   
   @Override
   public void mousePressed(MouseEvent e) {
	   // The view becomes active before the tool sees the press.
	   editor().setActiveView(this);
	   super.mousePressed(e);
   }
   
   @Override
   public void repaint() {
      // A plain repaint() only covers the visible area, not the whole drawing.
      Rectangle r = getVisibleRect();
      repaint(r);
   }
  
   /**
    * Sets a flag that define whether its a simulation update or not.
    * 
    * @param newSimulationUpdate boolean draw in simulation mode
    */
   public void setSimulationUpdate(boolean newSimulationUpdate){
       fSimulationUpdate = newSimulationUpdate;
   }
   
   //-----------------------------------------------------------------------------
   /**
    * Update this LogoDrawingView
    */
   public void update(Observable o, Object arg) {
      double scale = (double)getZoomManager().getZoom()/100.0;

      // Changes from the selection layer's drawing are handled the same way as changes from the
      // main drawing.
      if ((o == drawing()) || (o == getSelectionPainter().getDrawing())) {
         // A null arg means a simulation update, which repaints the whole visible area and sets
         // the flag for the painting code. A Rectangle is given in drawing coordinates and is
         // scaled to the view. For example, at zoom 200, (10,10,5,5) repaints (20,20,10,10).
         if ((arg == null) || (arg instanceof Rectangle)) {
                /*
                 * in simulation mode is arg NULL, in other case it is the rectangle
                 * to be repainted
                 */
                Rectangle r = (Rectangle)arg;
                
                if (r == null) {
                   setSimulationUpdate(true);
                   r = getVisibleRect();
                   repaint(r.x, r.y, r.width, r.height);
                } else {
                   setSimulationUpdate(false);
                   r = new Rectangle((int)(r.x*scale), (int)(r.y*scale), (int)(r.width*scale), (int)(r.height*scale));
                   repaint(r.x, r.y, r.width, r.height);
                }
            } else if ((arg instanceof String) && ((String)arg == "drawingSizeChanged")) {
                // Invalidating and revalidating lets the enclosing layout pick up the new
                // preferred size before the repaint.
                getViewComponent().invalidate();
                revalidate();
                Rectangle r = getVisibleRect();
                repaint(r.x, r.y, r.width, r.height);
            }
        }
    }
    
    public FigureSelection getFigureSelection() {
        // The selection is taken in z-order and tagged with the diagram's programming language
        // name.
        LogoFigureSelection selection = new LogoFigureSelection(selectionZOrdered());
        selection.setType(drawing().getWiringDiagram().getProgrammingLanguage().getName());
        return(selection);
    }

    /*
    * @see javax.swing.JComponent#getToolTipLocation(MouseEvent)
     */
    public Point getToolTipLocation(MouseEvent event) {
        String tip = getToolTipText (event);

        // A null or empty tip returns null, so Swing uses its own location.
        if (tip == null || tip.equals("")) {
            return null;
        }
        Point p = null;
        if (event.getComponent().getCursor().getType() == Cursor.CUSTOM_CURSOR) {
            // With a custom cursor the tip is placed 40 pixels below the pointer.
            p = new Point( event.getX(),  event.getY() + 40 );
        } else {
            p = super.getToolTipLocation(event);
        }
        return p;
    }
   
    /**
    * @see CH.ifa.draw.framework.DrawingView#setDrawing(Drawing)
     */
    public void setModel(Model newDrawing) {
        // Any other model type is rejected before the view is touched.
        if (!(newDrawing instanceof LogoDrawing)) {
            throw new IllegalArgumentException("Only a LogoDrawing can be used as a model for a LogodrawingView.");
        }
        setDrawing((LogoDrawing)newDrawing);
    }
    
    /*
     * Marks the connections of a selected figure in the selection layer.
     */
    protected void figureSelected(Figure f) {
       if(fSelectionMarking) {
          SelectionPainter painter = getSelectionPainter();
          if (f instanceof BlockFigure) {
             ArrayList blkInFigs = ((BlockFigure) f).getInputIfcFigures();
             ArrayList inFigs = (((BlockFigure) f).getParameterBoxFigure() == null) ? new ArrayList() : ((BlockFigure) f).getParameterBoxFigure().getInputFigureList();
             blkInFigs.addAll(inFigs);
             Iterator ifcIter = blkInFigs.iterator();
             // One index is used per connector, inputs first and outputs after them. A skipped
             // parameter input does not advance it. Example: inputs A, P(parameter), B and outputs
             // C, D get 0, 1, 2, 3.
             int locIdx = 0;

             while (ifcIter.hasNext()) {
                BlockIfcFigure inFig = (BlockIfcFigure)ifcIter.next();
                // parameter input connectors are skipped
                if (inFig.getBlockConnector() instanceof ParameterInBlockConnector) {
                   continue;
                }
                Iterator lineIter = ((ConnectorConstraint)inFig.getConstraint()).getConnectionLineConstraints().iterator();
                while (lineIter.hasNext()) {
                   ConnectionLineConstraint clc = (ConnectionLineConstraint)lineIter.next();
                   PolyLineFigure w = (PolyLineFigure)clc.getFigure();
                   // Lines whose constraint is marked deleted are not marked.
                   if (!w.getConstraint().isDeleted()) {
                      painter.add(w, locIdx);
                   }
                }
                locIdx ++ ;
             }

             blkInFigs = ((BlockFigure) f).getOutputIfcFigures();
             inFigs = (((BlockFigure) f).getParameterBoxFigure() == null) ? new ArrayList() : ((BlockFigure) f).getParameterBoxFigure().getOutputFigureList();
             blkInFigs.addAll(inFigs);
             ifcIter = blkInFigs.iterator();
             while (ifcIter.hasNext()) {
                BlockIfcFigure inFig = (BlockIfcFigure)ifcIter.next();
                Iterator lineIter = ((ConnectorConstraint)inFig.getConstraint()).getConnectionLineConstraints().iterator();
                while (lineIter.hasNext()) {
                   ConnectionLineConstraint clc = (ConnectionLineConstraint)lineIter.next();
                   PolyLineFigure w = (PolyLineFigure)clc.getFigure();
                   if (!w.getConstraint().isDeleted()) {
                      painter.add(w, locIdx);
                   }
                }
                locIdx ++ ;
             }
             // Flag 3 marks the blocks whose parameters refer to this block, and figureDeselected
             // clears them with 0.
             markerReferedFigure((BlockFigure)f, 3);
          } else if (f instanceof PolyLineFigure) {
             // A selected line on its own is always marked with index 0.
             getSelectionPainter().add((PolyLineFigure) f, 0);
          }
       }

    }
    
    /**
    * Get the SelectionFigure in the editor
    * 
    * @return SelectionFigures in the current editor
    */
    public SelectionPainter getSelectionPainter() {
        // The painter is created and added as a foreground only once. The field is transient, so
        // it is rebuilt on first use.
        if (fSelectionPainter == null) {
            fSelectionPainter = new SelectionPainter(this);
            addForeground(fSelectionPainter);
        }
        return(fSelectionPainter);
    }
    
    /*
     * Removes the marking of a deselected figure from the selection layer.
     */
    protected void figureDeselected(Figure f) {
        if(fSelectionMarking) {
            SelectionPainter painter = getSelectionPainter();
            if (f instanceof BlockFigure) {
                ArrayList blkInFigs = ((BlockFigure) f).getInputIfcFigures();
                ArrayList inFigs = (((BlockFigure) f).getParameterBoxFigure() == null) ? new ArrayList() : ((BlockFigure) f).getParameterBoxFigure().getInputFigureList();
                blkInFigs.addAll(inFigs);
                Iterator ifcIter = blkInFigs.iterator();
                while (ifcIter.hasNext()) {
                    BlockIfcFigure inFig = (BlockIfcFigure)ifcIter.next();
                    
                    // Removal is unconditional. It takes the connector figures and every line,
                    // including parameter connectors and deleted lines, so nothing added by
                    // figureSelected is left behind.
                    painter.remove(inFig);
                    Iterator lineIter = ((ConnectorConstraint)inFig.getConstraint()).getConnectionLineConstraints().iterator();
                    while (lineIter.hasNext()) {
                        ConnectionLineConstraint clc = (ConnectionLineConstraint)lineIter.next();
                        painter.remove((PolyLineFigure)clc.getFigure());
                    }
                }

                blkInFigs = ((BlockFigure) f).getOutputIfcFigures();
                inFigs = (((BlockFigure) f).getParameterBoxFigure() == null) ? new ArrayList() : ((BlockFigure) f).getParameterBoxFigure().getOutputFigureList();
                blkInFigs.addAll(inFigs);
                ifcIter = blkInFigs.iterator();
                while (ifcIter.hasNext()) {
                    BlockIfcFigure inFig = (BlockIfcFigure)ifcIter.next();
                    painter.remove(inFig);
                    Iterator lineIter = ((ConnectorConstraint)inFig.getConstraint()).getConnectionLineConstraints().iterator();
                    while (lineIter.hasNext()) {
                        ConnectionLineConstraint clc = (ConnectionLineConstraint)lineIter.next();
                        painter.remove((PolyLineFigure)clc.getFigure());
                    }
                }
                markerReferedFigure((BlockFigure)f, 0);
            } else if (f instanceof PolyLineFigure) {
                getSelectionPainter().remove((PolyLineFigure) f);
            }
        }
    }
    
    /**
     * Set the SelectionMarkingMode.
     * If SelectionMarkingMode is true the components of selected Figures are marked in the selection layer.
     * 
     * @param selectionMarking whether the selection marking is switched on
     */
    public void setSelectionMarking(boolean selectionMarking) {
      fSelectionMarking = selectionMarking;
      
      // All marks and painter entries are cleared first. Only then is the current selection marked
      // again, so switching the mode never leaves stale marks.
      clearAllSelectionMarker();
      getSelectionPainter().removeAll();
      if(selectionMarking) {
         FigureEnumeration figures = selectionElements();
         while(figures.hasMoreElements()) {
            Figure   figure = (Figure)figures.nextElement();
            figureSelected(figure);
         }      
         // The selection layer has its own drawing, so its damage has to be flushed separately.
         getSelectionPainter().getDrawing().checkDamage();
      } else {
         
         FigureEnumeration figures = selectionElements();
         while(figures.hasMoreElements()) {
            Figure   figure = (Figure)figures.nextElement();
            if (figure instanceof BlockFigure) {
               markerReferedFigure((BlockFigure)figure, 0);
            }
         }
      }
   }
   
   /**
    * This scans every other block's parameter items. Each item that is a reference into a
    * parameter of blkFig's block gets flag fg set on its block's figure. The cost is blocks ×
    * items.
    */
   private void markerReferedFigure(BlockFigure blkFig, int fg){
      Block selBlock = blkFig.getBlock();
      Vector mvBlks = drawing().getWiringDiagram().getBlocks();
      for (int i = 0; i < mvBlks.size(); i ++) {
         Block blk = (Block)mvBlks.get(i);
         if (blk == selBlock) {
            continue;
         }
         
         if (blk.getParameter() != null) {
            ParameterItemList pil = blk.getParameter().getParameterItems();
            for (int j = 0; j < pil.size(); j ++) {
               Object example = ((ParameterItem)pil.get(j)).getInstanceForParameter(blk.getParameter()).getValue();
               if (example instanceof ValueOrItemReference && ((ValueOrItemReference)example).isReference()) {
                  Block referBlk = ((ValueOrItemReference)example).getReference().getParameter().getBlock();
                  if (referBlk == selBlock) {
                     BlockFigure bf = drawing().getBlockFigure(blk);
                     // Blocks without a figure in this drawing are skipped.
                     if (bf != null) {
                        bf.setToBeReplaced(fg);
                     }
                  }
               }
            }
         }
      }
      invalidate();
   }
   
   private void clearAllSelectionMarker() {
      FigureEnumeration figures = drawing().figures();
      while(figures.hasMoreElements()) {
         Figure   figure = (Figure)figures.nextElement();
         // Only figures that are currently marked are reset.
         if (figure instanceof BlockFigure && ((BlockFigure)figure).isMarkerRefered()) {
               ((BlockFigure)figure).setToBeReplaced(0);
         }
      }
   }
   
   /**
    * Download the data
    * 
    * @param dt The DataTransfer object to transfer the data to a device
    */
   public void download(DataTransfer dt) throws ProgramException, ExceptionAlreadyHandledException {
      ApplicationSurface iAppWindow = Application.getInstance().getApplicationSurface();
      WiringDiagram outWiringDiagram = drawing().getWiringDiagram();
      try {
         //-- Test if hardware is big enough
        Hardware remoteHardware = dt.getHardware();
        Log.println(remoteHardware.getLocalizedPath() + remoteHardware.getLocalizedName());
        ArrayList errorList = new ArrayList();
        // handleUnsuitableDownloadError always throws, so an unsuitable device ends the download
        // here.
        if (!outWiringDiagram.isSuitable(remoteHardware, errorList)) {
            handleUnsuitableDownloadError(outWiringDiagram, errorList);
        }
        // The softkey warning is only advisory, and the download continues after it.
        if (isNeedSoftkeyWarning(remoteHardware, outWiringDiagram)) {
            //ask softkey warning
            JOptionPane.showMessageDialog(iAppWindow, Language.getString("msg.download.softkeywarning",
                    "That message text with softkey may display wrong. We recommend you re-edit softkey firstly."), "Warning",
                    JOptionPane.WARNING_MESSAGE);   
        }
         String hardwareName = outWiringDiagram.getHardware().getName();
         // prepareDownload runs on the drawing's own hardware object when the names match, and on
         // the remote one otherwise.
         if (remoteHardware.getName().equals(hardwareName)) {
            ((Logo)outWiringDiagram.getHardware()).prepareDownload(dt, outWiringDiagram);
         } else {
            ((Logo)remoteHardware).prepareDownload(dt, outWiringDiagram);
         }
         if (remoteHardware.getName().equals("Unknown")) {
            // An answer equal to 3 aborts with two log entries. Any other answer goes on to the
            // download.
            int    answer = new LogoError(iAppWindow, "error.com.downloadToUnknown", "Hardware unknown! \nDo you want to transfer data?", JOptionPane.QUESTION_MESSAGE, LogoError.YES_NO).display();
            if(3 == answer) {
               // ... refuse download
               ProgramException e = new ProgramException();
               e.setLog(Language.getString("error.com.remoteHardwareUnknown", "Remote Hardware unknown"));
               e.setLog(Language.getString("error.com.userAbort", "Transmission aborted by user"));
               throw e;
            }
         }
         // With the same hardware name the program is downloaded as it is. Otherwise a separate
         // copy is built for the remote device, so the open drawing is never switched to other
         // hardware.
         WiringDiagram wd4Download = null;
            if (remoteHardware.getName().equals(hardwareName)) {
               wd4Download = outWiringDiagram.getFup();
            } else {
               wd4Download = new WiringDiagram(outWiringDiagram.getHardware());
               //Step1. 
               //clone all drawing statuses firstly.
               DrawingProperties nprop = (DrawingProperties)Util.deepCopy(outWiringDiagram.getDrawingProperties());
               MessageGlobalInfo clonedMsgGlblInfo = (MessageGlobalInfo) Util.deepCopy((Storable) outWiringDiagram.getMessageGlobalInfo());
               wd4Download.setDrawingProperties(nprop);
               wd4Download.setMessageGlobalInfo(clonedMsgGlblInfo);

               if (outWiringDiagram.getHardware().supports("supportNetwork")) {
                  wd4Download.setNetworkInfo(outWiringDiagram.getNetworkInfo().deepCopy(wd4Download.getHardware()));
                  wd4Download.setBlockVMMappingInfo(outWiringDiagram.getBlockVMMappingInfo());
               }
              
               // Going from non-security to security hardware switches S7 and Modbus access on in
               // the copy. The source drawing's properties stay as they are, because the copy
               // works on deep copies.
               if (SecurityUtil.isSecurityHardware(remoteHardware) && !(SecurityUtil.isSecurityHardware(outWiringDiagram.getHardware()))) {
                  wd4Download.getDrawingProperties().setS7Access(true);
                  wd4Download.getDrawingProperties().setModbusAccess(true);
               }

               //Step2. 
               //insert all blocks to that drawing firstly
               HashMap dict = new HashMap();
               // Blocks are inserted while the copy still has the original hardware. setHardware
               // below can then report which blocks it had to substitute.
               wd4Download.insert(outWiringDiagram, dict);

               // An insert error is printed and stops the download before anything is compiled.
               if(dict.get("err") != null){
                  // Error occures
                  String s = (String)dict.get("err");
                  System.out.println("FATAL ERROR in HardwarePanel.storeFieldContents():" + s);
                  throw new ProgramException(s);
               }

               //Step3. 
               //switch to the remote hardware and replace the substituted blocks
               HardwareChangedEvent hevent =  wd4Download.setHardware(remoteHardware);
               Hashtable substBlocksDict = hevent.getSubstitutedBlocksDictionary();

               // Each substituted block is swapped in one by one. An empty dictionary leaves the
               // copy as it is.
               if (substBlocksDict.size() > 0) {
                  Iterator iter = substBlocksDict.entrySet().iterator();
                  while (iter.hasNext()) {
                     Map.Entry e = (Map.Entry)iter.next();
                     Block oldBlock = (Block)e.getKey();
                     Block newBlock = (Block)e.getValue();
                     wd4Download.replace(oldBlock, newBlock);
                  }
               }
            }
         
         
         // If dest is Logo! 8 and source is Logo! 6 then we have change the m27 setting
         if (outWiringDiagram.getHardware() instanceof Logo6 
               && !(outWiringDiagram.getHardware() instanceof Logo8Update2)
               && remoteHardware instanceof Logo8Update2) {
            change2FollowM27Setting(wd4Download);

         }

         // After the hardware switch above, wd4Download's hardware is the remote one, so compiling
         // targets the device.
         wd4Download.getHardware().getCompilerToHardware().compile(wd4Download, wd4Download.getHardware());
         if (wd4Download.getHardware().supports("supportLayoutMemory")) {
            // A layout that does not fit only shows a warning. The download still goes ahead.
            boolean ret = wd4Download.getHardware().getCompilerToHardware().compileLayout(this, wd4Download.getHardware());
            // show a warning if the layout exceeds the location memory size
            if (!ret) {
               JOptionPane.showMessageDialog(iAppWindow, Language.getString("msg.com.BinFileLocationSizeExceed", "exceed location memory size"), "Warning", JOptionPane.WARNING_MESSAGE);   
            }
         }
         if (!dt.isTransmissionPossible(iAppWindow)) {
            dt.rebuildConnection();
         }
         // Download as many times as configured
         for (int i = 0; i < LogoProperties.instance().getIntProperty("downloadCount", 1); i++) {
            wd4Download.getHardware().downloadProgram(dt, wd4Download);
         }
      } catch (ExceptionAlreadyHandledException e) {
         e.printStackTrace();
         //Check the result of the transfer
         if (e.getMessage().contains("ERROR_USER_CANCEL")) {
            throw new ExceptionAlreadyHandledException();
         } else if ("Exception already handled downstairs:NotInSameSubnet".equals(e.getMessage())) {
            throw new ProgramException("NotInSameSubnet");
         } else {
            //Do other failure operation
            throw new ProgramException();
         }
      }
   }
   
   private void handleUnsuitableDownloadError(WiringDiagram outWiringDiagram, ArrayList errorList) throws ProgramException {

      // Get the Hardware object needed for this Wiring Diagram
      Hardware[] needed = outWiringDiagram.getSuitableHardware(new ArrayList());
      // This needs getSuitableHardware to return at least one entry, because only the first one is
      // named in the message.
      String hardWareString = needed[0].getLocalizedPath() + needed[0].getLocalizedName();


      hardWareString = Language.getString("error.com.remoteHardwareToSmall", 
                                          "Remote device not usable.", hardWareString);

      // Check if log needed
      ProgramException e = new ProgramException(hardWareString);
      // Each error adds one log line shaped "hardware:\tsource\tmessage". The hardware part is
      // empty when the first additional info is missing or is not a Hardware.
      if (errorList != null) {
         Iterator iter = errorList.iterator();
         while (iter.hasNext()) {
            ErrorInfo entry = (ErrorInfo) iter.next();
            ArrayList list = entry.getAdditionalInfo();
            String string = "";
            if (list.size() > 0) {
               if (list.get(0) instanceof Hardware) {
                  string = ((Hardware) list.get(0)).getLocalizedName(true); 
               } else {
                  System.err.println("wiringDiagram.isBlockAvailable(Block,Hardware): Unknown additional Parameter");
               }
            }
            e.setLog(string + ":" + "\t" + entry.getSource().getLocalizedName(true) + "\t" +
                     entry.getMessage());
         }               
      }

      throw e;
   }
   
   
   /**
    * Checks whether softkey texts may display wrong on the remote hardware.
    * 
    * @param remoteHardware
    * @param wiringDiagram
    * @return flag
    */
   private boolean isNeedSoftkeyWarning(Hardware remoteHardware,
         WiringDiagram wiringDiagram) {
       boolean result = false;
       
       Hardware oldHw = wiringDiagram.getHardware();
       Vector  allBlocks = wiringDiagram.getBlocks();
       
       // The warning is needed only when the parameter content lengths differ and the program
       // holds at least one SoftkeyBlock.
       if (oldHw.getParameterItemContentLength() 
               != remoteHardware.getParameterItemContentLength()) {
           for (Iterator iter = allBlocks.iterator(); iter.hasNext();) {
              Object block = iter.next();
              if (block instanceof SoftkeyBlock) {
                result = true;
                break;
             } 
          }
      }
      return result;
   }
   
   /**
    * If downloaded to Logo! 8, default m27 setting of Logo! 6 have to change to the follow Logo! 8 setting
    * @param wd The WiringDiagram which will be downloaded 
    */ 
   private void change2FollowM27Setting(WiringDiagram wd) {
      Vector<Block> blocks = wd.getOutputBlocks();
      for(Block b: blocks) {
         // Only the first M27 marker among the output blocks counts. Both character set fields are
         // set, and without M27 the message info stays unchanged.
         if (b instanceof MarkerBlock && b.getNumber() == 27) {
            MessageGlobalInfo msgGlb = wd.getMessageGlobalInfo();
            msgGlb.setCurCharSet(MessageGlobalInfo.M27_CHARACTER_SET);
            msgGlb.setCurCharSetIDWithM27(MessageGlobalInfo.M27_CHARACTER_SET);
            return;
         }
      }
   }
   
   /**
    * Deactivates the TreeImageBlockTool for this view if it is the current tool.
    */
   public void releaseTreeImageBlockTool() {
      if (this instanceof LogoDrawingView) {
         LogoDrawingView lView = this;
         Tool tool = lView.getEditor().tool();
         if (tool instanceof TreeImageBlockTool) {
            ((TreeImageBlockTool)tool).deactivateView(lView);
         }
      }
   }

   /**
    * Status Line implementation
    */
   @Override
   public void clearSelection() {
      super.clearSelection();
      LogoComfortStatusLine statusLine = (LogoComfortStatusLine) getEditor().getStatusLine();
      if (statusLine != null) {
         statusLine.setPage(0);
      }
   }
   
   /**
    * Status Line implementation
    */
   @Override
   public void selectionChanged() {
      super.selectionChanged();
   }
   
   /**
    * Status Line implementation
    */
   @Override
   public void setPageNumberForSelection() {
      // One figure shows its page, and several figures show a page range. Pages 3 and 7 give
      // (3,7). The start values keep min at 999 or less and max at 1 or more.
      if (selectionCount() > 0) {
         FigureEnumeration fEnum = new FigureEnumerator(fSelection);
         if (selectionCount() == 1) {
            Figure figure = fEnum.nextFigure();
            int number = figure.getPageNumber();
            ((LogoComfortStatusLine) getEditor().getStatusLine()).setPage(number);
         } else {
            int min = 999;
            int max = 1;
            while (fEnum.hasMoreElements()) {
               Figure figure = fEnum.nextFigure();
               int number = figure.getPageNumber();
               min = Math.min(min, number);
               max = Math.max(max, number);
            }            
            ((LogoComfortStatusLine) getEditor().getStatusLine()).setPageRange(min, max);
         }
      } else {
         ((LogoComfortStatusLine) getEditor().getStatusLine()).setPage(0);
      }      
   }
   
   @Override
    public boolean isActiveStatus(){
        //check its parent first
        Container p = this.getParent();
        // The search walks up to the nearest DnDTabbedPane. Outside of one, the view always counts
        // as active.
        while((p!= null ) && !(p instanceof DnDTabbedPane)){
            p = p.getParent();
        }
        boolean res = true;
        if(p instanceof DnDTabbedPane){
            res = ((DnDTabbedPane)p).isActiveStatus();
        }
        return res;
    }
    
    public Cursor getCursor() {
        // Views that are not the active top-level view always show the default cursor.
        if (this != Application.getInstance().getActiveMDIManager().getActiveTopLevelView()) {
            //This is not a active TopLevelView, so set to default mouse type
            return Cursor.getDefaultCursor();
        }
        return super.getCursor();
    }
}
