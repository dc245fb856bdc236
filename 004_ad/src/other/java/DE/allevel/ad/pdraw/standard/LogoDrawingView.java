package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.figures.PolyLineFigure;
import CH.ifa.draw.framework.DrawingEditor;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.framework.Handle;
import CH.ifa.draw.framework.Painter;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.standard.NullHandle;
import CH.ifa.draw.standard.OnlineWatchPainter;
import CH.ifa.draw.standard.StandardDrawingView;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.InternApplicationSurface;
import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NormalConnector;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.action.DeleteFiguresAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.LogoFigureSelection;
import DE.allevel.ad.pdraw.app.ZoomManager;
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
import DE.allevel.ad.pdraw.util.SelectionPainter;
import DE.allevel.ad.udf.UDFBlockFigure;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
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
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * <p><code>LogoDrawingView</code> implements the Logo-view. The view
 * handles painting, zooming, mouse and keyboard events.
 * 
 * @see CH.ifa.draw.framework.Painter
 * @see CH.ifa.draw.framework.Drawing
 * @see CH.ifa.draw.framework.DrawingView
 */
public class LogoDrawingView extends StandardDrawingView implements View {

  /**
   * Class holding a <tt>DropTargetListener</tt> that receives drag & drop events for
   * this <tt>LogoDrawingView</tt>.
   *
   */
  protected class DrawingDropTargetHandler implements DropTargetListener {
    
    /**
     * Tool waiting for further messages by this <tt>DropTry</tt>
     */
    protected LogoAbstractTool fReceivingTool;
    
    /* (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
      // The current tool is offered the drag first. If it accepts, it is remembered, so dragOver,
      // dragExit and drop go to the same tool. Otherwise every event goes on to the nearest
      // ancestor that has its own DropTarget.
      Tool currentTool = getEditor().tool();

      // we try the current tool or leave it to the parentDropTarget.
      if (currentTool instanceof LogoAbstractTool && ((LogoAbstractTool) currentTool).acceptDragAndDrop(dropTargetDragEvent)) {
        fReceivingTool = (LogoAbstractTool) currentTool;
        fReceivingTool.dragEnter(dropTargetDragEvent, LogoDrawingView.this);

      } else {
        DropTarget parentDropTarget = getParentDropTarget();
        if (parentDropTarget != null)
          parentDropTarget.dragEnter(dropTargetDragEvent);
      }
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
     */
    public void dragExit(DropTargetEvent dropTargetEvent) {
      // Clearing the tool here means a later drag starts again with dragEnter's tool check.
      if (fReceivingTool != null) {
        fReceivingTool.dragExit(dropTargetEvent, LogoDrawingView.this);
        fReceivingTool = null;
      } else {
        DropTarget parentDropTarget = getParentDropTarget();
        if (parentDropTarget != null)
          parentDropTarget.dragExit(dropTargetEvent);
      }
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
     */
    public void dragOver(DropTargetDragEvent dropTargetdragEvent) {
      if (fReceivingTool != null) {
        fReceivingTool.dragOver(dropTargetdragEvent, LogoDrawingView.this);
      } else {
        DropTarget parentDropTarget = getParentDropTarget();
        if (parentDropTarget != null)
          parentDropTarget.dragOver(dropTargetdragEvent);
      }
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
     */
    public void drop(DropTargetDropEvent dropTargetDropEvent) {
      if (fReceivingTool != null) {
        fReceivingTool.drop(dropTargetDropEvent, LogoDrawingView.this);
        // The tool is released after the drop. The view is then activated without restoring the
        // tree tool (false).
        fReceivingTool = null;
        activateCurrentView(false);
      } else {
        DropTarget parentDropTarget = getParentDropTarget();
        if (parentDropTarget != null)
          parentDropTarget.drop(dropTargetDropEvent);
      }
    }

    /* (non-Javadoc)
     * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
     */
    public void dropActionChanged(DropTargetDragEvent dtde) {
      System.out.println("Drop Action changed!!!");
    }
    
    /** returns the <tt>DropTarget</tt> of the nearest parent of <tt>LogoDrawingView</tt>
     * class. If no such parent is found, this method returns <tt>null</tt>.
     * @return the <tt>DropTarget</tt> of the nearest parent of <tt>LogoDrawingView</tt> class
     * or <tt>null</tt>, if no such parent is found.
     */
    private DropTarget getParentDropTarget() {
      // The loop moves to the parent before testing, so this view's own DropTarget is skipped and
      // events never loop back into this handler.
      Component currentComponent = LogoDrawingView.this;
      do {
        currentComponent = currentComponent.getParent();
      } while (currentComponent != null && currentComponent.getDropTarget() == null);
      if (currentComponent != null)
        return currentComponent.getDropTarget();
      else
        return null;
    }
  }
  
  protected class MouseWheelZoomer implements MouseWheelListener {
    /* (non-Javadoc)
     * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent)
     */
    public void mouseWheelMoved(MouseWheelEvent e) {
    // Ctrl+wheel zooms around the mouse point. A positive rotation zooms out and any other zooms
    // in. The anchor is reset to null afterwards, so later zoom calls are not tied to this point.
    if(e.isControlDown()){
        getZoomManager().setZoomAnchor( e.getPoint());
        if (e.getWheelRotation() > 0)
          getZoomManager().zoomOut();
        else
          getZoomManager().zoomIn();
        getZoomManager().setZoomAnchor(null);
      }else{
        // Without Ctrl the event is handed to the scroll pane, so plain wheel scrolling still
        // works even though this view holds its own wheel listener.
        getViewComponent().dispatchEvent(e);
      }
    }
  }
  
  // ----------------- serialization ----------------------
  /** 
   * Caution: if the object must be serializable you have to consider
   * that some connections exist to the GUI-parts 
   * which can not be serialized; this object have to be recreated
   * by the constructor of this object. 
   */  
  private void readObject(ObjectInputStream s) {
  }
  
  /**
   * Neither serialization method touches the stream. No field of this view is written or restored;
   * GUI links must be rebuilt through the constructor.
   */
  private void writeObject(ObjectOutputStream s) throws IOException {
    System.out.println("LogoDrawingView.writeObject()");
  }

  //======================== Attributes ========================
  protected boolean fSelectionMarking=false;	// if set, connections and referring blocks of selected figures are marked

  // attributes for viewing only
  protected ZoomManager zoomManager;
  protected JScrollPane fScrollPane;

  protected boolean fSimulationUpdate;

  protected JComponent fViewComponent;

  protected FupFigureDrawInfo fScreenDrawInfo;
  protected GridInfo          fGridInfo;
  
  private transient SelectionPainter fSelectionPainter;

  private String cloneStatus;

  /**
   *  creates a new LogoDrawingView.
   *
   * @param editor the Editor responsible to run this view
   * @param width the width of this view
   * @param height the height of this view
   */
  public LogoDrawingView(DrawingEditor editor, int width, int height) { 
    super(editor, width, height); 
    // set some properties of the viewComponent
    setLayout(null);
    ((Editor) editor).addView(this);
    // Any non-null text registers the view with the tooltip manager. The real text comes from
    // getToolTipText(MouseEvent).
    setToolTipText("tooltip");
    setBorder(null);
    // the arrow keys are bound to an action that does nothing
    Action dummyAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {}};
    // The arrow keys are bound to a no-op action in this component's focused input map. That
    // binding takes precedence over ancestor bindings, such as the scroll pane's arrow scrolling.
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),dummyAction);
    // The action itself is used as the action-map key, matching the value stored in the input map.
    getActionMap().put(dummyAction, dummyAction);
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),dummyAction);
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),dummyAction);
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),dummyAction);
                                                  
    addMouseWheelListener(new MouseWheelZoomer());

    // Drag and Drop
    new DropTarget(this, new DrawingDropTargetHandler() );
    setAutoscrolls(true);
    CSH.setHelpIDString(this, "editor.name.fupEditor");
  } /* constructor */
  
   
  public void finalize() {
    if( Global.debug)
      System.out.println( "finalize "+this );
  }
    
  /** 
   * Returns the DrawingEditor the DrawingView is associated.
   * Declared only to make explicit the type of the returned object.
   */
  public LogoComfort editor() {
    return (LogoComfort)super.editor();
  }
  
  /**
   *  Returns the first selection handle containing the point, ignoring NullHandles.
   */
  public Handle findHandle(int x, int y){
    Handle h;
    Enumeration k = selectionHandles();
    while (k.hasMoreElements()) {
      h = (Handle)k.nextElement();
      if (h.containsPoint(x, y) && !(h instanceof NullHandle))
        return h;
    }
    return null;
  }
  
  /**
   * Returns a clone of this view. The clone will have the
   * same DrawingEditor and Drawing as this view.
   */
  public Object clone() {
    // The clone goes through the constructor, so it is registered with the same editor and gets
    // its own drop target and wheel zoomer.
    LogoDrawingView newView = (LogoDrawingView) new LogoDrawingView(getEditor(), getWidth(), getHeight());
    cloneAttribute(newView);
    return newView;
  }
  
  /**
   * transfers the attributes of this drawingview to a cloned LogoDrawingView.
   */
  protected void cloneAttribute(LogoDrawingView newView) {
    newView.setDrawing(this.drawing());
    // The selection object is shared, not copied, so selection changes show in both views.
    newView.fSelection = this.fSelection;
    newView.fUpdateStrategy = this.fUpdateStrategy; // kein Clone da stateless
    newView.fSelectionMarking = this.fSelectionMarking;
    // This creates the new view's own selection painter and adds it as a foreground. Its drawing
    // is then shared with this view's painter.
    SelectionPainter newPainter = newView.getSelectionPainter();
    newPainter.setDrawing(this.getSelectionPainter().getDrawing()); // does not implement clone()
    // Without this registration the new view would get no damage notifications from the shared
    // painter drawing.
    newPainter.getDrawing().addObserver(newView); // newPainter.setDrawing() does not notify as only variable is set
    newView.setConstrainer(new LogoGridConstrainer(new GridInfo(newView)));

    // Only backgrounds are copied. The new view's foreground is its own selection painter, created
    // above.
    Enumeration backgroundPainter = this.getBackgrounds().elements(); // we don't copy foreground painter if there are any
    while (backgroundPainter.hasMoreElements()) {
      newView.addBackground( (Painter) backgroundPainter.nextElement());
    }
  } /* */
  
  public synchronized void checkDamage() {
    // The selection painter's drawing is checked in the same pass, so markers repaint together
    // with the figures.
    super.checkDamage();
    // get the same damage informations for the SelectionPainter
    getSelectionPainter().getDrawing().checkDamage();
  }
  
  public LogoDrawing drawing() {
    return (LogoDrawing)fDrawing;
  }
 
  /**
   * Draws the drawing on the screen using the factor zoom.
   * <p>Uses the method <tt>draw()</tt> of <tt>Drawing</tt> to draw all the 
   * <tt>Figure</tt>s into the Graphics context. It uses the <tt>FigureDrawInfo</tt> of 
   * <tt>getScreenDrawInfo()</tt>.
   * @param g   Graphics context
   * @see FigureDrawInfo
   */
  public void drawDrawing(Graphics g) {
    // Zoom is a percentage, where 100 means no scaling. Example: 150 gives a factor of 1.5. The
    // inverse scale afterwards restores g for later painting.
    if (getZoomManager().getZoom() != 100) {
      double zoomFaktor = getZoomManager().getZoom() / 100.0;

      Graphics2D g2d = (Graphics2D) g;
      // The antialiasing property is only applied on the zoomed path.
      Object antialiasing = LogoProperties.instance().getBooleanProperty("drawing.antialiasing", false)? 
          RenderingHints.VALUE_ANTIALIAS_ON:
          RenderingHints.VALUE_ANTIALIAS_OFF;
      g2d.setRenderingHint(
      RenderingHints.KEY_ANTIALIASING, 
      antialiasing);
      
      g2d.scale(zoomFaktor, zoomFaktor);
      drawing().draw(g,getScreenDrawInfo());
      g2d.scale(1/zoomFaktor, 1/zoomFaktor);
    } else 
      drawing().draw(g,getScreenDrawInfo());
  } // drawDrawing()   

  
  /**
   *  draws handles.
   *  The zoom is with this method already considered.
   */
  public void drawHandles(Graphics g) {
    // Resetting the cached handles makes them be rebuilt from the current selection on every
    // paint.
    fSelectionHandles = null;
    if (getZoomManager().getZoom() != 100) {
      double zoomFaktor = getZoomManager().getZoom() / 100.0;
      ((Graphics2D)g).scale(zoomFaktor, zoomFaktor);
      super.drawHandles(g);
      ((Graphics2D)g).scale(1/zoomFaktor, 1/zoomFaktor);
    } else 
      super.drawHandles(g);
  } // drawHandles()

  /**
   *  draws the current selected figures.
   */
  public void drawSelection(Graphics g) {
    Figure f;
    Enumeration k = selection().elements();
    while (k.hasMoreElements()) {
      f = (Figure)k.nextElement();
      f.draw(g);
    }
  } // drawSelection
  
  
  /**
   * Draws the simulation elements according to the Simulationtool. 
   * uses some methods of drawing, example OnlinetestObjects()
   * @param g   Graphics context
   * @param showSignalStates
   * @param showParameterValues
   */
  public void drawSimulation(Graphics g, boolean showSignalStates, boolean showParameterValues) {
    // A copy of g holds the zoom, so the caller's transform is never changed. The copy is disposed
    // at the end.
    Graphics2D zoomGraphics = (Graphics2D)g.create();
    if (getZoomManager().getZoom() != 100) {
      double zoomFaktor = getZoomManager().getZoom() / 100.0;
      zoomGraphics.scale(zoomFaktor, zoomFaktor);
      drawing().drawSimulation(zoomGraphics, showSignalStates, showParameterValues);
    } else 
      drawing().drawSimulation(zoomGraphics, showSignalStates, showParameterValues);
      
      // This runs for both branches. Monitoring values are drawn in the same zoomed copy, so they
      // line up with the figures.
      drawFigureInForeground(zoomGraphics,fForegrounds);
      zoomGraphics.dispose();
  }
  
  // Draws the monitoring values of the figures watched by the OnlineWatchPainters
  private void drawFigureInForeground(Graphics2D g, Vector fForegrounds ) {
    // No foregrounds means nothing to draw. Foregrounds other than OnlineWatchPainter are ignored.
    if (fForegrounds == null)
      return;
       
    for (int i=0; i<fForegrounds.size(); i++) {
      Object painter = fForegrounds.elementAt( i);
      if(painter instanceof OnlineWatchPainter ){
        Set<Figure> figures =((OnlineWatchPainter)painter).getFigures(); 
        for(Figure f:figures){
          if(f instanceof ISimulationValueMonitor){
            ((ISimulationValueMonitor)f).drawingMonitoringValue(g);
          }
        }
      }
    } //for
  }


  
  /**
   *  Method to get the editor store on this view.
   * @return LogoComfort
   */
  public LogoComfort getEditor(){
    return editor();
  }
  
  /**
   * Returns the grid-info-object
   */
  public GridInfo getGridInfo() {
    // Created lazily through setGridInfo, so the constrainer matches the new grid settings.
    if (fGridInfo == null)
      setGridInfo(new GridInfo(this));
    return fGridInfo;
  }
  
  /** 
   *  @see JComponent#getMaximumSize
   */
  public Dimension getMaximumSize(){
    // Maximum equals preferred, so the layout never stretches the view.
    return getPreferredSize();
  }
  
  public void addToSelection(Figure figure) {
    // Figures that are not selectable are skipped without notice.
    if (figure.isSelectable()) {
        super.addToSelection(figure);
    }
  }
  
  public void addToSelection(FigureConstraint constraint) {
    // A constraint with its own figure bypasses the isSelectable check. A MultiHeadConstraint adds
    // each of its figures through the filtered overload. Any other constraint adds nothing.
    if( constraint.getFigure() != null) {
      super.addToSelection( constraint.getFigure());
    } else if( constraint instanceof MultiHeadConstraint) {
      Vector figures = new Vector();
      ((MultiHeadConstraint)constraint).getFigures(figures);
      for(Iterator figuresIterator = figures.iterator(); figuresIterator.hasNext();) {
        addToSelection( (Figure)figuresIterator.next());
      }
    }
   } // addToSelection

  /** 
   *  @see JComponent#getMinimumSize
   */
  public Dimension getMinimumSize(){
    // The unzoomed size is scaled and truncated. Example: 800x600 at zoom 150 gives 1200x900.
    double zoomFaktor = getZoomManager().getZoom() / 100.0;
    return new Dimension((int) (getViewSize100().getWidth()*zoomFaktor),
                         (int) (getViewSize100().getHeight()*zoomFaktor));
  }
  
  /**
   * @see DrawingView#getModel()
   */
  public Model getModel() {
    return (Model)drawing();
  }
  
  /**
   * don't use constant sizes for FupEditor
   */
  public Dimension getPreferredSize() {
    Dimension prefDim = super.getPreferredSize();
    // The view is never smaller than 50x50 pixels.
    prefDim.width = Math.max(50,prefDim.width);
    prefDim.height = Math.max(50,prefDim.height);
    return prefDim;
  }
  
  
  
  /**
   * returns the attached FigureDrawInfo.
   * @return FigureDrawInfo
   */
  public FigureDrawInfo getScreenDrawInfo() {
    // One instance is reused, but init() is called on every request so it reflects the current
    // state.
    if (fScreenDrawInfo == null)
      fScreenDrawInfo = new FupFigureDrawInfo();
    // Update the FigureDrawInfo
    fScreenDrawInfo.init();
    return fScreenDrawInfo;
  }
  
  /**
   * Gets the vector for snaping the figure to the grid.
   * @param f Figure
   * @return Dimension vector
   * @see getSnapVector(Figure f, int dx, int dy) 
   */
  public Dimension getSnapVector(Figure f) {
    return getSnapVector(f,0,0);
  }
  
  /**
   * Gets the vector for snaping the figure to the grid.
   * @param f Figure
   * @return Dimension vector
   * @see getSnapVector(Figure f, int dx, int dy) 
   */
  public Dimension getSnapVector(Figure f, int dx, int dy) {
    // Without grid info there is no snapping, so the move vector is (0,0). Block figures snap
    // their alignment anchor. Connections snap a derived point, and need a constrainer, because
    // getStepX/getStepY are read without a null check. For any other figure p1 stays at the
    // origin.
    if (null == fGridInfo)
      return new Dimension(0,0);
    Point p1 = new Point(); // calculates the constrained-point
    if (f instanceof BlockFigure) {
      if (!fGridInfo.gridAttractionIsOn())
        return new Dimension(0,0);
      p1 = ((BlockFigure)f).getAlignmentAnchor();
    } else if (f instanceof FixedElbowConnection) {
      if (!fGridInfo.gridConnectionAttractionIsOn())
        return new Dimension(0,0);
      int limitX = Math.min(((FixedElbowConnection)f).startPoint().x,((FixedElbowConnection)f).endPoint().x);
      int limitY = Math.min(((FixedElbowConnection)f).startPoint().y,((FixedElbowConnection)f).endPoint().y);
      // If the anchor lies left of both ends, it is used as is. Otherwise the point is limitX + dx
      // minus the anchor's remainder on the X step. Example: ends at x=40 and x=100 give
      // limitX=40; with anchor x=57, stepX=10 and dx=0, p1x = 40 + 0 - 7 = 33.
      int p1x = (((FixedElbowConnection)f).getAlignmentAnchor().x < limitX)?
                 ((FixedElbowConnection)f).getAlignmentAnchor().x :
                 limitX + dx - ((FixedElbowConnection)f).getAlignmentAnchor().x%getConstrainer().getStepX();
      // Same rule for Y, with a 2-pixel offset on both sides. Example: limitY=30, anchor y=45,
      // stepY=10, dy=0 gives p1y = 30 + 0 - 5 - 2 = 23.
      int p1y = (((FixedElbowConnection)f).getAlignmentAnchor().y+2 < limitY)?
                 ((FixedElbowConnection)f).getAlignmentAnchor().y+2 :
                 limitY + dy - ((FixedElbowConnection)f).getAlignmentAnchor().y%getConstrainer().getStepY()-2;
      p1.setLocation(p1x,p1y);
    }
    Point p2 = (null != getConstrainer())? getConstrainer().constrainPoint(p1) : p1;
    // The result is the distance from the derived point to its constrained position. It is not an
    // absolute location.
    Dimension moveVector = new Dimension(p2.x-p1.x, p2.y-p1.y);
    return moveVector;
  } // getSnapVector
      
  /** returns tooltip text for the current mouse position.
   *
   * @param event gives the Position in the View, where you want to know the tooltip text.
   */
  public String getToolTipText(MouseEvent event) {
    // The event is wrapped with the current zoom; its coordinates are the ones used to hit-test
    // the drawing.
    ScalableMouseEvent sme = new ScalableMouseEvent(event,getZoomManager().getZoom());
    Figure tmpFigure = drawing().findFigure(sme.getX(),sme.getY());
    if (tmpFigure instanceof CutConnectFigure) {
      return ((CutConnectFigure)tmpFigure).getTooltip(drawing());
    } else if (tmpFigure instanceof BlockFigure ) {
        return ((BlockFigure)tmpFigure).getBlock().getToolTipText();
    } else if (tmpFigure instanceof ButtonFigure ) {
        return ((ButtonFigure)tmpFigure).getToolTip();

    }else if (tmpFigure instanceof OnlineTestTool.CurrentParameterComponentFigure  ) {
        Figure buttonFigure = drawing().findFigureInside(sme.getX(),sme.getY());
      if(buttonFigure  instanceof ButtonFigure){
        return ((ButtonFigure)buttonFigure).getToolTip();
      }
    }
  
    // This second lookup finds interface figures inside blocks. Input connectors always show their
    // name; output connectors only do so inside a UDFBlockFigure.
    tmpFigure = drawing().findFigureInside(sme.getX(),sme.getY());
    if (tmpFigure instanceof InputIfcFigure) {
        return ((InBlockConnector)((InputIfcFigure)tmpFigure).getBlockConnector()).getName();
    }
    if ((tmpFigure instanceof OutputIfcFigure) && 
        (tmpFigure.container() instanceof UDFBlockFigure)) {
        return ((OutBlockConnector)((OutputIfcFigure)tmpFigure).getBlockConnector()).getName();
    } 
    
    // Null means no tooltip. getToolTipLocation then returns null too.
    return null;
  } // getToolTipText
  
  /**
   * Returns the view component containing this <code>LogoDrawingView</code>.
   * 
   * <p>This scrollpane has a JPanel, which uses a GridBagLayout, 
   * with a darkened background color, containing this view.
   * 
   * @return <code>Component</code> showing the drawing view
   */
  public JComponent getViewComponent() {
    // The scroll pane is built once. The GridBagLayout panel keeps the view at its preferred size
    // and centered, over a darker background. Scrolling steps by 5 pixels.
    if (fViewComponent == null) {
      JPanel centerPanel = new JPanel(new GridBagLayout());
      // Background foreground drawing some nicer
      centerPanel.setBackground(centerPanel.getBackground().darker());
      
      centerPanel.setAutoscrolls(true);
      centerPanel.add(this);
      
      JScrollPane scrollPane = new JScrollPane(centerPanel);
      scrollPane.getVerticalScrollBar().setUnitIncrement(5);
      scrollPane.getHorizontalScrollBar().setUnitIncrement(5);
      fViewComponent = scrollPane;
    }
    fViewComponent.setBorder(null);
    return fViewComponent;
  }
  
  /** returns the size of the view without zoom (= 100%).
   *
   * @return Dimension The size of the drawing in units of 100% for the length
   */
  public Dimension getViewSize100() {
    return drawing().getViewSize100();
  }

   
  /**
   * Retuns the connected ZoomManager.
   * @return ZoomManager
   */
  public ZoomManager getZoomManager() {
    // The zoom manager is created on first use.
    if(zoomManager == null)
      zoomManager = new ZoomManager(this);
    return zoomManager;
  }

  /**
   * is the view displayed with markers?
   * @return boolean
   */
  public boolean isSelectionMarking() {
    return fSelectionMarking;
  }
    
  /**
   * Returns true if the LogoDrawingView is currently simulating.
   *
   * @return boolean true = simulating
   * <br>      false = not simulating
   */
  public boolean isSimulationUpdate() {
    return fSimulationUpdate; 
  }

  /**
   * calls either the superclass unchanged or, for the "del" and the
   * "backspace" key, invokes the delete action on the selection.
   */
  public void keyPressed(KeyEvent e) { 
    // get code of pressed key 
    int code = e.getKeyCode(); 
    // check for delete or backspace.
    if (code == KeyEvent.VK_DELETE || code == KeyEvent.VK_BACK_SPACE) {
      // Delete or Backspace with an empty selection does nothing and is not passed to super
      // either. The delete action is looked up by its name.
      Vector selectedFigures = selection();
      if(selectedFigures == null || selectedFigures.isEmpty())
        return ;
      ActionManager actionManager = (ActionManager) editor().getActionManager();
      DeleteFiguresAction deleteAction = (DeleteFiguresAction) actionManager.getActionFactory().getAction("DeleteFiguresAction");
      actionManager.invokeAction(deleteAction);
    } else {
      super.keyPressed(e); // we process a normal key
    } // else  (delete or backspace)
  } // keyPressed   
  
  /** activates this view on a mouse-click unless it is shown in a compare panel.
   * 
   */
  public void mouseClicked(MouseEvent e){
    // If this view is inside a compare panel, a click activates nothing. The click is not
    // forwarded to super.
    e = new ScalableMouseEvent(e,getZoomManager().getZoom());
    // schauen ob Vergleichsfenster offen ist. Falls es offen ist, 
    // dann soll kein anderes Fenster aktiviert werden
    InternApplicationSurface comparePanel = (InternApplicationSurface) SwingUtilities.getAncestorOfClass(InternApplicationSurface.class, this);
    boolean isInComparePanel = comparePanel != null;
    
    if (isInComparePanel) {
        return;
    }
    this.activateCurrentView(true);
    editor().invokeSelectionToolAction();
  }

  protected void activateCurrentView(boolean recoverMiniMaxiTool) {
    // Tree mode is read before the view is activated. The restore at the end uses this earlier
    // value.
    boolean treeSelectedMode = InstructionsTreeUtils.isTreeSelectedMode(this);
    
    EthernetDevice ed = NetworkProject.getInstance().getEthernetDevice(this);
    DeviceFigure af = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(NetworkProject.getInstance().getNetEditor().drawing(), ed);
    Application.getInstance().getMdiManager().activateSelectedView(this);
    // The device figure may be missing, and then only the view and its tree node are activated.
    if(af != null){
        af.setActivated(DeviceFigure.DeviceState.ACTIVE_STATE);
    }
    NetworkProject.getInstance().getDiagramTreeTool().selectDiagramTreeNode(this);
    if(treeSelectedMode && recoverMiniMaxiTool){
      InstructionsTreeUtils.recoverImageTreeTool(this);
    }
  }

  public void mouseDragged(MouseEvent e) {
    e = new ScalableMouseEvent(e,getZoomManager().getZoom());
    super.mouseDragged(e);
  }
  
  
  public void mouseEntered(MouseEvent e) {
    e = new ScalableMouseEvent(e,getZoomManager().getZoom());
    // The converted event is not passed to super; only the tree tool is restored.
    if(InstructionsTreeUtils.isTreeSelectedMode(this)){
      InstructionsTreeUtils.recoverImageTreeTool(this);
    }
  }
 
  public void mouseExited(MouseEvent e) {
    e = new ScalableMouseEvent(e,getZoomManager().getZoom());
    super.mouseExited(e);
  }
  
  public void mouseMoved(MouseEvent e) {
    e = new ScalableMouseEvent(e,getZoomManager().getZoom());
    super.mouseMoved(e);
  }
  
  /**
   * redirects the mouse-event to the associated tool.
   */
  public void mousePressed(MouseEvent e){
    e = new ScalableMouseEvent(e,getZoomManager().getZoom());
    // The active view is set before the tool handles the press. MDI activation is skipped in
    // project mode or inside a compare panel.
    editor().setActiveView(this);

    InternApplicationSurface comparePanel = (InternApplicationSurface) SwingUtilities.getAncestorOfClass(InternApplicationSurface.class, this);
    boolean isInComparePanel = comparePanel != null;    
    
    if (!Application.getInstance().isProjectModel() && !isInComparePanel ) {
        Application.getInstance().getMdiManager().activateSelectedView(this);
    }
  
    super.mousePressed(e);
  }
   
  public void mouseReleased(MouseEvent e) {
    MouseEvent zoomedMouseEvent = new ScalableMouseEvent(e,getZoomManager().getZoom());
    // The raw event is used for the button test and the popup position, since show() takes
    // component pixels. Zoomed coordinates are used for hit tests.
    if(SwingUtilities.isRightMouseButton(e)){
      Object clickedObject = drawing().findFigureInside(zoomedMouseEvent.getX(), zoomedMouseEvent.getY());
      // A right click on a dynamic device connector ends here, with no popup and no
      // super.mouseReleased.
      if(clickedObject instanceof DeviceIfcFigure 
         &&  ((DeviceIfcFigure)clickedObject).getDeviceConnector() instanceof DynamicConnector){
        // don`t select the connector
        return;
      }else if((clickedObject instanceof DeviceIfcFigure 
          && !(((DeviceIfcFigure)clickedObject).getDeviceConnector() instanceof NormalConnector))
               || !(clickedObject instanceof DeviceIfcFigure)){
          clickedObject = drawing().findFigure(zoomedMouseEvent.getX(), zoomedMouseEvent.getY());
        }
      
      if(clickedObject == null){
        clickedObject = drawing().findFigureInside(zoomedMouseEvent.getX(), zoomedMouseEvent.getY());
      }
      // A click on empty space targets the view itself. The selection is cleared unless Ctrl is
      // held.
      if(clickedObject == null){
        clickedObject = this;
        if (!e.isControlDown()  && !selection().contains(clickedObject)) {
          clearSelection();
          checkDamage();
        }
      }else{
        if (!e.isControlDown()  && !selection().contains(clickedObject)) {
          clearSelection();
        }
        addToSelection((Figure)clickedObject);
        checkDamage();
      }
      // With more than one figure selected, the popup is built for the whole selection vector.
      if(selectionCount() > 1){
        clickedObject = selection();
      }
      JPopupMenu popupMenu = editor().getMenuManager().getPopupMenu(clickedObject);
      if(popupMenu != null)
       popupMenu.show(this, e.getX(), e.getY());
    }
    // Non-right clicks, and right clicks that go on, reach super with zoomed coordinates.
    e = new ScalableMouseEvent(e,getZoomManager().getZoom());
    super.mouseReleased(e);
  }
 
  
  
  /**
   * Repaints the visible part of this view.
   */
  public void repaint() {
    // Only the visible part is repainted.
    Rectangle r = getVisibleRect();
    repaint(r);
  }
  
  
  /**
   * Scrolls this view to the figure.
   * 
   * The enlarged box is now scrolled into view
   */
  public void scrollToFigure(Figure figure) {
    JViewport viewport = (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, this);
    if (viewport == null) return;
    
    Rectangle displayBox = figure.displayBox();
    // The box is converted to zoomed pixels. Example: at zoom 200, (10,20,30,40) becomes
    // (20,40,60,80).
    double zoomFaktor = getZoomManager().getZoom() / 100.0;
    displayBox.x = (int) (displayBox.x * zoomFaktor);
    displayBox.y = (int) (displayBox.y * zoomFaktor);
    displayBox.width = (int) (displayBox.width * zoomFaktor);
    displayBox.height = (int) (displayBox.height * zoomFaktor);
    // scroll to visible (for selection, add some border around

    Dimension viewportSize = viewport.getSize();
    // grow() adds half the viewport on every side. Example: a 400x300 viewport adds 200 and 150 on
    // each side, which brings the figure near the middle.
    displayBox.grow(viewportSize.width/2, viewportSize.height/2);
    scrollRectToVisible(displayBox);
  }
  
  /**
   * sets the grid
   */
  public void setGridInfo(GridInfo newGridInfo) {
    fGridInfo = newGridInfo;
    // With both attractions off, the constrainer is removed and nothing snaps. The argument must
    // not be null.
    if (!fGridInfo.gridAttractionIsOn() && !fGridInfo.gridConnectionAttractionIsOn())
      setConstrainer(null);
    else {
      setConstrainer(new LogoGridConstrainer(fGridInfo));
      repaint();
    }
  }
  
  /**
   * sets the Update-behavior
   */
  public void setSimulationUpdate(boolean newSimulationUpdate) {
    fSimulationUpdate = newSimulationUpdate;
  } 

  public void update(Observable sender, Object arg) {
    double zoomFaktor = getZoomManager().getZoom() / 100.0;
    Rectangle r;
    // Only damage from this drawing or from the selection painter's drawing is handled.
    if ((sender == drawing()) || (sender == getSelectionPainter().getDrawing())) {
      if ((arg ==  null) || (arg instanceof Rectangle)) {
        r = (Rectangle) arg;
        // A null argument means full repaint of the visible area, and it also sets the
        // simulation-update flag.
        if (r == null) {
          setSimulationUpdate(true);
          // we have to repaint the whole view
          r = getVisibleRect();
          repaint(r.x, r.y, r.width, r.height);
          return;
        }
        setSimulationUpdate(false);
        // repaint the zoomed damaged rectangle
        r = new Rectangle((int)(r.x * zoomFaktor), (int)(r.y * zoomFaktor),
                          (int)(r.width * zoomFaktor), (int)(r.height * zoomFaktor));
        repaint (r.x, r.y, r.width, r.height);
      } else if (arg instanceof String) {
        // update because the size of Drawing changed
        if (arg == "drawingSizeChanged") {
          getViewComponent().invalidate();
          revalidate();
          repaint();
        }
      }
    }
  } // update   
   
   
  public FigureSelection getFigureSelection() {
    // The selection is taken in z-order and tagged with the diagram's programming language name.
    LogoFigureSelection selection = new LogoFigureSelection(selectionZOrdered());
    selection.setType(drawing().getWiringDiagram().getProgrammingLanguage().getName());
    return selection;
  }
  
  /**
* Returns the tool tip location of the receiver based on the mouse position.
* <p>
* For a custom cursor the tip is placed 40 pixels below the mouse position,
* otherwise the default location is used.
*/
  public Point getToolTipLocation(MouseEvent event) {
    String toolTipText = this.getToolTipText (event);
    Point result = null;
    if (toolTipText == null || toolTipText.equals(""))
      return null;
    else {
      Cursor currentCursor = event.getComponent().getCursor();
      // With a custom cursor the tip goes 40 pixels below the mouse, so the cursor image does not
      // hide it.
      if (currentCursor.getType() == Cursor.CUSTOM_CURSOR)
        result = new Point(event.getX(), event.getY()+40);
      else
        result = super.getToolTipLocation(event);
    }
    return result;
  } // getToolTipLocation
  
  
  /**
   * Set the model for this view.
   * If the model is not a LogoDrawing, a IllegalArgument exception is thrown.
   * @param model
   */
  public void setModel(Model model) {
    if (!(model instanceof LogoDrawing))
      throw new IllegalArgumentException("Only a LogoDrawing can be used as a model for a LogodrawingView.");
    setDrawing((LogoDrawing) model);
  }
   
  /**
   * is called when a new figure has to be included into the selection draw its selection marker.
   * @param figure
   */
  protected void figureSelected(Figure figure) {
    if (fSelectionMarking) {
      SelectionPainter selectionPainter = getSelectionPainter();
      if (figure instanceof BlockFigure) {
        // paint the connections of the inputs
        ArrayList ifcFigures = ((BlockFigure)figure).getInputIfcFigures();
        ArrayList ifcPbFigures = ((BlockFigure)figure).getParameterBoxFigure() != null ?
          ((BlockFigure)figure).getParameterBoxFigure().getInputFigureList() :
          new ArrayList();
        ifcFigures.addAll(ifcPbFigures);
        // The marker index i counts the non-parameter inputs in order. Parameter inputs skip the
        // i++ through continue, so they use no index. The output loop goes on from the last input
        // index. Example: 2 inputs and 1 output give the output's lines index 2.
        int i = 0;
        for (Iterator iterator = ifcFigures.iterator(); iterator.hasNext(); ) {
          BlockIfcFigure element = (BlockIfcFigure)iterator.next();
          if (element.getBlockConnector() instanceof ParameterInBlockConnector) 
            continue;
            
          for (Iterator connections =((ConnectorConstraint)element.getConstraint()).getConnectionLineConstraints().iterator();
               connections.hasNext();) {
            ConnectionLineConstraint connectionConstraint = (ConnectionLineConstraint)connections.next();
            PolyLineFigure polyLineFigure = (PolyLineFigure)connectionConstraint.getFigure();
            // Lines whose constraint is already deleted get no marker.
            if (!polyLineFigure.getConstraint().isDeleted())
              selectionPainter.add(polyLineFigure,i);
          }
          i++;
        }
        // paint the connections of the outputs
        ifcFigures = ((BlockFigure)figure).getOutputIfcFigures();
        ifcPbFigures = ((BlockFigure)figure).getParameterBoxFigure()!= null?
          ((BlockFigure)figure).getParameterBoxFigure().getOutputFigureList() :
          new ArrayList();
        ifcFigures.addAll(ifcPbFigures);
        for (Iterator iterator = ifcFigures.iterator(); iterator.hasNext(); ) {
          BlockIfcFigure element = (BlockIfcFigure)iterator.next();
          for (Iterator connections =((ConnectorConstraint)element.getConstraint()).getConnectionLineConstraints().iterator();
               connections.hasNext();) {
            ConnectionLineConstraint connectionConstraint = (ConnectionLineConstraint)connections.next();
            PolyLineFigure polyLineFigure = (PolyLineFigure)connectionConstraint.getFigure();
            if (!polyLineFigure.getConstraint().isDeleted())
              selectionPainter.add(polyLineFigure,i);
          }
          i++;
        }
        // mark all blocks with parameters linked to the currently selected block (marker 3)
        markerReferedFigure((BlockFigure)figure,3);
      } else if (figure instanceof PolyLineFigure) {
        getSelectionPainter().add((PolyLineFigure)figure,0);
      }
    }
  }
   
  /**
   * 	Retuns the SelectionPainter.
   */
  public SelectionPainter getSelectionPainter() {
    if (fSelectionPainter == null) {
      fSelectionPainter = new SelectionPainter(this);
      addForeground(fSelectionPainter);
    }
    return fSelectionPainter;
  }	
  
  /**
   * is called when a figure is removed from the selection.
   * deletes the selection-marker from the associated figure.
   * @param figure
   */
  protected void figureDeselected(Figure figure) {
    if (fSelectionMarking) {
      SelectionPainter selectionPainter = getSelectionPainter();
      if (figure instanceof BlockFigure) {
        ArrayList ifcFigures = ((BlockFigure)figure).getInputIfcFigures();
        ArrayList ifcPbFigures = ((BlockFigure)figure).getParameterBoxFigure() != null ?
          ((BlockFigure)figure).getParameterBoxFigure().getInputFigureList() :
          new ArrayList();
        ifcFigures.addAll(ifcPbFigures);
        for (Iterator iterator = ifcFigures.iterator(); iterator.hasNext(); ) {
          BlockIfcFigure element = (BlockIfcFigure)iterator.next();
          // Removal is broader than marking. Interface figures, parameter inputs and deleted lines
          // are all removed, so nothing marked is left behind.
          selectionPainter.remove(element);
          for (Iterator connections =((ConnectorConstraint)element.getConstraint()).getConnectionLineConstraints().iterator();
               connections.hasNext();) {
            ConnectionLineConstraint connectionConstraint = (ConnectionLineConstraint)connections.next();
            selectionPainter.remove((PolyLineFigure)connectionConstraint.getFigure());
          }
        }
        ifcFigures = ((BlockFigure)figure).getOutputIfcFigures();
        ifcPbFigures = ((BlockFigure)figure).getParameterBoxFigure()!= null?
          ((BlockFigure)figure).getParameterBoxFigure().getOutputFigureList() :
          new ArrayList();
        ifcFigures.addAll(ifcPbFigures);
        for (Iterator iterator = ifcFigures.iterator(); iterator.hasNext(); ) {
          BlockIfcFigure element = (BlockIfcFigure)iterator.next();
          selectionPainter.remove(element);
          for (Iterator connections =((ConnectorConstraint)element.getConstraint()).getConnectionLineConstraints().iterator();
               connections.hasNext();) {
            ConnectionLineConstraint connectionConstraint = (ConnectionLineConstraint)connections.next();
            selectionPainter.remove((PolyLineFigure)connectionConstraint.getFigure());
          }
        }
        markerReferedFigure ((BlockFigure)figure,0);
      } else if (figure instanceof PolyLineFigure) {
        getSelectionPainter().remove((PolyLineFigure)figure);
      }
    }
  }
	
  /**
   *   activates or deactivates the selectionmarking.
   * before the new state is set the old selection of this view will be removed.
   */
  public void setSelectionMarking(boolean b) {
    // The flag is set first, because figureSelected only marks while fSelectionMarking is true.
    // Old markers and painter entries are cleared before the current selection is marked again.
    fSelectionMarking = b;
    // clear the selection of this view
    clearAllSelectionMarker();
    getSelectionPainter().removeAll();
    
    // mark all selected figures in the new state
    if (b == true) {
      for (FigureEnumeration figures = selectionElements(); figures.hasMoreElements(); ) {
        Figure figur = (Figure)figures.nextElement();
        figureSelected(figur);
      }
      // inform observers about changes
      getSelectionPainter().getDrawing().checkDamage();
    } else {
      for (FigureEnumeration figures = selectionElements(); figures.hasMoreElements(); ) {
        Figure figure = (Figure)figures.nextElement();
        if (figure instanceof BlockFigure) {
          markerReferedFigure((BlockFigure)figure, 0);
        }
      }
    }
  }
  
  /** marks all blocks with parameters linked to the block of the figure with the given marker
   */
  private void markerReferedFigure(BlockFigure figure,int cColor) {
    // Scans every block except the selected one. Any parameter item whose value is a reference
    // into a parameter of selBlock gets its block's figure marked with cColor. Blocks without a
    // figure in this drawing are skipped.
    Block selBlock=figure.getBlock();	// look for this block
    Vector allBlocks= drawing().getWiringDiagram().getBlocks();
  
    for (int i=0;i< allBlocks.size();i++) {
      Block each=(Block)allBlocks.get(i);
      if (each != selBlock && each.getParameter()!=null) {
        ParameterItemList items= each.getParameter().getParameterItems();
        for (int j=0;j<items.size();j++) {
          Object paramValue=((ParameterItem)items.get(j)).getInstanceForParameter(each.getParameter()).getValue();
          if (paramValue instanceof ValueOrItemReference && ((ValueOrItemReference)paramValue).isReference()) { //refererence to other item
            Block referBlk = ((ValueOrItemReference)paramValue).getReference().getParameter().getBlock();
            if (referBlk==selBlock) { // reference referes to the selBlock
              BlockFigure eachFigure= drawing().getBlockFigure(each);
              if (eachFigure!= null)
                eachFigure.setToBeReplaced(cColor); // cColor may be 0 to clear the markers
            }
            } // blocks have references
      } // if each != selblock
      } // while j
    }
    invalidate();
  }
  
  /** clear all selection markers .
   */
  private void clearAllSelectionMarker() {
    // Only blocks that currently carry a reference marker are reset, to 0.
    for (FigureEnumeration figures = drawing().figures(); figures.hasMoreElements(); ) {
      Figure figure = (Figure)figures.nextElement();
      if (figure instanceof BlockFigure &&  ((BlockFigure)figure).isMarkerRefered()) { // already there with a marker
        ((BlockFigure)figure).setToBeReplaced(0); // clear marker
      }
    }
  }

    public String getCloneStatus() {
        return cloneStatus;
    }


    public void setCloneStatus(String cloneStatus) {
        this.cloneStatus = cloneStatus;
    }

  public void download(DataTransfer dt) throws ProgramException, ExceptionAlreadyHandledException {
    ApplicationSurface applicationWindow = Application.getInstance().getActiveApplicationSurface();
    WiringDiagram wd = drawing().getWiringDiagram();
    try {
      Hardware remoteHardware = dt.getHardware();
      Log.println(remoteHardware.getLocalizedPath()+remoteHardware.getLocalizedName());
      ArrayList errorList = new ArrayList();
      // For unsuitable hardware, the message names the first suitable hardware. Each ErrorInfo
      // adds a log line as hardware, tab, source, tab, message.
      if (!wd.isSuitable(remoteHardware, errorList)) {
        Hardware minHardware = wd.getSuitableHardware(new ArrayList<Hardware>())[0];
        String s = minHardware.getLocalizedPath() + minHardware.getLocalizedName();
        s = Language.getString("error.com.remoteHardwareToSmall","Remote device not usable.",s);
        
        ProgramException programException = new ProgramException(s);
        if (errorList != null) {
          Iterator iter = errorList.iterator();
          while (iter.hasNext()) {
            ErrorInfo entry = (ErrorInfo)iter.next();
            ArrayList list = entry.getAdditionalInfo();
            String leading = "";
            if (list.size() > 0) {
              if (list.get(0) instanceof Hardware)
                leading = ((Hardware)list.get(0)).getLocalizedName(true);
              else // Must not happen: UI-Bug
                System.err.println("wiringDiagram.isBlockAvailable(Block,Hardware): Unknown additional Parameter");
            }
            programException.setLog(leading + ":\t" + entry.getSource().getLocalizedName(true) + "\t" + entry.getMessage());
          }
        }
        throw programException;
      } else
        // Hardware der eigenen Zeichnung und die des Zieles aktualisieren
        if (remoteHardware.getName().equals(wd.getHardware().getName()))
          ((Logo)wd.getHardware()).prepareDownload(dt, wd);
        else
          ((Logo)remoteHardware).prepareDownload(dt, wd);
      
      //      Unknown Device
      // recht einfacher Test ob die Hardware unbekannt ist
      if (remoteHardware.getName().equals("Unknown")) {
        int answer = new LogoError(applicationWindow,
                                   "error.com.downloadToUnknown",
                                   "Hardware unknown! \nDo you want to transfer data?",
                                   3,
                                   2).display();
        
        // Answer 3 aborts the transfer with two log lines.
        if (3 == answer) {
          ProgramException e = new ProgramException();
          e.setLog(Language.getString("error.com.remoteHardwareUnknown","Remote Hardware unknown"));
          e.setLog(Language.getString("error.com.userAbort","Transmission aborted by user"));
          throw e;
        }
      }
      
      // bei gleicher Hardware wird FUP geladen, sonst wird eine Kopie
      // der Zeichnung erstellt und mit der Hardware des Gerätes überschrieben
      WiringDiagram wdToDownload = null;
      // With the same hardware the FUP is downloaded. Otherwise a copy takes the remote hardware,
      // and substituted blocks are replaced in it.
      if (remoteHardware.getName().equals(wd.getHardware().getName())) {
        wdToDownload = wd.getFup();
      } else {
        wdToDownload = new WiringDiagram(wd.getHardware());        
        wdToDownload.setDrawingProperties(wd.getDrawingProperties());
        wdToDownload.setMessageGlobalInfo(wd.getMessageGlobalInfo());
        if (wd.getHardware().supports("supportNetwork")) {
          wdToDownload.setNetworkInfo(wd.getNetworkInfo().deepCopy(wdToDownload.getHardware()));
          wdToDownload.setBlockVMMappingInfo(wd.getBlockVMMappingInfo());
        }
        HashMap dict = new HashMap();
        wdToDownload.insert(wd, dict);
        if (dict.get("err") != null) {
          String error = (String) dict.get("err");
          System.out.println("FATAL ERROR in HardwarePanel.storeFieldContents():" + error);
          throw new ProgramException(error);
        }
        HardwareChangedEvent hwChangedEvent = wdToDownload.setHardware(remoteHardware);
        Hashtable substDict = hwChangedEvent.getSubstitutedBlocksDictionary();
        
        if (substDict.size() > 0) {
          Iterator iter = substDict.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            Block oldBlock = (Block)entry.getKey();
            Block newBlock = (Block)entry.getValue();
            wdToDownload.replace(oldBlock, newBlock);
          }
        }
      }
      
      wdToDownload.getHardware().getCompilerToHardware().compile(wdToDownload, wdToDownload.getHardware());

      if (wdToDownload.getHardware().supports("supportLayoutMemory")) {
        boolean ret = wdToDownload.getHardware().getCompilerToHardware().compileLayout(this, wdToDownload.getHardware());
        // A layout compile failure only gives a warning; the download goes on.
        if (!ret){
          JOptionPane.showMessageDialog(applicationWindow, 
                                        Language.getString("msg.com.BinFileLocationSizeExceed","exceed location memory size"),
                                        "Warning",
                                        JOptionPane.WARNING_MESSAGE);
        }
      }

      if (!dt.isTransmissionPossible(applicationWindow)) {
        dt.rebuildConnection();
      }
      // The program is sent downloadCount times, 1 by default. A value of 0 or less sends nothing.
      for (int i=0; i < LogoProperties.instance().getIntProperty("downloadCount",1); i++) {
        wdToDownload.getHardware().downloadProgram(dt,wdToDownload);
      }

    } catch (ExceptionAlreadyHandledException e) {
    
        // A user cancel stays an ExceptionAlreadyHandledException. Every other handled exception
        // becomes a ProgramException.
        if( e.getMessage().contains("ERROR_USER_CANCEL"))    
            throw new ExceptionAlreadyHandledException();
        else    
            throw new ProgramException();   
    }
  }

  public void releaseTreeImageBlockTool(){
    if(this instanceof LogoDrawingView){
      Tool currentTool = getEditor().tool();
      // Only a TreeImageBlockTool is told to release this view.
      if (currentTool instanceof TreeImageBlockTool){
        ((TreeImageBlockTool)currentTool).deactivateView(this);
      }
    }
  }
}
