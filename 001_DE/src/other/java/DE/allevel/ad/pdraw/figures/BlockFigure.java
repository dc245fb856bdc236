package DE.allevel.ad.pdraw.figures;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureContainer;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.CompositeFigure;
import CH.ifa.draw.standard.FigureDrawInfo;
import CH.ifa.draw.standard.NullHandle;
import CH.ifa.draw.standard.RelativeLocator;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.BlockNameChangedListener;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.BlockPropertyChangeEvent;
import DE.allevel.ad.logo.model.BlockPropertyChangeListener;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.figures.constraints.BlockConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.FupFigureDrawInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.util.ZoomableFigure;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * BlockFigure  entspricht der Grafischen Repraesentation eines Bausteins der
 * Funktionaltionsplansprache in Pdraw.
 *
 */
@SuppressWarnings({
    "rawtypes",
    "unchecked"
})
public class BlockFigure 
	extends CompositeFigure 
	implements ZoomableFigure, 
			   BlockNameChangedListener, 
			   ParameterSetListener, 
			   BlockPropertyChangeListener
{
	public static final String PARAMETER_FIGURE_GROUP = "parameterFigureGroup"; //$NON-NLS-1$
	public static final String BLOCK_NUMBER_FIGURE_GROUP = "blockNumberFigureGroup"; //$NON-NLS-1$
	public static final String OUT_CONNECTOR_FIGURE_GROUP = "outConnectorFigureGroup"; //$NON-NLS-1$
	public static final String IN_CONNECTOR_FIGURE_GROUP = "inConnectorFigureGroup"; //$NON-NLS-1$
	public static final String IMAGE_FIGURE_GROUP = "imageFigureGroup"; //$NON-NLS-1$
	public static final String CONNECTOR_NAME_FIGURE_GROUP = "connectorNameFigureGroup"; //$NON-NLS-1$    
	/** Länge der Anschlüsse in x-Richtung */
	protected static final int IFCLENGTH = 6; 
	/** Minimal erlaubter Abstand zwischen den Anschlüssen */
	protected static int MINDISTANCE = 10;
	/** Hoehe der Anschlusstexte */
	protected static final int TEXT_EXTENT_HEIGHT = 16;

	protected Rectangle fDisplayBox;
	protected Rectangle fDisplayBox100;
	protected int fImageWidth100;
	protected int fImageHeight100;
	protected Block fBlock;
	protected boolean fParameterTextIsVisible = true;
	protected boolean fBlockNumberIsVisible = true;
	protected Color fBorderColor = Color.black;

	/** Kommentar dieses Bausteins */
	protected CommentParameter fCommentParameter = null;
	/** Figur, die den Kommentar darstellt */
	protected CommentTextFigure fCommentFigure = null;
	/** Figur, die den Anschlussnamen darstellt */
	protected CommentTextFigure fCCFigure = new ConnectorNameTextFigure();

	// Keep this value unchanged; changing it stops existing stored figures from deserializing.
	private static final long serialVersionUID = -405133564768517078L;
	/** Version der serialisierten Daten, steuert die Konvertierung in readObject() */
	private int blockFigureSerializedDataVersion = 6;
	
	// Not serialized; getCurrentParameterTextFigure() recreates it when it is null.
	protected transient TextFigure fTmpParameterTextFigure;
	protected transient Color fTmpParameterTextColor = new Color(0xFF, 0xFF, 0xCC); 
	protected Map fGroupFiguresMap;


	/**
	 * Erzeugt eine leere BlockFigure
	 *  
	 */
	public BlockFigure()
	{
		fDisplayBox = new Rectangle(0, 0, 0, 0);
		fBlock = null;
	}

	/**
	 * Erzeugt eine BlockFigure. Der Ursprungspunkt orgin wird dabei auf die
	 * linke obere Ecke dieser Figure gelegt.
	 * 
	 * @param block der zu zeichnende Baustein
	 * @param origin Ursprung der Figure
	 */
	public BlockFigure(Block block, Point origin)
	{
		fDisplayBox = new Rectangle(origin.x, origin.y, 0, 0);
		fBlock = block;

		createBlockFigureComponents();
		fTmpParameterTextFigure = new SimulationTextFigure();
		fTmpParameterTextFigure.setAttribute("FillColor", new Color(0xFF,0xFF,0xCC));
		// The listener is registered last, after all children exist.
		fBlock.addPropertyChangeListener(this);
	}

	/**
	 * Erzeugt die BlockTextFigure und fuegt sie dieser Figure als Kindelement
	 * hinzu.
	 *  
	 */
	protected void addBlockTextFigure()
	{
		BlockTextFigure blockTextFigure = new BlockTextFigure();
		String blockName = fBlock.getNumberString();
		blockTextFigure.setText(blockName);
		if (fBlock != null)		{
			fBlock.addBlockNameChangedListener(this);
		}
		add(blockTextFigure,  BLOCK_NUMBER_FIGURE_GROUP);
	}

	/**
	 * Erzeugt Input-Figure fuer den Anschluss und fuegt sie dieser Figure als
	 * Kindelement hinzu.
	 * 
	 * @param blockConnector Anschluss
	 *  
	 */
	protected void addInputFigure(BlockConnector blockConnector)
	{
		InputIfcFigure inputFigure = new InputIfcFigure(blockConnector);
		// connector loc is relative to figure;BlockConstraint is container of InputIfcFigure
		inputFigure.getConstraint().setContainer((BlockConstraint) getConstraint());
		add(inputFigure, IN_CONNECTOR_FIGURE_GROUP);
		
	}

	/**
	 * Fuegt die zum Baustein zugehoerigen InputIfcFigures hinzu.
	 *  
	 */
	protected void addInputFigures()
	{
		int inputCount = fBlock.getInConnectorCount();
		BlockConnector blockConnector = null;
		for (int i = 0; i < inputCount; ++i) {
			blockConnector = fBlock.getInConnector(i);
			addInputFigure(blockConnector);
		}
	}

	/**
	 * Erzeugt Output-Figure fuer den Anschluss und fuegt sie dieser Figure als
	 * Kindelement hinzu.
	 * 
	 * @param blockConnector Anschluss
	 *  
	 */
	protected void addOutputFigure(OutBlockConnector blockConnector)
	{      
		OutputIfcFigure outputFigure = new OutputIfcFigure(blockConnector);
		// connector loc is relative to figure;BlockConstraint is container
		// of OutputIfcFigure
		outputFigure.getConstraint()
				.setContainer((BlockConstraint) getConstraint());
		add(outputFigure, OUT_CONNECTOR_FIGURE_GROUP);
	}

	protected void addOutputFigures()
	{
		int outputCount = fBlock.getOutConnectorCount();
		for (int i = 0; i < outputCount; ++i) {
			addOutputFigure(fBlock.getOutConnector(i));
		}
	}

	/**
	 * Fuegt die Anschlussnamen-Figur dieser Figure als Kindelement hinzu.
	 */
	protected void addConnectorNameFigure()
	{                      
		add(fCCFigure, CONNECTOR_NAME_FIGURE_GROUP);
	}

	/**
	 * Erzeugt ParameterTextFigure und fuegt sie dieser Figure als Kindelement
	 * hinzu.
	 */
	protected void addParameterTextFigure() 
	{ 
		ParameterTextFigure parameterTextFigure = new ParameterTextFigure(); 
		
		if (fBlock.getParameter() != null) { 
			String parameterText = fBlock.getParameter().getParameterText();
			parameterTextFigure.setText(Util.restrictLenght(parameterText, 20)); 
			fBlock.getParameter().addParameterSetListener(this); 
		} 
		else { 
			// Without a parameter, a single space stands in, as in parameterSet().
			parameterTextFigure.setText(" "); 
		}

		add(parameterTextFigure, PARAMETER_FIGURE_GROUP); 
	}

	/**
	 * Setzt die Displaybox und ordnet die Kindelemente neu an.
	 * 
	 * @param origin left upper point
	 * @param corner right lower point
	 *  
	 */
	public void basicDisplayBox(Point origin, Point corner)
	{                                                                  
		// Adding the corner to a zero-size box at origin normalizes the box whichever corner comes
		// first. (10,20) and (5,30) give x 5, y 20, width 5, height 10.
		fDisplayBox = new Rectangle(origin);
		fDisplayBox.add(corner);
		layout();
	}

	/**
	 * Verschiebt die Displaybox und alle ihre Kindelemente.
	 * 
	 * @param x zu verschiebenden Koordinate auf x-Achse
	 * @param y zu verschiebenden Koordinate auf y-Achse
	 *  
	 */
	protected void basicMoveBy(int x, int y)
	{
		// Children move by the same amount, so the layout stays intact.
		fDisplayBox.translate(x, y);
		FigureEnumeration figureEnumeration = figures();
		while (figureEnumeration.hasMoreElements())
			figureEnumeration.nextFigure().moveBy(x, y);
	}

	/**
	 * Realisiert die Interface Methode
	 * 
	 * @see DE.allevel.ad.logo.model.BlockNameChangedListener#blockNameChanged(Block)
	 *  
	 */
	public void blockNameChanged(Block newBlock)
	{
		LogoDrawing drawing = (LogoDrawing) drawing();
		// Events for other blocks are ignored.
		if (fBlock.equals(newBlock)) {
			String blockName = fBlock.getNumberString();

			BlockTextFigure figure = getBlockTextFigure();
			String oldFigureName = null;
			if (null != figure) {
				oldFigureName = figure.getText();
				figure.setText(blockName);
			}
			if (null != drawing) {
				// Update Cut, Connect
				if (null != oldFigureName) {
					// The old number text lets the drawing find cut/connect figures still named
					// after it.
					drawing.updateCutConnectFigures(oldFigureName);
				}
				CommentParameter newCommentParam = drawing.getCommentManager().getCommentParameter(fBlock);
				// The listener moves from the old comment parameter to the one the manager now
				// holds.
				if (fCommentParameter != newCommentParam) {
					if (null != fCommentParameter) {
						fCommentParameter.removeParameterSetListener(this);
					}
					fCommentParameter = newCommentParam;
					if (null != fCommentParameter) {
						fCommentParameter.addParameterSetListener(this);
						setComment(fCommentParameter);
					}
				}
				setInputName();
			}
		}
	}

	/**
	 * Setzt den Kommentar der ParameterFigur(CommentTextFigure) neu. Wenn
	 * kein Kommentar vorhanden ist wird eine neue CommentTextFigure erzeugt
	 * und mit dem Kommentar belegt.
	 * 
	 * @param commentParameter der Kommentartext Parameter CommentParameter.
	 */
	public void setComment(CommentParameter commentParameter) {
		if (fCommentFigure != null) {
			fCommentFigure.setCommentParameter(commentParameter);
			if (container() instanceof LogoDrawing) {
				// Only a comment with non-blank text is inserted into the drawing.
				if ((fCommentFigure.getText() != null)
					&& (fCommentFigure.getText().trim().length() != 0)) {
					fCommentFigure.getConstraint().insert((LogoDrawing) container());
				}
			}

		} else {
			// erzeuge Kommentar falls noch was ohne comment-Figure vorliegt: zB Undo
			if (commentParameter != null){
				if (commentParameter.getText()!=null && commentParameter.getText().length()>0){
					CommentTextFigure ctf = new CommentTextFigure();
					ctf.setCommentParameter(commentParameter);
					ctf.connect(this);  // bidirectional link
					ctf.updateLocation();  // set correctly
					if (drawing() != null)
						drawing().add(fCommentFigure);
				}
			}
		}
	}

	/**
	 * Ueberprueft, ob gegebene Koordinate (x, y) innerhalb der Figure liegt.
	 * 
	 * @param x x-Koordinate
	 * @param y y-Koordinate
	 * @return true, wenn (x, y) innerhalb der Figure liegt, false sonst
	 *  
	 */
	public boolean containsPoint(int x, int y)
	{
		// Only the image counts for hits, not the stubs or the texts.
		Rectangle bounds = getImageFigure().displayBox();
		return bounds.contains(x, y);
	}

	/**
	 * Erzeugt alle grafischen Elemente eines Bausteins und stellt sie in der
	 * Zeichenflaeche dar. Hierzu gehoeren: Icon, BlockTextFigure (Bausteinnr.),
	 * Connectoren und ParamsterTextFigure.
	 *  
	 */
	protected void createBlockFigureComponents()
	{
		if (fBlock == null) {
			return;
		}

		String imageName = "/DE/allevel/ad/logo/images/" + fBlock.getIconName(); //$NON-NLS-1$
		Image image = Global.getImage(fBlock.getIconName()); 
		
		ImageFigure imageFigure = new PrintImageFigure(image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));
		add(imageFigure, IMAGE_FIGURE_GROUP);

		addInputFigures();
		addOutputFigures();
		addBlockTextFigure();
		addParameterTextFigure();
		addConnectorNameFigure();
		layout();
	}

	/**
	 * Erzeugt die Constraints dieser Figure und gibt die in einem Objekt vom
	 * Typ BlockConstraint zurueck.
	 * 
	 * @return BlockConstraints dieser Figure
	 *  
	 */
	public FigureConstraint createConstraint()
	{
		return new BlockConstraint(this);
	}

	/**
	 * Liefert die Vereinigung der Displayboxen aller sichtbaren Kindelemente,
	 * in der Hoehe um eins vergroessert.
	 */
	public Rectangle displayBox()
	{
		FigureEnumeration k = figures();
		Rectangle r = null;
		while (k.hasMoreElements()) {
			Figure f = k.nextFigure();
			Rectangle displayBox = f.displayBox();
			if (f.isVisible()) {
				if (null == r) {
					r = new Rectangle(displayBox);
				}
				else {
					r.add(displayBox);
				}
			}
		}
		// The height is one more than the union of the visible children; invisible children don't
		// count.
		r.height++;

		return r;
	}

	/**
	 * Zeichnet alle Kindelemente und den Rahmen der Figure.
	 * 
	 * @param g der Graficskontext zum zeichnen
	 * @param figureDrawInfo zusatzliche Information zur Darstellung unter
	 *            anderem der Datenfluss, CN, CP, Zoom
	 *  
	 */
	public void draw(Graphics g, FigureDrawInfo figureDrawInfo)
	{
		Figure fig = null;
		FigureEnumeration k = figures();
		while (k.hasMoreElements()) {
			fig = k.nextFigure();			
			// Connector names are drawn only when the draw info is a FupFigureDrawInfo that asks
			// for them.
			if (fig == fCCFigure) {
				if (figureDrawInfo instanceof FupFigureDrawInfo &&
					((FupFigureDrawInfo) figureDrawInfo).drawConnectorNames())	{					
					fig.draw(g, figureDrawInfo);
				}
			} else 
			if (fig instanceof PrintImageFigure) {
				((PrintImageFigure)fig).draw(g, figureDrawInfo, this);
			} else {
				fig.draw(g, figureDrawInfo);
			}
		}		
		// The border is drawn last so it lies over the children.
		drawBorder(g);
	}

	
	protected void drawBorder(Graphics g){
		if( getBlock() instanceof ContactBlock || getBlock() instanceof CoilBlock){
			// Keine Rahmen für Spulen und Kontakte!
		}
		else {
			// Zeichne Rahmen
			ImageFigure iF = getImageFigure();
			if (null != iF) {
				Rectangle r = iF.displayBox();
				g.setColor(fBorderColor);
				g.drawRect(r.x, r.y, r.width, r.height);
			}
		}
	}
	

	public void drawSimulation1(Graphics g)
	{
		// Children draw their simulation state first, so the border is painted over them.
		FigureEnumeration k = figures();
		while (k.hasMoreElements()) {
			k.nextFigure().drawSimulation1(g);
		}

		boolean binaryConnector = true;
		// Ist der Wert aller Ausgaenge true?
		boolean value = true;
		Block block = getBlock();

		OutBlockConnector[] conArr = block.getOutConnectors();
		// The first output's type decides the colouring. If it is binary, all outputs are read as
		// binary; otherwise the border keeps its normal colour.
		if (conArr != null && conArr.length > 0 && conArr[0] instanceof BinaryOutBlockConnector) {
			// The border gets the high colour only if every output owner is true; a single false
			// gives the low colour.
			for (int j = 0; j < conArr.length; j++) {
				if (((BinaryOutBlockConnector) conArr[j]).getOwner().getBinaryValue() == false)
					value = false;
			}
		}
		else
			binaryConnector = false;

		// fBorderColor is changed only for this border and restored at the end.
		Color oldColor = fBorderColor;
		if (binaryConnector) {
			if (value) {
				fBorderColor = Global.SIMULATION_COLOR_HIGH;
			} else {
				fBorderColor = Global.SIMULATION_COLOR_LOW;
			}

		}

		// Zeichne Rahmen
		ImageFigure iF = getImageFigure();
		Rectangle r = null;
		if (null != iF) {
			r = iF.displayBox();
			g.setColor(fBorderColor);
			g.drawRect(r.x, r.y, r.width, r.height);
		}
		fBorderColor = oldColor;
	}

	public void drawSimulation2(Graphics g)
	{
		Block block = getBlock();
		// Only special and input blocks show their current value, using the shared temporary
		// figure just below the image.
		if (block instanceof SpecialBlock || block instanceof InputBlock) {
			TextFigure tF = getCurrentParameterTextFigure();
			Point currentValuePosition = getCurrentParmeterTextPosition();
			tF.basicDisplayBox(currentValuePosition, currentValuePosition);

			BlockParameter blockParameter = block.getParameter();
			String parameterText = "";
			if ( blockParameter != null) {
				parameterText = blockParameter.getCurrentParameterText();
			}
			tF.setText(parameterText);
			tF.draw(g);
		}
	}

	public void drawSimulation3(Graphics g)
	{
		// Contact blocks get a border in the high or low colour of their contact value.
		if (getBlock() instanceof ContactBlock) {
			boolean value = ((ContactBlock) getBlock()).getBinaryContactValue();

			Color borderColor = null;

			if (value) {
				borderColor = Global.SIMULATION_COLOR_HIGH;
			} else {
				borderColor = Global.SIMULATION_COLOR_LOW;
			}
			// Zeichne Rahmen
			ImageFigure iF = getImageFigure();
			if (null != iF) {
				Rectangle r = iF.displayBox();
				g.setColor(borderColor);
				g.drawRect(r.x, r.y, r.width, r.height);
			}

		}
	}

	/**
	 * Gibt den Baustein zurueck, der durch diese Figure grafisch dargestellt
	 * wird.
	 * 
	 * @return Baustein.
	 */
	public Block getBlock()
	{
		return fBlock;
	}

	/**
	 * Liefert die BlockTextFigure zurueck.
	 * 
	 * @return BlockTextFigure oder null
	 */
	public BlockTextFigure getBlockTextFigure()
	{
		Enumeration k = figures();
		Figure f = null;
		while (k.hasMoreElements()) {
			f = (Figure) k.nextElement();
			if (f instanceof BlockTextFigure) {
				return (BlockTextFigure) f;
			}
		}
		return null;
	}

	/**
	 * Holt das Einfuegeposition der Figur (top). Beachte das AlignmentAnchor
	 * nicht immer AlignmentAnchorGrid entspricht
	 * 
	 * @return Einfuegeposition der Figur
	 *  
	 */
	public Point getAlignmentAnchor()
	{
		Rectangle bounds = null;
		FigureEnumeration figures = figures();
		Figure f = null;
		// The parameter text lies left of the image and is left out, so its width doesn't shift
		// the anchor.
		Figure paramFig = getParameterTextFigure();
		while (figures.hasMoreElements()) {
			f = figures.nextFigure();

			if (paramFig != f) {
				if (null == bounds) {
					bounds = new Rectangle(f.getAlignmentAnchor());
				}
				else {
					bounds.add(f.getAlignmentAnchor());
				}
			}
		}

		// Without inputs, the anchor moves IFCLENGTH left, so blocks with and without input stubs
		// align the same way.
		if (getBlock().getInConnectorCount() == 0) {
			bounds.x -= 6; // Verschiebung um die Anschluesse
		}
		return bounds.getLocation();
	}

	public Point getAlignmentAnchorGrid()
	{
		Point ret = getAlignmentAnchor();
		FigureEnumeration figures = figures();
		Figure f = null;
		while (figures.hasMoreElements()) {
			f = figures.nextFigure();
			
			// The y comes from the first connector figure in child order. With no connector
			// figure, the plain anchor is returned.
			if (f instanceof BlockIfcFigure) {
				ret.y = f.displayBox().getLocation().y;
				break;
			}
		}
		return ret;
	}

	/**
	 * Gibt Kommentarfigure zurueck, das diesem Figure angeschlossen ist
	 * 
	 * @return CommentTextFigure
	 */
	public CommentTextFigure getCommentFigure()
	{
		return fCommentFigure;
	}

	/**
	 * Gibt Kommentar von diesem BlockFigure zurueck
	 * 
	 * @return CommentParameter or null
	 */
	public CommentParameter getCommentParameter()
	{
		return fCommentParameter;
	}

	/**
	 * Liefert die ImageFigure zurueck.
	 * 
	 * @return ImageFigure
	 */
	public ImageFigure getImageFigure()
	{
		Vector figures = (Vector) getGroupFiguresMap().get(IMAGE_FIGURE_GROUP);
		if (!figures.isEmpty()) {
			return (ImageFigure) figures.elementAt(0);
		}
		return null;
	}

	/**
	 * Findet die InputIfcFigure, die dem gegebenen Anschluss entspricht und
	 * gibt sie zurueck
	 * 
	 * @param blockConnector Anschluss
	 * @return InputIfcFigure oder null
	 */
	public InputIfcFigure getInputIfcFigure(BlockConnector blockConnector)
	{
		Enumeration k = figures();
		Figure f = null;
		while (k.hasMoreElements()) {
			f = (Figure) k.nextElement();
			if (f instanceof InputIfcFigure) {
				InputIfcFigure iFigure = (InputIfcFigure) f;
				if (iFigure.getBlockConnector().equals(blockConnector)) {
					return iFigure;
				}
			}
		}
		return null;
	}

	// With the image at y 40 and 34 high, the value goes to y 75.
	public Point getCurrentParmeterTextPosition() {
		Rectangle r = null;
		ImageFigure imageFigure = getImageFigure(); 
		if (imageFigure != null) r = imageFigure.displayBox();
		
		// unterhalb des Bildes, linksbuendig
		return new Point(r.getLocation().x, r.getLocation().y + r.height + 1);
	}

	public TextFigure getCurrentParameterTextFigure() {
		if (fTmpParameterTextFigure == null){
			fTmpParameterTextFigure =  new SimulationTextFigure();
			fTmpParameterTextFigure.setAttribute("FillColor",getCurrentParameterTextFigureColor());
		}
		return fTmpParameterTextFigure;
	}

	private Object getCurrentParameterTextFigureColor() {
		// Transient fields skip their initializers on deserialization, so the colour and the
		// temporary figure are recreated here on first use.
		if (fTmpParameterTextColor == null)
			fTmpParameterTextColor = new Color(0xFF, 0xFF, 0xCC);
		return fTmpParameterTextColor;
	}

	/**
	 * Findet die OutputIfcFigure, die dem gegebenen Anschluss entspricht und
	 * gibt sie zurueck
	 * 
	 * @param bConnector Anschluss
	 * @return OutputIfcFigure oder null
	 */
	public OutputIfcFigure getOutputIfcFigure(BlockConnector bConnector)
	{
		Enumeration k = figures();
		Figure f = null;
		while (k.hasMoreElements()) {
			f = (Figure) k.nextElement();
			if (f instanceof OutputIfcFigure) {
				OutputIfcFigure iFigure = (OutputIfcFigure) f;
				if (iFigure.getBlockConnector().equals(bConnector)) {
					return iFigure;
				}
			}
		}
		return null;
	}

	/**
	 * Liefert die ParameterTextFigure zurueck.
	 * 
	 * @return ParameterTextFigure
	 */
	public ParameterTextFigure getParameterTextFigure()
	{
		Vector figures = (Vector) getGroupFiguresMap().get(PARAMETER_FIGURE_GROUP);
		if (!figures.isEmpty()) {
			return (ParameterTextFigure) figures.elementAt(0);
		}
		return null;
	}

	/**
	 * Gibt die Handles (Griffe) fuer diese Figur zurueck. Vier NullHandle
	 * werden an alle vier Ecken der Image-Figur plaziert.
	 * 
	 * @return die Handles
	 *  
	 */
	public Vector handles()
	{
		Vector handles = new Vector();
		ImageFigure imageFigure = getImageFigure();
		// The handles sit on the image corners only. NullHandles mark the selection without
		// changing the figure.
		handles.addElement(new NullHandle(imageFigure, RelativeLocator.northWest()));
		handles.addElement(new NullHandle(imageFigure, RelativeLocator.northEast()));
		handles.addElement(new NullHandle(imageFigure, RelativeLocator.southWest()));
		handles.addElement(new NullHandle(imageFigure, RelativeLocator.southEast()));
		return handles;
	}

	/**
	 * Reagiert auf Veraenderungen im Baustein
	 */
	public void blockPropertyChange(BlockPropertyChangeEvent event)
	{
		if (event.getPropertyType() == "inConnector") {
			// The group is copied first because removeAll() goes through remove(), which deletes
			// from the group vectors. The copy keeps the old figures available for reuse.
			Vector inputFiguresList = (Vector) getGroupFiguresMap().get(IN_CONNECTOR_FIGURE_GROUP);
			if (inputFiguresList != null) {
				inputFiguresList = new Vector(inputFiguresList);
				removeAll(inputFiguresList);
				InBlockConnector[] inBlockConnectors = fBlock.getInConnectors();
				for (int i = 0; i < inBlockConnectors.length; i++) {
					// Existing figures are matched by identity and re-added in the block's current
					// connector order, so they keep their state. Connectors without a figure get a
					// new one, and figures of vanished connectors stay removed.
					InputIfcFigure inputFigure = getInputIfcFigure(inBlockConnectors[i], inputFiguresList);
					if (inputFigure != null) {
						add(inputFigure, IN_CONNECTOR_FIGURE_GROUP);
					} else {
						addInputFigure(inBlockConnectors[i]);
					}
				}
			}
		}
		if (event.getPropertyType() == "icon") {
			remove(getImageFigure());
			String imageName = fBlock.getIconName();
			Image image = Global.getImage(imageName); 
			// The new image is placed at the display box origin. layout() then sets its height and
			// arranges the children around it.
			ImageFigure imageFigure = new PrintImageFigure(image, imageName, new Point(fDisplayBox.x, fDisplayBox.y));
			add(imageFigure, "imageFigureGroup");
			layout();
		}
		// Every property change, of any type, ends in parameterSet(), which refreshes the
		// parameter text and reruns layout().
		Parameter parameter = fBlock.getParameter();
		String paramText=" "; //$NON-NLS-1$
		if (parameter != null) {                
			// Parametertext kann null sein
			paramText = parameter.getParameterText();            
			parameter.addParameterSetListener(this);
		}
		parameterSet(parameter, paramText);        
	}
    
	private InputIfcFigure getInputIfcFigure(InBlockConnector inBlockConnector, List inputIfcList) 
	{
		Iterator inputIfcIterator = inputIfcList.iterator();

		while (inputIfcIterator.hasNext()) {
			InputIfcFigure inputIfcFigure = (InputIfcFigure) inputIfcIterator.next();
			if ( inputIfcFigure.getBlockConnector() == inBlockConnector ) {
				return inputIfcFigure;
			}
		}

		return null;
	}

	/**
	 * Wird nach dem Einfuegen der Figure in das Drawing aufgerufen
	 * 
	 * @param drawing Drawing. 
	 */
	protected void insertedIntoDrawing(Drawing drawing)
	{
		LogoDrawing logoDrawing = (LogoDrawing) drawing;
		if (null != logoDrawing.getCommentManager()) // der CommentManager kann fehlen
		{
			boolean isContained = logoDrawing.getCommentManager().containsCommentedForBlock(getBlock());
			CommentParameter commentParam = logoDrawing.getCommentManager().getCommentParameter(getBlock());

			// Decides which comment wins when the manager's differs from this figure's. An unset
			// own comment adopts the manager's. For contact, coil, high and low blocks already
			// registered, the manager's comment wins. Otherwise this figure's comment is
			// registered in the manager instead.
			if (commentParam != fCommentParameter) {
				if (null == fCommentParameter)
					fCommentParameter = commentParam;
				else 
				if (isContained
					&& (getBlock() instanceof ContactBlock
						|| getBlock() instanceof CoilBlock
						|| getBlock() instanceof HighBlock
						|| getBlock() instanceof LowBlock))
				{
					// Die alten ParameterSetlistener entfernen
					fCommentParameter.removeAllParameterSetListeners();
					// der Kommentar aus dem CommentManager wird verwendet
					fCommentParameter = commentParam;
				} 
				else {
					// den eigenen Kommentar im CommentManager neu registrieren
					logoDrawing.getCommentManager().removeCommentListeners(getBlock());
					logoDrawing.getCommentManager().addCommentParameter(getBlock(), fCommentParameter);
				}
			}
			setComment(fCommentParameter);
			fCommentParameter.addParameterSetListener(this);
		}
		String text = null;
		// An input name "Start" is shown as "(Start)". An empty name clears the text, and null
		// leaves it unchanged.
		if (logoDrawing.getInputNamesManager() != null) {
			text = logoDrawing.getInputNamesManager().getInputName(getBlock().getNumberString());
			if (text != null) {
				if (text.length() > 0) {
					fCCFigure.setText("(" + text + ")"); //$NON-NLS-1$ //$NON-NLS-2$ 
				} else {
					fCCFigure.setText(""); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Findet heraus, ob es einen Schnittpunkt zwischen dem Baustein und der
	 * Linie mit den Eckpunkten (x1, y1) und (x2, y2) gibt.
	 * 
	 * @param x1 x-Koord. des Startpunktes
	 * @param y1 y-Koord. des Startpunktes
	 * @param x2 x-Koord. des Endpunktes
	 * @param y2 y-Koord. des Endpunktes
	 * @return true, wenn es einen Schnittpunkt gibt, false sonst
	 *  
	 */
	public boolean intersectsLine(int x1, int y1, int x2, int y2)
	{
		Rectangle r = new Rectangle(new Point(x1, y1));	// von diesem Punkt wird
		// gemessen
		r.add(x2, y2);
		// Growing by one lets a vertical or horizontal line, whose box has zero width or height,
		// still intersect. The line (10,0) to (10,50) becomes x 9, width 2.
		r.grow(1, 1);
		Rectangle r2 = getImageFigure().displayBox();
		// Only vertical lines count the connector stubs, 6 pixels on each side of the image.
		if (x1==x2) {
			r2.x  -=6;  // Anschluesse einbeziehen
			r2.width += 12;
		}
		r2.add(getBlockTextFigure().displayBox());
		return r2.intersects(r);
	}

	public boolean intersectsRectangle(Rectangle r)
	{
		// Unlike intersectsLine(), the stubs always count here. The parameter text is tested
		// separately.
		Rectangle r2 = getImageFigure().displayBox();
		r2.x -= 6; // Verschiebung um den Anschluessen
		r2.width += 12;
		r2.add(getBlockTextFigure().displayBox());
		if (r2.intersects(r))
			return true;
		else {
			ParameterTextFigure ptf = getParameterTextFigure();
			if (null != ptf)
				return r.intersects(ptf.displayBox());
		}
		return false;
	}

	/**
	 * Invalidiert die Displaybox dieser Figure einschliesslich des
	 * Anschlussnamens, um 8 Pixel in jede Richtung vergroessert.
	 *  
	 */
	public void invalidate()
	{
		Rectangle r1 = this.displayBox();
		Rectangle r2 = fCCFigure.displayBox();
		// The connector name sits right of the block number, so its width is added to the repaint
		// area before growing 8 pixels per side. A 40 by 50 box with a name 20 wide gives 76 by
		// 66.
		r1.width += r2.width;  // Input-Name ist Teil der Einheit
		
		r1.grow(8, 8);
				
		FigureContainer fc = container();
		if (fc != null)
			fc.invalidate(r1);
	}

	/**
	 * Verteilt die Kindelementfiguren auf der Zeichenflaeche.
	 *  
	 */
	protected void layout()
	{
		// Vorbereitungen BlockNumberFigur
		BlockTextFigure blockNumberFigure = (BlockTextFigure) ((List)getGroupFiguresMap().get(BLOCK_NUMBER_FIGURE_GROUP)).get(0) ;
		// layout() expects the block-number and parameter groups to hold a figure each and uses
		// element 0 of each.
		Rectangle blockNumberDisplayBox = blockNumberFigure.displayBox();
		// Vorbereitung ParameterFigur
		ParameterTextFigure parameterTextFigure = (ParameterTextFigure) ((List)getGroupFiguresMap().get(PARAMETER_FIGURE_GROUP)).get(0) ;
		Rectangle parameterDisplayBox = parameterTextFigure.displayBox();
		// Anschluesse
		List inConnectorGroup = ((List)getGroupFiguresMap().get(IN_CONNECTOR_FIGURE_GROUP));                
		int inputCount = 0;
		if (inConnectorGroup != null){
			inputCount = inConnectorGroup.size();
			
		}
		// Image!
		ImageFigure imageFigure = getImageFigure();
		Rectangle imageBox = imageFigure.displayBox();
		// Bildhoehe abhaengig von der Anzahl der Eingaenge
		if (inputCount == 4 ){
			imageBox.height = 38;
		} 
		else {
			imageBox.height = 34;
		}
		imageFigure.basicDisplayBox(imageBox);
		// Anschluesse wg vertikale Position des Parameters
		Point parameterInConnectorPosition = null;
		// Positionierung der Input-Figuren 
		int yPos = 0;
        for (int i = 0 ; i < inputCount ; i++) {
            InputIfcFigure inFig = (InputIfcFigure) inConnectorGroup.get(i);
            yPos = imageBox.y + getInputOffset( inputCount, i);  
            inFig.setPoints(new Point(imageBox.x - IFCLENGTH, yPos), new Point(imageBox.x, yPos));
            // Only the first ParameterInBlockConnector in group order decides where the parameter
            // text goes.
            if ((inFig.getBlockConnector() instanceof ParameterInBlockConnector)
                    && (parameterInConnectorPosition == null)) {
                parameterInConnectorPosition = new Point(imageBox.x - IFCLENGTH, yPos);
            }
            inFig.getConstraint().move(new Dimension(0,0));   // Correction for delete
        }
		// Output
        List outConnectorGroup = ((List)getGroupFiguresMap().get(OUT_CONNECTOR_FIGURE_GROUP));                
		if (outConnectorGroup != null) {
			for (int i=0; i<outConnectorGroup.size(); i++) {
				OutputIfcFigure outFig = (OutputIfcFigure) outConnectorGroup.get(i);
				// Outputs start 15 pixels below the image top and follow every MINDISTANCE pixels.
				// A single output therefore lines up with a single input at 5 + 10 = 15.
				yPos = imageBox.y + getOffsetOfOutConnector () + i * MINDISTANCE;
				outFig.setPoints(new Point(imageBox.x + imageBox.width, yPos),
						 new Point(imageBox.x + imageBox.width + IFCLENGTH, yPos));
			}
		}
		//BlockNumberFigure exakte Ausrichtung bzg. image
		blockNumberDisplayBox.setLocation(imageBox.x + (imageBox.width - blockNumberDisplayBox.width) / 2, imageBox.getLocation().y - blockNumberDisplayBox.height);
		blockNumberFigure.basicDisplayBox(blockNumberDisplayBox);
		// Anschlussname rechts neben der Bausteinnummer
		Rectangle connectorNameDisplayBox = fCCFigure.displayBox();
		connectorNameDisplayBox.setLocation(blockNumberDisplayBox.x + blockNumberDisplayBox.width,blockNumberDisplayBox.y);
		fCCFigure.basicDisplayBox(connectorNameDisplayBox);
		// Parameter Figur links vom Parameteranschluss bzw. vom Bild
		if (parameterInConnectorPosition == null) {

			parameterInConnectorPosition = imageBox.getLocation();
		}
		// Shifting left by the text width makes the parameter text end where the parameter stub
		// begins, or at the image's left edge when no such input exists. getLocation() returns a
		// copy, so imageBox is not changed.
		parameterInConnectorPosition.translate(-parameterDisplayBox.width, 0); // moveBy

		parameterDisplayBox.setLocation(parameterInConnectorPosition);
		parameterTextFigure.displayBox(parameterDisplayBox);
	}

	/***
	 * Berechnet den vertikalen Abstand eines Eingangs zur Oberkante des
	 * Bausteinbildes.
	 * 
	 * @param inputCount Anzahl der InputConnectoren
	 * @param index Index des Anschlusses, der positioniert werden soll.
	 * @return Offset in y-Richtung, 0 bei ungueltigem Index
	 */
	private int getInputOffset( int inputCount, int index ) {
		// nur gueltige Indizes zulassen
		if (index > inputCount-1 || index < 0) {
			// An index outside 0..inputCount-1 gets offset 0 instead of an exception, which puts
			// the stub level with the image top.
			System.out.println("Error getInputOffset(), invalid index");
			return 0;
		}
		// Offsets from the image top with MINDISTANCE 10: one input sits at 15. Two inputs sit at
		// 5 and 25, leaving one free slot between them. Three or more inputs sit at 5, 15, 25 and
		// so on.
		if (inputCount == 1) {
			return getOffsetOfFirstInConnector() + MINDISTANCE; 
		} else if(inputCount == 2) {
			return getOffsetOfFirstInConnector() + (2 * index) * MINDISTANCE; 
		}
		else {
			return getOffsetOfFirstInConnector() + (index ) * MINDISTANCE; 
		}	
	}

    private int getOffsetOfFirstInConnector() {
        return 5;
    }

    private int getOffsetOfOutConnector() {
        return 15;
    }
    
    // A child matching several of these types is put into each matching group.
    private void divideFiguresInGroups() {
    	Map figureGroupMap = getGroupFiguresMap();
    	Vector imageFigureList = new Vector(1); 
		figureGroupMap.put(IMAGE_FIGURE_GROUP, imageFigureList);
		Vector blockNumberFigureList = new Vector(1); 
		figureGroupMap.put(BLOCK_NUMBER_FIGURE_GROUP, blockNumberFigureList);	
		Vector inConnectorFiguresList = new Vector(4); 
		figureGroupMap.put(IN_CONNECTOR_FIGURE_GROUP, inConnectorFiguresList);	
		Vector outConnectorFiguresList = new Vector(1); 
		figureGroupMap.put(OUT_CONNECTOR_FIGURE_GROUP, outConnectorFiguresList);	
		Vector parameterTextFigureList = new Vector(1); 
		figureGroupMap.put(PARAMETER_FIGURE_GROUP, parameterTextFigureList);	
		FigureEnumeration figureEnumeration = figures();
		Figure figure;
		while ( figureEnumeration.hasMoreElements() ) {
			figure = figureEnumeration.nextFigure();
			if ( figure instanceof PrintImageFigure) {
				imageFigureList.add(figure);
			}
			if ( figure instanceof BlockTextFigure) {
				blockNumberFigureList.add(figure);
			}			
			if ( figure instanceof ParameterTextFigure) {
				parameterTextFigureList.add(figure);
			}
			if ( figure instanceof InputIfcFigure ) {
				inConnectorFiguresList.add(figure);
			}
			if ( figure instanceof OutputIfcFigure ) {
				outConnectorFiguresList.add(figure);
			}			
		}
    }
	/**
	 * Realisiert die Interface Methode
	 * 
	 * @see DE.allevel.ad.logo.model.ParameterSetListener#parameterSet(Parameter,
	 *      String)
	 *  
	 */
	public void parameterSet(Parameter param, String newParameterText)
	{
		// Null or empty text becomes a single space, the same placeholder addParameterTextFigure()
		// uses when the block has no parameter.
		if (newParameterText == null || newParameterText.equals("")) 
			newParameterText = " "; //$NON-NLS-1$

		// Comment parameters only update the comment; they trigger no relayout.
		if (param instanceof CommentParameter) {
			setComment((CommentParameter) param);
		} 
		else {
			ParameterTextFigure parameterTextFigure = getParameterTextFigure();
			if (null != parameterTextFigure) {
				parameterTextFigure.setText(Util.restrictLenght(newParameterText,20));				
			}      
			layout();
			forceUpdate(); // am besten hier neu malen.
		}
	}

	/**
	 * Liest den Zustand der Figure mit allen Kindelementen und meldet die
	 * Listener neu an.
	 */
	public void read(StorableInput dr) throws IOException
	{
		super.read(dr);
		fDisplayBox = new Rectangle(dr.readInt(), dr.readInt(), dr.readInt(),
				dr.readInt());
		fParameterTextIsVisible = dr.readBoolean();
		fBlockNumberIsVisible = dr.readBoolean();

		fBlock = (Block) dr.readStorable();
		fCommentParameter = (CommentParameter) dr.readStorable();
		fCommentFigure = (CommentTextFigure) dr.readStorable();
		fCCFigure = (CommentTextFigure) dr.readStorable();

		// The group section mirrors write(): a count, then that many pairs of group name and
		// figure vector. Every read in this method must keep the same order as the writes in
		// write().
		int groups = dr.readInt(); 
		fGroupFiguresMap = new Hashtable(groups);
		for (int i = 0; i < groups; i++) {
			String key = dr.readString();
			Vector value = dr.readVector();
			fGroupFiguresMap.put(key, value);
		}             

		// event listeners neuen setzen
		fBlock.addBlockNameChangedListener(this);
		if (null != fBlock.getParameter()) {
			fBlock.getParameter().addParameterSetListener(this);
		}
		if (null != fCommentParameter) {
			fCommentParameter.addParameterSetListener(this);
		}

		// A comment figure whose constraint is marked deleted is not kept.
		if (fCommentFigure != null && fCommentFigure.getConstraint().isDeleted()) {
			fCommentFigure = null;
		}
		// Wird verwendet um auf Aenderungen zu reagieren
		fBlock.addPropertyChangeListener(this);
		layout();
	}

	/**
	 * Stellt nach der Deserialisierung Verknuepfungen und Listener wieder her
	 * und konvertiert Daten aelterer Versionen.
	 */
	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException
	{		
		s.defaultReadObject();
		// After deserialization, each connector figure's constraint is linked back to this
		// figure's constraint.
		Iterator figureIterator = fFigures.iterator();
		Figure f = null;
		while (figureIterator.hasNext()) {
			f = (Figure) figureIterator.next();
			if (f instanceof BlockIfcFigure) {
				f.getConstraint().addBidirectionalLink(getConstraint());
			}
		}
		// event listeners neuen setzen
		if (null != fBlock.getParameter()) {
			fBlock.getParameter().addParameterSetListener(this);
		}
		fBlock.addBlockNameChangedListener(this);
		
		// Registers this figure with the block again after deserialization, as the constructor
		// does.
		fBlock.addPropertyChangeListener(this);
		if (null != fCommentParameter)
			fCommentParameter.addParameterSetListener(this);

		// Die vorhanden Elemente in die Gruppen eintragen und 
		// den reduntant vorhandenen fGroupFiguresMap damit fuellen...
		if (blockFigureSerializedDataVersion < 3) {
			blockFigureSerializedDataVersion = 3;
			
			// Streams of this age carry no group map, so the groups are rebuilt from the child
			// types before anything looks figures up by group. No connector-name group is created
			// here; the version 4 step adds it.
			divideFiguresInGroups();
			ImageFigure imageFigure = getImageFigure();
			if (imageFigure instanceof PrintImageFigure) {
				((PrintImageFigure) imageFigure).determinFigureDrawingData(fBlock);
			}			
		}

		if (blockFigureSerializedDataVersion < 4) {
			blockFigureSerializedDataVersion = 4;
			// A stored plain comment figure is replaced by a ConnectorNameTextFigure with the same
			// text, which stays both a child and a member of the connector-name group.
			if ( !(fCCFigure instanceof ConnectorNameTextFigure) ) {
				remove(fCCFigure);
				ConnectorNameTextFigure connectorNameTextFigure = new ConnectorNameTextFigure();
				connectorNameTextFigure.setText(fCCFigure.getText());
				fCCFigure = connectorNameTextFigure; 
				add(fCCFigure, CONNECTOR_NAME_FIGURE_GROUP);
			}
		}
		
		if (blockFigureSerializedDataVersion < 6) {
			blockFigureSerializedDataVersion = 6;
			layout();
		}
		
	}

	/**
	 * Wird vor dem entfernen der Figure aus dem Drawing aufgerufen
	 * 
	 * @param pDrawing Drawing. 
	 */
	protected void removedFromDrawing(Drawing pDrawing)
	{
		if (null != fCommentParameter) {
			fCommentParameter.removeParameterSetListener(this);
		}
	}

	/**
	 * Veraendert die Sichtbarkeit des Bausteinnummerntextes.
	 * 
	 * @param newMode Sichtbarkeit (True: Sichtbar)
	 *  
	 */
	public void setBlockTextVisible(boolean newMode)
	{
		// Only the flag changes and the figure is repainted; the block-number figure itself is not
		// touched here.
		fBlockNumberIsVisible = newMode;
		invalidate();
		forceUpdate();
	}

	/**
	 * Ohne Wirkung.
	 * 
	 * @param commentFigure die Kommentarfigur
	 */
	public void setCommentFigure(TextFigure commentFigure)
	{}

	/**
	 * Setzt die Kommentarfigur dieser Figure, falls noch keine vorhanden ist.
	 * 
	 * @param commentFigure die Kommentarfigur
	 */
	public void setCommentFigure(CommentTextFigure commentFigure)
	{
		if (fCommentFigure == null) {
			// Only the first comment figure is kept; later calls only log.
			fCommentFigure = commentFigure;
		} else {
			System.err.println("Comment figure existed."); //$NON-NLS-1$
		}
	}

	/**
	 * Loest das insertIntoDrawing() und removeFromDrawing()Ereignis aus.
	 *
	 */
	public void setContainer(FigureContainer c) {
		// The old drawing is handled before the container changes and the new one after, so
		// insertedIntoDrawing() already sees the new container. Only LogoDrawing containers
		// trigger either call.
		if (container() instanceof LogoDrawing)
			removedFromDrawing((LogoDrawing) container());
		super.setContainer(c);
		if (c instanceof LogoDrawing)
			insertedIntoDrawing((LogoDrawing) c);
	}

	/**
	 * Setzt den InputText INx.
	 *  
	 */
	public void setInputName()
	{
		LogoDrawing drawing = (LogoDrawing) drawing();
		if (drawing == null) {
			return;
		}
		String text = drawing.getInputNamesManager().getInputName(getBlock().getNumberString());
		if (text.length() > 0) {
			fCCFigure.setText("(" + text + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			fCCFigure.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * Veraendert die Sichtbarkeit des Parametertextes.
	 * 
	 * @param newMode Sichtbarkeit (True: Sichtbar)
	 *  
	 */
	public void setParameterTextVisible(boolean newMode)
	{
		getParameterTextFigure().setVisible(newMode);
		// Kept in the flag so zoomChanged() can restore it.
		fParameterTextIsVisible = newMode;
	}

	/**
	 * Wandelt diese Figure in eine String-Repraesentation um.
	 * 
	 * @return String-Repraesentation.
	 */
	public String toString()
	{
		return super.toString() + ": " + fBlock + "; " + displayBox(); //$NON-NLS-1$ 
	}

	/**
	 * Aktualisiert bei Namensaenderung die InputNamen-Figure
	 */
	public void updateInputName(String newName)
	{
		// Invalidating both before and after the text change repaints the old and the new extent
		// of the name.
		invalidate();
		if (fCCFigure != null) {
			if (newName.length() > 0) {
				fCCFigure.setText("(" + newName + ")"); //$NON-NLS-1$ //$NON-NLS-2$ 
			} else {
				fCCFigure.setText("");
			}
		}
		invalidate();
	}

	/**
	 * Schreibt den Zustand der Figure mit allen Kindelementen.
	 */
	public void write(StorableOutput dw)
	{		
		// The field order must match read() exactly: box x, y, width and height, then both
		// visibility flags, the block, the comment parameter, the comment figure, the
		// connector-name figure, and finally the groups.
		super.write(dw);

		dw.writeInt(fDisplayBox.x);
		dw.writeInt(fDisplayBox.y);
		dw.writeInt(fDisplayBox.width);
		dw.writeInt(fDisplayBox.height);
		dw.writeBoolean(fParameterTextIsVisible);
		dw.writeBoolean(fBlockNumberIsVisible);

		dw.writeStorable(fBlock);
		dw.writeStorable(fCommentParameter);
		dw.writeStorable(fCommentFigure);
		dw.writeStorable(fCCFigure);

		// write the fGroupFiguresMap with all figure and groupname entries
		Map groupFiguresMap = getGroupFiguresMap();
		// number of groups
		dw.writeInt(groupFiguresMap.size());
		for (Iterator i = groupFiguresMap.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			// the groupName
			dw.writeString(key);
			// the figures in this group
			dw.writeVector((Vector) groupFiguresMap.get(key));
		}
	}

	/**
	 * Zoom veraendern
	 */
	public void zoomChanged(int newZoom)
	{
		FigureEnumeration e = figures();
		while (e.hasMoreElements()) {
			Figure f = e.nextFigure();
			if (f instanceof ImageFigure) {
				Point imagePoint;
				// Wenn BlockFigure einen Eingang hat wird die ImageFigure
				// in x Richtung um +6 verschoben
				if (getBlock().getInConnectorCount() > 0) {
					// Each zoom change scales the stored 100 percent geometry instead of the
					// current box, so switching zoom back and forth doesn't accumulate rounding.
					// Integer division truncates: x 150 at zoom 75 gives 112. Blocks with inputs
					// get 6 extra pixels to leave room for the stubs.
					imagePoint = new Point(fDisplayBox100.x * newZoom / 100 + 6, fDisplayBox100.y * newZoom / 100);
				} else {
					imagePoint = new Point(fDisplayBox100.x * newZoom / 100, fDisplayBox100.y * newZoom / 100);
				}
				int imageWidth = fImageWidth100 * newZoom / 100;
				int imageHeight= fImageHeight100 * newZoom / 100;

				f.basicDisplayBox(imagePoint, new Point(imagePoint.x+imageWidth, imagePoint.y+imageHeight));

				continue;
			}

			if (f instanceof BlockTextFigure) {
				BlockTextFigure bF = (BlockTextFigure) f;
				bF.zoomChanged(newZoom);
			}
			if (f instanceof ParameterTextFigure) {
				ParameterTextFigure pF = (ParameterTextFigure) f;
				// The parameter text is made visible for the zoom update. Afterwards its
				// visibility always equals fParameterTextIsVisible again.
				pF.setVisible(true);
				pF.zoomChanged(newZoom);
				pF.setVisible(fParameterTextIsVisible);
			}
		}
		// Width and height get one extra pixel after scaling: 80 at zoom 50 becomes 41.
		fDisplayBox.x = fDisplayBox100.x * newZoom / 100;
		fDisplayBox.y = fDisplayBox100.y * newZoom / 100;
		fDisplayBox.width = fDisplayBox100.width *
				newZoom / 100 + 1;
		fDisplayBox.height = fDisplayBox100.height *
				newZoom / 100 + 1;
		layout(); // fDisplayBox is used as container
		invalidate();
	}

	/*
	 * @see CH.ifa.draw.standard.CompositeFigure#canConnect()
	 */
	public boolean canConnect() {
		// Block figures themselves take no connections.
		return false;
	}

	/*
	 * Fuegt die Figur hinzu und traegt sie in die angegebene Gruppe ein.
	 * @see CH.ifa.draw.standard.CompositeFigure#add(CH.ifa.draw.framework.Figure)
	 */
	public void add(Figure figure, String group) {
		Map figureGroupsMap = getGroupFiguresMap();
		Vector figuresInGroup = null;
		if ( !figureGroupsMap.containsKey(group) ) {
			figuresInGroup = new Vector(1);
			figureGroupsMap.put(group, figuresInGroup);
		} else {
			figuresInGroup = (Vector) figureGroupsMap.get(group);
		}
		// Group vectors keep insertion order. layout() and the getters rely on it, for example by
		// taking element 0.
		figuresInGroup.add(figure);
		super.add(figure);
	}

	/**
	 * @see CH.ifa.draw.standard.CompositeFigure#remove(Figure)
	 *  
	 */
	public void remove(Figure f)
	{
		// A figure is taken out of every group, not only the one it was added to.
		Iterator i = getGroupFiguresMap().values().iterator();
		while (i.hasNext()) {
			List l = (List)i.next();
			l.remove(f);
		}
		super.remove(f);
	}
	
	protected Map getGroupFiguresMap() {		
		// Created on demand, since figures from older streams have no map until
		// divideFiguresInGroups() fills it.
		if (null == fGroupFiguresMap) {
			fGroupFiguresMap = new Hashtable(5);
		}
		return fGroupFiguresMap;
	}
	
	/** 
	 * überladene Methode, die im aktuellen Fall die displayBox verwendet 
	 * (abweichend zur Standardrealisierung, da die DisplayBox von Figuren innerhalb groesser ist als es Sinn ergibt)
	 */
	public Rectangle selectionBox(){
		return getImageFigure().displayBox();
	}
	
	public ArrayList getInputIfcFigures() {
		ArrayList list = new ArrayList();
		Enumeration k = figures();
		Figure f = null;
		while (k.hasMoreElements()) {
			f = (Figure) k.nextElement();
			if (f instanceof InputIfcFigure) {
				list.add(f);
			}
		}
		return list;
	}

	public ArrayList getOutputIfcFigures() {
		ArrayList list = new ArrayList();
		Enumeration k = figures();
		Figure f = null;
		while (k.hasMoreElements()) {
			f = (Figure) k.nextElement();
			if (f instanceof OutputIfcFigure) {
				list.add(f);
			}
		}
		return list;
	}
	
}
