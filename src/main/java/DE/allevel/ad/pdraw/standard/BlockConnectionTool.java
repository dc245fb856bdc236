/*
 * Lets the user draw wires between block connectors with the mouse and falls back to selecting or
 * moving figures when no connector is hit. mouseDown finds a connectable start figure and adds a
 * temporary connection cloned from the prototype. mouseDrag and mouseMove call trackConnectors to
 * follow the figure under the cursor, snap the wire end to it and show a tooltip when
 * ConnectionValidator accepts the pair. handleMouseUp removes the temporary figure, checks the
 * pair, may create a UDF mini block, orders the ends output-to-input and passes the wire to
 * InsertConnectionAction. mouseUp then clears the per-gesture fields fStartConnector, fInteractor
 * and fConnection.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.DragTracker;
import CH.ifa.draw.util.Geom;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogBlockConnector;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.VirtualBlockConnector;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.pdraw.action.HideShowAction;
import DE.allevel.ad.pdraw.action.InsertConnectionAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.ArrowImageFigure;
import DE.allevel.ad.pdraw.figures.BlockConnectorOwner;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;
import DE.allevel.ad.udf.UDFConnectorFigure;
import DE.allevel.ad.udf.UDFLeftConnectorFigure;
import DE.allevel.ad.udf.UDFRightConnectorFigure;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Per-gesture state lives in the fields below, so one tool instance handles one wire at a time;
 * everything the gesture needs is rebuilt on each mouseDown.
 */
public class BlockConnectionTool extends LogoAbstractTool implements MouseInteractor {
	
	/**
	 * Fades a freshly inserted connection from its highlight colour back to black, one step per
	 * Swing timer tick, and repaints the view after every step.
	 */
	public static class LineColorFader implements ActionListener {
		private Timer fTimer; 
		private FixedElbowConnection fConnection;
		private DrawingView fDrawingView;
		/**
		 * Upper bound on ticks; when it reaches zero the colour is forced to black, whatever it
		 * has faded to.
		 */
		private int fTimeout;
		
		public LineColorFader(int initialDelay, int periodicDelay, FixedElbowConnection connection, DrawingView view) {
			fConnection = connection;
			fDrawingView = view;
			// The timer starts in the constructor, so callers only create the object and need not
			// keep a reference to it.
			fTimer = new Timer(periodicDelay, this);
			fTimer.setInitialDelay(initialDelay);
			fTimer.start();
			fTimeout = 20;
		}
		
		public void actionPerformed(ActionEvent e) {
			// Each tick scales every channel by about 0.9 and truncates. A blue 255 channel is
			// still near 30 after 20 ticks, so the countdown below, not the black check, ends the
			// fade for that colour.
			fConnection.setFrameColor(darker(fConnection.getFrameColor()));
			// Stops early only once every channel has reached exactly 0.
			if (fConnection.getFrameColor().equals(java.awt.Color.black)) {
				fTimer.stop();
			}
			fTimeout--;
			if (fTimeout == 0) {
				fTimer.stop();
				// Forcing black here means the fade always ends on the normal wire colour, even
				// when truncation has not yet brought the channels to 0.
				fConnection.setFrameColor(Color.black);
			}
			// Redraws the damaged region so each colour step becomes visible.
			fDrawingView.checkDamage();
		}
		
		/**
		 * Returns a new opaque colour with each channel multiplied by the factor and truncated
		 * toward zero, for example (0,0,200) becomes (0,0,180).
		 */
		public Color darker(Color color) {
			double factor = 0.9f;
	        return new Color(Math.max((int)(color.getRed()  *factor), 0), 
	                         Math.max((int)(color.getGreen()*factor), 0), 
	                         Math.max((int)(color.getBlue() *factor), 0));
	    }
	}
	
	/**
	 * Created lazily; mouseDrag sets the field to null when the cursor leaves a valid target, so
	 * the next call builds a fresh tooltip.
	 */
	public IconTextTooltip getConnectionToolTip() {
		if(fConnectionToolTip == null)
			fConnectionToolTip = new IconTextTooltip();
		return fConnectionToolTip;
	}
	protected IconTextTooltip fConnectionToolTip = null;
	/**
	 * Decides whether the start and the current target may be wired, and shows its own conflict
	 * tooltip when they may not.
	 */
	private ConnectionValidator fConnectionValidator;
	
	/**
	 * Read only by mouseDown: while it is false, a press switches on fDrawMode for click-click
	 * wiring.
	 */
	private boolean fDragMode = true;
	
	/**
	 * Connector where the wire began. It is null between gestures, and trackConnectors uses that
	 * to choose between start search and target search.
	 */
	protected Connector fStartConnector;
	protected Connector fEndConnector;
	/**
	 * Connector under the cursor on the current target, refreshed by trackConnectors and handed to
	 * the validator in mouseDrag.
	 */
	private Connector fConnectorTarget = null;
	/**
	 * Figure currently under the cursor whose connectors are shown; trackConnectors and deactivate
	 * switch that highlight off again.
	 */
	private Figure fTarget = null;

	/**
	 * Temporary wire that follows the mouse; it is added to the view in mouseDown and removed
	 * again in handleMouseUp before any check runs.
	 */
	protected ConnectionFigure fConnection;
	private ConnectionFigure fPrototype;
	
	/**
	 * While set, the next press finishes the wire instead of starting one, mouseMove behaves like
	 * mouseDrag and mouseUp is ignored.
	 */
	private boolean fDrawMode;	// fuer klick-klick-connection
	
	/**
	 * DragTracker that receives mouse events when the press did not start a wire, so plain
	 * selection and moving keep working.
	 */
	private Tool fInteractor;

	public BlockConnectionTool(ConnectionFigure prototype) {
		fPrototype = prototype;
		// The cursor name is used by the base tool to pick the cursor shown while this tool is
		// active.
		fConnectionValidator = new ConnectionValidator();
		fCursorName = "BlockConnectionToolCursor";
	}

	public void activate(DrawingView dv) {
		super.activate(dv);
		// Starts with an empty selection so that old selection handles do not get in the way of
		// wiring.
		dv.clearSelection();
	}

	protected ConnectionFigure createConnection() {
		try {
			// Each new wire is an independent clone, so changing it never touches the prototype.
			return (ConnectionFigure) fPrototype.clone();
		} catch (Throwable e) {
			// Any clone failure, checked or not, leaves this method as the original exception.
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Current temporary wire; findTarget returns null while this is null, so targets are only
	 * searched during a wire gesture.
	 */
	protected ConnectionFigure createdFigure() {
		return fConnection;
	}
	
	public void deactivate(DrawingView dv) {
		// Hides the connectors of the last highlighted figure so no highlight stays behind after
		// the tool changes.
		super.deactivate(dv);

		//disable connector visibility
		if(fTarget != null) fTarget.connectorVisibility(false);
	}

	/**
	 * Searches from the topmost figure down and returns the first connection found inside at the
	 * point, or null.
	 */
	protected ConnectionFigure findConnection(int x, int y, Drawing drawing) {
		Figure figure;
		Enumeration fe = drawing.figuresReverse();
		while (fe.hasMoreElements()) {
			figure = (Figure) fe.nextElement();
			figure = figure.findFigureInside(x, y);
			if (figure != null && figure instanceof ConnectionFigure) {
				return (ConnectionFigure) figure;
			}
		}
		return null;
	}

	/**
	 * Returns null when the figure has no connector at that point, and callers treat that as no
	 * start or no end.
	 */
	protected Connector findConnector(int x, int y, Figure f) {
		return f.connectorAt(x, y);
	}

	/**
	 * Returns the figure that may receive the current wire, or null when no wire is being drawn or
	 * the target is rejected.
	 */
	protected Figure findTarget(int x, int y, Drawing drawing) {
		ConnectionFigure conFigure = createdFigure();
		if (conFigure == null) {
			return null;
		}
		try {
			Figure start = null;
			Connector conStart = getStartConnector();
			// Start- und Zielobjekt ermitteln
			start = conStart.owner();
			// The temporary wire lies under the cursor itself, so it is excluded; otherwise it
			// would be found instead of the block below it.
			Figure target = drawing.findFigureInsideWithout(x, y, conFigure); 
								
			if ((target == null) || !target.canConnect()) {
				return null; //kein Ziel vorhanden
			}
			// Rejects a target that contains the start figure, so a block cannot be wired to
			// itself.
			if (target.includes(start)) { //Verbindung zum eigenen Block
				return null;
			}
			if (!conFigure.canConnect(start, target)) {
				return null;
			}			
			// Two connectors in the same container, such as an input and an output of one block,
			// are accepted only when both are UDF connector figures.
			if( ((start instanceof UDFConnectorFigure) && (target instanceof UDFConnectorFigure))
					|| start.container() != target.container() )
			{	
				return target;
			}
			else
			{	// interconnected Input/Output of the same block via wires are forbidden
				return null;
			}
		} catch (NullPointerException npe) {
			//Ignore failed connections silently
		}	
		// Reached after a NullPointerException, for example a start connector without an owner, so
		// a broken start simply yields no target.
		return null;
	}

	protected Connector getStartConnector() {
		return fStartConnector;
	}

	/**
	 * Starts a wire when the press hits a connectable connector; otherwise hands the press to a
	 * DragTracker or to the arrow-image toggle.
	 */
	public void mouseDown(MouseEvent e, int x, int y, DrawingView dv) {
		// In click-click mode this second press completes the pending wire.
		if(fDrawMode) {
			handleMouseUp(e, x, y, dv);
			fDrawMode = false;
			return;
		}
		if(!fDragMode) {
			fDrawMode = true;
		}
		// A double click on a block interface opens the connect dialog and ends handling here.
		if( handleDoubleClicked(e, dv) ) {
			return;
		}
		// Searching and placing use the raw event coordinates, not the x and y parameters, so the
		// wire starts exactly under the cursor.
		int ex = e.getX(), ey = e.getY();
		fTarget = findConnectionStart(ex, ey, dv.drawing());

		if (fTarget != null) {
			// A figure can be hit without a connector under the point; then no wire is created and
			// fConnection stays null.
			fStartConnector = findConnector(ex, ey, fTarget);
			if (fStartConnector != null) {
				Point p = new Point(ex, ey);
				// Start and end begin at the same point, giving a zero-length wire that mouseDrag
				// stretches.
				fConnection = createConnection();
				fConnection.startPoint(p.x, p.y);
				fConnection.endPoint(p.x, p.y);
				// Adding the wire to the view makes it visible while dragging; handleMouseUp
				// removes it again.
				dv.add(fConnection);
			}
		}
		// Comes from the base tool and is used for the selection fallback below.
		Figure figure = getValidFigure(e.getX(), e.getY(), dv);
		
		// Only when no wire was started does a selectable figure get a DragTracker to move or
		// select it.
		if (fConnection == null && figure != null && figure.isSelectable()) {
			fInteractor = new DragTracker(figure);
		} else {
			Figure insideFigure = dv.drawing().findFigureInside(e.getX(), e.getY());
			
			// A press on empty canvas clears the selection unless Ctrl is held, which keeps it for
			// adding to the selection, then starts a tracker, which may hold a null figure.
			if(insideFigure == null) 
			{
				//clear selection when clicked on blank area of editor view	
				if(!e.isControlDown()) 
					dv.clearSelection();	
				fInteractor = new DragTracker(figure);
			}
			//show/hide arrow-image-figure
			else if(insideFigure instanceof ArrowImageFigure)
			{
				// A press on an arrow image toggles its visibility through the editor's
				// HideShowAction instead of starting a drag.
				ActionManager am = ((Editor)dv.editor()).getActionManager();
				HideShowAction hideShowAction = (HideShowAction) am.getActionFactory().getAction("HideShowAction");
				hideShowAction.setArrowImageBeforeClick((ArrowImageFigure)insideFigure);
				
				am.invokeAction(hideShowAction);
			}
		}
		// Forwards the press to whichever tracker was chosen, so the tracker sees the full press,
		// drag and release sequence.
		if (fInteractor != null && dv != null) {
			fInteractor.mouseDown(e, x, y, dv);
		}
	}

	/**
	 * Topmost figure at the point, with findFigure as a fallback when findFigureInside finds
	 * nothing, which is the case the UDF connectors need.
	 */
	protected Figure findConnectionStart(int x, int y, Drawing drawing) {
		Figure target = drawing.findFigureInside(x, y);
		if(target == null) target = drawing.findFigure(x, y); //for udf
		
		if (target != null) {
			// Only block-connector owners with a connectable connector and the UDF left or right
			// connector figures may start a wire; every other figure returns null.
			if (target instanceof BlockConnectorOwner) {
				BlockConnector blockConnector = ((BlockConnectorOwner)target).getBlockConnector();
				if ((blockConnector != null) && blockConnector.isConnectable())
					return target;
			}
			else if (target instanceof UDFLeftConnectorFigure ||
					target instanceof UDFRightConnectorFigure) {
				return target;
			}
		}
		return null;
	}

	/**
	 * Stretches the temporary wire to the cursor, or forwards the drag to the tracker when no wire
	 * is being drawn. The view repaints after either path.
	 */
	public void mouseDrag(MouseEvent e, int x, int y, DrawingView dv) {
		// A right-button drag is ignored entirely, with no tracking and no repaint.
		if (SwingUtilities.isRightMouseButton(e))	// right button
			return;	// do nothing
		
		// for scroll view when connect
		checkViewport(x, y, dv);
		
		// Default wire end is the raw cursor point; it is replaced by a snap point when a valid
		// target is under the cursor.
		Point p = new Point(e.getX(), e.getY());
		// trackConnectors must run first because it refreshes fTarget and fConnectorTarget, which
		// everything below reads.
		if (fConnection != null) {
			trackConnectors(e, x, y, dv);

			// connect or (or over) mini-block
			if (((fTarget instanceof BlockConnectorOwner)
					 && (((BlockConnectorOwner) fTarget).getBlockConnector() != null
					 && ((BlockConnectorOwner) fTarget).getBlockConnector().isConnectable()))
				|| (fTarget instanceof UDFConnectorFigure) /*need tooltip*/)
			{
				//snatch connector to cursor point
				p = fTarget.getSnatchPoint(new Point(x,y));
				// Reuses one tooltip and resets its background each time, so the previous state
				// does not carry over.
				IconTextTooltip tooltip = getConnectionToolTip();
				tooltip.setBackground(IconTextTooltip.DEFAULT);

				/**
				 * for ToolTip, when connect or (or over) mini-block
				 */
				if(fTarget instanceof BlockConnectorOwner)
				{
					// Over a block connector the tooltip shows that connector's name; over a UDF
					// edge it shows the mini-block label that a drop would create.
					tooltip.setText(((BlockConnectorOwner) fTarget).getBlockConnector().getName());
				}
				else if(fTarget instanceof UDFConnectorFigure)
				{
					tooltip.setText(getMiniBlockIdentifier(dv));
				}
				
				tooltip.setIcon(null); 

				// The tooltip is placed in unscaled view coordinates, so a zoomed view takes the
				// unscaled position from the event.
				if(e instanceof ScalableMouseEvent)
				{
					x = ((ScalableMouseEvent) e).getUnscaledX();
					y = ((ScalableMouseEvent) e).getUnscaledY();
				}
				
				//tool tipp
				fConnectionValidator.setView(dv);
				fConnectionValidator.setTooltipLocation(e.getPoint());
				// All checks must pass: direction, the mini-block rules and the maximum mini
				// count. Signal type and recursion are checked only when both the start owner and
				// the target are block-connector owners.
				if( fConnectionValidator.checkInputOutputTypeCompatible(fStartConnector, fConnectorTarget)
						&& fConnectionValidator.areAlreadyConnectedToMiniBlockFigure(fStartConnector, fConnectorTarget, dv)
						&& (!(fStartConnector.owner() instanceof BlockConnectorOwner) 
							|| !(fTarget instanceof BlockConnectorOwner)
							|| ( fConnectionValidator.checkSignalTypeCompatible((BlockConnectorOwner)fStartConnector.owner(),
																			(BlockConnectorOwner)fTarget)
								&& fConnectionValidator.checkRecursionFree((BlockConnectorOwner)fStartConnector.owner(),
																			(BlockConnectorOwner)fTarget)
								)
							)
						&& fConnectionValidator.checkMaxMiniNumber(dv, fStartConnector, fConnectorTarget)
					)
				{
					// Clears any earlier conflict tooltip before the success tooltip appears, so
					// both are never shown at once.
					fConnectionValidator.hideTooltip(); //tooltip conflict  -> unten ist ToolTip für Connect, oder
					// Mini-Block-Connect
													
					((LogoDrawingView) dv).add(tooltip);				
					// The tooltip sits 10 pixels right of and 5 pixels above the unscaled cursor
					// and hides itself after 2000 ms.
					tooltip.setLocation(new Point(x + 10, y - 5));
					tooltip.pack();
					tooltip.setAutoHideTimeout(2000);
					tooltip.setVisible(true);
					tooltip.startAutoHide();
				}
				else
				{
					// A rejected target is dropped, so no success tooltip is shown for it.
					fTarget = null;
				}
			}
			else if (fTarget instanceof ArrowImageFigure) {
				ActionManager am = ((Editor)dv.editor()).getActionManager();
				HideShowAction hideShowAction = (HideShowAction) am.getActionFactory().getAction("HideShowAction");
				hideShowAction.setArrowImageBeforeClick((ArrowImageFigure)fTarget);
				// Dragging a wire over a hidden arrow image shows it; an arrow image that is
				// already shown is left as it is.
				if (!((ArrowImageFigure)fTarget).isShow()) {
					am.invokeAction(hideShowAction);
				}
			}
			else
			{	// no tool tp. hide tooltip
				// The cursor is over nothing usable, so both tooltips are hidden and the cached
				// tooltip is dropped.
				getConnectionToolTip().setVisible(false);
				fConnectionValidator.hideTooltip();
				
				fConnectionToolTip = null;
			}
			// The wire end follows either the snap point or the raw cursor point.
			fConnection.endPoint(p.x, p.y);
		} else {
			checkViewport(x, y, dv);
			// Without a wire, the figure to drag is resolved lazily from the first drag event when
			// the press did not set one.
			if (null == fTarget) {
				fTarget = getValidFigure(e.getX(), e.getY(), dv);
			}
			if (null == fInteractor) {
				fInteractor = new DragTracker(fTarget);				
			}
			if (null != fTarget) {
				// Only selectable figures are moved; others keep the tracker but get no drag
				// events.
				if(fTarget.isSelectable())
					fInteractor.mouseDrag(e, x, y, dv);   			
			}
		}
		((LogoDrawingView) dv).repaint();
	}
	
	/**
	 * Builds the tooltip label for a drop on a UDF edge: "#I" or "#AI" for the left input edge and
	 * "#Q" or "#AQ" for the right output edge, with the number of the next free mini block.
	 * Outside the UDF editor it returns the empty string.
	 */
	private String getMiniBlockIdentifier(DrawingView dv) {
		// tooltip on mini-block
		if(dv instanceof LogoDrawingViewUDF
				&& fStartConnector != null) {
			EditUDFFigure editUDFFigure = ((LogoDrawingUDF) dv.drawing()).getEditUDFFigure();
			Figure startIfcFigure = fStartConnector.owner();
			// The analog form is chosen only when the wire started at an interface figure whose
			// connector is analog; otherwise the digital label is used.
			if (fTarget instanceof UDFLeftConnectorFigure) {
				if (startIfcFigure instanceof InputIfcFigure &&
						((InputIfcFigure)startIfcFigure).getBlockConnector() instanceof AnalogBlockConnector)
					return "#AI" +
					String.valueOf(getMiniBlockNumber(dv, editUDFFigure.getInputfigures(), true));
				else
					return "#I" +
					String.valueOf(getMiniBlockNumber(dv, editUDFFigure.getInputfigures(), false));
			} else if (fTarget instanceof UDFRightConnectorFigure) {
				if (startIfcFigure instanceof OutputIfcFigure &&
						((OutputIfcFigure)startIfcFigure).getBlockConnector() instanceof AnalogBlockConnector)
					return "#AQ" + 
					String.valueOf(getMiniBlockNumber(dv, editUDFFigure.getOutputfigures(), true));
				else
					return "#Q" + 
					String.valueOf(getMiniBlockNumber(dv, editUDFFigure.getOutputfigures(), false));
			}
		}
		return "";
	}
	
	/**
	 * Returns the lowest positive number not yet used by a mini block of the given kind, so gaps
	 * are filled first. For example, numbers 3,1,2 sort to 1,2,3 with no gap, giving 4, while 1,3
	 * give 2.
	 */
	private int getMiniBlockNumber(DrawingView dv, Vector<BlockFigure> figures, boolean analogFlg) {
		// With no mini blocks at all, the first number is 1.
		if (figures == null || figures.size() == 0)
			return 1;

		int blockNumber = 0;
		int cnt = 0;
		// Sized for every figure, but only the first cnt slots are filled, and only those are
		// sorted and scanned.
		int number[] = new int[figures.size()];
		for (int i=0; i < figures.size(); i++) {
			EditUDFFigure.MiniBlockFigure mini = (EditUDFFigure.MiniBlockFigure) figures.get(i); 
			// The analog count includes analog input and output blocks; the digital count includes
			// every block that is not an AnalogBlock.
			if (analogFlg) {
				if ((mini.getBlock() instanceof AnalogInputBlock) ||
						(mini.getBlock() instanceof AnalogOutputBlock)) {

					number[cnt] = mini.getBlock().getNumber();
					cnt++;
				}
			} else {
				if (!(mini.getBlock() instanceof AnalogBlock)) {
					number[cnt] = mini.getBlock().getNumber();
					cnt++;
				}
			}
		}
		Arrays.sort(number,0,cnt);
		// The first index whose value is not index+1 marks the gap.
		for (int i = 0; i < cnt; i++) {
			if (number[i] != i+1) {
				blockNumber = i+1;
				break;
			}
		}
		// No gap means the numbers run 1 to cnt, so the next number follows on.
		if (blockNumber == 0)
			blockNumber = cnt+1;

		return blockNumber;
	}

	/**
	 * Outside click-click mode, moving only highlights the connectors under the cursor.
	 */
	public void mouseMove(MouseEvent e, int x, int y, DrawingView dv) {
		if(fDrawMode) {
			mouseDrag(e, x, y, dv);
			return;
		}
		
		trackConnectors(e, x, y, dv);
	}

	public void mouseUp(MouseEvent e, int x, int y, DrawingView dv) {		
		// In click-click mode the wire is finished by the next press, so the release is ignored.
		if(fDrawMode)
			return;
		
		if (fInteractor != null) {
			fInteractor.mouseUp(e, x, y, dv);
		}
		
		// Runs after the tracker so a finished move is complete before any wire is created.
		handleMouseUp(e, x, y, dv);
		
		// Reset so the next mouseDown starts a new gesture; fTarget stays set so its highlight can
		// still be switched off later.
		fStartConnector = null;
		fInteractor = null;
		fConnection = null;
	}
		
	/**
	 * Turns the temporary wire into a real connection when every check passes; any failed check
	 * just returns and leaves no wire behind.
	 */
	protected void handleMouseUp(MouseEvent e, int x, int y, DrawingView dv) {
		// A plain click or move never started a wire, so there is nothing to finish.
		if (fStartConnector == null) {
			return;
		}
		if (fConnection == null) {
			return;
		}		
		
		// Removed before the checks so every early return leaves no stray wire; the real
		// connection is inserted later by InsertConnectionAction.
		dv.remove(fConnection);
		
		getConnectionToolTip().setVisible(false);
		
		// Same target rules as during the drag, applied at the release point.
		Figure figureUnderMouse = findTarget(e.getX(), e.getY(), dv.drawing());
		if (figureUnderMouse == null) {
			return;
		}

		fEndConnector = findConnector(e.getX(), e.getY(), figureUnderMouse);
		if (fEndConnector == null) {
			return;
		}

		// merge with an existing connection
		if (fStartConnector.owner() instanceof FixedElbowConnection) {
			// When the wire began on an existing wire, a new FixedElbowConnection is started from
			// that wire's start connector, so the new connection branches from the same source.
			FixedElbowConnection connection = (FixedElbowConnection)fStartConnector.owner();
			connection.connectorVisibility(false);
			fConnection = new FixedElbowConnection();
			fConnection.connectStart(connection.start());
			fStartConnector = connection.start();
		}
		// When the release lands on an existing wire, the new connection's end and fEndConnector
		// both take that wire's start connector.
		if (fEndConnector.owner() instanceof FixedElbowConnection && fTarget != null) {
			FixedElbowConnection connection = (FixedElbowConnection)fEndConnector.owner();
			connection.connectorVisibility(false);
			fConnection = new FixedElbowConnection();
			fConnection.connectEnd(connection.start());
			fEndConnector = connection.start();
		}

		// when udf-editor, check to able connecting UDF-block
		if( dv instanceof LogoDrawingViewUDF) {
			// Maximum mini inputs and outputs read from the hardware properties. For example, with
			// a limit of 8 and 8 mini inputs present, any wire touching the left edge is refused.
			int maxInConnectorCount = ((LogoDrawingUDF)dv.drawing()).getWiringDiagram().getHardware().getIntProperty("udfInConnectorCount");
			int maxOutConnectorCount = ((LogoDrawingUDF)dv.drawing()).getWiringDiagram().getHardware().getIntProperty("udfOutConnectorCount");
			EditUDFFigure editFigure = ((LogoDrawingUDF)dv.drawing()).getEditUDFFigure(); 
			if( ((fEndConnector.owner() instanceof UDFLeftConnectorFigure) || (fStartConnector.owner() instanceof UDFLeftConnectorFigure)) 
				&& (editFigure.getInputfigures().size() >= maxInConnectorCount) ) 
				return;
			if( ((fEndConnector.owner() instanceof UDFRightConnectorFigure) || (fStartConnector.owner() instanceof UDFRightConnectorFigure)) 
				&& (editFigure.getOutputfigures().size() >= maxOutConnectorCount) ) 
				return;
		}
					
		// Precedence groups this as UDF end, or UDF start, or both ends block-connector owners;
		// any other pair is ignored.
		if ( (fEndConnector.owner() instanceof UDFConnectorFigure) /*connections including udf is possible when udf-editor*/
			|| (fStartConnector.owner() instanceof UDFConnectorFigure )
			 || (fEndConnector.owner() instanceof BlockConnectorOwner)
			 	&& (fStartConnector.owner() instanceof BlockConnectorOwner))
		{
			if(fConnectionValidator.isHighOrLowToRight(fStartConnector, fEndConnector)) return;
			
			Figure start = fStartConnector.owner();
			Figure end = fEndConnector.owner();
			// The code treats input/output type 0 as an input and 1 as an output. The left UDF
			// edge feeds only type-0 block connectors that do not belong to a mini block.
			if( (start instanceof UDFLeftConnectorFigure) && (end instanceof BlockConnectorOwner)) {
				//can't connect input to input
				if(((BlockConnectorOwner)end).getBlockConnector().getInputOutputType() != 0
				   || end.container() instanceof EditUDFFigure.MiniBlockFigure) 
					return;
			}
			else if( (start instanceof UDFRightConnectorFigure) && (end instanceof BlockConnectorOwner)) 
			{	//can't connect output to output
				//can't connect "more than one" output block to one mini-output figure
				if(((BlockConnectorOwner)end).getBlockConnector().getInputOutputType() != 1
				   || end.container() instanceof EditUDFFigure.MiniBlockFigure
				   || (end instanceof OutputIfcFigure 
				   	   && (((OutputIfcFigure) end).getBlockConnector().getLinkedConnectorsCount() > 0)
				   	   && fConnectionValidator.isConnectedToMiniBlock( (OutBlockConnector) ((OutputIfcFigure) end).getBlockConnector(), dv)))
					return;
			}
			else if( (start instanceof BlockConnectorOwner) && (end instanceof UDFLeftConnectorFigure)) 
				{
					//can't connect input to input
					if(((BlockConnectorOwner)start).getBlockConnector().getInputOutputType() != 0
							|| start.container() instanceof EditUDFFigure.MiniBlockFigure)
						return;
				}
				else if( (start instanceof BlockConnectorOwner) && (end instanceof UDFRightConnectorFigure)) 
					{	//can't connect output to output
						//can't connect "more than one" output block to one mini-output figure
						if(((BlockConnectorOwner)start).getBlockConnector().getInputOutputType() != 1
								|| start.container() instanceof EditUDFFigure.MiniBlockFigure
								|| (start instanceof OutputIfcFigure 
									&& (((OutputIfcFigure) start).getBlockConnector().getLinkedConnectorsCount() > 0)
									&& fConnectionValidator.isConnectedToMiniBlock( (OutBlockConnector) ((OutputIfcFigure) start).getBlockConnector(), dv))
								)
							return;
					}
					else {	
				
						// In the general case, UDF edge to UDF edge and mini block to mini block
						// are refused.
						if(((start instanceof UDFConnectorFigure) && (end instanceof UDFConnectorFigure)) //block to block only is possible 
								|| (    start.container() instanceof EditUDFFigure.MiniBlockFigure //connection on mini-blocks only is possible
									 && end.container() instanceof EditUDFFigure.MiniBlockFigure))
							return; 
				
						// A mini-block output may not drive an output connector that is already
						// linked to a mini block; the next check covers the reverse direction.
						if(start.container() instanceof EditUDFFigure.MiniBlockFigure //connection on mini-outputs return
							&& (end instanceof OutputIfcFigure
						   		&& (((OutputIfcFigure) end).getBlockConnector().getLinkedConnectorsCount() > 0)
						   		&& fConnectionValidator.isConnectedToMiniBlock( (OutBlockConnector) ((OutputIfcFigure) end).getBlockConnector(), dv)))
						{   
							return;
						}
						// An already linked output that is connected to a mini block cannot get a
						// second mini-block wire.
						if(start instanceof OutputIfcFigure 
								&& end.container() instanceof EditUDFFigure.MiniBlockFigure
							    && (((OutputIfcFigure) start).getBlockConnector().getLinkedConnectorsCount() > 0)
							    && fConnectionValidator.isConnectedToMiniBlock( (OutBlockConnector) ((OutputIfcFigure) start).getBlockConnector(), dv))
						{   
							return;
						}
						
						//block to block, input to output wires only are possible
						if(((BlockConnectorOwner) start).getBlockConnector().getInputOutputType() == ((BlockConnectorOwner) end).getBlockConnector().getInputOutputType()) {
							return;
						}
			}
					
			// generate mini-block when UDF-Editor
			if( dv instanceof LogoDrawingViewUDF ) 
			{
				//checks to connect the mini-block
				EditUDFFigure.MiniBlockFigure miniBlockfigure = null;
				// From here on, in the UDF editor a mini block is created and one end is rewired
				// to it, so that fStartConnector ends up on an output side and fEndConnector on an
				// input side.
				EditUDFFigure editFigure = ((LogoDrawingUDF)dv.drawing()).getEditUDFFigure();
				// Half a mini-block width left of the edit area's left edge, so mini inputs sit
				// centred on that edge; mini outputs add the edit area's width to sit on the right
				// edge.
				int x_ = editFigure.getEditArea().x - (editFigure.getMiniFigureWidth()/2);
				if(start instanceof UDFLeftConnectorFigure) { //generate mini-input
					// A block input that cannot accept a wire stops the process before any mini
					// block is created.
					if( ! ( ((InBlockConnector) ((BlockConnectorOwner) fEndConnector.owner()).getBlockConnector()).isConnectable()))
						return;
					Boolean analog = false;
					if (end instanceof InputIfcFigure && ((InputIfcFigure)end).getBlockConnector() instanceof AnalogBlockConnector)
						analog = true;
					// The mini input is placed at the last connector position of the left edge,
					// and its output connector becomes the wire start.
					miniBlockfigure = editFigure.addMiniBlockFigure(true, analog, new Point(x_, ((UDFLeftConnectorFigure)start).getFLastConnectorPosition().y));
					// Takes the connector of the new mini block's output interface at the release
					// point.
					fStartConnector = ((Figure) miniBlockfigure.getOutputIfcFigures().get(0)).connectorAt(x, y);
				}
				else if(end instanceof UDFLeftConnectorFigure) {
					Boolean analog = false;
					if (start instanceof InputIfcFigure && ((InputIfcFigure)start).getBlockConnector() instanceof AnalogBlockConnector)
						analog = true;
					// The drag ran from a block input to the left edge, so the mini block is
					// placed at the release height and the block input becomes the end.
					miniBlockfigure = editFigure.addMiniBlockFigure(true, analog, new Point(x_, y));
					Connector tempConnector = fStartConnector;
					fStartConnector = ((Figure) miniBlockfigure.getOutputIfcFigures().get(0)).connectorAt(x, y);
					fEndConnector = tempConnector;
				}
				else if(start instanceof UDFRightConnectorFigure) //generate mini-output
				{
					Boolean analog = false;
					if (end instanceof OutputIfcFigure && ((OutputIfcFigure)end).getBlockConnector() instanceof AnalogBlockConnector)
						analog = true;
					// The drag began on the right edge, so the block output becomes the start and
					// the new mini output's input becomes the end.
					miniBlockfigure = editFigure.addMiniBlockFigure(false, analog, new Point(x_ + editFigure.getEditArea().width, ((UDFRightConnectorFigure)start).getFLastConnectorPosition().y));
					Connector tempConnector = fEndConnector;
					fEndConnector = ((Figure) miniBlockfigure.getInputIfcFigures().get(0)).connectorAt(x, y);
					fStartConnector = tempConnector;
				}
				else if(end instanceof UDFRightConnectorFigure)
				{
					Boolean analog = false;
					if (start instanceof OutputIfcFigure && ((OutputIfcFigure)start).getBlockConnector() instanceof AnalogBlockConnector)
						analog = true;
					// The drag ended on the right edge, so the start already is a block output and
					// only the end moves to the mini output.
					miniBlockfigure = editFigure.addMiniBlockFigure(false, analog, new Point(x_ + editFigure.getEditArea().width, y));
					fEndConnector = ((Figure) miniBlockfigure.getInputIfcFigures().get(0)).connectorAt(x, y);
				}
				else
				{
					// Block-to-block wires dragged from an input are swapped so the start is
					// always the output.
					if(start instanceof InputIfcFigure) //switch output to input
					{
						Connector tempConnector = fStartConnector;
						fStartConnector = fEndConnector;
						fEndConnector = tempConnector;
					}
				}
			}
			else if( start instanceof InputIfcFigure ) 
			{	
				//switch output to input
				Connector tempConnector = fStartConnector;
				fStartConnector = fEndConnector;
				fEndConnector = tempConnector;
			}
			
			// drawing-actions starts here! //....................................................
			
			//the drawing-actions are ignored, but the markPoints of 'referenced Block' will be connected...
			if( (((BlockConnectorOwner)fStartConnector.owner()).getBlockConnector() instanceof VirtualBlockConnector)
				|| (((BlockConnectorOwner)fEndConnector.owner()).getBlockConnector() instanceof VirtualBlockConnector) ) 
				return;
			
			// Parameter inputs cannot be wired here.
			if ( ((BlockConnectorOwner)fEndConnector.owner()).getBlockConnector() instanceof ParameterInBlockConnector) 
				return;
				
			// These casts depend on the ordering above: the end must be an input connector and the
			// start an output connector.
			if (!(((InBlockConnector)((BlockConnectorOwner)fEndConnector.owner()).getBlockConnector())).isConnectable()
				|| !((OutBlockConnector)((BlockConnectorOwner)fStartConnector.owner()).getBlockConnector()).isConnectable())
				return;
			// Refuses a second wire between the same pair.
			if( fConnectionValidator.areAlreadyConnected(((BlockConnectorOwner)fEndConnector.owner()), (BlockConnectorOwner)fStartConnector.owner()) )
				return;
			// On a recursion the user gets a red status message for 5000 ms and no wire is
			// created.
			if( !fConnectionValidator.checkRecursionFree(((BlockConnectorOwner)fEndConnector.owner()), (BlockConnectorOwner)fStartConnector.owner())) 
			{	// status text - recursion not allowed!
				LogoComfort comfort = (LogoComfort) dv.editor();
				LogoComfortStatusLine statusLine = (LogoComfortStatusLine) comfort.getStatusLine();

				statusLine.setTemporaryMessage(Language.getString("msg.recursion", "Recursions are only allowed over output and markers."), 5000, Color.red);
				return;
			}
			// On a signal type mismatch, a mini block created above is removed again from the
			// active editor's drawing so it does not stay unconnected.
			if ( !fConnectionValidator.checkSignalTypeCompatible(fStartConnector, fEndConnector))
			{
					if( fStartConnector.owner().container() instanceof EditUDFFigure.MiniBlockFigure) 
					{
						Figure f = (EditUDFFigure.MiniBlockFigure)fStartConnector.owner().container();
						Drawing drw = (((LogoComfort)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor())).drawing();
						drw.remove(f);
					}
					else if( (start instanceof UDFRightConnectorFigure || end instanceof UDFRightConnectorFigure)
							&& fEndConnector.owner().container() instanceof EditUDFFigure.MiniBlockFigure)
					{
						Figure f = (EditUDFFigure.MiniBlockFigure)fEndConnector.owner().container();
						Drawing drw = (((LogoComfort)Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor())).drawing();
						drw.remove(f);
					}
					return;
			}
			
			// The ends are attached only after every check has passed, so rejected drops never
			// change the connectors.
			fConnection.connectStart(fStartConnector);
			fConnection.connectEnd(fEndConnector);

			//calling drawing-action
			ActionManager am = ((Editor)dv.editor()).getActionManager();
			InsertConnectionAction anAction = (InsertConnectionAction) am.getActionFactory().getAction("InsertConnectionAction");
			anAction.setConnectionFigure(fConnection);
			
			// The action is told to create mini figures whenever either end touches a UDF edge.
			if((start instanceof UDFLeftConnectorFigure) || (end instanceof UDFLeftConnectorFigure) //call
				|| (start instanceof UDFRightConnectorFigure) || (end instanceof UDFRightConnectorFigure)) //generate mini figures
			{
				anAction.setGenerateMiniBlockFigure(true);
			}
			else
				anAction.setGenerateMiniBlockFigure(false);
 
			((FixedElbowConnection) fConnection).setFrameColor(Color.BLUE);			
			// Highlights the new wire in blue for one second, then fades it to black over up to 20
			// ticks of 100 ms.
			LineColorFader fader = new LineColorFader(1000, 100, (FixedElbowConnection) fConnection, dv);

			// A failure while routing is only printed, and the wire is still inserted with its
			// default route.
			try {
				optimizeConnection((FixedElbowConnection)fConnection, (LogoDrawing)dv.drawing());
				} catch(Exception ex) {ex.printStackTrace();}
			
			// The tool drops its reference before the action runs, so the next gesture never sees
			// this figure.
			fConnection = null;
			
			am.invokeAction(anAction);
		}
	}

	/**
	 * Finds the figure under the cursor, as a start candidate before a wire exists and as a target
	 * candidate while one is drawn, and shows its connectors when a connection there would be
	 * valid.
	 */
	protected void trackConnectors(MouseEvent e, int x, int y, DrawingView dv) {
		Figure cursorFigure = null;
		if (fStartConnector == null)
			cursorFigure = findConnectionStart(e.getX(), e.getY(), dv.drawing());
		else {
			cursorFigure = findTarget(e.getX(), e.getY(), dv.drawing());
		}
		
		// When the cursor leaves a figure, that figure's connectors are hidden again.
		if((cursorFigure != fTarget) && (fTarget != null) ) {
			fTarget.connectorVisibility(false);
		}

		fTarget = cursorFigure;
		if (fTarget != null) { 
			if (((fTarget instanceof BlockConnectorOwner)
					&& ((BlockConnectorOwner) fTarget).getBlockConnector() != null
					&& ((BlockConnectorOwner) fTarget).getBlockConnector().isConnectable())		
				) {

				// During a wire, connectors are shown only on a compatible side: type 0 after the
				// left edge, type 1 after the right edge, and otherwise the type opposite to the
				// start.
				if(fStartConnector != null) {
					if (fStartConnector.owner() instanceof UDFLeftConnectorFigure) {
						if (!(fTarget instanceof UDFRightConnectorFigure) &&
								(((BlockConnectorOwner) fTarget).getBlockConnector().getInputOutputType() == 0))
							fTarget.connectorVisibility(true); //only block connectors
					}
					else if (fStartConnector.owner() instanceof UDFRightConnectorFigure) {
						if (!(fTarget instanceof UDFLeftConnectorFigure) &&
								(((BlockConnectorOwner) fTarget).getBlockConnector().getInputOutputType() == 1))
							fTarget.connectorVisibility(true); //only block connectors
					}
					else if((((BlockConnectorOwner) fStartConnector.owner()).getBlockConnector().getInputOutputType() !=
							((BlockConnectorOwner) fTarget).getBlockConnector().getInputOutputType()) ) {
						fTarget.connectorVisibility(true); //only block connectors
					}
				}
				else {
					// Before a wire starts, every connectable connector is shown when hovered.
					fTarget.connectorVisibility(true); //only block connectors
					fTarget.invalidate();
				}

			} else if ((fTarget instanceof UDFLeftConnectorFigure) 
					|| (fTarget instanceof UDFRightConnectorFigure)) { //UDF
				// UDF edges always show their connectors when hovered.
				fTarget.connectorVisibility(true);
				fTarget.invalidate();
			} 
		}
		
		// Set to null when the cursor is over no candidate, so the validator never checks a stale
		// connector.
		Connector cc = null; 
		if (cursorFigure != null) cc = findConnector(e.getX(), e.getY(), cursorFigure); 
		if (cc != fConnectorTarget) {
			fConnectorTarget = cc;
		}		
		// Repaints only the invalidated regions, showing the visibility changes.
		dv.checkDamage();			
	}
	
	/**
	 * On a double click over a block interface figure, selects only that figure and opens the
	 * connect-with action for inputs or outputs. It returns true in that case and otherwise defers
	 * to the base tool.
	 */
	public boolean handleDoubleClicked(MouseEvent e, DrawingView dv) {
		if(e.getClickCount() >= 2) {
			Figure insideFigure = dv.drawing().findFigureInside(e.getX(), e.getY());
			
			//call ConnectDialog
			if(insideFigure instanceof BlockIfcFigure) {				
				dv.clearSelection();
				dv.addToSelection(insideFigure);
				LogoAction anAction = null;
				LogoComfort aComfort = (LogoComfort) dv.editor();
				if(insideFigure instanceof InputIfcFigure)
					anAction = aComfort.getActionFactory().getAction("ConnectInConnectorWithAction");
				
				if(insideFigure instanceof OutputIfcFigure)
					anAction = aComfort.getActionFactory().getAction("ConnectOutConnectorWithAction");
				
				if(anAction != null) {
					aComfort.getActionManager().invokeAction(anAction);
					return true;
				}
			}
		}
		return super.handleDoubleClicked(e, dv);
	}		
	
	/**
	 * Reroutes the new wire to run along an existing wire from the same start figure when that
	 * gives a shorter branch, so parallel wires share their path.
	 */
	private void optimizeConnection(FixedElbowConnection connection, LogoDrawing drawing) {
		// Existing outgoing wires of the start figure; with none, the default route is kept.
		List connectionList = (List) drawing.getOutputConnectionsDict().get(connection.startFigure());
		if (connectionList == null) 
			return;
		
		// Adding, updating and removing again lets the connection compute its elbow points without
		// staying in the drawing.
		drawing.add(connection);
		connection.updateConnection();
		drawing.remove(connection);		
		
		Point startPoint = connection.startPoint();
		Point endPoint = connection.endPoint();
		// The straight start-to-end distance is the value a candidate must beat.
		long minLength = Geom.length(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
		FixedElbowConnection minLengthLine = null;
		int minLengthPoint = 0;
		Iterator connections = connectionList.iterator();
		while (connections.hasNext()) {
			FixedElbowConnection currentConnection = (FixedElbowConnection)connections.next();
			// Looks at segments from point i to i+1 for odd i, skipping the first and last points.
			for(int i = 1; i < currentConnection.pointCount() - 1; i += 2) {
				//Strecke muss horizontal sein allerdings kann der Start und Endpunkt vertauscht sein->umsortieren
				// liest nur horizontale Liniensegmente
				Point segmentStart = currentConnection.pointAt(i);
				// The two points are ordered by y, so each segment is handled as a span between a
				// lower and an upper y.
				Point segmentEnd = currentConnection.pointAt(i+1);
				if (segmentStart.y > segmentEnd.y) { // swap points
					Point help = segmentStart;
					segmentStart = segmentEnd;
					segmentEnd = help;
				}
				// The distance from the end point to a segment: the horizontal offset when the
				// end's y lies within the span, otherwise the distance to the nearer end. For
				// example, segment (100,50)-(100,150) with end (180,120) gives 80, and with end
				// (180,200) it gives about 94.
				long length = 0;
				if (segmentStart.y <= endPoint.y && endPoint.y <= segmentEnd.y)
					//Strecke verlauefft im blockierten Bereich
					length = Math.abs(endPoint.x - segmentStart.x);
				else
					if (endPoint.y > segmentEnd.y) {
						//Strecke verlaeuft unterhalb des Bloecks
						length = Geom.length(endPoint.x, endPoint.y, segmentEnd.x, segmentEnd.y);
					} else { //endpoint.y <= segmentStart
						length = Geom.length(endPoint.x, endPoint.y, segmentStart.x, segmentStart.y);
					}
				// Only a strictly shorter distance replaces the best candidate, so on a tie the
				// first segment found wins.
				if (length < minLength) {
					minLength = length;
					minLengthLine = currentConnection;
					minLengthPoint = i;
				}
			}
		}
		if (minLengthLine != null) {
			// Copies the chosen wire's points up to the segment start, so the new wire follows it
			// exactly that far.
			for (int i = 0; i <= minLengthPoint; i++) {
				connection.setPointAt(new Point(minLengthLine.pointAt(i)), i);
			}
			// The next point keeps its own y but takes the chosen segment's x, so the new wire
			// branches off along that segment.
			connection.setPointAt(
				new Point(
					minLengthLine.pointAt(minLengthPoint).x, 
					connection.pointAt(minLengthPoint + 1).y),
				minLengthPoint + 1);
		}
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes this cast unchecked and without effect, so the original throwable leaves
		// as is; the method never returns.
		throw (T) thrown;
	}
}
