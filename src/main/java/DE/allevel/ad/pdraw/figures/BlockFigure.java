/*
 * Draws one logic block as a composite figure: an image with input and output connector stubs, a
 * number label above it, a connector-name label, a parameter text and, when there are parameter
 * box items, an arrow with an optional parameter box. Every child is held twice, in the
 * composite's figure list and in a map of named groups kept by add(Figure, String) and remove, and
 * the typed getters read the first entry of a group. layout() places all children relative to the
 * image figure and is rerun after construction, reading, block or parameter changes and zoom. The
 * figure listens to its block, the block's parameter and its comment parameter and refreshes
 * labels and layout when they change. State is persisted by write/read in a fixed field order, and
 * readObject upgrades older serialized data step by step.
 */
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

import DE.allevel.ad.kop.model.WiringDiagramKop;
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
import DE.allevel.ad.logo.model.NetworkInBlockConnector;
import DE.allevel.ad.logo.model.NetworkOutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.figures.constraints.BlockConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.CommentsContainer;
import DE.allevel.ad.pdraw.standard.FupFigureDrawInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.util.ZoomableFigure;
import DE.allevel.ad.udf.UDFBlock;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
 * A figure representing a specified Block. / Zusammengesetzte Figur zur
 * Darstellung eines LOGO! - Bl&ouml;cke.
 * 
 */
public class BlockFigure extends CompositeFigure implements ZoomableFigure,
		BlockNameChangedListener, ParameterSetListener, BlockPropertyChangeListener,
		CommentsContainer {
	/**
	 * Keys of the group map; add(Figure, String) files each child under one of these, and getters
	 * such as getImageFigure return element 0 of the matching group.
	 */
	public static final String PARAMETER_FIGURE_GROUP = "parameterFigureGroup";
	public static final String BLOCK_NUMBER_FIGURE_GROUP = "blockNumberFigureGroup";
	public static final String OUT_CONNECTOR_FIGURE_GROUP = "outConnectorFigureGroup";
	public static final String IN_CONNECTOR_FIGURE_GROUP = "inConnectorFigureGroup";
	public static final String IMAGE_FIGURE_GROUP = "imageFigureGroup";

	/**
	 * The connector-name and parameter-box groups exist only after something was added to them, so
	 * their getters check the group for null before looking inside.
	 */
	public static final String CONNECTOR_NAME_FIGURE_GROUP = "connectorNameFigureGroup";
	public static final String PARAM_BOX_ARROW_FIGURE_GROUP = "paramBoxArrowFigureGroup";
	public static final String PARAM_BOX_ITEMS_FIGURE_GROUP = "paramBoxItemsFigureGroup";
	public static final String PARAM_BOX_HIDDEN_FIGURE_GROUP = "paramBoxHiddenFigureGroup";

	/**
	 * Length in pixels of a connector stub: inputs run from imageBox.x - 6 to imageBox.x, outputs
	 * from the right edge + 1 to + 7; hit tests widen the image by 6 on the left and 12 in total
	 * to cover both stubs.
	 */
	protected static final int IFCLENGTH = 6;
	/**
	 * Vertical step between connectors in layout and getInputOffset; it is a non-final static, so
	 * changing it moves the connectors of every BlockFigure.
	 */
	protected static int MINDISTANCE = 10;

	protected final static int TEXT_EXTENT_HEIGHT = 16;
	/**
	 * Stored bounds used by moves, write and zoom; displayBox() does not return this field but the
	 * union of the visible children.
	 */
	protected Rectangle fDisplayBox;
	/**
	 * Bounds and image size at 100% zoom; zoomChanged scales from these values, so they must be
	 * set before it is called.
	 */
	protected Rectangle fDisplayBox100;
	protected int fImageWidth100;
	protected int fImageHeight100;

	/**
	 * The model block shown; it is null only for a figure made by the no-argument constructor
	 * until read() fills it.
	 */
	protected Block fBlock;

	/**
	 * Visibility flags that are persisted; zoomChanged restores the parameter text to
	 * fParameterTextIsVisible after temporarily showing it.
	 */
	protected boolean fParameterTextIsVisible = true;
	protected boolean fBlockNumberIsVisible = true;
	protected Color fBorderColor = Color.black;

	/**
	 * Comment state: setComment keeps this figure subscribed to the current comment parameter and
	 * creates fCommentFigure on demand.
	 */
	protected CommentParameter fCommentParameter = null;
	protected CommentTextFigure fCommentFigure = null;
	// Connector name figure
	protected CommentTextFigure fCCFigure = new ConnectorNameTextFigure();
	private static final long serialVersionUID = -405133564768517078L;

	/**
	 * Serialized data version; readObject runs the upgrade steps for stored values below 3, 4 and
	 * 6 and raises the value as it goes, and a stream lacking the field yields 0 under default
	 * deserialization.
	 */
	private int blockFigureSerializedDataVersion = 6;
	/**
	 * Transient, so it is null after deserialization; getCurrentParameterTextFigure recreates it
	 * on first use.
	 */
	protected transient TextFigure fTmpParameterTextFigure;

	/**
	 * Transient fill color for the simulation text, lazily restored by
	 * getCurrentParameterTextFigureColor.
	 */
	protected transient Color fTmpParameterTextColor = new Color(255, 255, 204);
	/**
	 * Group name to Vector of child figures; created lazily by getGroupFiguresMap and rebuilt from
	 * the stream in read().
	 */
	protected Map fGroupFiguresMap;
	/** Normal border color */
	public static final int NORMAL_COLOR = 0;
	/** Replacement ok color */
	public static final int REPLACE_COLOR_OK = 1;
	/** Replacement warning color */
	public static final int REPLACE_COLOR_WARNNING = 2;
	/**
	 * When a marker for a block, other image can be paint on the Block. /
	 * Stellet den FAll dar, dass dieser Block von einem Kommentar referiert
	 * wird.
	 */
	public static final int MAKER_REFERED_COLOR = 3;
	/** The replacement color has been shown once */
	private static final int REPLACE_COLOR_SHOWN = 100;

	/**
	 * Empty figure for reading: it has no children and no block until read() supplies them.
	 */
	public BlockFigure() {
		super();
		fDisplayBox = new Rectangle(0, 0, 0, 0);
		fBlock = null;
	}

	/** Create a new BlockFigure, where a block is to display */
	public BlockFigure(Block block, Point origin, boolean... defaultShowValue) {
		super();
		fDisplayBox = new Rectangle(origin.x, origin.y, 0, 0);
		fBlock = block;

		// Children are created first; the simulation text figure and the property listener are set
		// up after, so blockPropertyChange can run only on a fully built figure.
		createBlockFigureComponents(defaultShowValue);

		fTmpParameterTextFigure = new SimulationTextFigure();
		fTmpParameterTextFigure.setAttribute("FillColor", new Color(255, 255, 204));

		// Subscribes to block property changes so icon and input connector changes reach
		// blockPropertyChange.
		fBlock.addPropertyChangeListener(this);
	}

	/**
	 * Adds the number label showing the block's number string and subscribes to name changes so
	 * blockNameChanged can retext it.
	 */
	protected void addBlockTextFigure() {
		BlockTextFigure blockTextFigure = new BlockTextFigure();
		String blockName = fBlock.getNumberString();
		blockTextFigure.setText(blockName);

		if (fBlock != null)
			fBlock.addBlockNameChangedListener(this);

		add(blockTextFigure, BLOCK_NUMBER_FIGURE_GROUP);
	}

	/**
	 * The connector figure's constraint is tied to this figure's constraint, which
	 * createConstraint makes a BlockConstraint, so the cast holds for figures built here.
	 */
	public void addInputFigure(BlockConnector blockConnector) {

		InputIfcFigure inputFigure = new InputIfcFigure(blockConnector);
		inputFigure.getConstraint().setContainer((BlockConstraint) getConstraint());

		add(inputFigure, IN_CONNECTOR_FIGURE_GROUP);
	}

	/**
	 * Connectors are added in index order, and layout derives each stub's vertical position from
	 * its index within the group.
	 */
	protected void addInputFigures() {
		int inputCount = fBlock.getInConnectorCount();
		BlockConnector blockConnector = null;
		for (int i = 0; i < inputCount; i++) {
			blockConnector = fBlock.getInConnector(i);
			addInputFigure(blockConnector);
		}
	}

	/**
	 * Same as addInputFigure for an output stub; layout places outputs by their order in the
	 * output group.
	 */
	protected void addOutputFigure(OutBlockConnector outBlockConnector) {
		OutputIfcFigure outputFigure = new OutputIfcFigure(outBlockConnector);
		outputFigure.getConstraint().setContainer((BlockConstraint) getConstraint());

		add(outputFigure, OUT_CONNECTOR_FIGURE_GROUP);
	}

	protected void addOutputFigures() {
		int outputCount = fBlock.getOutConnectorCount();

		for (int i = 0; i < outputCount; i++) {
			addOutputFigure(fBlock.getOutConnector(i));
		}
	}

	/**
	 * Adds the single shared fCCFigure instance; draw recognises it by identity to decide whether
	 * connector names are painted.
	 */
	protected void addConnectorNameFigure() {

		add(fCCFigure, CONNECTOR_NAME_FIGURE_GROUP);
	}

	/**
	 * Parameter text is cut to 180 characters by Util.restrictLenght, and the figure subscribes to
	 * the parameter so parameterSet can refresh it later.
	 */
	protected void addParameterTextFigure() {
		ParameterTextFigure parameterTextFigure = new ParameterTextFigure();

		if (fBlock.getParameter() != null) {
			String parameterText = fBlock.getParameter().getParameterText();
			parameterTextFigure.setText(Util.restrictLenght(parameterText, 180));
			fBlock.getParameter().addParameterSetListener(this);
		} else {
			parameterTextFigure.setText(" "); // for correct size of parameter figure
		}

		add(parameterTextFigure, PARAMETER_FIGURE_GROUP);
	}

	/**
	 * Stores the rectangle spanning both points, then relays out; layout places children relative
	 * to the image figure, whose location is not changed here.
	 */
	public void basicDisplayBox(Point origin, Point corner) {
		// Set rectangle origin and corner
		fDisplayBox = new Rectangle(origin);
		fDisplayBox.add(corner);

		layout();
	}

	/**
	 * Moves the stored bounds and every child by the same offset, so children keep their relative
	 * layout.
	 */
	protected void basicMoveBy(int x, int y) {
		fDisplayBox.translate(x, y);
		FigureEnumeration figureEnumeration = figures();
		while (figureEnumeration.hasMoreElements()) {
			figureEnumeration.nextFigure().moveBy(x, y);
		}
	}

	@Override
	public void moveTo(Point destinationPoint) {
		// Moves so the stored box origin lands on the destination, e.g. box at (40,20) and
		// destination (100,50) give moveBy(60, 30).
		Point location = fDisplayBox.getLocation();
		moveBy(destinationPoint.x - location.x, destinationPoint.y - location.y);
	}

	public void blockNameChanged(Block newBlock) {
		// Any drawing this figure is in is assumed to be a LogoDrawing; a null drawing skips the
		// drawing updates below.
		LogoDrawing drawing = (LogoDrawing) drawing();

		// Only acts when the renamed block is the one shown; the old label text is captured before
		// retexting so updateCutConnectFigures can find figures still keyed by the old name.
		if (fBlock.equals(newBlock)) {
			String blockName = fBlock.getNumberString();
			BlockTextFigure figure = getBlockTextFigure();
			String oldFigureName = null;
			if (figure != null) {
				oldFigureName = figure.getText();
				figure.setText(blockName);
			}

			if (drawing != null) {
				if (oldFigureName != null) {
					drawing.updateCutConnectFigures(oldFigureName);
				}

				// change kommentar when change block-name
				CommentParameter newCommentParam = drawing.getCommentManager().getCommentParameter(fBlock);
				setComment(newCommentParam);

				// change In-Connector,
				setInputName();
			}
		}
	}

	/**
	 * Listener registration moves only when the parameter object changes, so repeated calls with
	 * the same parameter do not subscribe twice.
	 */
	public void setComment(CommentParameter commentParameter) {
		// add listeners to Comment Parameter
		if (this.fCommentParameter != commentParameter) {
			if (this.fCommentParameter != null) {
				this.fCommentParameter.removeParameterSetListener(this);
			}
			this.fCommentParameter = commentParameter;
			if (this.fCommentParameter != null) {
				this.fCommentParameter.addParameterSetListener(this);
			}
		}
		// An existing comment figure takes the new parameter and is reinserted into the drawing
		// only if its text is not blank.
		if (this.fCommentFigure != null) {
			fCommentFigure.setCommentParameter(commentParameter);

			// Insert recreated Comment into LogoDrawing /
			if (container() instanceof LogoDrawing) {

				if (fCommentFigure.getText() != null && fCommentFigure.getText().trim().length() != 0) {
					fCommentFigure.getConstraint().insert((LogoDrawing) container());
				}
			}
		} else if (commentParameter != null) {
			// Without a comment figure, one is created only for non-empty text; setCommentFigure
			// stores it because the field is still null, then it is linked to this block and
			// positioned before being added to the drawing.
			if (commentParameter.getText() != null && commentParameter.getText().length() > 0) {
				// new Comment figure

				CommentTextFigure ctf = new CommentTextFigure();
				setCommentFigure(ctf);

				// add to the drawing
				ctf.setCommentParameter(commentParameter);
				ctf.connect(this);
				ctf.updateLocation();

				if (this.drawing() != null)
					drawing().add(fCommentFigure);
			}
		}
	}

	@Override
	public boolean containsPoint(int x, int y) {

		// Hit testing uses only the image bounds, so points on the labels or connector stubs do
		// not count as inside the block.
		Rectangle bounds = getImageFigure().displayBox();
		return bounds.contains(x, y);
	}

	/**
	 * The order of steps matters: the arrow is placed from the image bounds, the parameter box is
	 * added only when the arrow is shown, and layout needs the number and parameter groups filled.
	 */
	protected void createBlockFigureComponents(boolean... defaultShowValue) {
		if (fBlock == null) {
			return;
		}
		addImageFigure();
		addInputFigures();
		addOutputFigures();
		addBlockTextFigure();
		addParameterTextFigure();
		addConnectorNameFigure();

		// The first optional flag, if given, becomes the arrow's initial shown state; otherwise
		// addArrowFigure defaults it to false.
		if (defaultShowValue.length > 0) {
			addArrowFigure(defaultShowValue[0]);
		} else {
			addArrowFigure();
		}
		addParameterBoxFigure();

		layout();
	}

	protected void addImageFigure() {
		// The icon is scaled by ImageScaleUtil for block figures and placed at the stored box
		// origin; layout later fixes its height.
		String imageName = ImageScaleUtil.getInstance().getImagePath() + fBlock.getIconName();
		Image image = ImageScaleUtil.getInstance().getScaleImage(fBlock.getIconName(),
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_FIGURE);

		ImageFigure imageFigure = new PrintImageFigure(image, imageName, new Point(
				fDisplayBox.x, fDisplayBox.y));
		add(imageFigure, IMAGE_FIGURE_GROUP);
	}

	/**
	 * Adds the arrow figure below the block image when the block has parameter
	 * box items.
	 * 
	 * @param defaultShowValue
	 *            shows the show box's value in arrow icon.
	 */
	public void addArrowFigure(boolean... defaultShowValue) {

		// No arrow in a WiringDiagramKop diagram, without a parameter, without or with an empty
		// box item list, or for hardware other than Logo8.
		if (getBlock().getWiringDiagram() instanceof WiringDiagramKop) {
			return;
		}
		if (getBlock().getParameter() != null) {

			if (getBlock().getParameter().getParameterItems().getParameterBoxItems() == null) {
				return;
			} else {
				if (getBlock().getHardware() instanceof Logo8) {

					BlockParameter bp = getBlock().getParameter();
					List<ParameterItem> paramList = bp.getParameterItems()
							.getParameterBoxItems();

					if (paramList.isEmpty()) {
						return;
					}

					// Without an explicit flag the arrow starts in the hidden state, which also
					// means addParameterBoxFigure adds no box.
					boolean defaultShowValue_ = false;
					if (defaultShowValue.length > 0) {
						defaultShowValue_ = defaultShowValue[0];
					}
					String imageName = ImageScaleUtil.getInstance().getImagePath()
							+ ArrowImageFigure.getIconPathByValue(defaultShowValue_);
					Image arrowImage = ImageScaleUtil
							.getInstance()
							.getScaleImage(imageName,
									ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_FIGURE);

					// The arrow is created 8 pixels in and 4 below the image, then its anchor is
					// centred: image x=100, width=40 and arrow width 10 give x = 100 + 20 - 5 =
					// 115.
					Rectangle imageFigureRect = getImageFigure().displayBox();

					ArrowImageFigure arrowImageFigure = new ArrowImageFigure(arrowImage,
							imageName, new Point(imageFigureRect.x + 8, imageFigureRect.y
									+ imageFigureRect.height + 4), defaultShowValue_);
					// put the arrowImageFigure in the middle
					int arrowImageLength = arrowImage.getWidth(arrowImageFigure);
					arrowImageFigure.moveAlignmentAnchorTo(new Point(imageFigureRect.x
							+ imageFigureRect.width / 2 - arrowImageLength / 2,

					imageFigureRect.y + imageFigureRect.height + 4));
					add(arrowImageFigure, PARAM_BOX_ARROW_FIGURE_GROUP);
				} else {
					return;
				}
			}

		} else {
			return;
		}
	}

	/**
	 * Adds the parameter box figure when the arrow figure is in the shown state.
	 */
	public void addParameterBoxFigure() {

		// The box is added only while an arrow exists and reports itself shown; the box receives
		// this figure as its owner.
		if (getArrowFigure() != null) {
			if (getArrowFigure().isShow()) {
				ParameterBoxFigure parameterFigure = new ParameterBoxFigure(this);
				add(parameterFigure, PARAM_BOX_ITEMS_FIGURE_GROUP);
			} else {
				return;
			}
		} else {
			return;

		}
	}

	/** Displayed border color state. normal/ replaced/ MARKER refered */
	private transient int fBoardColorState = NORMAL_COLOR;

	/** @see #fBoardColorState */
	public void setToBeReplaced(int colorType) {
		// invalidate() schedules a repaint so drawBorder shows the new state.
		fBoardColorState = colorType;
		invalidate();
	}

	/**
	 * True while the border is in the comment-marker state, which stays until setToBeReplaced
	 * changes it.
	 */
	public boolean isMarkerRefered() {
		return (fBoardColorState == MAKER_REFERED_COLOR);
	}

	public FigureConstraint createConstraint() {
		// addInputFigure and addOutputFigure cast this figure's constraint to BlockConstraint, so
		// this must keep returning one.
		return new BlockConstraint(this);
	}

	/**
	 * Union of the visible children only, e.g. image (100,50,40,34) and number label
	 * (110,34,20,16) give (100,34,40,50), returned as height 51.
	 */
	public Rectangle displayBox() {
		FigureEnumeration k = figures();
		Rectangle r = null;

		while (k.hasMoreElements()) {
			Figure figure = k.nextFigure();
			Rectangle displayBox = figure.displayBox();

			if (figure.isVisible()) {
				if (r == null) {
					r = new Rectangle(displayBox);
				} else {
					r.add(displayBox);
				}
			}
		}
		r.height++; // problems with highlighting
		return r;
	}

	@Override
	public void draw(Graphics g, FigureDrawInfo figureDrawInfo) {
		Figure fig = null;
		FigureEnumeration k = figures();

		while (k.hasMoreElements()) {
			fig = k.nextFigure();
			if (fig == fCCFigure) {
				if (figureDrawInfo instanceof FupFigureDrawInfo
						&& ((FupFigureDrawInfo) figureDrawInfo).drawConnectorNames()) {
					fig.draw(g, figureDrawInfo);
				}
			} else if (fig instanceof PrintImageFigure) {
				((PrintImageFigure) fig).draw(g, figureDrawInfo, this);
			} else {
				fig.draw(g, figureDrawInfo);
			}
		}
		drawBorder(g);
	}

	/**
	 * The replacement colors last for one paint: REPLACE_COLOR_OK or WARNNING paints green or red
	 * and moves to SHOWN, the next paint draws the normal color, resets to NORMAL and invalidates
	 * once more.
	 */
	protected void drawBorder(Graphics g) {
		// KOP contact and coil blocks get no border here
		if ((getBlock() instanceof ContactBlock) || getBlock() instanceof CoilBlock) {
			return;
		}

		// mark linked-figure before the cut/paste operation
		ImageFigure iF = getImageFigure();
		if (null != iF) {
			Rectangle r = iF.displayBox();

			// The Graphics is assumed to be a Graphics2D whose stroke is a BasicStroke; the stroke
			// is restored after the rectangle so the 2-pixel marker stroke does not leak into
			// later drawing.
			BasicStroke oldStroke = (BasicStroke) ((Graphics2D) g).getStroke();
			// after paste the block, showing which blocks are replaced with the
			// same type blocks, or will be replaced.
			if (fBoardColorState == REPLACE_COLOR_OK) {
				g.setColor(Color.GREEN);
				fBoardColorState = REPLACE_COLOR_SHOWN;
			} else if (fBoardColorState == REPLACE_COLOR_WARNNING) {
				g.setColor(Color.RED);
				fBoardColorState = REPLACE_COLOR_SHOWN;
			} else if (fBoardColorState == MAKER_REFERED_COLOR) {
				g.setColor(Color.RED);
				((Graphics2D) g).setStroke(new BasicStroke(2.0f));
			} else {
				g.setColor(fBorderColor);
				// Example: after showLinked the first paint is green with state SHOWN; the second
				// paint is black, resets to NORMAL and requests a repaint.
				if (fBoardColorState == REPLACE_COLOR_SHOWN) {
					fBoardColorState = NORMAL_COLOR;
					invalidate();
				}
			}
			g.drawRect(r.x, r.y, r.width, r.height);
			// restore the stroke for next drawing
			((Graphics2D) g).setStroke(oldStroke);
		}
	}

	/** First Simulation-step; border of block in the simulation color. */
	public void drawSimulation1(Graphics g) {
		// Children draw their own simulation state first; the border is drawn over them.
		FigureEnumeration k = figures();

		while (k.hasMoreElements()) {
			k.nextFigure().drawSimulation1(g);
		}

		// The value comes from the owner of the first output if that is binary, else from a
		// non-analog SOutputBlock itself; for any other block binaryConnector is false and the
		// border keeps fBorderColor.
		boolean binaryConnector = true;
		boolean value = true;
		Block block = getBlock();
		boolean isSOutputBlock = block instanceof SOutputBlock
				&& !(block instanceof SAnalogOutputBlock);
		OutBlockConnector[] conArr = block.getOutConnectors();
		if (conArr != null && conArr.length > 0
				&& conArr[0] instanceof BinaryOutBlockConnector) {
			if (!((BinaryOutBlockConnector) conArr[0]).getOwner().getBinaryValue()) {
				value = false;
			}
		} else if (isSOutputBlock) {
			if (!((SOutputBlock) block).getBinaryValue()) {
				value = false;
			}
		} else {
			binaryConnector = false;
		}

		// fBorderColor is overridden only for this drawing and restored at the end, so normal
		// painting is unaffected.
		Color oldColor = fBorderColor;

		if (binaryConnector || isSOutputBlock) {
			if (value)
				fBorderColor = Global.SIMULATION_COLOR_HIGH;
			else
				fBorderColor = Global.SIMULATION_COLOR_LOW;
		}

		ImageFigure iF = getImageFigure();
		Rectangle r = null;
		if (iF != null) {
			r = iF.displayBox();
			g.setColor(fBorderColor);
			g.drawRect(r.x, r.y, r.width, r.height);
		}

		fBorderColor = oldColor;
	}

	/**
	 * Second simulation pass: draws the parameter box frame when shown, then the current parameter
	 * value for SpecialBlock, InputBlock and UDFBlock types.
	 */
	public void drawSimulation2(Graphics g) {
		Block block = getBlock();

		if (getParameterBoxFigure() != null) {
			if (getParameterBoxFigure().isShow()) {
				getParameterBoxFigure().drawFrame2(g);
			}
		}

		if (block instanceof SpecialBlock || block instanceof InputBlock
				|| block instanceof UDFBlock) {
			// Called for its lazy creation, since the transient text figure is null after
			// deserialization.
			getCurrentParameterTextFigure();
			Point currentValuePosition = getCurrentParmeterTextPosition();
			// place the simulation text below the block image
			fTmpParameterTextFigure.basicDisplayBox(currentValuePosition,
					currentValuePosition);

			// Write simulation value /
			BlockParameter blockParameter = block.getParameter();
			String parameterText = "";
			if (blockParameter != null) {
				parameterText = blockParameter.getCurrentParameterText();
			}

			// On Logo8 hardware with the parameter box expanded the value text is left out, so the
			// box and the text do not overlap.
			boolean isPbExpand = (getBlock().getHardware() instanceof Logo8 && getParameterBoxFigure() != null && getParameterBoxFigure()
					.isShow());
			// When the parameter box is expanded, the parameter text is not displayed.
			if (!isPbExpand) {
				fTmpParameterTextFigure.setText(parameterText);
				fTmpParameterTextFigure.draw(g);
			}
		}
	}

	/**
	 * Contact blocks get their high or low colored border only here, as drawBorder skips them.
	 */
	public void drawSimulation3(Graphics g) {
		if (getBlock() instanceof ContactBlock) {
			boolean value = ((ContactBlock) getBlock()).getBinaryContactValue();
			Color borderColor = null;
			if (value)
				borderColor = Global.SIMULATION_COLOR_HIGH;
			else
				borderColor = Global.SIMULATION_COLOR_LOW;

			ImageFigure iF = getImageFigure();
			if (iF != null) {
				Rectangle r = iF.displayBox();
				g.setColor(borderColor);
				g.drawRect(r.x, r.y, r.width, r.height);
			}
		}
	}

	/** Returns the block which is represented by this Blockfigure. */
	public Block getBlock() {
		return fBlock;
	}

	public BlockTextFigure getBlockTextFigure() {
		// Returns the first BlockTextFigure in child order, found by scanning rather than through
		// the group map.
		Enumeration k = figures(); // use figures instead of figuresReverse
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
	 * Top-left of the bounding box of the children's anchors, leaving out labels, the parameter
	 * box and parameter connector figures; anchors (100,50) and (141,65) give (100,50).
	 */
	public Point getAlignmentAnchor() {
		Rectangle alignDisplayBox = null;
		FigureEnumeration figures = figures();

		Figure figure = null;
		while (figures.hasMoreElements()) {
			figure = figures.nextFigure();
			if (figure instanceof ParameterTextFigure
					|| figure instanceof ParameterBoxFigure
					|| figure instanceof ParamInputIfcFigure
					|| figure instanceof ParamOutputIfcFigure
					|| figure instanceof BlockTextFigure) {
				continue;
			}
			if (alignDisplayBox == null)
				alignDisplayBox = new Rectangle(figure.getAlignmentAnchor());
			else {
				alignDisplayBox.add(figure.getAlignmentAnchor());
			}
		}
		/*
		 * No input connector: still move left by the connector length.
		 */
		if (getBlock().getInConnectorCount() == 0) {
			// Without inputs the anchor moves 6 pixels left, e.g. (100,50) becomes (94,50), so
			// blocks with and without input stubs line up.
			alignDisplayBox.x -= IFCLENGTH;
		}
		return alignDisplayBox.getLocation();
	}

	/*
	 * Alignment anchor whose y position is taken from the first connector figure.
	 */
	public Point getAlignmentAnchorGrid() {
		// Keeps the x of getAlignmentAnchor and takes y from the top of the first BlockIfcFigure
		// in child order, if any.
		Point ret = getAlignmentAnchor();
		FigureEnumeration figures = figures();
		Figure figure = null;
		while (figures.hasMoreElements()) {
			figure = figures.nextFigure();
			if (figure instanceof BlockIfcFigure) {
				ret.y = figure.displayBox().getLocation().y;
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns the comment Figure of the current BlockFigure, return null if there is no comment Figure
	 */
	public CommentTextFigure getCommentFigure() {
		return fCommentFigure;
	}

	/** Returns the CommentParameter of the current BlockFigure */
	public CommentParameter getCommentParameter() {
		return fCommentParameter;
	}

	/**
	 * Return imageFigure of BlockFigure.
	 */
	public ImageFigure getImageFigure() {
		// Expects the image group to exist, as it does after addImageFigure or read; an empty
		// group yields null.
		Vector figures = (Vector) getGroupFiguresMap().get(IMAGE_FIGURE_GROUP);
		if (!figures.isEmpty()) {
			return (ImageFigure) figures.elementAt(0);
		}
		return null;
	}

	/**
	 * Matches the connector with equals() and returns the first hit in child order, or null.
	 */
	public InputIfcFigure getInputIfcFigure(BlockConnector blockConnector) {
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

	/**
	 * One pixel below the image: image (100,50,40,34) gives (100,85), or (140,85) when an arrow
	 * exists, which moves the text to the image's right edge; an image figure is required.
	 */
	public Point getCurrentParmeterTextPosition() {
		ImageFigure imageFigure = getImageFigure();
		Rectangle rImageFigure = null;
		if (imageFigure != null) {
			rImageFigure = imageFigure.displayBox();
		}
		Rectangle rArrowFigure = null;
		if (getArrowFigure() != null) {
			rArrowFigure = getArrowFigure().displayBox();
		}
		Rectangle rHiddenBox = null;
		if (getParamHiddenFigure() != null) {
			rHiddenBox = getParamHiddenFigure().displayBox();
		}
		Rectangle rParamText = null;
		if (getParameterTextFigure() != null) {
			rParamText = getParameterTextFigure().displayBox();
		}

		Rectangle blockNumber = null;
		Vector figures = (Vector) getGroupFiguresMap().get(BLOCK_NUMBER_FIGURE_GROUP);
		if (!figures.isEmpty()) {
			blockNumber = ((Figure) figures.elementAt(0)).displayBox();
		}

		if (rArrowFigure != null) {
			return new Point(rImageFigure.getLocation().x + rImageFigure.width,
					rImageFigure.getLocation().y + rImageFigure.height + 1);
		} else {
			return new Point(rImageFigure.getLocation().x,
					rImageFigure.getLocation().y + rImageFigure.height + 1);

		}
	}

	/**
	 * Recreated with the simulation fill color when the transient field is null, e.g. after
	 * deserialization.
	 */
	public TextFigure getCurrentParameterTextFigure() {
		if (fTmpParameterTextFigure == null) {
			fTmpParameterTextFigure = new SimulationTextFigure();
			fTmpParameterTextFigure.setAttribute("FillColor",
					getCurrentParameterTextFigureColor());
		}
		return fTmpParameterTextFigure;
	}

	private Object getCurrentParameterTextFigureColor() {
		if (fTmpParameterTextColor == null) {
			fTmpParameterTextColor = new Color(255, 255, 204);
		}
		return fTmpParameterTextColor;
	}

	/**
	 * Output counterpart of getInputIfcFigure, also matching with equals().
	 */
	public OutputIfcFigure getOutputIfcFigure(BlockConnector bConnector) {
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
	 * Expects the parameter group to exist, as after addParameterTextFigure or read.
	 */
	public ParameterTextFigure getParameterTextFigure() {
		Vector figures = (Vector) getGroupFiguresMap().get(PARAMETER_FIGURE_GROUP);
		if (!figures.isEmpty()) {
			return (ParameterTextFigure) figures.elementAt(0);
		}
		return null;
	}

	/**
	 * Unlike the image and parameter getters, the group may be missing here, which counts as
	 * having no arrow.
	 */
	public ArrowImageFigure getArrowFigure() {
		Vector figures = (Vector) getGroupFiguresMap().get(PARAM_BOX_ARROW_FIGURE_GROUP);

		if (figures != null) {
			if (!figures.isEmpty()) {
				return (ArrowImageFigure) figures.elementAt(0);
			}
		}
		return null;
	}

	public ParamBoxHiddenFigure getParamHiddenFigure() {
		Vector figures = (Vector) getGroupFiguresMap().get(PARAM_BOX_HIDDEN_FIGURE_GROUP);

		if (figures != null) {
			if (!figures.isEmpty()) {
				return (ParamBoxHiddenFigure) figures.elementAt(0);
			}
		}
		return null;
	}

	public ParameterBoxFigure getParameterBoxFigure() {
		Vector figures = (Vector) getGroupFiguresMap().get(PARAM_BOX_ITEMS_FIGURE_GROUP);

		if (figures != null) {
			if (!figures.isEmpty()) {
				return (ParameterBoxFigure) figures.elementAt(0);
			}
		}
		return null;
	}

	/**
	 * Four NullHandle handles at the image corners, so selection marks the image only and offers
	 * no resizing.
	 */
	public Vector handles() {
		Vector handles = new Vector();
		ImageFigure imageFigure = getImageFigure();

		handles.addElement(new NullHandle(imageFigure, RelativeLocator.northWest()));
		handles.addElement(new NullHandle(imageFigure, RelativeLocator.northEast()));
		handles.addElement(new NullHandle(imageFigure, RelativeLocator.southWest()));
		handles.addElement(new NullHandle(imageFigure, RelativeLocator.southEast()));
		return handles;
	}

	/**
	 * An inConnector event rebuilds the input group while reusing figures of connectors that still
	 * exist; an icon event swaps the image; every event then refreshes the parameter text.
	 */
	public void blockPropertyChange(BlockPropertyChangeEvent event) {

		if (Global.debug) {
			System.out.println(event);
		}
		// Input-Ifc changed
		if (event.getPropertyType() == "inConnector") {
			// Do not destroy all and create all again.

			Vector inputFiguresList = new Vector(
					(Vector) getGroupFiguresMap().get(IN_CONNECTOR_FIGURE_GROUP));
			if (inputFiguresList != null) {
				// The group was copied first so the old figures stay available for reuse after
				// they leave the composite.
				removeAll(inputFiguresList);

				InBlockConnector[] inBlockConnectors = fBlock.getInConnectors();

				// Connectors are re-added in the block's current order, and layout positions each
				// stub by its new index.
				for (int i = 0; i < inBlockConnectors.length; i++) {
					// reuse the existing figure of the connector, if there is one
					InputIfcFigure inputFigure = getInputIfcFigure(inBlockConnectors[i],
							inputFiguresList);
					if (inputFigure != null) {
						add(inputFigure, IN_CONNECTOR_FIGURE_GROUP);
					} else {
						addInputFigure(inBlockConnectors[i]);
					}
				}
			}
		}
		if (event.getPropertyType() == "icon") {
			// The replacement image is placed at the stored box origin and layout recomputes stubs
			// and labels for its size.
			remove(getImageFigure());

			String imageName = fBlock.getIconName();
			Image image = ImageScaleUtil.getInstance().getScaleImage(imageName,
					ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_FIGURE);
			ImageFigure imageFigure = new PrintImageFigure(image, imageName, new Point(
					fDisplayBox.x, fDisplayBox.y));
			add(imageFigure, IMAGE_FIGURE_GROUP);
			layout(); // because of imageFigure-Size change
		}

		// update the parameter, ParameterText Figure
		Parameter parameter = fBlock.getParameter();
		String paramText = " ";
		if (parameter != null) {
			paramText = parameter.getParameterText();
			// The parameter may be new after the change, so the figure subscribes again before
			// parameterSet refreshes the label and layout.
			parameter.addParameterSetListener(this);
		}

		// update the parameter, ParameterTextFigure
		parameterSet(parameter, paramText);

	}

	/**
	 * Matches by identity within the given list rather than with equals().
	 */
	private InputIfcFigure getInputIfcFigure(InBlockConnector inBlockConnector,
			List inputIfcList) {
		Iterator inputIfcIterator = inputIfcList.iterator();
		while (inputIfcIterator.hasNext()) {
			InputIfcFigure inputIfcFigure = (InputIfcFigure) inputIfcIterator.next();
			if (inputIfcFigure.getBlockConnector() == inBlockConnector) {
				return inputIfcFigure;
			}
		}
		return null;
	}

	/**
	 * Syncs the comment manager on insertion: a comment the manager lacks is registered, otherwise
	 * the manager's parameter is taken, with a UDFBlock copying its own comment text into it
	 * first.
	 */
	protected void insertedIntoDrawing(Drawing drawing) {
		LogoDrawing logoDrawing = (LogoDrawing) drawing;
		if (logoDrawing.getCommentManager() != null) {
			boolean isContained = logoDrawing.getCommentManager()
					.containsCommentedForBlock(getBlock());
			if (!isContained && fCommentParameter != null) {
				logoDrawing.getCommentManager().addCommentParameter(getBlock(),
						this.fCommentParameter);
			} else {
				// update CommentParameter when inserting into drawing
				CommentParameter commentParam = logoDrawing.getCommentManager()
						.getCommentParameter(getBlock());
				if (getBlock() instanceof UDFBlock) {
					commentParam.setText(((UDFBlock) getBlock()).getComment());
				}

				if (fCommentParameter != commentParam) {
					setComment(commentParam);
				}
			}
		}
		// Input connector name
		String text = null; // inputName
		// Sets the connector-name label from the drawing's input names: "Pump" gives "(Pump)", an
		// empty name clears it, and null leaves it unchanged.
		if (logoDrawing.getInputNamesManager() != null) {
			text = logoDrawing.getInputNamesManager().getInputName(
					getBlock().getNumberString());
			if (text != null) {
				if (text.length() > 0)
					fCCFigure.setText("(" + text + ")");
				else
					fCCFigure.setText("");
			}
		}
	}

	/** Custom figures must be handled individually by their subclasses */
	public boolean intersectsLine(int x1, int y1, int x2, int y2) {
		// The segment's bounding box grown by 1, e.g. (100,10)-(100,60) gives (99,9,2,52).
		Rectangle r = new Rectangle(new Point(x1, y1));
		r.add(x2, y2);
		r.grow(1, 1);

		Rectangle r2 = getImageFigure().displayBox();

		// Only vertical lines also test the connector stubs: the image box is widened by 6 on the
		// left and 12 in total; the number label is always included.
		if (x1 == x2) {
			r2.x -= IFCLENGTH;
			r2.width += 12;
		}

		r2.add(getBlockTextFigure().displayBox());

		return r2.intersects(r);
	}

	public boolean intersectsRectangle(Rectangle r) {
		// Image box widened to cover both stubs plus the number label; the parameter text is
		// tested separately afterwards.
		Rectangle r2 = getImageFigure().displayBox();
		r2.x -= IFCLENGTH;
		r2.width += 12;

		if (this.getBlockTextFigure() != null) {
			r2.add(this.getBlockTextFigure().displayBox());
		}

		if (r2.intersects(r)) {
			return true;
		}

		ParameterTextFigure ptf = getParameterTextFigure();
		if (ptf != null) {
			return r.intersects(ptf.displayBox());
		}
		return false;
	}

	public void invalidate() {
		// The repaint area adds the connector-name width and 8 pixels on each side, e.g.
		// (100,34,40,51) with a 30-wide label gives (92,26,86,67).
		Rectangle r1 = displayBox();
		Rectangle r2 = fCCFigure.displayBox();

		r1.width += r2.width;
		r1.grow(8, 8);
		FigureContainer fc = container();
		if (fc != null)
			fc.invalidate(r1);
	}

	/** Sets the position of all Subfigures. */
	protected void layout() {
		// Requires the number and parameter groups to be non-empty, which
		// createBlockFigureComponents or read ensures before layout runs.
		BlockTextFigure blockNumberFigure = (BlockTextFigure) ((List) getGroupFiguresMap()
				.get(BLOCK_NUMBER_FIGURE_GROUP)).get(0);
		Rectangle blockNumberDisplayBox = blockNumberFigure.displayBox();

		ParameterTextFigure parameterTextFigure = (ParameterTextFigure) ((List) getGroupFiguresMap()
				.get(PARAMETER_FIGURE_GROUP)).get(0);
		List inConnectorGroup = ((List) (getGroupFiguresMap().get(IN_CONNECTOR_FIGURE_GROUP)));
		int inputCount = 0;
		if (inConnectorGroup != null) {
			inputCount = inConnectorGroup.size();
		}
		// The image height is fixed first because every stub and label below is placed from the
		// image box.
		layoutImageFigure();
		Rectangle imageBox = getImageFigure().displayBox();

		// Update the display-Position of the connectors
		for (int i = 0; i < inputCount; i++) {
			InputIfcFigure inFig = (InputIfcFigure) inConnectorGroup.get(i);
			// Stub from x-6 to x at the offset from getInputOffset: two inputs on an image at y=50
			// sit at 55 and 75.
			int yPos = imageBox.y + getInputOffset(inputCount, i);
			inFig.setPoints(new Point(imageBox.x - IFCLENGTH, yPos), new Point(
					imageBox.x, yPos));
			inFig.getConstraint().move(new Dimension(0, 0));
		}

		List outConnectorGroup = (List) getGroupFiguresMap()
				.get(OUT_CONNECTOR_FIGURE_GROUP);
		if (outConnectorGroup != null) {
			for (int i = 0; i < outConnectorGroup.size(); i++) {
				OutputIfcFigure outFig = (OutputIfcFigure) outConnectorGroup.get(i);

				// Outputs start 15 below the image top and are 10 apart: with the image at y=50
				// they sit at 65, 75 and so on.
				int yPos = imageBox.y + getOffsetOfOutConnector() + i * MINDISTANCE;
				outFig.setPoints(new Point(imageBox.x + imageBox.width + 1, yPos),
						new Point(imageBox.x + imageBox.width + IFCLENGTH + 1, yPos));
			}
		}

		// Number label centred above the image: image (100,50,40 wide) and a 20x16 label give
		// (110,34).
		blockNumberDisplayBox.setLocation(
				imageBox.x + (imageBox.width - blockNumberDisplayBox.width) / 2,
				imageBox.getLocation().y - blockNumberDisplayBox.height);
		blockNumberFigure.basicDisplayBox(blockNumberDisplayBox);

		Rectangle connectorNameDisplayBox = fCCFigure.displayBox();
		// The connector-name label continues to the right of the number label on the same row,
		// e.g. at (130,34).
		connectorNameDisplayBox.setLocation(blockNumberDisplayBox.x
				+ blockNumberDisplayBox.width, blockNumberDisplayBox.y);
		fCCFigure.basicDisplayBox(connectorNameDisplayBox);
		// ParameterBox-Layout
		layoutParameterBox();

		// BlockFigure has fixed alignmentPoint and therefore directly moves the TextFigure
		parameterTextFigure.adjustPosition(this);
	}

	/**
	 * The height becomes 38 with exactly four inputs, whose last offset is 35, and 34 otherwise;
	 * the width stays as the image figure has it.
	 */
	protected void layoutImageFigure() {
		ImageFigure imageFigure = getImageFigure();
		Rectangle imageBox = imageFigure.displayBox();
		int inputCount = 0;
		List inConnectorGroup = ((List) (getGroupFiguresMap().get(IN_CONNECTOR_FIGURE_GROUP)));
		if (inConnectorGroup != null) {
			inputCount = inConnectorGroup.size();
		}
		if (inputCount == 4) {
			imageBox.height = 38;
		} else {
			imageBox.height = 34;
		}

		imageFigure.basicDisplayBox(imageBox);
	}

	/**
	 * Will be done after blockImage layout().
	 */
	public void layoutParameterBox() {
		// ArrowFigure follow the bottom of imageFigure.
		if (getArrowFigure() != null) {

			// Re-centres the arrow under the image using its current width, as in addArrowFigure,
			// and then lets a present parameter box follow the arrow.
			Rectangle imageFigureRect = getImageFigure().displayBox();
			int arrowImageLength = getArrowFigure().displayBox().width;
			getArrowFigure().moveAlignmentAnchorTo(
					new Point(imageFigureRect.x + imageFigureRect.width / 2
							- arrowImageLength / 2,
							imageFigureRect.y + imageFigureRect.height + 4));

			if (getParameterBoxFigure() != null) {
				ParameterBoxFigure parameterBoxFigure = getParameterBoxFigure();
				parameterBoxFigure.adjustBoxPosition();

			}
		} else {
			return;
		}
	}

	/**
	 * calculates the yposition of an input connector relative to the top of
	 * the image.
	 * 
	 * @param inputCount
	 *            number of input connectors
	 */
	protected int getInputOffset(int inputCount, int index) {
		// An index outside 0..inputCount-1 is logged and placed at offset 0.
		if (index > inputCount - 1 || index < 0) {
			Log.println("Error: getInputOffset(), invalid index");
			return 0;
		}

		// SOutputBlock always uses the two-input spacing, giving offsets 5 and 25.
		if (getBlock() instanceof SOutputBlock) {
			inputCount = 2;
		}
		// One input sits at 15; two are 20 apart (5, 25); five use offsets 1, 9, 17, 25, 33 so
		// they fit the 34-pixel image; any other count uses 5 + 10 * index.
		if (inputCount == 1) {
			return getOffsetOfFirstInConnector() + MINDISTANCE; // yposition
		} else if (inputCount == 2) {
			return getOffsetOfFirstInConnector() + index * (2 * MINDISTANCE);
		} else if (inputCount == 5) {
			return index * 8 + 1;
		} else {
			return getOffsetOfFirstInConnector() + index * MINDISTANCE;
		}
	}

	private int getOffsetOfFirstInConnector() {
		return 5;
	}

	private int getOffsetOfOutConnector() {
		return 15; // yposition
	}

	/** Sort figures in groups according to their type */
	private void divideFiguresInGroups() {
		// Rebuilds the five base groups from the children's types with fresh vectors, replacing
		// what those keys held; it is called from the version-3 upgrade in readObject.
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
		while (figureEnumeration.hasMoreElements()) {
			Figure figure = figureEnumeration.nextFigure();
			if (figure instanceof PrintImageFigure) {
				imageFigureList.add(figure);
			}
			if (figure instanceof BlockTextFigure) {
				blockNumberFigureList.add(figure);
			}
			if (figure instanceof ParameterTextFigure) {
				parameterTextFigureList.add(figure);
			}
			if (figure instanceof InputIfcFigure) {
				inConnectorFiguresList.add(figure);
			}
			if (figure instanceof OutputIfcFigure) {
				outConnectorFiguresList.add(figure);
			}

		}
	}

	/**
	 * The parameter in the Block has been changed. The figure-text must be
	 * updated.
	 * */
	public void parameterSet(Parameter parameter, String newParameterText) {
		// Null or empty text becomes one space, as in addParameterTextFigure, so the text figure
		// keeps its size.
		if ((newParameterText == null) || (newParameterText.equals(""))) {
			newParameterText = " ";
		}

		// Comment parameters also report through this listener; they update the comment, while
		// other parameters retext the label and relayout.
		if (parameter instanceof CommentParameter) {
			setComment((CommentParameter) parameter);
		} else {

			ParameterTextFigure parameterTextFigure = getParameterTextFigure();
			if (parameterTextFigure != null) {
				parameterTextFigure.setText(Util.restrictLenght(newParameterText, 180));
			}
			layout();
			forceUpdate();
		}
	}

	public void read(StorableInput dr) throws IOException {
		// Must read in exactly the order write() writes: block, composite content, x, y, width,
		// height, two flags, comment parameter, comment figure, connector-name figure, then the
		// group count and key/vector pairs.
		fBlock = (Block) dr.readStorable();
		super.read(dr);

		fDisplayBox = new Rectangle(dr.readInt(), dr.readInt(), dr.readInt(),
				dr.readInt());
		fParameterTextIsVisible = dr.readBoolean();
		fBlockNumberIsVisible = dr.readBoolean();
		fCommentParameter = (CommentParameter) dr.readStorable();
		fCommentFigure = (CommentTextFigure) dr.readStorable(); // maybe null
		fCCFigure = (CommentTextFigure) dr.readStorable();

		int groups = dr.readInt();
		fGroupFiguresMap = new Hashtable(groups);
		for (int i = 0; i < groups; ++i) {
			String key = dr.readString();
			Vector value = dr.readVector();
			fGroupFiguresMap.put(key, value);
		}

		// Reconnects the figure to its block and parameters so later name, parameter and property
		// changes reach it.
		fBlock.addBlockNameChangedListener(this);
		if (null != fBlock.getParameter())

			fBlock.getParameter().addParameterSetListener(this);

		if (null != fCommentParameter)
			fCommentParameter.addParameterSetListener(this);

		// A comment figure whose constraint is marked deleted is dropped, so setComment later
		// creates a new one.
		if (fCommentFigure != null && fCommentFigure.getConstraint().isDeleted()) {
			fCommentFigure = null;
		}
		fBlock.addPropertyChangeListener(this);

		layout();
	}

	/**
	 * Subscribes again to the block, its parameter and the comment parameter after default
	 * deserialization, then upgrades older data: below 3 rebuild groups and image drawing data,
	 * below 4 replace the connector-name label, below 6 relayout.
	 */
	private void readObject(ObjectInputStream s) throws ClassNotFoundException,
			IOException {
		s.defaultReadObject();
		// The constraints of connector figures are linked to this figure's constraint again,
		// since that link is not rebuilt by default deserialization. This waits until the whole
		// stream is read: a wire can reach this figure while its constraint is still being read.
		s.registerValidation(() -> {
			Iterator figureIterator = fFigures.iterator();
			while (figureIterator.hasNext()) {
				Figure f = (Figure) figureIterator.next();
				if (f instanceof BlockIfcFigure)
					f.getConstraint().addBidirectionalLink(getConstraint());
			}
		}, 0);

		if (null != fBlock.getParameter()) {
			fBlock.getParameter().addParameterSetListener(this);
		}
		fBlock.addBlockNameChangedListener(this);
		fBlock.addPropertyChangeListener(this);
		if (fCommentParameter != null) {
			fCommentParameter.addParameterSetListener(this);
		}
		// Each step raises the version, so a stored value of 2 runs all three steps in order.
		if (blockFigureSerializedDataVersion < 3) {
			blockFigureSerializedDataVersion = 3;
			divideFiguresInGroups();
			ImageFigure imageFigure = getImageFigure();
			if (imageFigure instanceof PrintImageFigure) {
				((PrintImageFigure) imageFigure).determinFigureDrawingData(fBlock);
			}
		}
		if (blockFigureSerializedDataVersion < 4) {
			blockFigureSerializedDataVersion = 4;
			// The new ConnectorNameTextFigure takes over the old label's text and group, keeping
			// draw's identity check on fCCFigure working.
			if (!(fCCFigure instanceof ConnectorNameTextFigure)) {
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

	protected void removedFromDrawing(Drawing drawing) {
		// Only the comment parameter subscription ends here; block and parameter listeners stay
		// registered.
		if (fCommentParameter != null) {
			fCommentParameter.removeParameterSetListener(this);
		}
	}

	public void setBlockTextVisible(boolean newMode) {

		// Only records the flag and repaints; the number label's own visibility is not changed
		// here.
		fBlockNumberIsVisible = newMode;
		invalidate();

		forceUpdate();
	}

	public void setCommentFigure(TextFigure commentFigure) {
		// only CommentTextFigure instances are taken over
	}

	public void setCommentFigure(CommentTextFigure commentFigure) {
		// The first figure is kept; later calls only print a message, which is why setComment
		// assigns a figure only while the field is null.
		if (this.fCommentFigure == null)
			this.fCommentFigure = commentFigure;
		else {
			System.err.println("Comment figure existed.");
		}

	}

	public void setContainer(FigureContainer c) {
		// call insertedIntoDrawing and removedFromDrawing
		if (container() instanceof LogoDrawing) {
			removedFromDrawing((LogoDrawing) container());
		}

		super.setContainer(c);

		if (c instanceof LogoDrawing) {
			insertedIntoDrawing((LogoDrawing) c);
		}
	}

	/** Update fCCFigure with inputName from the drawing. */
	public void setInputName() {

		LogoDrawing logoDrawing = (LogoDrawing) drawing();
		if (logoDrawing == null) {
			return; // not inserted into a drawing yet
		}

		// Assumes the drawing has an input names manager that returns a non-null name; the label
		// becomes "(name)" or empty.
		String text = logoDrawing.getInputNamesManager().getInputName(
				getBlock().getNumberString());
		if (text.length() > 0)
			fCCFigure.setText("(" + text + ")");
		else
			fCCFigure.setText("");
	}

	public void setParameterTextVisible(boolean newMode) {
		// Hides or shows the label and records the mode that zoomChanged restores.
		getParameterTextFigure().setVisible(newMode);
		fParameterTextIsVisible = newMode;
	}

	public String toString() {
		return super.toString() + ": " + fBlock + "; "
				+ displayBox();
	}

	/** update the connector Text (the name in brackets) */
	public void updateInputName(String newName) {
		// Invalidated before and after the change, because invalidate sizes the area from the
		// label width, so both the old and the new label area repaint.
		invalidate();
		if (fCCFigure != null) {
			if (newName.length() > 0)
				fCCFigure.setText("(" + newName + ")");
			else
				fCCFigure.setText("");
		}
		invalidate();
	}

	public void write(StorableOutput dw) {
		// Write order must match read(), field by field.
		dw.writeStorable(fBlock);
		super.write(dw);
		dw.writeInt(fDisplayBox.x);
		dw.writeInt(fDisplayBox.y);
		dw.writeInt(fDisplayBox.width);
		dw.writeInt(fDisplayBox.height);

		dw.writeBoolean(fParameterTextIsVisible);
		dw.writeBoolean(fBlockNumberIsVisible);
		dw.writeStorable(fCommentParameter);
		dw.writeStorable(fCommentFigure);

		dw.writeStorable(fCCFigure);
		// Groups are written as a count followed by key and vector pairs; read() puts them into a
		// map by key, so their order does not matter.
		Map groupFiguresMap = getGroupFiguresMap();
		dw.writeInt(groupFiguresMap.size());
		Iterator i = groupFiguresMap.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			dw.writeString(key);
			dw.writeVector((Vector) groupFiguresMap.get(key));
		}
	}

	/** Called when the scale is changed. */
	public void zoomChanged(int newZoom) {
		FigureEnumeration e = figures();
		while (e.hasMoreElements()) {
			Figure f = e.nextFigure();
			if (f instanceof ImageFigure) { // no parameter text
				Point imagePoint;
				// The image goes to the scaled 100% origin, 6 further right when there are inputs:
				// origin (200,100) at zoom 150 gives (306,150), and width 40 gives 60, with
				// integer division truncating.
				if (getBlock().getInConnectorCount() > 0) {
					imagePoint = new Point(fDisplayBox100.x * newZoom / 100
							+ IFCLENGTH, fDisplayBox100.y * newZoom / 100);
				} else {
					imagePoint = new Point(fDisplayBox100.x * newZoom / 100,
							fDisplayBox100.y * newZoom / 100);
				}

				int imageWidth = fImageWidth100 * newZoom / 100;
				int imageHeight = fImageHeight100 * newZoom / 100;

				f.basicDisplayBox(imagePoint, new Point(imagePoint.x + imageWidth,
						imagePoint.y + imageHeight));
				continue;
			}
			if (f instanceof BlockTextFigure) {
				BlockTextFigure bF = (BlockTextFigure) f;
				bF.zoomChanged(newZoom);
			}
			if (f instanceof ParameterTextFigure) {
				// layout ok, but do not display
				ParameterTextFigure pF = (ParameterTextFigure) f;
				// The parameter text is briefly made visible so its zoom update lays it out, then
				// the stored visibility is restored.
				pF.setVisible(true); // layout ok
				pF.zoomChanged(newZoom);
				pF.setVisible(fParameterTextIsVisible); // restore
			}
		}
		fDisplayBox.x = fDisplayBox100.x * newZoom / 100;
		fDisplayBox.y = fDisplayBox100.y * newZoom / 100;
		// Width and height get +1 after scaling, e.g. 40 at zoom 150 becomes 61.
		fDisplayBox.width = fDisplayBox100.width * newZoom / 100 + 1;
		fDisplayBox.height = fDisplayBox100.height * newZoom / 100 + 1;
		layout();
		invalidate();
	}

	// ############### ConstraintLink-Support

	@Override
	public boolean canConnect() {
		// The block figure itself never accepts a connection.
		return false;
	}

	// ################# Figure-Groupings ##########

	public void add(Figure figure, String group) {
		// Records the figure in the named group, created on first use, and then in the composite;
		// the group keeps addition order, which layout uses for connector positions.
		Map figureGroupsMap = getGroupFiguresMap();
		Vector figuresInGroup = null;
		if (!figureGroupsMap.containsKey(group)) {
			figuresInGroup = new Vector(1);
			figureGroupsMap.put(group, figuresInGroup);
		} else {
			figuresInGroup = (Vector) figureGroupsMap.get(group);
		}
		figuresInGroup.add(figure);
		super.add(figure);
	}

	public void remove(Figure figure) {
		// The figure is removed from every group, not just one, then from the composite.
		Iterator lists = getGroupFiguresMap().values().iterator();
		while (lists.hasNext()) {
			List currentGroup = (List) lists.next();
			currentGroup.remove(figure);
		}
		super.remove(figure);
	}

	protected Map getGroupFiguresMap() {
		if (null == fGroupFiguresMap) {
			fGroupFiguresMap = new Hashtable(5);
		}
		return fGroupFiguresMap;
	}

	@Override
	public Rectangle selectionBox() {
		// Selection covers only the image, matching containsPoint and handles.
		return getImageFigure().displayBox();

	}

	public ArrayList getInputIfcFigures() {
		// Input and output stub figures are returned in child order, found by scanning the
		// children.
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

	@Override
	public void showLinked() {
		// Marks the border green for one paint, using the same cycle as drawBorder.
		setToBeReplaced(REPLACE_COLOR_OK);
	}

	public void updateInOutConnector() {
		// Only network and parameter connector figures are removed and re-added from the block's
		// connectors; other stubs stay, and layout then positions all of them by their new order
		// in the groups.
		removeInputGreenIfcFigure();
		addInputGreenIfcFigure();

		removeOutputGreenIfcFigure();
		addOutputGreenIfcFigure();

		layout();
	}

	private void addOutputGreenIfcFigure() {
		int outputCount = fBlock.getOutConnectorCount();
		BlockConnector blockConnector = null;
		for (int i = 0; i < outputCount; i++) {
			blockConnector = fBlock.getOutConnector(i);
			if (blockConnector instanceof NetworkOutBlockConnector) {
				addOutputFigure((OutBlockConnector) blockConnector);
			}
		}
	}

	private void removeOutputGreenIfcFigure() {
		Vector outputFiguresList = (Vector) getGroupFiguresMap().get(
				OUT_CONNECTOR_FIGURE_GROUP);
		if (outputFiguresList != null && !outputFiguresList.isEmpty()) {
			// Iterating from the end keeps indices still to be visited stable while figures are
			// removed.
			for (int i = outputFiguresList.size() - 1; i >= 0; i--) {
				Figure k = (Figure) outputFiguresList.get(i);

				BlockConnector blockConnector = ((OutputIfcFigure) k).getBlockConnector();
				if (blockConnector instanceof NetworkOutBlockConnector) {
					remove(k);
				}
			}
		}
	}

	private void removeInputGreenIfcFigure() {
		Vector inputFiguresList = (Vector) getGroupFiguresMap().get(
				IN_CONNECTOR_FIGURE_GROUP);
		if (inputFiguresList != null && !inputFiguresList.isEmpty()) {
			for (int i = inputFiguresList.size() - 1; i >= 0; i--) {
				Figure k = (Figure) inputFiguresList.get(i);

				BlockConnector blockConnector = ((InputIfcFigure) k).getBlockConnector();
				if (blockConnector instanceof NetworkInBlockConnector
						|| blockConnector instanceof ParameterInBlockConnector) {
					remove(k);
				}
			}
		}
	}

	private void addInputGreenIfcFigure() {
		int inputCount = fBlock.getInConnectorCount();
		BlockConnector blockConnector = null;
		for (int i = 0; i < inputCount; i++) {
			blockConnector = fBlock.getInConnector(i);
			if (blockConnector instanceof NetworkInBlockConnector
					|| blockConnector instanceof ParameterInBlockConnector) {
				addInputFigure(blockConnector);
			}
		}
	}

	/**
	 * Transient, lazily created listener list; after deserialization it starts empty.
	 */
	private transient List<LocationUpdateListener> locationUpdateListeners;

	public void addLocationUpdateListener(LocationUpdateListener l) {
		if (locationUpdateListeners == null) {
			locationUpdateListeners = new ArrayList<LocationUpdateListener>();
		}
		locationUpdateListeners.add(l);
	}

	public void removeLocationUpdateListener(LocationUpdateListener l) {
		if (locationUpdateListeners != null) {
			locationUpdateListeners.remove(l);
		}
	}

	public void fireLocationUpdate() {
		if (locationUpdateListeners == null) {
			return;
		}
		for (LocationUpdateListener l : locationUpdateListeners) {
			// Each listener receives a freshly computed parameter text position below the image.
			l.onLocationUpdated(getCurrentParmeterTextPosition());
		}
	}
}
