package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.util.Geom;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.pdraw.action.InsertConnectionAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockConnectorOwner;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.Timer;

/**
 * A tool to create connections between figures.
 *
 * It draws a connection between two BlockFigures which have
 * connectors that are compatible. It uses prototype pattern to
 * create new connections.
 *
 */

public class BlockConnectionTool extends LogoAbstractTool
	implements MouseInteractor {
    /**
     * The tooltip that is used if inputoutputconnections are to be
     * connected when the user tries to connect to a block.
     */
    public IconTextTooltip getConnectionToolTip(){
	// Created lazily on first use and reused afterwards, so every caller shares one tooltip.
	if (fConnectionToolTip==null){
	    fConnectionToolTip = new IconTextTooltip();    
	}
	return fConnectionToolTip;
	
    }
    /**
     * The tooltip that is used if inputoutputconnections are to be
     * connected when the user tries to connect to a block.
     * We create it here the first time in get.
     * @see getConnectionToolTip
     */
    protected IconTextTooltip fConnectionToolTip=null;
    
    /**
     * Fades a new connection from its colour towards black. The timer starts in the constructor,
     * so creating an instance is enough to run it.
     */
    protected class LineColorFader implements ActionListener{
        private Timer fTimer;
        private FixedElbowConnection fConnection;
        private DrawingView fDrawingView;
        private int fTimeout;
        public LineColorFader (int initialDelay, int periodicDelay,
                                 FixedElbowConnection connection,
                                 DrawingView view){
            fConnection=connection;
            fDrawingView=view;
            fTimer = new Timer(periodicDelay, this);
            fTimer.setInitialDelay(initialDelay);
            fTimer.start();
            fTimeout=20;
        }
        public void actionPerformed(final ActionEvent e){
            fConnection.setFrameColor(darker(fConnection.getFrameColor()));
            // Stops early only if the colour is already black. Truncation keeps blue above zero
            // for a long time, so the timeout normally ends the fade.
            if (fConnection.getFrameColor().equals(Color.black))
                fTimer.stop();
            fTimeout--;
            // After 20 ticks (1000 ms delay, then every 100 ms) the colour is forced to black.
            // Blue 255 has only dropped to 28 by then.
            if (fTimeout==0){
            fTimer.stop(); 
            fConnection.setFrameColor(Color.black);
            }
            // Repaints the damaged area after each colour step.
            fDrawingView.checkDamage();
        }
        public Color darker(Color c){
            double dFactor=.9f;
            
            // Each channel is multiplied by 0.9 and truncated: 255, 229, 206, 185 and so on.
            return new Color(
                Math.max((int)(c.getRed() * dFactor), 0),
                Math.max((int)(c.getGreen() * dFactor), 0),
                Math.max((int)(c.getBlue() * dFactor), 0));
        }
        
    }

    /**
     * While this is true, mouseDown never enters draw mode, so a connection ends on mouseUp.
     */
    private boolean fDragMode=true;
    /**
     * The start connector of the connection.
     */
    protected Connector fStartConnector;
    /**
     * The end connector of the connection.
     */
    protected Connector fEndConnector;

	/**
	 * The connector currently under the mouse.
	 */
	private Connector fConnectorTarget = null;

	private Figure fTarget = null;

    /**
     * The connection currently being created.
	 * @see #createdFigure
	 */
	protected ConnectionFigure fConnection;

    /**
     * The prototype of the figure to be created.
	 *
	 * @see Cloneable#clone
     *
     * All figures in the diagram connecting the BlockFigures
     * are of the same type.
	 */
	private ConnectionFigure fPrototype;

	private ConnectionValidator fConnectionValidator;
	
	/**
	* True if click leads to draw another line.
	*/
	private boolean fDrawMode;
	
    /**
     * Initializes the connection tool with the given prototype.
     */
    public BlockConnectionTool(ConnectionFigure prototype) {
	this.fPrototype = prototype;
	this.fConnectionValidator = new ConnectionValidator();
	fCursorName = "BlockConnectionToolCursor";
    }

    /**
     * re-initialized after the external deactivation.
	 * @see Tool#deactivate
	 * @see Tool#activate
     * @param view the DrawingView where the tool is to be activated
	 */

	public void activate(DrawingView view) {
		super.activate(view);
		// Starts with nothing selected so the drag is not mixed up with a previous selection.
		view.clearSelection();
	}

    
	/**
     * Creates a new connection figure by cloning the prototype.
	 *
	 * @see Cloneable#clone
	 */
	protected ConnectionFigure createConnection() {
		try {
			return (ConnectionFigure) fPrototype.clone();
		}
		catch (Throwable t) {
			// Rethrows any Throwable unchanged, checked ones included, without wrapping it.
			throw rethrow(t);
		}
	}

	/**
	 * Returns the created figure of the tool.
	 * 
	 * @return the created connection figure.
	 */
	protected ConnectionFigure createdFigure() {
		return (ConnectionFigure)fConnection;
	}



    /**
	 * Called when the tool is deactivated. Hides the connectors of the
	 * current target.
	 * @see #activate
	 * @see Tool#deactivate
	 * @param view the DrawingView where the tool is to be activated
	 */
	public void deactivate(DrawingView view) {
		super.deactivate(view);
		// Hides the connectors of the last hovered figure so they do not stay visible after the
		// tool changes.
		if (fTarget != null) {
			fTarget.connectorVisibility(false);
		}
    }

	/**
	 * Returns the currently active connection of a drawing.
	 * @param x,y the location to search for a figure.
	 * @param Drawing the drawing to search.
	 *
	 * @return the top connection at (x,y). Returns null,
	 * if no ConnectionFigure is found.
	 */
	protected ConnectionFigure findConnection(int x, int y, Drawing drawing) {
		// Iterates from the topmost figure down, so the frontmost connection at (x,y) is returned.
		Enumeration k = drawing.figuresReverse();

		while (k.hasMoreElements()) {
			Figure figure = (Figure)k.nextElement();
			figure = figure.findFigureInside(x, y);
			if ((figure != null) && figure instanceof ConnectionFigure) {
				return (ConnectionFigure)figure;
			}
		}
		return null;
    }


	/**
	 * Finds the connector at the given location.
	 * @param x,y the location to search for a connector.
	 * @param f the figure to search for a connector.
	 *
	 * @return the connector at location (x,y). Returns null,
	 * if no connector is found.
	 */
	protected Connector findConnector(int x, int y, Figure f) {
            return f.connectorAt(x, y);
	}

	/**
	 * Finds the target for a connection.
	 */
    protected Figure findTarget(int x, int y, Drawing drawing) {
        Figure targetFigure = null;
	Figure target = null;
        
        ConnectionFigure conFigure = createdFigure();
        if (conFigure != null) {
            try{
            Connector conStart = getStartConnector();
            target = conStart.owner();

            // The connection being dragged is excluded so it is never found as its own target.
            targetFigure = drawing.findFigureInsideWithout(x, y, conFigure);
            // The target must be connectable and must not include the start owner. The prototype
            // connection must accept the pair, and both ends must lie in different containers.
            if (targetFigure != null && targetFigure.canConnect() &&
                !targetFigure.includes(target) && conFigure.canConnect(target, targetFigure) && 
	       target.container()!=targetFigure.container()) {
                return targetFigure;
            }
            }catch (NullPointerException e) {}
        }
        return null;
    }

    /**
     * @return the current source connection.
     */
    protected Connector getStartConnector() {
	return fStartConnector;
    }

    /**
     * Handles mouse down events and starts the creation of a connection.
     * If a connectable figure is under the mouse, a new connection is
     * cloned from the prototype and added to the view.
     */
    public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
	// In draw mode this click completes the connection exactly as a release would, then leaves
	// draw mode.
	if (fDrawMode){
	    handleMouseUp(e, x, y, view);
		fDrawMode=false;
	     return;	    
	    }
	if (!fDragMode)
		fDrawMode=true;

        // Handle double-clicking on fields of blockifc-figures
        if (handleDoubleClicked(e, view))
            return;

        // Hit tests here and in handleMouseUp both use the event coordinates, so start and end are
        // found in the same coordinate space.
        int ex = e.getX();
	int ey = e.getY();

	fTarget = findConnectionStart(ex, ey, view.drawing());
	if (fTarget != null) {
	    fStartConnector = findConnector(ex, ey, fTarget);
	    if (fStartConnector != null) {
		Point p = new Point(ex, ey);
		fConnection = createConnection();
		// Start and end are both the press point, so the new connection has zero length until the
		// first drag.
		fConnection.startPoint(p.x, p.y);
		fConnection.endPoint(p.x, p.y);
		// Added to the view only as visual feedback; handleMouseUp removes it before deciding
		// whether to insert it.
		view.add(fConnection);
	    }
        }
    }

    /**
     * Finds the start figure of a connection at the given location.
     * Only connectable block connector owners are returned.
     */
	protected Figure findConnectionStart(int x, int y, Drawing drawing) {

	// Falls back to the top-level figure when no inner figure is hit.
	Figure target = drawing.findFigureInside(x, y);
		if (target == null) {
			target = drawing.findFigure(x, y);
		}
        // The target must be connectable for this connection
	if (target != null && target instanceof BlockConnectorOwner) {
	    BlockConnector blockConnector = ((BlockConnectorOwner) target).getBlockConnector();
	    if (blockConnector != null) {
		if (blockConnector.isConnectable()) {
		    return target;
		}
	    }
	}
	return null;
    }


    /**
     * Handles the mouse drag event. If the mouse is over a connectable
	 * target, the end point snaps to it and a tooltip with the connector
	 * name is shown.<BR>
	 * This implementation does not check whether there was a
     * real dragging.
	 */
	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
			checkViewport(x, y, view);

		Point p = new Point(e.getX(), e.getY());
		if (fConnection != null) {
			trackConnectors(e, x, y, view);

			// Control for valid connection end to show the tooltip
			if (fTarget instanceof BlockConnectorOwner && ((BlockConnectorOwner) fTarget).getBlockConnector() != null
					&& ((BlockConnectorOwner) fTarget).getBlockConnector().isConnectable()) {

				// Over a valid target the end point snaps to it; otherwise it follows the raw
				// event point.
				p = fTarget.getSnatchPoint(new Point(x, y));

                // Show tooltip
				IconTextTooltip tooltip = getConnectionToolTip();
				tooltip.setBackground(IconTextTooltip.DEFAULT);
				tooltip.setText(((BlockConnectorOwner) fTarget).getBlockConnector().getName());
				tooltip.setIcon(null);

				// The tooltip is placed in unscaled coordinates, 10 px right of and 5 px above the
				// pointer.
				if (e instanceof ScalableMouseEvent) {
					x = ((ScalableMouseEvent) e).getUnscaledX();
					y = ((ScalableMouseEvent) e).getUnscaledY();
				}

				fConnectionValidator.setView(view);
				fConnectionValidator.setTooltipLocation(e.getPoint());
				// The name tooltip appears only when the direction, signal type and recursion
				// checks all pass. The validator's own tooltip is hidden first, so only one shows.
				if (fConnectionValidator.checkInputOutputTypeCompatible(fStartConnector, fConnectorTarget)) {
					if (fConnectionValidator.checkSignalTypeCompatible(
							(BlockConnectorOwner) fStartConnector.owner(), (BlockConnectorOwner) fTarget)
							&& fConnectionValidator.checkRecursionFree(
									(BlockConnectorOwner) fStartConnector.owner(), (BlockConnectorOwner) fTarget)) {

						fConnectionValidator.hideTooltip();

						((LogoDrawingView) view).add(tooltip);
				        tooltip.setLocation(new Point(x + 10, y - 5));
				        tooltip.pack();

				        // The tooltip hides itself after 2000 ms.
				        tooltip.setAutoHideTimeout(2000);
				        tooltip.setVisible(true);
				        tooltip.startAutoHide();
					}
				}
			}
			else {
				// hide the tooltip
				getConnectionToolTip().setVisible(false);
				fConnectionValidator.hideTooltip();
			}
			// The end point is updated on every drag, snapped or not.
			fConnection.endPoint(p.x, p.y);
		}
	}
	/*
	 *
	 * @see Interactor#mouseMove
	 */

    public void mouseMove (MouseEvent e, int x, int y, DrawingView view){
		// In draw mode plain moves extend the line as drags would.
		if (fDrawMode)
			mouseDrag(e, x, y, view);
		else
		    trackConnectors(e, x, y, view); 
	}	    

	public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
		if (fDrawMode)
		    return;
	    handleMouseUp(e,x,y,view);
		// Cleared after every normal release, so the next tracking pass looks for start figures
		// again.
		fStartConnector = null;
	}

    /**
     * Contains the real actions to perform on mouseUp.
	 * It is called from mouseUp and from mouseDown in draw mode.
     */
	protected void handleMouseUp(MouseEvent e, int x, int y, DrawingView view) {
        if (fStartConnector == null)
	    return;
	if (fConnection == null)
	    return;

	// The feedback connection is taken out of the view first. Every early return leaves it out,
	// and only a fully valid connection is inserted, through InsertConnectionAction.
	view.remove(fConnection);
	getConnectionToolTip().setVisible(false);

	Figure figureUnderMouse = findTarget(e.getX(), e.getY(), view.drawing());
	if (figureUnderMouse == null)
	    return;

	fEndConnector = findConnector(e.getX(), e.getY(), figureUnderMouse);

	if (fEndConnector == null)
	    return;


	// When starting on an existing elbow connection, a fresh FixedElbowConnection replaces the
	// clone. It branches from that connection's start connector.
	if (fStartConnector.owner() instanceof FixedElbowConnection){
	    FixedElbowConnection connection= (FixedElbowConnection)fStartConnector.owner();
            connection.connectorVisibility(false);
	                         
	    fConnection = new FixedElbowConnection();
	    fConnection.connectStart(connection.start());
            fStartConnector = connection.start();           
            

	}
	
	// When ending on an existing elbow connection, its start connector is used as the end as well.
	if (fEndConnector.owner() instanceof FixedElbowConnection){
	    	    FixedElbowConnection connection= (FixedElbowConnection)fEndConnector.owner();
	    connection.connectorVisibility(false);
	    fConnection = new FixedElbowConnection();
	    fConnection.connectEnd(connection.start());
            fEndConnector = connection.start();

	}


        // Connect two FigureIfcs

        if (!(fEndConnector.owner() instanceof BlockConnectorOwner) ||
	    !(fStartConnector.owner() instanceof BlockConnectorOwner))
            return;


        // Check for valid connection

        Figure f1 =  fStartConnector.owner();
        Figure f2 =  fEndConnector.owner();

        // Order the connectors so that we can check on the proper connector constraints
        // Input connects after output (even if dragging mouse from input to output)

        int FigLevel1 = ((BlockConnectorOwner) f1).getBlockConnector().getInputOutputType();
        int FigLevel2 = ((BlockConnectorOwner) f2).getBlockConnector().getInputOutputType();

	// Equal types mean input-input or output-output, which cannot be connected.
	if (FigLevel1 == FigLevel2)
	     return;

 	// Dragging from input to output?
        if (f1 instanceof InputIfcFigure) {
            // Exchange source and target connectors
	    Connector tempConnector = fStartConnector;
            // After this swap the start is the output side and the end the input side. The
            // InBlockConnector and OutBlockConnector casts below depend on this order.
            fStartConnector = fEndConnector;

            fEndConnector = tempConnector;
        }

        // Parameter inputs cannot be connected; both connectors
        // must be connectable

        if  (((BlockConnectorOwner)fEndConnector.owner()).getBlockConnector()
            instanceof ParameterInBlockConnector)
        return;

	if (!((InBlockConnector)((BlockConnectorOwner)fEndConnector.owner())
	    .getBlockConnector()).isConnectable())
            return;

	if (!((OutBlockConnector)((BlockConnectorOwner)fStartConnector.owner())
	    .getBlockConnector()).isConnectable())
		return;

	// check double connections
	if (fConnectionValidator.areAlreadyConnected((BlockConnectorOwner)fEndConnector.owner(),
						     (BlockConnectorOwner)fStartConnector.owner()))
        return;

	// ask connection validator, whether we have recursion
	if (!fConnectionValidator.checkRecursionFree((BlockConnectorOwner)fEndConnector.owner(),
                            (BlockConnectorOwner)fStartConnector.owner())){
	    // The editor must be a LogoComfort. The message shows in red for 5000 ms.
	    LogoComfortStatusLine statusLine=(LogoComfortStatusLine)((LogoComfort)view.editor()).getStatusLine();
	    statusLine.setTemporaryMessage(Language.getString("msg.recursion","Recursions are only allowed over output and markers."), 5000, Color.red);
	    return;
	}

	if (!fConnectionValidator.checkSignalTypeCompatible(fStartConnector, fEndConnector)){
            return;
        }


        // We have a valid connection!
        fConnection.connectStart(fStartConnector);
        // Both ends are connected only after every check has passed.
        fConnection.connectEnd(fEndConnector);
	
	ActionManager actionManager = ((Editor)view.editor()).getActionManager();
	InsertConnectionAction insertConnectionAction = (InsertConnectionAction)actionManager.getActionFactory().getAction("InsertConnectionAction");
	// The action receives the connection now but is invoked only after optimization, so it inserts
	// the optimized route.
	insertConnectionAction.setConnectionFigure(fConnection);
	
	//network optimization
        ((FixedElbowConnection)fConnection).setFrameColor(Color.blue);
	// Starts blue and begins fading after 1 s; no reference is kept, because the timer runs by
	// itself.
	LineColorFader colorFader=new LineColorFader(1000, 100, (FixedElbowConnection)fConnection, view);
	
	try {
	    // A failed optimization is only logged; the connection is still inserted with its
	    // unoptimized route.
	    optimizeConnection((FixedElbowConnection)fConnection, (LogoDrawing)view.drawing());
	}
	catch (Exception e1){
	    e1.printStackTrace();
	}
	
	// Cleared before invoking the action so the tool no longer refers to the inserted figure; the
	// next mouseDown clones a new one.
	fConnection=null;
		actionManager.invokeAction(insertConnectionAction);

		    }

     /**
      * Before a start connector exists, this looks for start figures; afterwards it looks for
      * targets. Leaving a figure hides its connectors.
      */
     protected void trackConnectors(MouseEvent e, int x, int y, DrawingView view) {
      Figure cursorFigure= null;

       if (fStartConnector == null) {
            cursorFigure= findConnectionStart(e.getX(), e.getY(), view.drawing());
        } else {
            cursorFigure = findTarget(e.getX(), e.getY(), view.drawing());
        }

        if (cursorFigure != fTarget) {
            if (fTarget != null) {
                fTarget.connectorVisibility(false);
            }
        }

        fTarget = cursorFigure;

        if (fTarget != null && fTarget instanceof BlockConnectorOwner && ((BlockConnectorOwner) fTarget).getBlockConnector() != null
                && ((BlockConnectorOwner) fTarget).getBlockConnector().isConnectable()) {
            // check, whether we already have a started connection
	    if (fStartConnector != null) {
		  //check basic signal compatibility
		    BlockConnector start = ((BlockConnectorOwner)fStartConnector.owner()).getBlockConnector();
		    BlockConnector end = ((BlockConnectorOwner)fTarget).getBlockConnector();
		    
		    // Connectors are shown only on a possible partner, one whose input/output type differs
		    // from the start.
		    if (start.getInputOutputType() != end.getInputOutputType())
                        fTarget.connectorVisibility(true);
            }
            else {
		 
                fTarget.connectorVisibility(true);
                fTarget.invalidate();		
            }

        }

	Connector cc=null;
	if (cursorFigure!=null)
	    cc=findConnector(e.getX(), e.getY(), cursorFigure);
	
	// Remembers the connector under the cursor; mouseDrag uses it for the input/output
	// compatibility check.
	if (cc != fConnectorTarget){
		fConnectorTarget = cc;
	    
	}
	view.checkDamage();
    }   
    
    /**
    * Check if this mouse event was a double click on a block connector figure.
    * @return returns true if a connect action was started.
    */
    public boolean handleDoubleClicked(MouseEvent e, DrawingView view) {
        // A double click on a block interface selects it and starts the connect action for its
        // type. Anything else goes to the superclass.
        if (e.getClickCount() >= 2) {
	    Figure insideFigure = view.drawing().findFigureInside(e.getX(), e.getY());
	    if (insideFigure instanceof BlockIfcFigure) {
		// Select block
		view.clearSelection();
		view.addToSelection(insideFigure);

		LogoAction connectAction = null;
            LogoComfort logoComfort = (LogoComfort)view.editor();

	    if (insideFigure instanceof InputIfcFigure)
                connectAction= logoComfort.getActionFactory().
		    getAction("ConnectInConnectorWithAction"); 
		 
	    if (insideFigure instanceof OutputIfcFigure)
                connectAction= logoComfort.getActionFactory().
		    getAction("ConnectOutConnectorWithAction"); 
        
		    // start an action to connect a connector with
		    // a port.
	    if (connectAction!=null){
		logoComfort.getActionManager().invokeAction(connectAction);
                    return true;
            }
        }
        }
        return super.handleDoubleClicked(e, view);
    }

    /**
     * Connection optimization:
     *
     * If there are already connections from the same source,
     * find the connection line section that lies nearest to the newly
     * connected end point and lead the new connection along that line
     * up to this section.
     *
     * If the end point's y lies between the y coordinates of a section,
     * the horizontal distance is used, otherwise the distance to the
     * nearer section end.
     */


private void optimizeConnection( FixedElbowConnection fixedElbowConnection,
				     LogoDrawing d) {
	  List connectionList;
      Figure c = fixedElbowConnection.startFigure();
	  // Connections are looked up by their start figure. Null means the output has no other
	  // connections, so a straight route is kept.
	  connectionList = (List) d.getOutputConnectionsDict().get(c);
	  
	  // if the output port has no connections yet
	  // we do not need optimization, cause we can lay our wire straight to the newly 
	  // connectable port.
	if(connectionList==null)
	     return;
	  // force an update of the connection points
	 d.add(fixedElbowConnection);
	 // Added only long enough to compute its points, then removed, so the drawing itself is left
	 // unchanged.
	 fixedElbowConnection.updateConnection();
	 d.remove(fixedElbowConnection);
	 
	  // distance to point to connect to
	  Point bestPoint =fixedElbowConnection.startPoint();
	  Point newPoint =fixedElbowConnection.endPoint();
	  // The straight start-to-end length is the baseline; an existing section wins only if
	  // strictly closer.
	  long bestDistance  = Geom.length(bestPoint.x, bestPoint.y, newPoint.x, newPoint.y);
	  FixedElbowConnection bestFigure=null;
	  int bestIndex=0;
	  for (Iterator iter = connectionList.iterator(); iter.hasNext();) {
		  FixedElbowConnection figure = (FixedElbowConnection) iter.next();

		  // Takes point pairs (1,2), (3,4) and so on, skipping the first and last points. With 6
		  // points it checks (1,2) and (3,4).
		  for (int i=1; i<figure.pointCount()-1; i+=2){
			  Point p1=figure.pointAt(i);
			  Point p2=figure.pointAt(i+1);
			  // we always want to iterate from top to bottom,
			  // because we want to know here something about
			  // the horizontal distances

			  if (p1.y>p2.y){
				  Point help=p1;
				  p1=p2;
				  p2=help;
			  }
	           	
			  long newDistance=0;
			  // the new P lies within the line
			  if (p1.y <= newPoint.y && newPoint.y <= p2.y)
				  newDistance=Math.abs (newPoint.x - p1.x); 
			  else
			  {
				  if (newPoint.y > p2.y)
					  newDistance=Geom.length(newPoint.x, newPoint.y, p2.x, p2.y);
				  else
					  newDistance=Geom.length(newPoint.x, newPoint.y, p1.x, p1.y);
			  }

			  // Strict comparison keeps the first section found when distances tie.
			  if (newDistance <bestDistance){
				  bestDistance=newDistance;
				  bestFigure=figure;
				  bestIndex=i;
			  }
		  }
	  }
	  // we have found the nearest existing connection line.
	  // now we have to separate our fEndConnector from the
	  // beginning of the line with a vertical line

	  if (bestFigure!= null){   
		  // Copies points 0 to bestIndex as new Points, so the two connections share no Point
		  // objects. The next point then takes the branch x and keeps its own y, which drops a
		  // vertical line to the new end.
		  for (int i=0;i<=bestIndex;i++){
			  fixedElbowConnection.setPointAt(new Point(bestFigure.pointAt(i)), i);
		  }

	  // the point under i should already be set, so we move this point down
	  // we assume that we are nearest located at the following line
		  fixedElbowConnection.setPointAt(new Point(bestFigure.pointAt(bestIndex).x, fixedElbowConnection.pointAt(bestIndex+1).y), bestIndex+1);
	  }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow (Throwable t) throws T {
        throw (T) t;
    }

}
