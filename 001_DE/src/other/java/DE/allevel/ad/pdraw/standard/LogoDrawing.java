package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.standard.StandardDrawing;

import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.BlockSubstituteListener;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.InputNamesManager;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.OptionProperties;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AsiInputBlock;
import DE.allevel.ad.logo.model.block.AsiOutputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.BlockEnumerator;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.PageLineFigure;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.ConnectorConstraint;
import DE.allevel.ad.pdraw.figures.constraints.CutConnectionFigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.simulation.OfflineInterpreter;
import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Drawing that keeps the figure layer in step with the WiringDiagram model. It is serialized with
 * a data version, and readObject upgrades older data step by step.
 */
public class LogoDrawing extends StandardDrawing	
		implements Model, BlockSubstituteListener, PropertyChangeListener {
		
	private static final transient int HEIGHT = 9;
	public static final transient String DRAWING_SIZE_CHANGED = "drawingSizeChanged";
	
	@Override
	public Figure remove(Figure figure) {

		// The figure leaves the drawing first. The comment check below then looks only at the
		// model.
		Figure result = super.remove(figure);

		boolean found = false;

		if (figure instanceof BlockFigure) {
			Block block = ((BlockFigure) figure).getBlock();

			String prefix = block.getNumberPrefix();
			int number = block.getNumber();

			Iterator iter = block.getWiringDiagram().getBlocks().iterator();

			while (iter.hasNext() && !found) {
				Block wdBlock = (Block) iter.next();

				// The identity test skips the removed block itself, which may still be listed in
				// the wiring diagram. Comment parameters are kept while any other block there
				// carries the same prefix and number.
				if (wdBlock.getNumber() == number && wdBlock.getNumberPrefix().equals(prefix)
						&& block != wdBlock) {
					found = true;
				}
			}

			if (!found) {
				getCommentManager().removeCommentParameter(((BlockFigure)figure).getBlock());
			}
		}

		return result;
	}
		
	/**
	 * Remove a figure from the drawing without emitting a Modified Event
	 * 
	 * @param figure figure to be removed
	 */
	public Figure removeFromDrawingWithoutModified(Figure figure) {
		
		// The saved flag is captured before the removal and written back afterwards. Restoring
		// true also marks the drawing properties changed, through setModified.
		boolean modified = isModified();
		
		Figure rw = removeFromDrawing(figure);
		
		setModified(modified);
		
		return rw;
	}


	/*
	 * add a figure to the drawing without emitting a Modified Event
	 */
	public synchronized Figure addWithoutModified(Figure figure) {
		
		// Same as removeFromDrawingWithoutModified, but for adding. Synchronized on the drawing.
		boolean modified = isModified();
		
		Figure rw = add(figure);
		
		setModified(modified);
		
		return rw;
	}
	
	/**
	 * Flag that tells the controller that a drawing change has occurred at a time
	 * when the clients do not update the model and therefore the model
	 * has to be marked as modified lateron.
	 */
	protected transient boolean fModified	= false;	

	/**
	 * Must stay unchanged, or files written earlier no longer deserialize into this class.
	 */
	private static final long serialVersionUID = -7465237363970613568L;

	/**
	 * data version of LogoDrawing
	 */
	private int logoDrawingSerializedDataVersion = 8;
	
	/**
	 * Contains all information about the blocks and their connections.
	 */
	protected WiringDiagram fWiringDiagram	= null;	

	/**
	 * Contains all option properties.
	 */	
	protected OptionProperties fOptionProperties	= null;

	/**
	 * Contains all drawing properties.
	 */	
	protected DrawingProperties fDrawingProperties	= null;

	/**
	 * Holds all comments.
	 */
	public CommentManager fCommentManager           = null;
	
	/**
	 * Contains alternative names for block inputs.
	 */
	protected InputNamesManager fInputNamesManager = null;
	
	/**
	 * holds the major version number of the drawing while the save operation
	 * For saving older file versions.
	 */
	private transient int fMajorVersion = -1;
	
	/**
	 * safe minor version number to store
	 */		
	protected transient int fMinorVersion = -1;
	
	/**
	 * fPageFormat == null means  mimic default behaviour
	 * It is the current pageFormat of the drawing. 
	 */
	protected transient PageFormat fPageFormat = null;
	
	/**
	 * Hold the information about images. This information is originally held in the PageFormat class,
	 * but in order to use them for serialization we have to hold them in this class too.
	 */
	protected int fPageOrientation = 0;
	/**
	 * These paper values are serialized copies of the transient fPageFormat. setPageFormat writes
	 * them, and getPageFormat rebuilds the format from them after loading.
	 */
	protected double fPaperMarginX;
	protected double fPaperMarginY;
	protected double fPaperWidth;
	protected double fPaperHeight;
	protected double fPaperImageWidth;
	protected double fPaperImageHeight;
	
	/**
	 * Offsets of the non-printable border of the paper.
	 */
	protected double fLeftNotPrintable = 17.009999999999998;
	/**
	 * setDefaultPage uses these current offsets as defaults when the properties give none.
	 */
	protected double fTopNotPrintable = 17.009999999999998;
	
	/**
	 * The dimension of the printable area of a page using the current PageFormat in points. 
	 */
	protected Dimension fImageableArea = new Dimension(783, 506);

	/**
	 * drawSimulation sets this back to true when it finishes painting. Callers clear it through
	 * setSimulationPaintingFinished.
	 */
	protected boolean fSimulationPaintingFinished = true;

	/**
	 * A Vector of ModelFileListener , which deals with model.file changed events  
	 */
	protected transient Vector fModelFileChangedListeners;
	
	/**
	 * The file where this drawing is stored.
	 */
	protected transient File fFile;
	
	/**
	 * True, if the drawing was loaded from a LOGO! V2-file.
	 * This value may be false for V3 file types.
	 */
	protected transient boolean fUnknownV2 = false;
	
	/**
	 * 0 means not yet read. getPrintZoom then loads it from the properties. The field is not
	 * transient, so a loaded drawing keeps its stored zoom.
	 */
	private double fPrintZoom = 0;

	/**
	 * Constructs an empty LogoDrawing.
	 */
	public  LogoDrawing(){
		fOptionProperties = new OptionProperties(this);
		changeViewSize();
		fCommentManager = new CommentManager();
		fInputNamesManager = new InputNamesManager(this);
		// These four marker names must match the ones readObject adds for files older than
		// versions 7 and 8.
		fInputNamesManager.setInputName("M8", Language.getString("block.Marker.startupFlag", "Initialization Flag"));
		fInputNamesManager.setInputName("M25", Language.getString("block.Marker.OnBoardLCD", "On board LCD backlight"));
		fInputNamesManager.setInputName("M26", Language.getString("block.Marker.TDLCD", "Logo!TD LCD backlight"));
		fInputNamesManager.setInputName("M27", Language.getString("block.Marker.MsgLanguage", "Message Language Flag"));
	}

	/**
	 * Register a ModelFileListener
	 */
	public void addModelFileListener(ModelFileListener listener) {
		
		/*
		 * only do something if the listener is not already listener
		 */
		if ( !getModelFileChangedListeners().contains(listener)) {
			
			// Duplicates are ignored, so a listener is never notified twice for one event.
			getModelFileChangedListeners().add(listener);
		}
	}

	/**
	 * This method is called, if the view size has changed.
	 * It should update all views.
	 */
	public void changeViewSize() {

		setChanged();	//view becomes dirty
		notifyObservers(DRAWING_SIZE_CHANGED);
		// Cut-connection labels are recomputed from this drawing after the views have been told
		// the size changed.
		updateCuttedConnectionLabels();
	}

	/**
	 * This method corrects an InputIfc <-> FixedElbowConnection -constellation
	 * by connecting the input connector with the output connector the connection starts at.
	 * It is called from <code> checkConnectionsVsModel </code>
	 * @param iiF The InputIfcFigure of the constellation
	 * @param feC The FixedElbowConnector of the constellation
	 */
	public void checkAndRepairModel(InputIfcFigure iiF, FixedElbowConnection feC) {
		// The connection ends at iiF. Its start is either an OutputIfcFigure or a
		// CutConnectFigure. In the cut case the partner's connection is followed back, and it must
		// start at an OutputIfcFigure.
		InBlockConnector ibc = (InBlockConnector)iiF.getBlockConnector();
		// Inputs that report themselves not connectable are left as they are.
		if(ibc.isConnectable()) {
			OutBlockConnector obc = null;
			Figure f = (Figure) feC.start().owner();
			if(f instanceof OutputIfcFigure) {
				obc = (OutBlockConnector)((OutputIfcFigure)f).getBlockConnector();
			}
			else { //f is instanceof CutConnectFigure
				CutConnectFigure ccF = ((CutConnectFigure)f).getPartner();
				FixedElbowConnection feC2 = ccF.getConnectionFigure();
				obc = (OutBlockConnector)((OutputIfcFigure)feC2.start().owner()).getBlockConnector();
			}
			ibc.connect(obc);
		}
	}
	
	/**
	 * Check of the CommentManager against the drawing; currently does nothing.
	 */
	private void checkCommentManagerVsDrawing() {
		
	}

	/**
	 * This method checks the connections vs the model (WiringDiagram) and corrects
	 * the connections between the blocks, if necessary
	 *
	 */
	public void checkConnectionsVsModel() {
		
		// Only connections that end at an InputIfcFigure are repaired; all other connections are
		// left alone.
		FigureEnumeration enumeration = figures();
		FixedElbowConnection feC = null;

		while(enumeration.hasMoreElements()) {
			Figure f = enumeration.nextFigure();
			if(f instanceof FixedElbowConnection) {
				feC = (FixedElbowConnection)f;
				f = (Figure) feC.end().owner();	
				if(f instanceof InputIfcFigure) {
					checkAndRepairModel((InputIfcFigure)f, feC);
				}
			}
		}
	}

	/**************************************************************************************
	 * Computes the length of the common start route of two connections
	 * 					_______				_______
	 * 		(start)____|				___|	
	 * 		|	___|	(start)		(start)____|		|_______(start)
	 * 		|__________________		   _________________________
	 *	
	 * Returns -1 if connection start to different points	 
	 * 
	 */
	   private long computeCommonStartRouteLength(FixedElbowConnection c1, FixedElbowConnection c2, Point lastCommonPoint){
	   	 //Route starts from same point 
		  Point pointLine1 = null;
		  Point pointLine2 = null; 
		  // Returns -1 when the first points differ. Otherwise it walks both routes from the
		  // shared start, segment by segment, and adds up the overlap.
		  if (!( c1.pointAt(0).equals(c2.pointAt(0))))
		 	 {  //connections do have no common start route!
		 		 lastCommonPoint = null;
		 		 return -1;
		 }	  
		  // Example: common point (0,0), next points (10,0) and (6,0). Along x the product is 60,
		  // so 6 is added and commonPoint.x becomes 6. Along y nothing is added. The points
		  // differ, so the result is 6 and lastCommonPoint is (6,0).
		  Point commonPoint = new Point(c1.pointAt(0));
		  long distance = 0;
		  int indexLine1 = 1;
		  int indexLine2 = 1;
		  while(
		  	indexLine1 < c1.pointCount() &&
		  	indexLine2 < c2.pointCount())
		   {
		  	 //Some of these lines may have length 0
		  	 //( test with the next point if they are equal)
		  	 if ((indexLine1 == 1) && 
		  		c1.pointAt(indexLine1).equals(c1.pointAt(indexLine1 + 1)) )
		  	 	indexLine1+=2;
		  
			// Only the first segment is tested for zero length. When point 1 equals point 2, both
			// are skipped and the walk goes on from point 3. This check reads point 2, so each
			// connection needs at least three points.
			if ((indexLine2 == 1) && 
		  		c2.pointAt(indexLine2).equals(c2.pointAt(indexLine2 + 1)) )
				  indexLine2+=2;
		  	  pointLine1 = c1.pointAt(indexLine1++);
			  pointLine2 = c2.pointAt(indexLine2++);
		   
		 	  //common length?
			  if ((pointLine1.x-commonPoint.x) * (pointLine2.x-commonPoint.x) >=0)
				{
				  // A product of zero or more means both next points lie on the same side of the
				  // common point along x. The shorter of the two distances is then shared by both
				  // routes.
				  int point1xd = Math.abs(pointLine1.x - commonPoint.x);
				  int point2xd = Math.abs(pointLine2.x - commonPoint.x);
			      distance += Math.min(point1xd,point2xd);
			 	  if ( point1xd < point2xd )
				    commonPoint.x = pointLine1.x;
				   else
				    commonPoint.x = pointLine2.x;
				}		 
			  
			  //common length?
			  if ((pointLine1.y-commonPoint.y) * (pointLine2.y-commonPoint.y) >=0)
				  {
				  int point1yd = Math.abs(pointLine1.y - commonPoint.y);
				  int point2yd = Math.abs(pointLine2.y - commonPoint.y);

				  distance += Math.min(point1yd, point2yd);
				  if ( point1yd < point2yd )
				  commonPoint.y = pointLine1.y;
				   else
				  commonPoint.y = pointLine2.y;
				  }
			  
			  // At the first vertex where the routes differ they split, and commonPoint is where
			  // the junction dot is drawn.
			  if (!pointLine1.equals(pointLine2))
				break;
			  
			  // The vertex is shared, so the walk goes on from it.
			  commonPoint = new Point(pointLine1);
		   }
		  // The result goes into the caller's Point object. Reassigning the parameter would not
		  // reach the caller.
		  lastCommonPoint.x =commonPoint.x;
		  lastCommonPoint.y =commonPoint.y;
		  return distance;
	   } 
		
	   /**
	    * Mirror of computeCommonStartRouteLength, walking backwards from the last point. The end
	    * points are not compared: commonPoint starts at c1's last point.
	    */
	   private long computeCommonEndRouteLength(FixedElbowConnection c1, FixedElbowConnection c2, Point lastCommonPoint){
		 //Route ends at the same point 
		  
		  Point pointLine1 = null;
		  Point pointLine2 = null; 
		  Point commonPoint = new Point(c1.pointAt(c1.pointCount()-1));
		  long distance = 0;
		  int indexLine1 = c1.pointCount()-2;
		  int indexLine2 = c2.pointCount()-2;
		  while(
		  	indexLine1 >= 0 &&
		  	indexLine2 >= 0)
		   {
		  	 //Some of these lines may have length 0
		  	 //test with the next point if they are equal
		  	 if ((indexLine1 == 2) && 
		  		c1.pointAt(indexLine1).equals(c1.pointAt(indexLine1 - 1)) )
		  	 	indexLine1-=2;
		  
			// On the way back, only index 2 is tested. When points 2 and 1 are equal, both are
			// skipped and the walk goes on from point 0.
			if ((indexLine2 == 2) && 
		  		c2.pointAt(indexLine2).equals(c2.pointAt(indexLine2 - 1)) )
				  indexLine2-=2;
		  	  pointLine1 = c1.pointAt(indexLine1--);
			  pointLine2 = c2.pointAt(indexLine2--);
			  
			  //common length?
			  if ((pointLine1.x-commonPoint.x) * (pointLine2.x-commonPoint.x) >=0)
				{
				  int point1xd = Math.abs(pointLine1.x - commonPoint.x);
				  int point2xd = Math.abs(pointLine2.x - commonPoint.x);
			      distance += Math.min(point1xd,point2xd);
			 	  if ( point1xd < point2xd )
				    commonPoint.x = pointLine1.x;
				   else
				    commonPoint.x = pointLine2.x;
				}		 
			  
			  //common length?
			  if ((pointLine1.y-commonPoint.y) * (pointLine2.y-commonPoint.y) >=0)
				  {
				  int point1yd = Math.abs(pointLine1.y - commonPoint.y);
				  int point2yd = Math.abs(pointLine2.y - commonPoint.y);

				  distance += Math.min(point1yd, point2yd);
				  if ( point1yd < point2yd )
				  commonPoint.y = pointLine1.y;
				   else
				  commonPoint.y = pointLine2.y;
				  }
			  
			  if (!pointLine1.equals(pointLine2))
				break;
			  
			  commonPoint = new Point(pointLine1);
		   }
		  lastCommonPoint.x =commonPoint.x;
		  lastCommonPoint.y =commonPoint.y;
		  return distance;

	   } 
	
	   
	/**
	 * Builds one CuttedConnectionConstraint for each cut pair whose input half has no container
	 * yet. Pairs that already have one are skipped on later calls.
	 */
	public void constructConstraint() {
		Figure figure = null;
		Enumeration figureEnumeration = figures();
		Vector figures = new Vector();
		while (figureEnumeration.hasMoreElements()) {
			figures.add(figureEnumeration.nextElement());
		}
		// The loop runs over a snapshot, because constraints are deleted and inserted while it
		// runs.
		figureEnumeration = figures.elements();
		CutConnectFigure cutFigure = null;
		InputCutConnectFigure inputFigure = null;
		
		while (figureEnumeration.hasMoreElements()) {
			figure = (Figure) figureEnumeration.nextElement();
			/*
			 * construct cutted connection - constraints
			 */
			if (figure instanceof InputCutConnectFigure) {
				inputFigure = (InputCutConnectFigure) figure;
				// A container that is already set means this pair was combined before.
				if (inputFigure.getConstraint().getContainer() == null) {
					/*constraint construction*/
					/*construct connection constraint to hold information about visualization of
					 * the complete x-y-connection*/
					inputFigure.getConstraint().setDrawing(this);
					CuttedConnectionConstraint cuttedConnectionConstraint = new CuttedConnectionConstraint();
					cuttedConnectionConstraint.setDrawing(this);
					/*the first section of the connection (x-section*/
					CutConnectionFigureConstraint inputConstraint = (CutConnectionFigureConstraint) inputFigure.getConstraint();
					ConnectionLineConstraint inputLineConstraint = inputConstraint.getConnectionLineConstraint();
					inputLineConstraint.setDrawing(this);
					cuttedConnectionConstraint.addChildConstraint(inputLineConstraint);
					/*the cutted connection input figure*/
					cuttedConnectionConstraint.addChildConstraint(inputConstraint);
					cuttedConnectionConstraint.connectWithOutput(inputLineConstraint.getOutBlockConnector());
					/*the second section of the connection (y-section*/
					cutFigure = ((CutConnectFigure) figure);
					CutConnectionFigureConstraint partner = (CutConnectionFigureConstraint) cutFigure.getPartner().getConstraint();
					partner.setDrawing(this);
					ConnectionLineConstraint outputLineConstraint = partner.getConnectionLineConstraint();
					outputLineConstraint.setDrawing(this);
					cuttedConnectionConstraint.addChildConstraint(outputLineConstraint);
					cuttedConnectionConstraint.addChildConstraint(partner);
					cuttedConnectionConstraint.connectWithInput(outputLineConstraint.getInBlockConnector());
					cuttedConnectionConstraint.setDirectConnection(null); /*this connection is now represented by two instances
						of the formerly used connection*/
					/*
					 * now we remove the constrations (not the connections itself) instances from the drawing to 
					 * insert the concerning cuttedConnectionConstraint instance.
					 */
					cuttedConnectionConstraint.delete();
					// The separate constraints are deleted before the combined one is inserted.
					cuttedConnectionConstraint.insert(this);
				}
			}
		}
	}
	
	/**
	 * Draw the drawing and as a overlay all connection points.
	 *
	 */
	public void draw(Graphics g) {
		// Connection dots are drawn after the figures so they lie on top.
		super.draw(g);
		drawConnectionPoints(g);
	}

	/**
	 * Draws the drawing and 
	 * sets all connection points
	 */
	public void draw(Graphics g, FigureDrawInfo fdi) {
		// As in draw(Graphics): the dots go over the finished figures.
		super.draw(g, fdi);
		drawConnectionPoints(g);
	}

	/**
	 * Draws an reference circle to all connection points.
	 * Only Connectors with two or more connections are generating
	 * such a connection points.
	 */
	public void drawConnectionPoints(Graphics g){
		// Connections are grouped by the output figure they start at and the input figure they end
		// at. Every pair within a group is compared, so the work grows with the square of the
		// group size.
		Hashtable outputConnectionsDict = getOutputConnectionsDict();
		Hashtable inputConnectionsDict = getInputConnectionsDict();
		Vector v = null;
		Point lastCommonPoint = new Point(0,0);
		//Only set points for the same output-connector!
		Enumeration oce = outputConnectionsDict.elements();
		while (oce.hasMoreElements() ){
			v = (Vector)oce.nextElement();
			for (int j = 0; j<v.size()-1; j++)
				for (int k = j+1; k<v.size(); k++){
					computeCommonStartRouteLength(
						(FixedElbowConnection)v.elementAt(j),
						(FixedElbowConnection)v.elementAt(k),
						lastCommonPoint);
					if (lastCommonPoint != null){
						g.setColor(Color.black);
						// An 8 by 8 oval offset by 4 is centred on the junction point.
						g.fillOval(lastCommonPoint.x-4, lastCommonPoint.y-4, 8, 8);
					}
				}
		}
		//Only set points for the same input-connector!
		Enumeration ice = inputConnectionsDict.elements();
		while (ice.hasMoreElements() ){
			v = (Vector)ice.nextElement();
			for (int j = 0; j<v.size()-1; j++)
				for (int k = j+1; k<v.size(); k++){
					computeCommonEndRouteLength(
						(FixedElbowConnection)v.elementAt(j),
						(FixedElbowConnection)v.elementAt(k),
						lastCommonPoint);
					g.setColor(Color.black);
					g.fillOval(lastCommonPoint.x-4, lastCommonPoint.y-4, 8, 8);
				}
		}
	}	

	/**
	 * Returns all connectionFigures ending at an inputConnector.
	 */
	protected Hashtable getInputConnectionsDict(){
		// Keyed by end figure. Each Vector lists its connections in drawing order. Connections
		// that do not end at an InputIfcFigure are left out.
		Hashtable inputConnectionsDict = new Hashtable();
		FigureEnumeration enumeration = figures();
		Figure f = null;
		FixedElbowConnection currentConnection = null;
		while (enumeration.hasMoreElements()){
			f = enumeration.nextFigure();
			if (f instanceof FixedElbowConnection){
				currentConnection = (FixedElbowConnection)f;
				f = currentConnection.endFigure();
				if (f instanceof InputIfcFigure){
					if (!inputConnectionsDict.containsKey(f)){
						inputConnectionsDict.put(f, new Vector());
					}
					((Vector)inputConnectionsDict.get((InputIfcFigure)f)).add(currentConnection);
				}
			}
		}
		return inputConnectionsDict;
	}

	/**
	 * Returns all connectionFigures starting at an outputConnector.
	 */
	protected Hashtable getOutputConnectionsDict(){
		// Keyed by start figure. Connections that do not start at an OutputIfcFigure are left out.
		Hashtable outputConnectionsDict = new Hashtable();
		FigureEnumeration enumeration = figures();
		Figure f = null;
		FixedElbowConnection currentConnection = null;
		while (enumeration.hasMoreElements()){
			f = enumeration.nextFigure();
			if (f instanceof FixedElbowConnection){
				currentConnection = (FixedElbowConnection)f;
				f = currentConnection.startFigure();
				if (f instanceof OutputIfcFigure){
					if (!outputConnectionsDict.containsKey(f)){
						outputConnectionsDict.put(f, new Vector());
					}
					((Vector)outputConnectionsDict.get((OutputIfcFigure)f)).add(currentConnection);
				}
			}
		}
		return outputConnectionsDict;
	}
	
	/**
	 * draw the parameter and state view on the canvas 
	 */
	public void drawSimulation( Graphics g,
								boolean showSignalStates,
								boolean showParameterValues ) {

		FigureEnumeration k = figures();

		// A null clip means the whole drawing is drawn.
		Rectangle r = g.getClipBounds(); // With this, only the visible screen is drawn
					
		// Signal states are drawn in a full pass before any parameter values, so the values lie on
		// top.
		if ( showSignalStates == true  ) {
			while ( k.hasMoreElements() ) {
				Figure f = k.nextFigure();
				if ( r == null || r.intersects(f.displayBox()) ) {
					f.drawSimulation1(g);
				}
			}
		}

		if ( showParameterValues == true ) {
			k = figures();
			while ( k.hasMoreElements() ) {
				Figure f = k.nextFigure();
				if ( r == null || r.intersects(f.displayBox()) ) {
					f.drawSimulation2(g);
				}
			}
		}
		
		// Set even when neither kind of overlay was requested.
		fSimulationPaintingFinished = true;
	}

	/**
	 * notify all registered modelFileListeners of the model file change.
	 */
	public void fireModelFileChangedEvent(File oldFile, File newFile) {

		// Listeners are notified from a copy, so one may add or remove listeners during the call
		// without disturbing the loop.
		Vector clone = (Vector) getModelFileChangedListeners().clone();	// to allow multiple listeners

		Enumeration e = clone.elements();

		while ( e.hasMoreElements() ) {
			((ModelFileListener) e.nextElement()).modelFileChanged(this, oldFile, newFile);
		}
	}

	/**
	 * notify all registered modelFileListeners of the model saved status  change
	 */
	public void fireModelSavedStatusChangedEvent(boolean oldStatus, boolean newStatus) {

		// Same copy-before-notify as fireModelFileChangedEvent.
		Vector clone = (Vector) getModelFileChangedListeners().clone();	// to allow multiple listeners

		Enumeration e = clone.elements();

		while ( e.hasMoreElements() ) {
			((ModelFileListener) e.nextElement()).modelFileSavedStatusChanged(this, oldStatus, newStatus);
		}
	}

	/** 
	 * return the BlockFigure asociated with the given Block.
	 * return null if the Block is not in Drawing.
	 */
	public BlockFigure getBlockFigure(Block block) {
		FigureEnumeration e = figures();
		Figure figure = null;

		while (e.hasMoreElements()) {
			figure = e.nextFigure();

			// Compares by identity and returns the first match.
			if (figure instanceof BlockFigure && ((BlockFigure) figure).getBlock() == block) {
				return (BlockFigure) figure;
			}
		}
		return null;
	}

	/**
	 * get BlockIfcFigure parent the given BlockConnector
	 */
	public BlockIfcFigure getBlockIfcFigure(BlockConnector connector) {

		Figure figure = null;
		// Returns null when the connector's owning block has no figure in this drawing.
		BlockFigure blockFigure = getBlockFigure(connector.getOwner());

		if (blockFigure != null) {
			if (connector instanceof InBlockConnector) {
				figure = blockFigure.getInputIfcFigure(connector);
			}
			else {
				figure = blockFigure.getOutputIfcFigure(connector);
			}
		}

		return (BlockIfcFigure) figure;
	}

	/** 
	 * return a vector of BlockFigures with given blockname.
	 * If there aren't any BlockFigures with the given name returns a vector
	 * of length 0.
	 */
	public Vector getBlockFigures(String blockNumberString) {
		Vector blockFigures = new Vector(5);
		FigureEnumeration e = figures();
		Figure figure = null;

		while (e.hasMoreElements()) {
			figure = e.nextFigure();

			// Several figures can share one number string; all of them are returned.
			if (figure instanceof BlockFigure
				&& ((BlockFigure) figure).getBlock().getNumberString().equals(blockNumberString)) {
				blockFigures.add(figure);
			}
		}
		return blockFigures;
	}

	/**
	 * returns the CommentManager of the program
	 */	
	public CommentManager getCommentManager() {
		return fCommentManager;
	}
	
	/**
	 * Returns all figures which intersect with the given Rectangle.
	 *
	 */
	public Vector getFiguresIntersectRectangle(Rectangle r) {
		Vector retVector = new Vector();
		// Figures are listed in reverse drawing order.
		FigureEnumeration k = figuresReverse();
		Figure figure;

		while (k.hasMoreElements()) {
			figure = k.nextFigure();

			if (figure.intersectsRectangle(r)) {
				retVector.addElement(figure);
			}
		}

		return retVector;
	}

	/**
	 * Returns all figures which intersect with the given Rectangle but without
	 * the given Figure. This is used to check if one or more of these figures 
	 * lie in a given rectangle or not.
	 */
	public Vector getFiguresIntersectRectangleWithout(Rectangle r, Figure without) {
		Vector retVector = new Vector();
		FigureEnumeration k = figuresReverse();
		Figure figure;

		while (k.hasMoreElements()) {
			figure = k.nextFigure();

			// Drops the given figure and any figure that includes it.
			if (figure.intersectsRectangle(r) && !figure.includes(without)) {
				retVector.addElement(figure);
			}
		}

		return retVector;
	}

	/**
	 * get the logo file as a <code>File</code> object representing the underlying abstract pathname
	 *  in the current platform specific instance (see File JavaDoc for more infos).
	 */
	public File getFile() {
		// Never returns null. An unsaved drawing gets an UntitledFile, which is then kept.
		if (fFile == null) {
			fFile = new UntitledFile();
		}	
		return fFile;
	}

	/** 
	 * returns the InputNamesManager of the drawing.
	 *
	 */
	public InputNamesManager getInputNamesManager() {
		return fInputNamesManager;
	}
	
	/**
	 * Returns the Vector of Listeners, which handles with  ModelFileListener events
	 * @return Vector
	 */
	public Vector getModelFileChangedListeners() {
		
		// Created lazily, because the field is transient and is null after deserialization.
		if ( fModelFileChangedListeners == null ) {
			fModelFileChangedListeners = new Vector(2);
		}

		return fModelFileChangedListeners;
	}

	/*
	 * returns the options properties
	 */
	public OptionProperties getOptionProperties(){
		return fOptionProperties;
	}

	/**
	 * Get the model PageFormat 
	 * If it is not defined at this point it is built from the stored paper values.
	 * @return PageFormat
	 */
	public PageFormat getPageFormat(){
		// fPageFormat is transient, so after loading it is rebuilt from the serialized paper
		// fields. A clone is returned, so callers cannot change the drawing's format.
		if ( fPageFormat == null ) {
			// Define the Paper
			Paper paper = new Paper();
			paper.setImageableArea(fPaperMarginX, fPaperMarginY, fPaperImageWidth, fPaperImageHeight);
			paper.setSize(fPaperWidth, fPaperHeight);
	
			// Define the PageFormat
			fPageFormat = new PageFormat();
			fPageFormat.setOrientation(fPageOrientation);
			fPageFormat.setPaper(paper);
		}
		// Make sure we don't return a reference to the default page
		return (PageFormat)fPageFormat.clone();
	}
	
	/*
	 * This Method computes to the coordinates of a specific point on which page it is.
	 * Pages are numbered from 1, row by row:
	 * +--------------+--------------+
   * |              |              |
   * |   Page 1     |   Page 2     |
   * |              |              |
   * +--------------+--------------+
   * |              |              |
   * |   Page 3     |   Page 4     |
   * |              |              |
   * +--------------+--------------+
	 */
	public int getPageNumber(int x, int y) {
		int pageNumber = 0;
		int horPages = getWiringDiagram().getDrawingProperties().getPagesHorizontal();

		Dimension pageDim = getPageDimension();
		int pageWidth = (int)(pageDim.width / getPrintZoom());
		int pageHeight = (int)(pageDim.height / getPrintZoom());
		// Integer division, pages counted from 1. Example: page 783 x 506, zoom 0.5, gives 1566 x
		// 1012. With 2 pages across, point (2000,1500) gives 2 + 1*2, which is page 4.
		int indexHorizontal = x / pageWidth + 1;
		int indexVertical = y / pageHeight * horPages;
		pageNumber = indexHorizontal + indexVertical;
		
		return pageNumber;
	}
	
	public Dimension getMinimumSize(){
		Dimension result = super.getMinimumSize();
		// Multiplied by the print zoom. At 0.5, a minimum width of 1000 becomes 500.
		result.width = (int) (result.width * getPrintZoom());
		result.height = (int) (result.height * getPrintZoom());
		return result;
	}

	/** 
	 * return The dimension of the printable area of a page using the current PageFormat in points.
	 */
	public Dimension getPageDimension(){
		return fImageableArea;
	}
	
	/**
	 * get the storePath of the model file 
	 */
	public String getStorePath(){

		if ( getFile() == null ) {
			return null;
		} else {
			return getFile().getPath();
		}
	}

	/**
	 * @return Dimension The dimension of the complete drawing at 100%-Zoom.
	 */
	public Dimension getViewSize100(){
		
		DrawingProperties prop = getWiringDiagram().getDrawingProperties();
		int hPages = prop.getPagesHorizontal();
		int vPages = prop.getPagesVertical();
		
		// Divided by the print zoom. With 2 pages across, 783 * 2 / 0.5 gives a width of 3132.
		return new Dimension(
			(int)(fImageableArea.width * hPages / getPrintZoom()),
			(int)(fImageableArea.height * vPages / getPrintZoom()));
	}	
	
	/**
	 * get the WiringDiagramm
	 */
	public WiringDiagram getWiringDiagram() {

		if (fWiringDiagram == null) {

			Hardware hardware = null;
			
			try {
				// The hardware comes from the properties, with "Unknown" as the default. On
				// IOException the diagram is built with null hardware.
				String hardwareString = LogoProperties.instance()
						.getProperty( "hardware", "Unknown" ); //$NON-NLS-1$
				hardware = HardwareFactory.getInstance().createInstance(hardwareString);
			} catch (IOException ioe) {
				hardware = null;
			}		
			// setWiringDiagram also registers this drawing as a listener.
			setWiringDiagram(new WiringDiagram(hardware));
		}

		return fWiringDiagram;
	}
	/**
	 * Check that block to block connections are not recursive
	 * if at least one recursion is found
	 *		returns false
	 *		reports on the Log
	 * else
	 *		returns true
	 */
	public boolean isRecursionFree() {
		Block currentBlock = null;
		Block startBlock = null;
		Vector alreadyChecked = new Vector(56);
		Vector currentLoop = new Vector(10);
		boolean recursionFree = true;
		boolean retValue = true;

		//
		// check wave from the blocks in the figures
		//
		FigureEnumeration enumeration = figures();

		// Stops at the first recursion found. It is logged and shown to the user as a LogoError.
		while (recursionFree && enumeration.hasMoreElements()) {
			Figure f = enumeration.nextFigure();

			if (f instanceof BlockFigure) {
				currentBlock = ((BlockFigure) f).getBlock();

				if (!alreadyChecked.contains(currentBlock)) {
					//
					// for this current block make some initialisations
					//
					startBlock = currentBlock;
					currentLoop.removeAllElements();
					recursionFree = true;
					// Output blocks are not followed further.
					if (!(currentBlock instanceof OutputBlock)) {
						//
						// node to check is not an output block,
						// we check the sub-graph under this block
						//
						BlockEnumerator blockEnumerator =
							new BlockEnumerator(currentBlock, false);

						// The first block the enumerator yields is consumed here. It is never
						// compared with the start block.
						currentBlock = blockEnumerator.nextBlock();
						while (recursionFree && blockEnumerator.hasMoreElements()) {
							//
							// start looking from the current block
							//
							currentBlock = blockEnumerator.nextBlock();

							//
							// compare to the starting block
							
							if (currentBlock.equals(startBlock)) {
								recursionFree = false;
								retValue = false;
								String errorString =
									Language.getString(
										"error.recursion",
										"Recursion from block %",
										startBlock.getNumberString());
								Log.println(errorString);
								LogoError led = new LogoError(errorString);
								led.display();
							} else {
								currentLoop.addElement(currentBlock);
							}
						}
					}
				}
			}
		}

		return retValue;
	}
	/**
	 * Tells whether the last simulation painting has finished.
	 */
	public boolean isSimulationPaintingFinished() {
		return fSimulationPaintingFinished;
	}
	
	/**
	 * This method creates a PageFormat from old format styled drawings.
	 * A normal PageFormat consisted of these components: a paper instance, an imageable area (x,y,width,height)
	 * and a orientation. In older Logo-version paper and imageable-area are mixed together and must be separated.
	 * 
	 * @return pf a PageFormat created from facts of an old drawing
	 */
	private PageFormat getPageFormatFromOldDrawingVersion() {
		PageFormat oldFormat = new PageFormat();
		Paper oldPaper = new Paper();
		/* First we get a oldFormat which is similar to the saved one, using the stored
		 * paper size and printable area.
		 */
		oldPaper.setSize(fPaperWidth, fPaperHeight);
		oldPaper.setImageableArea(fPaperMarginX, fPaperMarginY, fPaperImageWidth, fPaperImageHeight);
		oldFormat.setPaper(oldPaper);
		
		//recall the PageFormat 
		PageFormat drawingFormat = oldFormat;
		
		PageFormat pf = (PageFormat)drawingFormat.clone();			
		Paper p1 = drawingFormat.getPaper();
		double links = 
			p1.getImageableX() + fLeftNotPrintable;
		double rechts = 
			p1.getWidth() - links - p1.getImageableWidth();
		double oben = 
			p1.getImageableY() + fTopNotPrintable;
						
		Paper p2 = (Paper)p1.clone();
		if (drawingFormat.getWidth() > drawingFormat.getHeight()) {
			p2.setSize(drawingFormat.getHeight(), drawingFormat.getWidth());
			p2.setImageableArea(
				oben, rechts, p1.getImageableHeight(), p1.getImageableWidth());
			pf.setOrientation(PageFormat.LANDSCAPE);
			pf.setPaper(p2);
		}
		else {
			p2.setImageableArea(
				links, oben, p1.getImageableWidth(), p1.getImageableHeight());
			pf.setOrientation(PageFormat.PORTRAIT);
			pf.setPaper(p2);
		}
		
		return pf;
	}

	/**
	 * returns true if the Logo!-drawing was loaded from a file
	 * of version 2 but the current system-model does not contain
	 * a Logo!-Hardware class for this model.
	 * This means, that there is loss of information in the file, because
	 * it was converted to the Unknown-type.
	 * If the parameter retruns false, no loss of information happend
	 */
	public boolean isUnknownV2() {
		return fUnknownV2;
	}
	
	/**
	 * This method updates the date of last modification to current date.
	 */
	public void modifyChangedDate() {
		getWiringDiagram().getDrawingProperties().setChanged();			
	}

	/**
	 * This method catches changes of two properties:
	 * "pageHor" and "pageVer".
	 * The change of the number of pages results in a change of the view size and 
	 * so the change has to be forwarded to the view
	 */
	public void propertyChange(PropertyChangeEvent event) {
		
		String propertyName = event.getPropertyName();
		
		if(propertyName == "pageHor" ||
			propertyName == "pageVer") {
				changeViewSize();
		}
	}
	
	/**
	 * Function: save the file as serialized out object stream
	 * Parameters: method specified in serializable
	 * Returns: method specified
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		//file name has changed defaultWriteObject() behaviour temporarly (target is transient)
		File file = fFile;
		fFile = null;
		s.defaultWriteObject();
		fFile = file;
	}

	/**
	 * Function: read the serialized out object stream and do all
	 * necessary initializations, reorientations to other classes
	 * Parameters: method specified in serializable
	 * Returns: method specified
	 */
	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
		
		try {
			// On OptionalDataException the trace is printed and loading goes on with the fields
			// read so far.
			s.defaultReadObject();
		} catch (OptionalDataException optionalDataException) {
			// find out what the message really means, thus only printing for the moment
			optionalDataException.printStackTrace();
		}
		/*
		 * initialize all BlockDrawObjects
		 */
		Block block;
		WiringDiagram wd = getWiringDiagram();
		// fWiringDiagram comes straight from the stream without setWiringDiagram. Its listener
		// registration is therefore redone here and at the end.
		wd.addBlockSubstituteListener(this);
		Enumeration enumeration = wd.getBlocks().elements();
		Interpreter interpreter = null;
		ArrayList asiBlocks = null;
		interpreter = new OfflineInterpreter (wd);

		while (enumeration.hasMoreElements()) {
			block = (Block) enumeration.nextElement();
			// ASi input and output blocks are set aside and are not passed to init here. Every
			// other block is initialized with the offline interpreter.
			if (block instanceof AsiInputBlock || block instanceof AsiOutputBlock) {
				if (asiBlocks == null) {
					asiBlocks = new ArrayList (8);
				}			
				asiBlocks.add(block);
			} else {
				block.init(interpreter, true);	
			}
		}
		// The ASi blocks are initialized after all other blocks.
		if (asiBlocks != null) {
			for (int i = 0; i < asiBlocks.size(); i++) {
				((Block) asiBlocks.get(i)).init(interpreter, true);
			}
		}
		
		// The steps are chained: each "< n" test also matches every older version. A version-1
		// file passes through every step in order.
		if (logoDrawingSerializedDataVersion < 2) {
			/*
			 * 	constraints since version 2 so the connection informations in the figures
			 * 	may disturb the result.
			 */
			checkConnectionsVsModel();
			
			/*
			 * 	no direct point-to-point connections since version 2, so we recheck the
			 * 	rout - correctness
			 */
			isRecursionFree();
		}

		if (logoDrawingSerializedDataVersion < 3) {
			checkCommentManagerVsDrawing();
		}
		if (logoDrawingSerializedDataVersion < 4) {
			/*
			 * The fDrawingProperties of the LogoDrawing was removed,
			 * because WiringDiagram can constuuct this fDrawingProperties
			 * according to its hardwareType ==> Need set this property in 
			 * WiringDiagram 
			 */
			wd.setDrawingProperties(fDrawingProperties);
			/*
			 * The ArrayList of the InBlockConnector contains the connected OutBlockConnectors 
			 * should be transient and therefore not saved to the file. One position of this ArrayList 
			 * might not contain a object of the connected OutBlockConnector. 
			 * This could result in a bug ( null pointer exeption ) !!!  
			 * Correct this bug quick fix solution 
			 */
			Enumeration allBlocks = wd.getBlocks().elements();
			while (allBlocks.hasMoreElements()) {
				block = (Block) allBlocks.nextElement();
				InBlockConnector[] connectors = block.getInConnectors();
				if (connectors != null) {
					for (int i = 0; i < connectors.length; i++) {
						InBlockConnector connector = connectors[i];
						connector.postReadObject();
					}
				}
			}
		}
 		// Read after the version-4 step, so it is the properties the diagram holds from then on.
 		DrawingProperties prop = wd.getDrawingProperties();
	 	if (logoDrawingSerializedDataVersion < 5) {
			Vector v = new Vector();
			Figure f = null;
			FigureEnumeration figures = figures();
			while (figures.hasMoreElements()) {
				// PageLineFigures are collected here and removed after the loop, because the
				// drawing must not change while it is enumerated.
				f = figures.nextFigure();
				/*
				 * Initialise zoomLevel to 100%
				 */
				if (f instanceof ZoomableFigure) {
					((ZoomableFigure) f).zoomChanged(100);
				}
				if (f instanceof PageLineFigure) {
					v.add(f);
				}
			}
			// Connections are updated after every zoomable figure has been reset to 100.
			updateConnections();
			/*
			 * Remove all PageLineFigures. They are no longer needed
			 */
			Enumeration toRemove = v.elements();
			while (toRemove.hasMoreElements()) {
				// Goes through the overridden remove, so comment parameters are also checked.
				remove((Figure) toRemove.nextElement());
			}
			/*
			 * If Hardware is Unknown set fUnknownV2
			 */
			Hardware hw = wd.getHardware();
			if (hw instanceof Unknown) {
				setUnknownV2(true);
			}
			/*
			 * Now set the DrawingProperties from the OldStyle 
			 *		fPagesHorizontal and fPagesVertical.
			 */
			prop.setPagesHorizontal(fOptionProperties.getPagesHorizontal());
			prop.setPagesVertical(fOptionProperties.getPagesVertical());
		}
		/** the serialized data are from older Logo-version and must be converted to a new format
		 */
		if (logoDrawingSerializedDataVersion < 6) {
			// Newer files rebuild the format lazily in getPageFormat.
			fPageFormat = getPageFormatFromOldDrawingVersion();
		} 
		
		if (logoDrawingSerializedDataVersion < 7) {
			updateConnections();
			getInputNamesManager().setInputName(
				"M8", Language.getString("block.Marker.startupFlag", "Initialization Flag"));
		} 

		if (logoDrawingSerializedDataVersion < 8) {
			getInputNamesManager().setInputName("M25", Language.getString("block.Marker.OnBoardLCD", "On board LCD backlight"));
			getInputNamesManager().setInputName("M26", Language.getString("block.Marker.TDLCD", "Logo!TD LCD backlight"));
			getInputNamesManager().setInputName("M27", Language.getString("block.Marker.MsgLanguage", "Message Language Flag"));
		} 
		prop.addPropertyChangeListener(this);
		getInputNamesManager().setDrawing(this);
		
		// The next save then writes the current format.
		logoDrawingSerializedDataVersion = 8;

		/*
		 * Drawing is up to date -> no need to mark as modified!
		 */
		fModified = false;
	}
	/*
	 * register all listeners of all blockfigures to their block parameters changing
	 */
	public void registerListeners(){
		FigureEnumeration fe = figures();
		Figure figure = null;
		BlockFigure blockFigure = null;
		while (fe.hasMoreElements()) {
			figure = fe.nextFigure();
			if (figure instanceof BlockFigure) {
				blockFigure = (BlockFigure) figure;
				// Figures whose block or block parameter is null get no listeners.
				if(blockFigure.getBlock() != null &&
						blockFigure.getBlock().getParameter() != null){
					blockFigure.getBlock().getParameter().addParameterSetListener(blockFigure);
					blockFigure.getBlock().addBlockNameChangedListener(blockFigure);	
				}
			}
		}
	}

	/**
	*	Remove the given ModelFileListener from the model's ModelFileChangedListeners
	*/
	public void removeModelFileListener(ModelFileListener listener) {
		getModelFileChangedListeners().remove(listener);
	}

	/**
	 * get the default Page format from properties
	 */
	public void setDefaultPage(){
		
		// The current not-printable offsets serve as defaults. They are set only after the page
		// format.
		LogoProperties props = LogoProperties.instance();
		PageFormat pageFormat = new PageFormat();
		Paper paper = new Paper();
							
		/* get paper size and position out of properties
		 */
		paper.setSize(
			props.getDoubleProperty("pageFormat.paper.width", 595), //$NON-NLS-1$
			props.getDoubleProperty("pageFormat.paper.height", 842)); //$NON-NLS-1$
		paper.setImageableArea(
			props.getDoubleProperty("pageFormat.margin.left", 28), //$NON-NLS-1$
			props.getDoubleProperty("pageFormat.margin.top", 28), //$NON-NLS-1$
			props.getDoubleProperty("pageFormat.imagesize.width", 538),	//$NON-NLS-1$
			props.getDoubleProperty("pageFormat.imagesize.height", 785) //$NON-NLS-1$
		);
		pageFormat.setPaper(paper);
		pageFormat.setOrientation(props.getIntProperty("pageFormat.orientation", 
							PageFormat.LANDSCAPE));
		setPageFormat(pageFormat);
		
		setLeftNotPrintable(props.getDoubleProperty("pageFormat.leftNotPrintable", 
							fLeftNotPrintable));
		setTopNotPrintable(props.getDoubleProperty("pageFormat.topNotPrintable", 
							fTopNotPrintable));
	
	}

	/**
	 * set the logo file 
	 */
	public void setFile(File file) {
		
		File oldFile = fFile;
		fFile = file;

		// Fired even when the new file equals the old one.
		fireModelFileChangedEvent(oldFile, fFile);	// fire model file changed event
	}
	/**
	 * set the distance between the left border of the paper and the physical
	 * basic point of the printing system.
	 */
	private void setLeftNotPrintable(double newValue) {
		fLeftNotPrintable = newValue;
	}

	/** 
	 * Assign a new PageFormat to the drawing
	 */
	public void setPageFormat(PageFormat pageFormat){
		// The given PageFormat is stored as it is. The copies below are what gets serialized.
		fPageFormat = pageFormat;
		
		// Save the original values as they may be reused is the pageInfos are 
		// updated lately
		fPageOrientation = pageFormat.getOrientation();
		Paper paper = pageFormat.getPaper();
		fPaperMarginX = paper.getImageableX();
		fPaperMarginY = paper.getImageableY();
		fPaperWidth = paper.getWidth();
		fPaperHeight = paper.getHeight();
		fPaperImageWidth = paper.getImageableWidth();
		// computeImageableArea then shrinks the area. An imageable area of 538 x 785 gives 536 x
		// 756.
		fPaperImageHeight = paper.getImageableHeight();
		
		//Update fImageableArea
		fImageableArea = computeImageableArea(pageFormat);
		// we have to recompute the new pageAreas
		changeViewSize();
	}

	/** 
	 * Compute the dimension in paper units of a given PageFormat
	 */
	public Dimension computeImageableArea(PageFormat pageFormat){
		// recompute image area, because same unit like finished paper
		return new Dimension(
			(int) pageFormat.getImageableWidth() - 2,
			(int) pageFormat.getImageableHeight() - 2 - 27);
	}
	
	public void setSimulationPaintingFinished(boolean newSimulationPaintingFinished) {
		fSimulationPaintingFinished = newSimulationPaintingFinished;
	}
	/**
	 * set the store path of the model file
	 */
	public void setStorePath(String path) {
		// setFile fires the model-file-changed event after the superclass has stored the path.
		super.setStorePath(path);
		setFile(new File(path));
	}

	/**
	 * set the distance between the top border of the paper and the physical
	 * basic point of the printing system.
	 */
	private void setTopNotPrintable(double newValue) {
		fTopNotPrintable = newValue;
	}

	/*
	 * Sets the unknownV2-flag for this model.
	 * This flag is set internaly by the readObjekt-method and should'nt be
	 * accessed by other parts of logo.
	 */
	public void setUnknownV2(boolean newUnknownV2) {
		fUnknownV2 = newUnknownV2;
	}

	/** 
	 * set the WiringDiagramm
	 */
	public void setWiringDiagram(WiringDiagram wd) {

		// The old diagram is detached first, so it no longer calls back into this drawing. wd must
		// not be null.
		if (fWiringDiagram != null) {
			fWiringDiagram.removeBlockSubstituteListener(this);
			fWiringDiagram.getDrawingProperties().removePropertyChangeListener(this);
		}
		
		fWiringDiagram = wd;
		fWiringDiagram.addBlockSubstituteListener(this);
		fWiringDiagram.getDrawingProperties().addPropertyChangeListener(this);
	}

	/**
	 * This method substitutes the blockfigure and the connections of a Block in
	 * drawing against a new block at the same position of the old block.
	 * The connection figures are moved to the new block figure, the connectors are
	 * reconnected and finally the old block is replaced by the new one in the WiringDiagram.
	 */
	public void substituteBlock(Block oldBlock, Block newBlock) {

		// oldBlock must have a figure here. newBlock needs at least as many in and out connectors
		// as oldBlock, because connectors are paired by index.
		BlockFigure oldBlockFigure = getBlockFigure(oldBlock);
		BlockFigure newBlockFigure = new BlockFigure(newBlock, oldBlockFigure.selectionBox().getLocation());
		newBlockFigure.displayBox(oldBlockFigure.displayBox());

		InBlockConnector currentOldInConnector;
		InputIfcFigure oldInputIfcFigure;
		OutBlockConnector currentOldOutBlockConnector;
		OutputIfcFigure oldOutputIfcFigure;
		
		/*
		 * At first go through the inConnectors of the oldBlock and move their connection figures
		 * to the new block figure; reconnect the connectors accordingly.
		 */ 
		for ( int i=0; i < oldBlock.getInConnectorCount(); i++ ) {
			currentOldInConnector = oldBlock.getInConnector(i);
			oldInputIfcFigure = oldBlockFigure.getInputIfcFigure(currentOldInConnector);
			/*
			 * Here we have to find all direct connections of old connector and connect new block at only
			 * one point(!!!) of each connection via the model.
			 * Reconnecting at more than one point yields disaster.
			 * Doing the same via the drawing results in loosing direct connections (connectednessBetween)
			 * otherwise.
			 */
			ConnectionLineConstraint currentConnectionConstraint;
			Iterator connections = ((ConnectorConstraint) oldInputIfcFigure.getConstraint()).getConnectionLineConstraints().iterator();
			while(connections.hasNext()){
				currentConnectionConstraint = (ConnectionLineConstraint) connections.next();
				FixedElbowConnection fec = (FixedElbowConnection) currentConnectionConstraint.getFigure();
				// The end is disconnected from the old input figure before it is connected to the
				// new one. The model is rewired through the top-level constraint, once per
				// connection.
				fec.disconnectEnd();
				fec.connectEnd(newBlockFigure.getInputIfcFigure(newBlock.getInConnector(i)).connectorAt(0,0));
				((ConnectionConstraint) currentConnectionConstraint.getTopLevelConstraint()).getOutBlockConnector().disconnect(currentOldInConnector);
				((ConnectionConstraint) currentConnectionConstraint.getTopLevelConstraint()).getOutBlockConnector().connect(newBlock.getInConnector(i));
				fec.updateConnection();
			}
		}
		
		/*
		 * the same for the outConnectors of the oldBlock
		 */ 
		for ( int i=0; i < oldBlock.getOutConnectorCount(); i++ ) {
			currentOldOutBlockConnector = oldBlock.getOutConnector(i);
			oldOutputIfcFigure = oldBlockFigure.getOutputIfcFigure( currentOldOutBlockConnector);
			ConnectionLineConstraint currentConnectionConstraint;

			Iterator connections = ((ConnectorConstraint) oldOutputIfcFigure.getConstraint()).getConnectionLineConstraints().iterator();
			while(connections.hasNext()){
				currentConnectionConstraint = (ConnectionLineConstraint) connections.next();
				FixedElbowConnection fec = (FixedElbowConnection) currentConnectionConstraint.getFigure();
				// Same for outputs: the start moves to the new output figure, and the model link
				// moves with it.
				fec.disconnectStart();
				fec.connectStart(newBlockFigure.getOutputIfcFigure(newBlock.getOutConnector(i)).connectorAt(0,0));
				((ConnectionConstraint) currentConnectionConstraint.getTopLevelConstraint()).getInBlockConnector().disconnect(currentOldOutBlockConnector);
				((ConnectionConstraint) currentConnectionConstraint.getTopLevelConstraint()).getInBlockConnector().connect(newBlock.getOutConnector(i));
				fec.updateConnection();
			}
		}
			
		// now do what would happen, if User would delete block and connections and 
		// insert a new one symbolic
		remove(oldBlockFigure);
		add(newBlockFigure);
		
		// replace the old block by the new one in our model (WiringDiagram)
		getWiringDiagram().deleteBlock(oldBlock);
		getWiringDiagram().insert(newBlock);
	}

	/**
	 * Updates all ConnectionFigures in this Drawing
	 */
	public void updateConnections() {
		FigureEnumeration e = figures();
		Figure f = null;
		while (e.hasMoreElements()){
			f = e.nextFigure();
			if (f instanceof ConnectionFigure) {
				((ConnectionFigure) f).updateConnection();
			}
		}
	}
	/**
	 * Updates all CutConnectFigures named by the blockName in this Drawing
	 */
	public void updateCutConnectFigures(String blockName) {
		FigureEnumeration enumeration = figures();
		Figure f = null;
		CutConnectFigure ccF;
		while (enumeration.hasMoreElements()) {
			f = enumeration.nextFigure();
			if (f instanceof CutConnectFigure) {
				ccF = (CutConnectFigure)f;
				String text = ccF.getDescription();
				// Matched by substring: every description that contains blockName anywhere is
				// refreshed.
				if(text!= null && text.indexOf(blockName) != -1) {
					ccF.setDescription(this);
					ccF.invalidate();
				}
			}
		}
		// Runs even when no figure matched.
		forceUpdate();
	}

	/**
	 * If some view size changes, it can be necessary to update
	 * contend of some labels, suh as cutted connections. 
	 */
	public void updateCuttedConnectionLabels() {
		FigureEnumeration fe = figures();
		Figure figure = null;
		while (fe.hasMoreElements()) {
			figure = fe.nextFigure();
			if (figure instanceof CutConnectFigure) {
				((CutConnectFigure) figure).setDescription(this);
			}
		}
	}
	
	/**
	 * updates all InputNames
	 */
	public void updateInputNames() {
			
		String text;
		FigureEnumeration enumeration = figures();
		while (enumeration.hasMoreElements()) {
			Figure f = enumeration.nextFigure();

			if (f instanceof BlockFigure) {

				// A null name means there is no alternative name, and the figure keeps its current
				// label.
				text = fInputNamesManager.getInputName(((BlockFigure) f).getBlock().getNumberString());

				if (text != null) {

					((BlockFigure) f).updateInputName(text);
				}
			}
		}

	}

	/** 
	 * Tells if the drawing has changed and needs to be saved.
	 * Behaves like "getChanged" from Observable.
	 * Can be used instead of "isDirty"
	 */
	public boolean isModified(){
		return fModified;
	}


	/** 
	 * Tells the controller that the drawing contents has been changed 
	 */
	public void setModified(boolean modified) {
		
		// first mark also the drawing properties as dirty (changed) in case this was missed.
		if ( modified ) getWiringDiagram().getDrawingProperties().setChanged();
		
		// No event is sent when the status stays the same.
		if ( modified == fModified ) return;
		// The event fires before the field changes, so a listener that calls isModified still sees
		// the old status.
		fireModelSavedStatusChangedEvent(fModified, modified);	// fire saved status change event if status has changed
		fModified = modified;
	}
	/**
	 * Return the left distance between the border of the paper and 
	 * the basic point of the printing machine
	 */
	public double getLeftNotPrintable() {
		return fLeftNotPrintable;
	}

	/*
	 * check if a page of the logo drawing is empty or not  
	 */
	public boolean isPageEmpty(int column, int row){
		// Columns and rows count from 0. At zoom 0.5 on a 783 x 506 page, column 1 starts at x
		// 1566.
		Dimension printPageDimension = new Dimension(
			(int)(getPageDimension().width / getPrintZoom()),
			(int)(getPageDimension().height / getPrintZoom()));
		Rectangle pageRectangle = new Rectangle(
			new Point(
				column * printPageDimension.width,
				row * printPageDimension.height),
			printPageDimension);
		boolean empty = findFigure(pageRectangle) == null;
		return empty;
	}
	
	/**
	 * Return the zoom factor for printing and printpreview. 
	 * @return double
	 */
	public double getPrintZoom(){
		if(fPrintZoom == 0){
			// The property is a percentage: the default of 50 gives 0.5. Setting 0 makes the next
			// read load the property again.
			fPrintZoom = LogoProperties.instance().getDoubleProperty("printZoom", 50) / 100;
		}
		return fPrintZoom;
	}
	
	/**
	 * Set the zoom factor for printing and printpreview.
	 * @param printZoom The new printZoom to set
	 */
	public void setPrintZoom(double printZoom){
		fPrintZoom = printZoom;
		// The zoom is part of the saved data, so a change marks the drawing modified before the
		// page sizes are recomputed.
		setModified(true);
		changeViewSize();		//for recalculation of all page informations
	}
}
