/*
 * Keeps a LOGO! wiring diagram together with the figures that show it, the comment and input-name
 * managers, and the page and print settings. Paint calls draw the figures and then a dot wherever
 * two connections leaving one output, or reaching one input, part ways. readObject restores a
 * serialized drawing in version steps and then rebuilds the constraints and connections; read does
 * the same for storable input. As a block substitute listener, substituteBlock swaps one block
 * figure for another, moving its wires and patching the undo list. The paper fields mirror the
 * page format so that it survives serialization.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.util.StorableInput;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.UndoableAction;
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
import DE.allevel.ad.logo.model.ParameterAnalogInBlockConnector;
import DE.allevel.ad.logo.model.ParameterAnalogOutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AsiInputBlock;
import DE.allevel.ad.logo.model.block.AsiOutputBlock;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.BlockEnumerator;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.action.InsertBlockAction;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.ISimulationValueMonitor;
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
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockFigure;
import DE.allevel.ad.udf.UDFFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * Drawing for LOGO! Editor. Holds the wiring diagram, its figures and the
 * page and print settings, and takes care of storing and restoring them.
 */
public class LogoDrawing extends AbstractLogoDrawing implements BlockSubstituteListener {
	private static final long serialVersionUID = -7465237363970613568L;

	/**
	 * Serialized with the drawing. readObject runs one upgrade step for each level below 8 and
	 * then stores 8. Field initializers of a serializable class are not run when it is read, so a
	 * stream that lacks this field leaves it at 0 and every upgrade step runs.
	 */
	private int logoDrawingSerializedDataVersion = 8;
	
	protected WiringDiagram fWiringDiagram = null;
	protected OptionProperties fOptionProperties = null;
	/**
	 * Only read from streams below data version 4, where readObject hands it to the wiring
	 * diagram. getDrawingProperties always asks the wiring diagram, never this field.
	 */
	protected DrawingProperties fDrawingProperties = null; // TODO: @deprecated
															// Use the
															// DrawingProperties
															// object of the
															// WiringDiagram
															// object instead!
															// Only needed for
															// backward
															// serialization
	public CommentManager fCommentManager = null;
	/**
	 * Maps marker and input numbers such as "M8" to display names. updateInputNames copies them
	 * onto block figures by block number string.
	 */
	protected InputNamesManager fInputNamesManager = null;

	/**
	 * Transient fields are not written and are not reinitialized on reading, so after
	 * deserialization they hold 0 rather than -1.
	 */
	private transient int fMajorVersion = -1;
	protected transient int fMinorVersion = -1;

	/**
	 * The orientation and the paper fields below mirror the current PageFormat. setPageFormat
	 * fills them, and getPageFormat rebuilds a format from them when the superclass holds none.
	 */
	protected int fPageOrientation = PageFormat.LANDSCAPE;
	protected double fPaperMarginX;
	protected double fPaperMarginY;
	protected double fPaperWidth;
	protected double fPaperHeight;
	protected double fPaperImageWidth;
	protected double fPaperImageHeight;
	/**
	 * Default offset, replaced by the "pageFormat.leftNotPrintable" property in setDefaultPage. It
	 * is used when converting page data from drawings below version 6.
	 */
	protected double fLeftNotPrintable = 17.009999999999998;
	protected double fTopNotPrintable = 17.009999999999998;
	/**
	 * Returned live by getPageDimension and resized in place by setPageFormat, so any holder of
	 * the returned Dimension sees later page changes.
	 */
	private Dimension fImageableArea = new Dimension(783, 506);

	/**
	 * drawSimulation sets this to true when it finishes. Callers set it to false through the
	 * setter before a simulation paint.
	 */
	protected boolean fSimulationPaintingFinished = true;
	/**
	 * Set only by readObject when it upgrades a stream below version 5 whose hardware is Unknown;
	 * being transient, it is not written back.
	 */
	protected transient boolean fUnknownV2 = false;
	/**
	 * 0 means not yet loaded. getPrintZoom then reads it from the properties. The field is not
	 * transient, so a set zoom is stored with the drawing.
	 */
	private double fPrintZoom = 0;
	/**
	 * Being transient, this reads back as false after deserialization, which is why readObject
	 * sets it to true again.
	 */
	private transient boolean isShowVirtualLine = true;// Show virtual or not

	/*
	 * Creates an empty drawing associated with a wiring diagram.
	 */
	public LogoDrawing() {

		// The option properties are created before changeViewSize, which also relabels the
		// cut-connection figures.
		fOptionProperties = new OptionProperties(this);
		changeViewSize();

		fCommentManager = new CommentManager();
		fInputNamesManager = new InputNamesManager(this);

		// default names of the special markers
		fInputNamesManager.setInputName("M8", Language.getString("block.Marker.startupFlag", "Initialization Flag"));
		// This first call to getWiringDiagram creates the diagram from the "hardware" property.
		// The M25/M26 names therefore follow the configured hardware, with "Unknown" when the
		// property is missing.
		if (getWiringDiagram().getHardware() instanceof Logo8) {
			fInputNamesManager.setInputName("M25",
					Language.getString("block.Marker.OnBoardLCDWhite", "On board LCD white backlight"));
			fInputNamesManager.setInputName("M26",
					Language.getString("block.Marker.TDLCDWhite", "Logo!TD LCD white backlight"));
		} else {
			fInputNamesManager.setInputName("M25", Language.getString("block.Marker.OnBoardLCD", "On board LCD backlight"));
			fInputNamesManager.setInputName("M26", Language.getString("block.Marker.TDLCD", "Logo!TD LCD backlight"));
		}
		fInputNamesManager.setInputName("M27",
				Language.getString("block.Marker.MsgLanguage", "Message Language Flag"));
		fInputNamesManager.setInputName("M28",
				Language.getString("block.Marker.OnBoardLCDYellow", "On board LCD yellow backlight"));
		fInputNamesManager.setInputName("M29",
				Language.getString("block.Marker.OnBoardLCDRed", "On board LCD red backlight"));
		fInputNamesManager.setInputName("M30",
				Language.getString("block.Marker.TDLCDYellow", "Logo!TD LCD yellow backlight"));
		fInputNamesManager.setInputName("M31", Language.getString("block.Marker.TDLCDRed", "Logo!TD LCD red backlight"));
	}

	public void configComments() {
		// Applies the same marker names as the constructor against the current hardware, so a call
		// after setWiringDiagram renames M25/M26 to match. When a language key is missing, several
		// English fallbacks differ from the constructor's.
		fInputNamesManager.setInputName("M8", Language.getString("block.Marker.startupFlag", "Initialization Flag"));
		// M25 and M26 are named differently for LOGO 8
		Hardware hardware = getWiringDiagram().getHardware();
		if (hardware instanceof Logo8) {
			fInputNamesManager.setInputName("M25",
					Language.getString("block.Marker.OnBoardLCDWhite", "LOGO! Display white backlight"));
			fInputNamesManager.setInputName("M26",
					Language.getString("block.Marker.TDLCDWhite", "LOGO! TD white backlight"));
		} else {
			fInputNamesManager.setInputName("M25", Language.getString("block.Marker.OnBoardLCD", "On board LCD backlight"));
			fInputNamesManager.setInputName("M26", Language.getString("block.Marker.TDLCD", "Logo!TD LCD backlight"));
		}
		fInputNamesManager.setInputName("M27",
				Language.getString("block.Marker.MsgLanguage", "Message Language Flag"));
		fInputNamesManager.setInputName("M28",
				Language.getString("block.Marker.OnBoardLCDYellow", "LOGO! Display yellow backlight"));
		fInputNamesManager.setInputName("M29",
				Language.getString("block.Marker.OnBoardLCDRed", "LOGO! Display red backlight"));
		fInputNamesManager.setInputName("M30",
				Language.getString("block.Marker.TDLCDYellow", "LOGO! TD yellow backlight"));
		fInputNamesManager.setInputName("M31", Language.getString("block.Marker.TDLCDRed", "LOGO! TD red backlight"));
	}

	public void clearModelFileListener() {
		// The listeners are copied first, so each removal changes the drawing's list and not the
		// copy being walked.
		Vector listeners = new Vector(getModelFileChangedListeners());
		Iterator enu = listeners.iterator();
		while (enu.hasNext()) {
			removeModelFileListener((ModelFileListener) enu.next());
		}
	}

	public void changeViewSize() {

		// After the base class resizes the view, every cut-connection label is regenerated.
		super.changeViewSize();

		updateCuttedConnectionLabels();

	}

	public void checkAndRepairModel(InputIfcFigure inputFigure, FixedElbowConnection connection) {

		// Rebuilds the model link behind one drawn connection, but only when the input connector
		// is connectable.
		InBlockConnector ibc = (InBlockConnector) inputFigure.getBlockConnector();
		if (ibc.isConnectable()) {
			OutBlockConnector obc = null;

			// The start owner must be an output figure or a cut-connect figure; any other type
			// fails the cast. For a cut connection, the partner's own connection leads back to the
			// real output figure.
			Figure f = connection.start().owner();
			if (f instanceof OutputIfcFigure) {
				obc = (OutBlockConnector) ((OutputIfcFigure) f).getBlockConnector();
			} else {
				CutConnectFigure ccF = ((CutConnectFigure) f).getPartner();
				FixedElbowConnection feC2 = ccF.getConnectionFigure();
				obc = (OutBlockConnector) ((OutputIfcFigure) feC2.start().owner()).getBlockConnector();
			}
			ibc.connect(obc);

		}
	}

	private void checkCommentManagerVsDrawing() {
		// Only prints a debug note; readObject calls this for data versions below 3.
		if (Global.debug) {
			System.out.println("Kai: " + getClass().getName() // NLS
					+ "checkCommentManagerVsDrawing() wird nicht mehr ben\u00f6tigt!"); // NLS
		}
	}

	// ruft checkAndRepairModel auf
	public void checkConnectionsVsModel() {
		// Applies checkAndRepairModel to every connection that ends at a block input figure.
		// readObject runs it for data versions below 2.
		Figure f = null;
		FixedElbowConnection feC = null;

		FigureEnumeration enumeration = figures();
		while (enumeration.hasMoreElements()) {
			f = enumeration.nextFigure();
			if (f instanceof FixedElbowConnection) {
				feC = (FixedElbowConnection) f;
				f = feC.end().owner();
				if (f instanceof InputIfcFigure) {
					checkAndRepairModel((InputIfcFigure) f, feC);
				}
			}
		}
	}

	/**
	 * Berechnet die Weglaenge gemeinsamer Leitungsstrecken von zwei
	 * Verbindungslinien nach gemeinsamer Ursache.
	 * 
	 * @param c1 :
	 *            Verbindungsleitung von Ausgang des Funktionsblocks zu erstem
	 *            Koppelpunkt
	 * @param c2 :
	 *            Verbindungsleitung von Ausgang des Funktionsblocks zu zweitem
	 *            Koppelpunkt
	 * @return long : Weglaenge gemeinsamer Leitungsstrecken
	 */
	private long computeCommonStartRouteLength(FixedElbowConnection c1, FixedElbowConnection c2, Point lastCommonPoint) {

		// Walks both polylines from their shared first point and adds up the length they share
		// axis by axis, stopping at the first point where they differ. It returns -1 and leaves
		// lastCommonPoint unchanged when the first points differ.
		long distance = 0;
		Point commonPoint = null;
		Point pointLine1 = null;
		Point pointLine2 = null;
		int indexLine1;
		int indexLine2;

		if (c1.pointAt(0).equals(c2.pointAt(0))) {
			commonPoint = new Point(c1.pointAt(0));
			distance = 0;
			indexLine1 = 1;
			indexLine2 = 1;

			// A first bend duplicated at indexes 1 and 2 is skipped by jumping two points.
			while (indexLine1 < c1.pointCount() && indexLine2 < c2.pointCount()) {
				if (indexLine1 == 1) {
					if (c1.pointAt(indexLine1).equals(c1.pointAt(indexLine1 + 1))) {
						indexLine1 += 2;
					}
				}
				if (indexLine2 == 1) {
					if (c2.pointAt(indexLine2).equals(c2.pointAt(indexLine2 + 1))) {
						indexLine2 += 2;
					}
				}
				pointLine1 = c1.pointAt(indexLine1++);
				pointLine2 = c2.pointAt(indexLine2++);
				// Gemeinsamkeit in x-Richtung
				if ((pointLine1.x - commonPoint.x) * (pointLine2.x - commonPoint.x) >= 0) {
					int point1xd = Math.abs(pointLine1.x - commonPoint.x);
					int point2xd = Math.abs(pointLine2.x - commonPoint.x);
					distance += Math.min(point1xd, point2xd);
					// On a tie, or when the second point is nearer, the second point's coordinate
					// is taken.
					if (point1xd < point2xd) {
						commonPoint.x = pointLine1.x;
					} else {
						commonPoint.x = pointLine2.x;
					}
				}
				// Gemeinsamkeit in y-Richtung
				if ((pointLine1.y - commonPoint.y) * (pointLine2.y - commonPoint.y) >= 0) {
					int point1yd = Math.abs(pointLine1.y - commonPoint.y);
					int point2yd = Math.abs(pointLine2.y - commonPoint.y);
					distance += Math.min(point1yd, point2yd);
					if (point1yd < point2yd) {
						commonPoint.y = pointLine1.y;
					} else {
						commonPoint.y = pointLine2.y;
					}
				}
				// Abbruch, wenn Punkte begonnen haben, sich zu unterscheiden
				if (!pointLine1.equals(pointLine2)) {
					break;
				} else {
					commonPoint = new Point(pointLine1);
					continue;
				}
			}
		} else {
			commonPoint = null;
			return -1;
		}
		// The result point is written into the caller's object, because the return value carries
		// the length.
		lastCommonPoint.x = commonPoint.x;
		lastCommonPoint.y = commonPoint.y;

		return distance;
	}

	/**
	 * Berechnet die Weglaenge gemeinsamer Leitungsstrecken von zwei
	 * Verbindungslinien nach gemeinsamem Ziel.
	 * 
	 * @param c1 :
	 *            Verbindungsleitung von erstem Koppelpunkt zu Eingang
	 * @param c2 :
	 *            Verbindungsleitung von zweitem Koppelpunkt zu Eingang
	 * @return long : Weglaenge gemeinsamer Leitungsstrecken
	 */
	private long computeCommonEndRouteLength(FixedElbowConnection c1, FixedElbowConnection c2, Point lastCommonPoint) {

		long distance = 0;
		Point commonPoint = null;
		Point pointLine1 = null;
		Point pointLine2 = null;
		int indexLine1;
		int indexLine2;

		// The walk starts at c1's last point, taken to be shared with c2 because both end at one
		// input; c2's last point is not checked.
		commonPoint = new Point(c1.pointAt(c1.pointCount() - 1));
		distance = 0;
		indexLine1 = c1.pointCount() - 2;
		indexLine2 = c2.pointCount() - 2;

		while (indexLine1 >= 0 && indexLine2 >= 0) {
			// When the backward walk reaches index 2 and points 2 and 1 coincide, both are skipped
			// and the walk continues at index 0.
			if (indexLine1 == 2) {
				if (c1.pointAt(indexLine1).equals(c1.pointAt(indexLine1 - 1))) {
					indexLine1 -= 2;
				}
			}
			if (indexLine2 == 2) {
				if (c2.pointAt(indexLine2).equals(c2.pointAt(indexLine2 - 1))) {
					indexLine2 -= 2;
				}
			}
			pointLine1 = c1.pointAt(indexLine1--);
			pointLine2 = c2.pointAt(indexLine2--);
			// Gemeinsamkeit in x-Richtung
			if ((pointLine1.x - commonPoint.x) * (pointLine2.x - commonPoint.x) >= 0) {
				int point1xd = Math.abs(pointLine1.x - commonPoint.x);
				int point2xd = Math.abs(pointLine2.x - commonPoint.x);
				distance += Math.min(point1xd, point2xd);
				if (point1xd < point2xd) {
					commonPoint.x = pointLine1.x;
				} else {
					commonPoint.x = pointLine2.x;
				}
			}
			// Gemeinsamkeit in y-Richtung
			if ((pointLine1.y - commonPoint.y) * (pointLine2.y - commonPoint.y) >= 0) {
				int point1yd = Math.abs(pointLine1.y - commonPoint.y);
				int point2yd = Math.abs(pointLine2.y - commonPoint.y);
				distance += Math.min(point1yd, point2yd);
				if (point1yd < point2yd) {
					commonPoint.y = pointLine1.y;
				} else {
					commonPoint.y = pointLine2.y;
				}
			}
			// The walk stops at the first differing pair. Unlike the start variant, there is no -1
			// case.
			if (!pointLine1.equals(pointLine2)) {
				break;
			} else {
				commonPoint = new Point(pointLine1);
				continue;
			}
		}
		lastCommonPoint.x = commonPoint.x;
		lastCommonPoint.y = commonPoint.y;

		return distance;
	}

	/**
	 * <p>
	 * Construct constraint for connection between two block figures.
	 * </p>
	 */
	public void constructConstraint() {
		// The figures are copied into a Vector, so the loop below walks a fixed snapshot.
		Enumeration figureEnumeration = figures();
		Vector figures = new Vector();
		while (figureEnumeration.hasMoreElements()) {
			figures.add(figureEnumeration.nextElement());
		}

		figureEnumeration = figures.elements();
		Figure figure = null;
		CuttedConnectionConstraint cuttedConnectionConstraint = null;
		ConnectionLineConstraint inputLineConstraint = null;
		ConnectionLineConstraint outputLineConstraint = null;
		CutConnectionFigureConstraint partner = null;
		while (figureEnumeration.hasMoreElements()) {
			figure = (Figure) figureEnumeration.nextElement();
			// Only input-side cut figures whose constraint has no container yet are handled. A
			// pair already wired is skipped, so calls from both readObject and read do not build
			// it twice.
			if (figure instanceof InputCutConnectFigure) {
				if (figure.getConstraint().getContainer() == null) {
					figure.getConstraint().setDrawing(this);
					// One CuttedConnectionConstraint gathers four children: the input-side line
					// and figure constraints and the partner's line and figure constraints. The
					// output connector comes from the input-side line and the input connector from
					// the partner's line.
					cuttedConnectionConstraint = new CuttedConnectionConstraint();
					cuttedConnectionConstraint.setDrawing(this);
					inputLineConstraint = ((CutConnectionFigureConstraint) figure.getConstraint())
							.getConnectionLineConstraint();
					inputLineConstraint.setDrawing(this);
					cuttedConnectionConstraint.addChildConstraint(inputLineConstraint);
					cuttedConnectionConstraint
							.addChildConstraint(figure.getConstraint());
					cuttedConnectionConstraint.connectWithOutput(inputLineConstraint.getOutBlockConnector());
					partner = (CutConnectionFigureConstraint) ((CutConnectFigure) figure)
							.getPartner().getConstraint();
					partner.setDrawing(this);

					outputLineConstraint = partner.getConnectionLineConstraint();
					outputLineConstraint.setDrawing(this);
					cuttedConnectionConstraint.addChildConstraint(outputLineConstraint);
					cuttedConnectionConstraint.addChildConstraint(partner);
					cuttedConnectionConstraint.connectWithInput(outputLineConstraint.getInBlockConnector());
					cuttedConnectionConstraint.setDirectConnection(null);

					// bind analog block connector
					if (outputLineConstraint.getInBlockConnector() instanceof ParameterAnalogInBlockConnector
							&& inputLineConstraint.getOutBlockConnector() instanceof ParameterAnalogOutBlockConnector) {

						FigureTool.processFixedLine((ParameterAnalogInBlockConnector) outputLineConstraint
								.getInBlockConnector(),
								(ParameterAnalogOutBlockConnector) inputLineConstraint.getOutBlockConnector());
					}
				}
			}
		}

	}

	public void draw(Graphics g) {
		// Connection dots are painted after the figures, so they lie on top of the lines.
		super.draw(g);
		drawConnectionPoints(g);
	}

	public void draw(Graphics g, FigureDrawInfo fdi) {
		// Same as draw(Graphics): the figures first, then the connection dots on top.
		super.draw(g, fdi);
		drawConnectionPoints(g);
	}

	/**
	 * Zeichnet die Verbindungspunkte fuer nicht in Grundstellung verbundene
	 * Linien ein.
	 * 
	 * @param g
	 *            Graphic, auf der Punkte gezeichnet werden
	 */
	public void drawConnectionPoints(Graphics g) {
		// Both tables are rebuilt on every paint by scanning all figures. Each pair of connections
		// on one output or input is checked; for example, 3 connections on one output give 3 pairs
		// and up to 3 dots.
		Hashtable outputConnectionsDict = getOutputConnectionsDict();
		Hashtable inputConnectionsDict = getInputConnectionsDict();
		Enumeration outputEnumeration;
		Enumeration inputEnumeration;
		Vector connections = null;
		// One Point is reused for every pair; each compute call writes its result into it.
		Point lastCommonPoint = new Point(0, 0);
		int j;
		int k;

		outputEnumeration = outputConnectionsDict.elements();
		while (outputEnumeration.hasMoreElements()) {
			connections = (Vector) outputEnumeration.nextElement();
			for (j = 0; j < connections.size() - 1; j++) {
				for (k = j + 1; k < connections.size(); k++) {
					computeCommonStartRouteLength((FixedElbowConnection) connections.elementAt(j),
							(FixedElbowConnection) connections.elementAt(k), lastCommonPoint);
					if (lastCommonPoint != null) {
						g.setColor(Color.black);
						// An 8 by 8 circle centred on the point, hence the offset of 4.
						g.fillOval(lastCommonPoint.x - 4, lastCommonPoint.y - 4, 8, 8);
					}
				}
			}
		}
		inputEnumeration = inputConnectionsDict.elements();
		while (inputEnumeration.hasMoreElements()) {
			connections = (Vector) inputEnumeration.nextElement();
			for (j = 0; j < connections.size() - 1; j++) {
				for (k = j + 1; k < connections.size(); k++) {
					computeCommonEndRouteLength((FixedElbowConnection) connections.elementAt(j),
							(FixedElbowConnection) connections.elementAt(k), lastCommonPoint);
					g.setColor(Color.black);
					g.fillOval(lastCommonPoint.x - 4, lastCommonPoint.y - 4, 8, 8);
				}
			}
		}
	}

	/**
	 * Liefert eine Hashtable mit Vektoren aller Eingangs-Verbindungen des
	 * Logoplans. Jeder Block-Eingang, der mit mindestens einer Figure des
	 * Logoplans verbunden ist, hat als key ein InputIfcFigure-Objekt und als
	 * value einen Vektor mit den verbundenen FixedElbowConnection Objekten.
	 * 
	 * @return Hashtable
	 */
	protected Hashtable getInputConnectionsDict() {
		FigureEnumeration enumeration;
		Figure f = null;

		// The keys are the input figures themselves; each value lists every connection ending
		// there, in figure order.
		Hashtable inputConnectionsDict = new Hashtable();
		FixedElbowConnection currentConnection = null;

		enumeration = figures();
		while (enumeration.hasMoreElements()) {
			f = enumeration.nextFigure();
			if (f instanceof FixedElbowConnection) {
				currentConnection = (FixedElbowConnection) f;
				f = currentConnection.endFigure();
				if (f instanceof InputIfcFigure) {
					if (!inputConnectionsDict.containsKey(f)) {
						inputConnectionsDict.put(f, new Vector());
					}
					((Vector) inputConnectionsDict.get(f)).add(currentConnection);
				}
			}
		}
		return inputConnectionsDict;
	}

	/**
	 * Liefert eine Hashtable mit Vektoren aller Ausgangs-Verbindungen des
	 * Logoplans. Jeder Block-Ausgang, der mit mindestens einer Figure des
	 * Logoplans verbunden ist, hat als key ein OutputIfcFigure-Objekt und als
	 * value einen Vektor mit den verbundenen FixedElbowConnection Objekten.
	 * 
	 * @return Hashtable
	 */
	protected Hashtable getOutputConnectionsDict() {
		FigureEnumeration enumeration;
		Figure f = null;

		// The keys are the output figures; each value lists every connection starting there, in
		// figure order.
		Hashtable outputConnectionsDict = new Hashtable();
		FixedElbowConnection currentConnection = null;

		enumeration = figures();
		while (enumeration.hasMoreElements()) {
			f = enumeration.nextFigure();
			if (f instanceof FixedElbowConnection) {
				currentConnection = (FixedElbowConnection) f;
				f = currentConnection.startFigure();
				if (f instanceof OutputIfcFigure) {
					if (!outputConnectionsDict.containsKey(f)) {
						outputConnectionsDict.put(f, new Vector());
					}
					((Vector) outputConnectionsDict.get(f)).add(currentConnection);
				}
			}
		}
		return outputConnectionsDict;
	}

	/**
	 * Draws all (on screen invisible) things that are needed for the
	 * simulation. The figures inside the clip bounds draw at first their
	 * logical states and then their variable quantities (eg. names,
	 * parameters, ...).
	 */
	public void drawSimulation(Graphics g, boolean showSignalStates, boolean showParameterValues) {

		FigureEnumeration enumeration = figures();
		Figure f = null;
		// A null clip means no clipping, so every figure is drawn.
		Rectangle r = g.getClipBounds();

		while (enumeration.hasMoreElements()) {
			f = enumeration.nextFigure();
			if (r == null || r.intersects(f.displayBox())) {
				// Signal states are drawn first, then parameter values, then monitor values, so
				// later layers paint over earlier ones.
				if (showSignalStates) {
					f.drawSimulation1(g);
				}
				if (showParameterValues) {
					f.drawSimulation2(g);
				}
				if (f instanceof ISimulationValueMonitor) {
					((ISimulationValueMonitor) f).drawingMonitoringValue(g);
				}
			}
		}
		fSimulationPaintingFinished = true;
	}

	/**
	 * Locates and returns the BlockFigure which holds a given block, Null if
	 * there is no such BlockFigure.
	 * 
	 * @param block
	 *            Block whose BlockFigure is to be found
	 */
	public BlockFigure getBlockFigure(Block block) {
		Figure figure = null;
		FigureEnumeration e = figures();

		// A deputy block has no figure of its own, so the search looks for the figure of its
		// parent.
		if (block instanceof DeputyBlock) {
			block = ((DeputyBlock) block).getParent();
		}

		while (e.hasMoreElements()) {
			figure = e.nextFigure();
			if (figure instanceof BlockFigure) {
				// Blocks are compared by identity, not by equals.
				if (((BlockFigure) figure).getBlock() == block) {
					return (BlockFigure) figure;
				}
			}
		}
		return null;
	}

	/**
	 * Locates and returns the BlockIfcFigure belonging to a given
	 * BlockConnector. Null if there is no such BlockIfcFigure.
	 * 
	 * @param connector
	 *            BlockConnector whose BlockIfcFigure is to be found
	 */
	public BlockIfcFigure getBlockIfcFigure(BlockConnector connector) {
		Figure figure = null;

		// Returns null when the owner block has no figure. The connector's type decides whether
		// the input or the output interface is looked up.
		BlockFigure blockFigure = getBlockFigure(connector.getOwner());
		if (blockFigure != null)
			if (connector instanceof InBlockConnector)
				figure = blockFigure.getInputIfcFigure(connector);
			else
				figure = blockFigure.getOutputIfcFigure(connector);
		return (BlockIfcFigure) figure;
	}

	/**
	 * Locates and returns the BlockFigures whose block has a given number
	 * string.
	 */
	public Vector getBlockFigures(String blockNumberString) {
		Figure figure = null;
		FigureEnumeration e = figures();
		Vector blockFigures = new Vector(5);

		while (e.hasMoreElements()) {
			figure = e.nextFigure();
			if (figure instanceof BlockFigure) {
				// Several figures can share a number string, so all matches are returned; none
				// gives an empty Vector.
				if (((BlockFigure) figure).getBlock().getNumberString().equals(blockNumberString)) {
					blockFigures.add(figure);
				}
			}
		}
		return blockFigures;
	}

	/**
	 * Returns the manager for comments of the drawing.
	 */
	public CommentManager getCommentManager() {
		return fCommentManager;
	}

	/**
	 * Returns the manager for input names of the drawing.
	 */
	public InputNamesManager getInputNamesManager() {
		return fInputNamesManager;
	}

	/**
	 * Returns the option properties of the drawing.
	 */
	public OptionProperties getOptionProperties() {
		return fOptionProperties;
	}

	public PageFormat getPageFormat() {

		PageFormat fPageFormat = super.getPageFormat();
		// With no stored format in the superclass, one is built from the serialized paper fields.
		if (fPageFormat == null) {
			Paper paper = new Paper();
			paper.setImageableArea(fPaperMarginX, fPaperMarginY, fPaperImageWidth, fPaperImageHeight);
			paper.setSize(fPaperWidth, fPaperHeight);

			fPageFormat = new PageFormat();
			fPageFormat.setOrientation(fPageOrientation);
			fPageFormat.setPaper(paper);

		}
		// Callers receive a copy, so changing it does not change the drawing's format.
		return (PageFormat) fPageFormat.clone();
	}

	public Dimension getMinimumSize() {
		Dimension result = super.getMinimumSize();
		// Compound assignment truncates to int: a width of 1000 at print zoom 0.5 becomes 500.
		result.width *= getPrintZoom();
		result.height *= getPrintZoom();
		return result;
	}

	
	public Dimension getPageDimension() {
		// The live Dimension is returned, not a copy.
		return fImageableArea;
	};

	/**
	 * Gets the storage path of this drawing.
	 */
	public String getStorePath() {
		if (getFile() == null)
			return null;
		return getFile().getPath();
	}

	/**
	 * @return the DrawingProperties of the current WiringDiagram
	 */
	public DrawingProperties getDrawingProperties() {
		return getWiringDiagram().getDrawingProperties();
	}

	/**
	 * Returns the wiring diagram associated with this drawing. If no diagram
	 * exists yet, a new one is created for the hardware configured in the
	 * properties and returned.
	 */
	public WiringDiagram getWiringDiagram() {
		// Created lazily from the "hardware" property, default "Unknown". If that lookup throws an
		// IOException, the diagram gets null hardware. setWiringDiagram also registers this
		// drawing's listeners on it.
		if (fWiringDiagram == null) {
			Hardware hardware = null;
			try {
				String hardwareString = LogoProperties.instance().getProperty("hardware", "Unknown"); //$NON-NLS-1$ //$NON-NLS-2$
				hardware = HardwareFactory.getInstance().createInstance(hardwareString);
			} catch (IOException ioe) {
				hardware = null;
			}
			setWiringDiagram(new WiringDiagram(hardware));
		}
		return fWiringDiagram;
	}

	/**
	 * Checks if the block diagram is free of recursive references.
	 * 
	 * @return true if the diagram contains no recursive references, false
	 *         otherwise
	 */
	public boolean isRecursionFree() {
		FigureEnumeration enumeration;
		Figure f = null;

		BlockFigure currentBlockFigure = null;
		Block currentBlock = null;
		Block startBlock = null;
		BlockEnumerator blockEnumerator;
		Vector alreadyChecked = new Vector(56);
		Vector currentLoop = new Vector(10);
		boolean recursionFree = true;

		boolean retValue = true;

		enumeration = figures();
		// The scan stops at the first recursion found; retValue then stays false.
		while (recursionFree && enumeration.hasMoreElements()) {
			f = enumeration.nextFigure();
			if (f instanceof BlockFigure) {
				currentBlockFigure = (BlockFigure) f;
				currentBlock = currentBlockFigure.getBlock();
				if (!alreadyChecked.contains(currentBlock)) {
					startBlock = currentBlock;
					currentLoop.removeAllElements();
					recursionFree = true;
					// Output blocks are not used as starting points.
					if (!(currentBlock instanceof OutputBlock)) {
						blockEnumerator = new BlockEnumerator(currentBlock, false);
						// The first block from the enumerator is skipped before the check. Meeting
						// the start block again means a loop, which is logged and shown as an
						// error.
						currentBlock = blockEnumerator.nextBlock();
						while (recursionFree && blockEnumerator.hasMoreElements()) {
							currentBlock = blockEnumerator.nextBlock();
							if (currentBlock.equals(startBlock)) {
								recursionFree = false;
								retValue = false;
								String errorString = Language.getString("error.recursion", "Recursion from block %",
										startBlock.getNumberString());
								Log.println(errorString);
								LogoError error = new LogoError(errorString);
								error.display();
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
	 * Returns wether the end of the last simulation-paint-operation was
	 * reached.
	 * 
	 * @return true if last simulation-paint is finished, false otherwise
	 */
	public boolean isSimulationPaintingFinished() {
		return fSimulationPaintingFinished;
	}

	/**
	 * Converts page data stored below version 6 into a PageFormat. The margins are shifted by the
	 * not-printable offsets.
	 */
	private PageFormat getPageFormatFromOldDrawingVersion() {
		PageFormat oldFormat = new PageFormat();
		Paper oldPaper = new Paper();

		oldPaper.setSize(fPaperWidth, fPaperHeight);
		oldPaper.setImageableArea(fPaperMarginX, fPaperMarginY, fPaperImageWidth, fPaperImageHeight);

		oldFormat.setPaper(oldPaper);

		// hier ist pf das Ergebnis
		PageFormat drawingFormat = oldFormat;
		PageFormat pf = (PageFormat) drawingFormat.clone();
		Paper drawingPaper = drawingFormat.getPaper();
		double links = drawingPaper.getImageableX() + fLeftNotPrintable;
		// Right margin: the paper width minus the shifted left margin and the imageable width.
		// Example: width 842, imageable x 20, offset 17 and imageable width 700 give a left of 37
		// and a right of 105.
		double rechts = drawingPaper.getWidth() - links - drawingPaper.getImageableWidth();
		double oben = drawingPaper.getImageableY() + fTopNotPrintable;

		Paper paper = (Paper) drawingPaper.clone();

		// The old format is built with default orientation, so its width is the paper width. A
		// paper wider than tall is turned: its size is swapped, its imageable area is rotated and
		// the orientation becomes LANDSCAPE.
		if (drawingFormat.getWidth() > drawingFormat.getHeight()) {
			paper.setSize(drawingFormat.getHeight(), drawingFormat.getWidth());
			paper.setImageableArea(oben, rechts, drawingPaper.getImageableHeight(), drawingPaper.getImageableWidth());
			pf.setOrientation(PageFormat.LANDSCAPE);
			pf.setPaper(paper);
		} else {
			paper.setImageableArea(links, oben, drawingPaper.getImageableWidth(), drawingPaper.getImageableHeight());
			pf.setOrientation(PageFormat.PORTRAIT);
			pf.setPaper(paper);
		}

		return pf;
	}

	/**
	 * Reports whether the diagram was read from a file that was created with an
	 * unkown hardware type for the LOGO! V2.
	 */
	public boolean isUnknownV2() {
		return fUnknownV2;
	}

	public void modifyChangedDate() {
		getWiringDiagram().getDrawingProperties().setChanged();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {

		// The file reference is set back to what it was before the fields were written.
		File file = getFile();
		out.defaultWriteObject();
		setFile(file);

	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {

		try {
			// A stream with unexpected optional data is reported, and reading continues with the
			// fields read so far.
			in.defaultReadObject();
		} catch (OptionalDataException optionalDataException) {
			optionalDataException.printStackTrace();
		}

		// Registers this drawing as substitute listener on the diagram that was read; if none was
		// read, one is created from the properties.
		WiringDiagram wd = getWiringDiagram();
		wd.addBlockSubstituteListener(this);

		Enumeration enumeration = wd.getBlocks().elements();
		Block block;

		ArrayList asiBlocks = null;
		Interpreter interpreter = new OfflineInterpreter(this);

		do {
			if (!enumeration.hasMoreElements()) {
				break;
			}
			block = (Block) enumeration.nextElement();
			// ASi input and output blocks are collected and initialized after all other blocks, in
			// the order they were met.
			if (block instanceof AsiInputBlock || block instanceof AsiOutputBlock) {
				if (asiBlocks == null) {
					asiBlocks = new ArrayList(8);
				}
				asiBlocks.add(block);
			} else {
				block.init(interpreter, true);
			}
		} while (true);

		if (asiBlocks != null) {
			for (int i = 0; i < asiBlocks.size(); i++) {
				((Block) asiBlocks.get(i)).init(interpreter, true);
			}
		}

		// The version steps add up: for example, a stream of version 5 runs the steps for below 6,
		// 7 and 8.
		if (logoDrawingSerializedDataVersion < 2) {
			checkConnectionsVsModel();
			isRecursionFree();
		}

		if (logoDrawingSerializedDataVersion < 3) {
			checkCommentManagerVsDrawing();
		}

		if (logoDrawingSerializedDataVersion < 4) {
			wd.setDrawingProperties(fDrawingProperties);
			Enumeration allBlocks = wd.getBlocks().elements();
			InBlockConnector[] connectors;
			while (allBlocks.hasMoreElements()) {
				block = (Block) allBlocks.nextElement();
				connectors = block.getInConnectors();
				if (connectors != null) {
					for (int i = 0; i < connectors.length; i++) {
						connectors[i].postReadObject();
					}
				}
			}
		}

		DrawingProperties prop = wd.getDrawingProperties();

		if (logoDrawingSerializedDataVersion < 5) {
			// Page line figures are collected during the walk and removed only after
			// updateConnections, not while the figures are enumerated.
			Vector figuresToRemove = new Vector();
			Enumeration toRemove;

			Figure f = null;

			FigureEnumeration figures = figures();

			while (figures.hasMoreElements()) {
				f = figures.nextFigure();

				if (f instanceof ZoomableFigure) {
					((ZoomableFigure) f).zoomChanged(100);
				}

				if (f instanceof PageLineFigure) {
					figuresToRemove.add(f);
				}
			}

			updateConnections();

			toRemove = figuresToRemove.elements();
			while (toRemove.hasMoreElements()) {
				remove((Figure) toRemove.nextElement());
			}

			Hardware hw = wd.getHardware();
			if (hw instanceof Unknown) {
				setUnknownV2(true);
			}

			// copy page specific properties from options, in which they lived
			// before version 5
			prop.setPagesHorizontal(fOptionProperties.getPagesHorizontal());
			prop.setPagesVertical(fOptionProperties.getPagesVertical());
		}

		if (logoDrawingSerializedDataVersion < 6) {
			// Rebuilds the page format from the old paper fields and the not-printable offsets.
			setPageFormat(getPageFormatFromOldDrawingVersion());
		}

		if (logoDrawingSerializedDataVersion < 7) {
			updateConnections();
			InputNamesManager inm = getInputNamesManager();
			inm.setInputName("M8", Language.getString("block.Marker.startupFlag", "Initialization Flag"));
		}

		if (logoDrawingSerializedDataVersion < 8) {
			InputNamesManager inm = getInputNamesManager();

			// These names always use the non-LOGO 8 keys, whatever the hardware.
			inm.setInputName("M25", Language.getString("block.Marker.OnBoardLCD", "On board LCD backlight"));
			inm.setInputName("M26", Language.getString("block.Marker.TDLCD", "Logo!TD LCD backlight"));
			inm.setInputName("M27", Language.getString("block.Marker.MsgLanguage", "Message Language Flag"));
		}

		// Property changes on the diagram's properties now reach this drawing, and the input-names
		// manager points back to it.
		prop.addPropertyChangeListener(this);
		getInputNamesManager().setDrawing(this);

		// The next write stores the current version, so the upgrade steps will not run for it
		// again.
		logoDrawingSerializedDataVersion = 8;

		// Whatever the steps above did, a freshly read drawing starts unmodified.
		fModified = false;

		// virtual lines are shown again after the drawing has been read
		isShowVirtualLine = true;
		// Constraints are rebuilt before the final updateConnections.
		constructConstraint();

		updateConnections();

	}

	public void registerListeners() {
		FigureEnumeration fe = figures();
		Figure figure = null;
		BlockFigure blockFigure = null;

		while (fe.hasMoreElements()) {
			figure = fe.nextFigure();
			if (figure instanceof BlockFigure) {
				blockFigure = (BlockFigure) figure;
				// Only blocks that have a parameter get the parameter and name listeners; a block
				// without a parameter gets neither.
				if (blockFigure.getBlock() != null && blockFigure.getBlock().getParameter() != null) {
					blockFigure.getBlock().getParameter().addParameterSetListener(blockFigure);
					blockFigure.getBlock().addBlockNameChangedListener(blockFigure);
				}
			}
		}
	}

	/**
	 * Sets the default page and reads the not printable margins from the
	 * properties.
	 */
	public void setDefaultPage() {
		super.setDefaultPage();
		LogoProperties props = LogoProperties.instance();

		// The current values serve as defaults when the properties lack these keys.
		setLeftNotPrintable(props.getDoubleProperty("pageFormat.leftNotPrintable", fLeftNotPrintable));
		setTopNotPrintable(props.getDoubleProperty("pageFormat.topNotPrintable", fTopNotPrintable));
	}

	private void setLeftNotPrintable(double newValue) {
		fLeftNotPrintable = newValue;
	}

	public void setPageFormat(PageFormat pageFormat) {
		// The fields are filled before the superclass stores the format, so the fallback in
		// getPageFormat and the serialized fields match it.
		fPageOrientation = pageFormat.getOrientation();

		Paper paper = pageFormat.getPaper();

		fPaperMarginX = paper.getImageableX();
		fPaperMarginY = paper.getImageableY();
		fPaperWidth = paper.getWidth();
		fPaperHeight = paper.getHeight();
		fPaperImageWidth = paper.getImageableWidth();
		fPaperImageHeight = paper.getImageableHeight();

		super.setPageFormat(pageFormat);
		// Resizes the shared Dimension in place instead of replacing it.
		getPageDimension().setSize(computeImageableArea(pageFormat));
	}

	public void setSimulationPaintingFinished(boolean newSimulationPaintingFinished) {
		fSimulationPaintingFinished = newSimulationPaintingFinished;
	}

	/**
	 * Sets the storage path to this drawing.
	 */
	public void setStorePath(String path) {
		super.setStorePath(path);
		// The drawing's file now points at the new path.
		setFile(new File(path));
	}

	private void setTopNotPrintable(double newValue) {
		fTopNotPrintable = newValue;
	}

	/**
	 * Flag wether the diagram was read from a file that was created with an
	 * unkown hardware type for the LOGO! V2.
	 * 
	 * @param newUnknownV2
	 */
	public void setUnknownV2(boolean newUnknownV2) {
		fUnknownV2 = newUnknownV2;
	}

	/**
	 * Sets the wiring diagram of this drawing.
	 * 
	 * @param wd
	 *            new WiringDiagram of this Drawing
	 */
	public void setWiringDiagram(WiringDiagram wd) {

		// The old diagram first loses this drawing as listener, so it stops notifying it. The new
		// diagram must not be null, since it is used at once.
		if (fWiringDiagram != null) {
			fWiringDiagram.removeBlockSubstituteListener(this);
			fWiringDiagram.getDrawingProperties().removePropertyChangeListener(this);

		}
		fWiringDiagram = wd;
		fWiringDiagram.addBlockSubstituteListener(this);
		fWiringDiagram.getDrawingProperties().addPropertyChangeListener(this);
	}

	/**
	 * Substitutes an existing oldBlock with a newBlock.
	 * @param oldBlock old Block to be substituted with the new one
	 * @param newBlock new subsitute Block
	 */
	public void substituteBlock(Block oldBlock, Block newBlock) {
		// new BlockFigure has to be created
		BlockFigure oldBlockFigure = getBlockFigure(oldBlock);
		// The new figure takes the old figure's location and display box.
		BlockFigure newBlockFigure = new BlockFigure(newBlock, oldBlockFigure
				.selectionBox().getLocation());
		newBlockFigure.displayBox(oldBlockFigure.displayBox());
		// all connections have to be redirected to the new BlockFigure:
		for (int i = 0; i < oldBlock.getInConnectorCount(); i++) {
			InBlockConnector currentOldInConnector = oldBlock.getInConnector(i);
			InputIfcFigure oldInputIfcFigure = oldBlockFigure
					.getInputIfcFigure(currentOldInConnector);
			Iterator connections = ((ConnectorConstraint) oldInputIfcFigure.getConstraint()).getConnectionLineConstraints().iterator();
			while (connections.hasNext()) {
				ConnectionLineConstraint currentConnectionConstraint = (ConnectionLineConstraint)connections.next();	
				FixedElbowConnection fec = (FixedElbowConnection) currentConnectionConstraint.getFigure();
				// Each wire's end is moved to the new input figure, and the top-level constraint's
				// output connector is relinked in the model from the old input connector to the
				// new one.
				fec.disconnectEnd();
				fec.connectEnd(newBlockFigure.getInputIfcFigure(
						newBlock.getInConnector(i)).connectorAt(0, 0));
				((ConnectionConstraint)currentConnectionConstraint.getTopLevelConstraint()).getOutBlockConnector().disconnect(currentOldInConnector);
				((ConnectionConstraint)currentConnectionConstraint.getTopLevelConstraint()).getOutBlockConnector().connect(newBlock.getInConnector(i));
				fec.updateConnection();
			}
		}
		for (int i = 0; i < oldBlock.getOutConnectorCount(); i++) {
			OutBlockConnector currentOldOutBlockConnector = oldBlock
					.getOutConnector(i);
			OutputIfcFigure oldOutputIfcFigure = oldBlockFigure
					.getOutputIfcFigure(currentOldOutBlockConnector);
			Iterator connections = ((ConnectorConstraint) oldOutputIfcFigure.getConstraint()).getConnectionLineConstraints().iterator();
			while (connections.hasNext()) {
				ConnectionLineConstraint currentConnectionConstraint = (ConnectionLineConstraint)connections.next();
				FixedElbowConnection fec = (FixedElbowConnection) currentConnectionConstraint.getFigure();
				// The mirror for outputs: the wire's start is moved and the model input is
				// relinked to the new output connector.
				fec.disconnectStart();
				fec.connectStart(newBlockFigure.getOutputIfcFigure(
						newBlock.getOutConnector(i)).connectorAt(0, 0));
				((ConnectionConstraint)currentConnectionConstraint.getTopLevelConstraint()).getInBlockConnector().disconnect(currentOldOutBlockConnector);
				((ConnectionConstraint)currentConnectionConstraint.getTopLevelConstraint()).getInBlockConnector().connect(newBlock.getOutConnector(i));
				fec.updateConnection();
			}
		}
		// replace old BlockFigure with the new one:
		remove(oldBlockFigure);
		add(newBlockFigure);
		// remove old Block from WiringDiagram
		getWiringDiagram().deleteBlock(oldBlock);
		// insert new block into WiringDiagram:
		getWiringDiagram().insert(newBlock);
		// update command objects (this copies the references to the new block figure):
		substituteInUndoList(oldBlock, newBlockFigure);
	}

	private void substituteInUndoList(Block oldBlock, BlockFigure newBlockFigure) {
		// Reaches the undo list through the active top-level view's editor, which must exist.
		ActionManager actionManager = Application.getInstance().getActiveMDIManager()
				.getActiveTopLevelView().getEditor()
				.getActionManager();
		for (Map.Entry<String, LinkedList<UndoableAction>> entry : actionManager
				.getUndoList()) {
			for (Object object : entry.getValue()) {
				if (object instanceof InsertBlockAction) {
					InsertBlockAction action = (InsertBlockAction) object;
					// Insert actions whose figure holds the old block now point at the new figure,
					// so undoing such an insert removes the figure that is actually shown.
					if (((BlockFigure) action.insertedFigure).getBlock().equals(
							oldBlock))
						action.insertedFigure = newBlockFigure;
				}
			}
		}
	}

	/*
	 * Updates the message of all CutConnectFigure objects containing
	 * a certain blockName.
	 */
	public void updateCutConnectFigures(String blockName) {
		Figure f = null;
		CutConnectFigure ccF = null;
		FigureEnumeration enumeration = figures();
		String text;
		while (enumeration.hasMoreElements()) {
			f = enumeration.nextFigure();
			if (f instanceof CutConnectFigure) {
				ccF = (CutConnectFigure) f;
				text = ccF.getDescription();
				// A substring match: the name "B1" also matches a description containing "B12", so
				// that label is rebuilt too.
				if (text != null && text.indexOf(blockName) != -1) {
					ccF.setDescription(this);
					ccF.invalidate();
				}
			}
		}
		// After the matching labels are reset and invalidated, the drawing is redrawn in full.
		forceUpdate();
	}

	/**
	 * Updates the message of all CutConnectFigure objects.
	 */
	public void updateCuttedConnectionLabels() {
		FigureEnumeration fe = figures();
		Figure figure = null;
		while (fe.hasMoreElements()) {
			figure = fe.nextFigure();
			// Every cut-connection label is rebuilt from this drawing, without invalidating the
			// figures.
			if (figure instanceof CutConnectFigure) {
				((CutConnectFigure) figure).setDescription(this); // update
																	// connection
																	// text
																	// labels
			}
		}
	}

	public void updateInputNames() {
		FigureEnumeration enumeration = figures();
		Figure f = null;
		String text = null;

		while (enumeration.hasMoreElements()) {
			f = enumeration.nextFigure();
			if (f instanceof BlockFigure) {
				// Names are looked up by block number string; null means no name, and the figure
				// keeps its text.
				text = fInputNamesManager.getInputName(((BlockFigure) f).getBlock().getNumberString());
				if (text != null) {
					((BlockFigure) f).updateInputName(text);
				}
			}
		}
	}

	public void setModified(boolean modified) {
		// Only true stamps the changed date in the drawing properties; false is just passed on.
		if (modified) {
			getWiringDiagram().getDrawingProperties().setChanged();
		}
		super.setModified(modified);
	}

	public double getLeftNotPrintable() {
		return fLeftNotPrintable;
	}

	public boolean isPageEmpty(int column, int row) {
		// The page size in drawing units is the page dimension divided by the print zoom: 783 by
		// 506 at zoom 0.5 gives 1566 by 1012, so page (1,0) starts at x 1566.
		Dimension printPageDimension = new Dimension((int) (getPageDimension().width / getPrintZoom()),
				(int) (getPageDimension().height / getPrintZoom()));

		Rectangle pageRectangle = new Rectangle(
				new Point(column * printPageDimension.width, row * printPageDimension.height), printPageDimension);

		return findFigure(pageRectangle) == null;
	}

	public double getPrintZoom() {
		if (fPrintZoom == 0) {
			// The property is a percentage: 75 gives 0.75, and a missing property gives 0.5.
			// Setting the zoom to 0 makes the next call load it again.
			fPrintZoom = LogoProperties.instance().getDoubleProperty("printZoom", 50.0) / 100.0;
		}
		return fPrintZoom;
	}

	public void setPrintZoom(double printZoom) {
		super.setPrintZoom(printZoom);
		fPrintZoom = printZoom;
	}

	public void updateUDFBlockState(boolean isUpload) {
		FigureEnumeration e = figures();
		while (e.hasMoreElements()) {
			Figure figure = e.nextFigure();
			if (figure instanceof UDFBlockFigure) {
				UDFBlock block = (UDFBlock) ((UDFBlockFigure) figure).getBlock();
				// The state is refreshed from the factory by GUID for every UDF figure.
				block.setState(UDFFactory.instance().getUDFBlockState(block.getGuid()));

				if (isUpload) {
					// On upload with state 0, connector names are copied from the library block.
					// The input loop stops one short of the count, so the last input keeps its
					// name.
					if (block.getState() == 0) {
						UDFBlock libBlock = UDFFactory.instance().getUDFBlock(fWiringDiagram, block.getGuid());
						// just copy the names for input connector and output connector
						for (int i = 0; i < block.getInConnectorCount() - 1; ++i) {
							block.getInConnector(i).setName(libBlock.getInConnector(i).getName());
						}
						for (int j = 0; j < block.getOutConnectorCount(); ++j) {
							block.getOutConnector(j).setName(libBlock.getOutConnector(j).getName());
						}
					}
				}
			}
		}
	}

	public void updateTip(String newTip) {
		// Listeners are notified from a copy, so changes to the list during a notification do not
		// affect the walk. Only tabbed MDI managers are told.
		Vector clone = (Vector) getModelFileChangedListeners().clone();
		Enumeration e = clone.elements();
		while (e.hasMoreElements()) {
			Object obj = e.nextElement();
			if (obj instanceof AbstractTabbedPaneMDIManager) {
				((AbstractTabbedPaneMDIManager) obj).updateTip(this, newTip);
			}
		}
	}

	/**
	 * Sets the tab title and the tooltip of the views of this drawing. A null argument leaves
	 * that part unchanged.
	 */
	public void updateTitleAndTip(String newTitle, String newTip) {
		Vector clone = (Vector) getModelFileChangedListeners().clone();
		Enumeration e = clone.elements();
		while (e.hasMoreElements()) {
			Object obj = e.nextElement();
			if (obj instanceof AbstractTabbedPaneMDIManager) {
				if (newTitle != null)
					((AbstractTabbedPaneMDIManager) obj).updateTitle(this, newTitle);
				if (newTip != null)
					((AbstractTabbedPaneMDIManager) obj).updateTip(this, newTip);
			}
		}
	}

	public boolean isShowVirtualLine() {
		return isShowVirtualLine;
	}

	public void setShowVirtualLine(boolean isShowVirtualLine) {
		this.isShowVirtualLine = isShowVirtualLine;
	}

	// adds the blocks of the read figures to the wiring diagram
	public void read(StorableInput input) throws IOException {
		super.read(input);
		FigureEnumeration figures = figures();
		while (figures.hasMoreElements()) {
			Figure figure = figures.nextFigure();
			if (figure instanceof BlockFigure) {
				// The blocks of the read figures are inserted into the wiring diagram; constraints
				// and connections are then rebuilt, as at the end of readObject.
				getWiringDiagram().insert(((BlockFigure) figure).getBlock());
			}
		}
		constructConstraint();
		updateConnections();
	}

}
