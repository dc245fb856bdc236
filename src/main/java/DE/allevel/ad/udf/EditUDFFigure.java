/*
 * Builds and maintains the composite figure in which a UDF is edited. It consists of a resizable
 * rectangle (the UDF box), the UDF block's identifier centered above that box, a connector strip
 * on each vertical edge, and small block figures for the UDF's inputs and outputs pinned to the
 * left and right edges. Input and output figures sit in two vectors that run parallel to the in-
 * and out-connector block lists of the WiringDiagramUDF, and adding, removing and sorting keep
 * both sides aligned by index. Moves, resizes via setEditArea and removals end in layout(), which
 * re-snaps the edge figures and the name text and refreshes attached connection lines.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.figures.ImageFigure;
import CH.ifa.draw.figures.RectangleFigure;
import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.CompositeFigure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockTextFigure;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParameterTextFigure;
import DE.allevel.ad.pdraw.figures.PrintImageFigure;
import DE.allevel.ad.pdraw.figures.constraints.ConnectorConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.MiniBlockConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class EditUDFFigure extends CompositeFigure {

	private static final long serialVersionUID = -2688407225237883830L;
	private WiringDiagramUDF fUDF_WD = null;
	/**
	 * Size in pixels of the blank image that a MiniBlockFigure draws as its body; layout uses half
	 * the width to center that image on a box edge.
	 */
	private int miniFigureWidth = 12;
	private int miniFigureHeight = 6;
	private int defaultUDFBoxBorderSize = 30;
	private int defaultUDFBoxWidth = 640;
	private int defaultUDFBoxHeight = 480;

	private BlockTextFigure blockTextFigure;
	protected transient ResizeHandles fResizeHandles = null;
	/**
	 * The default box runs from (30,30) to (670,510), which is a 640 by 480 area inset by the
	 * border size.
	 */
	private RectangleFigure udfContainer = new UDFBoxFigure(new Point(defaultUDFBoxBorderSize, defaultUDFBoxBorderSize), new Point(defaultUDFBoxBorderSize + defaultUDFBoxWidth, defaultUDFBoxBorderSize + defaultUDFBoxHeight));
	private Vector<BlockFigure> fInputfigures;

	private Vector<BlockFigure> fOutputfigures;

	protected UDFLeftConnectorFigure udfLeftConnectorFigure;
	protected UDFRightConnectorFigure udfRightConnectorFigure;

	/**
	 * @param model
	 * @param p
	 */
	public EditUDFFigure(WiringDiagramUDF model, Point p) {
		fUDF_WD = model;
		initComponents();
		moveTo(p);
	}

	public EditUDFFigure() {
	}

	/**
	 * A hit on the name text returns this whole composite rather than the text, so the name acts
	 * as a handle for the entire figure. Otherwise the children are searched from the last added
	 * to the first, so the topmost hit wins; null means nothing was hit.
	 */
	public Figure findFigure(int x, int y) {
		if (blockTextFigure != null && blockTextFigure.displayBox().contains(x, y)) {
			return this;
		}

		FigureEnumeration k = figuresReverse();
		while (k.hasMoreElements()) {
			Figure figure = k.nextFigure();
			if (figure.containsPoint(x, y)) {
				return figure;
			}
		}
		return null;
	}

	/**
	 * The order matters. The UDF box is added first so it is the first child and the last one hit
	 * by findFigure. The input and output vectors must exist before handleWizardConnected can be
	 * called, and layout() must run last because it reads the connector figures and the name text.
	 */
	protected void initComponents() {
		addEditBorder();
		addBlockTextFigure();
		addUDFIOFigures();
		addUDFConnectorFigure();
		layout();
	}

	public UDFLeftConnectorFigure getUDFLeftConnectorFigure() {
		return udfLeftConnectorFigure;
	}

	public UDFRightConnectorFigure getUDFRightConnectorFigure() {
		return udfRightConnectorFigure;
	}

	/**
	 * @return the miniFigureHeight
	 */
	public int getMiniFigureHeight() {
		return miniFigureHeight;
	}

	/**
	 * @return the miniFigureWidth
	 */
	public int getMiniFigureWidth() {
		return miniFigureWidth;
	}

	/**
	 * Existing connector figures are reused and only re-added. Each strip is twice the box stroke
	 * width wide and as tall as the edit area; layout() then moves each strip so that it is
	 * centered on its edge.
	 */
	public void addUDFConnectorFigure() {
		int width = ((UDFBoxFigure) udfContainer).getStrokeWidth();
		if (udfLeftConnectorFigure == null) {
			udfLeftConnectorFigure = new UDFLeftConnectorFigure();
			udfLeftConnectorFigure.basicDisplayBox(new Rectangle(getEditArea().x - width, getEditArea().y, width * 2, getEditArea().height));
		}
		if (udfRightConnectorFigure == null) {
			udfRightConnectorFigure = new UDFRightConnectorFigure();
			udfRightConnectorFigure.basicDisplayBox(new Rectangle(getEditArea().x - width, getEditArea().y, width * 2, getEditArea().height));
		}
		add(udfLeftConnectorFigure);
		add(udfRightConnectorFigure);
	}

	@Override
	public void basicDisplayBox(Point origin, Point corner) {
		// The given points are not used; the geometry comes from the UDF box, and this only
		// re-applies the layout.
		layout();
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	protected void addBlockTextFigure() {

		blockTextFigure = new BlockTextFigure();
		blockTextFigure.setAttribute("FontSize", 18);
		blockTextFigure.setAttribute("FontStyle", Font.BOLD);
		String blockName = fUDF_WD.getUDFBlock().getIdentifier();
		blockTextFigure.setText(blockName);
		add(blockTextFigure);
	}

	/**
	 * Both vectors start empty, so the addAll calls attach no children here. Mini figures become
	 * children one at a time in handleWizardConnected.
	 */
	private void addUDFIOFigures() {
		fInputfigures = new Vector<BlockFigure>();
		fOutputfigures = new Vector<BlockFigure>();
		addAll(fInputfigures);
		addAll(fOutputfigures);
	}

	/**
	 * Adds a mini figure for an input or output block of the UDF.
	 * 
	 * @param block
	 * @param point
	 * @return the new figure, or null if the block is neither an input nor an output
	 */
	public final MiniBlockFigure handleWizardConnected(Block block, Point point) {

		// The figure is created before the type check, but it is only added as a child, and its
		// block only registered, when the number type is 6 or 11 (inputs) or 7 or 13 (outputs).
		// For any other type, null is returned and nothing changes. The block is appended both to
		// the connector list and to the matching figure vector, so the two stay aligned by index.
		MiniBlockFigure newWizard = null;
		newWizard = new MiniBlockFigure(block, point);
		if (block.getNumberType() == 6 || block.getNumberType() == 11) {
			fUDF_WD.getInConnectorBlocks().add(block);
			fUDF_WD.insert(block);
			fInputfigures.add(newWizard);
		} else if (block.getNumberType() == 7 || block.getNumberType() == 13) {
			fUDF_WD.getOutConnectorBlocks().add(block);
			fUDF_WD.insert(block);
			fOutputfigures.add(newWizard);
		} else {
			return null;
		}
		add(newWizard);
		return newWizard;
	}

	/**
	 * Get the handles for resizing udf box.
	 */
	@Override
	public Vector handles() {
		// Handles come only from the UDF box, so the composite can be resized only by dragging
		// that box's handles.
		Vector handles = new Vector();
		getResizeHandles().addHandles(udfContainer, handles, 320, 240);
		return handles;
	}

	/**
	 * Created lazily because the field is transient.
	 */
	protected ResizeHandles getResizeHandles() {
		if (fResizeHandles == null) {
			fResizeHandles = new ResizeUDFBoxHandles();
		}
		return fResizeHandles;
	}

	/**
	 * Creates the constraint that moves this figure.
	 */
	@Override
	public FigureConstraint createConstraint() {
		return new EditUDFConstraint(this);
	}

	private void addEditBorder() {
		add(udfContainer);
	}

	/**
	 * Example with the default box (30,30) to (670,510): each input figure is shifted horizontally
	 * so its image x becomes 30 - 12/2 = 24, and each output figure so its image x becomes 670 - 6
	 * = 664. Vertical positions are kept. The name text is placed at x = 30 + (640 - textWidth) /
	 * 2 and at y = 30 - textHeight - 5, so it sits centered 5 pixels above the box. Connection
	 * lines are refreshed after the edge figures move, so the lines follow them.
	 */
	protected void layout() {
		Rectangle imageDisplayBox = udfContainer.displayBox();
		BlockFigure figure;
		Iterator<BlockFigure> iter = fInputfigures.iterator();
		int x = imageDisplayBox.x;
		// layout udf connector
		udfLeftConnectorFigure.basicDisplayBox(new Rectangle(x - udfLeftConnectorFigure.displayBox().width / 2, imageDisplayBox.y, udfLeftConnectorFigure.displayBox().width, imageDisplayBox.height));
		// layout input block
		while (iter.hasNext()) {
			figure = iter.next();
			if (figure instanceof BlockFigure) {
				Point original = figure.getImageFigure().displayBox().getLocation();
				figure.moveBy(x - miniFigureWidth / 2 - original.x, 0);
			}
		}
		iter = fOutputfigures.iterator();
		x = imageDisplayBox.x + imageDisplayBox.width;
		// layout udf connector
		udfRightConnectorFigure.basicDisplayBox(new Rectangle(x - udfRightConnectorFigure.displayBox().width / 2, imageDisplayBox.y, udfRightConnectorFigure.displayBox().width, imageDisplayBox.height));
		// layout output block
		while (iter.hasNext()) {
			figure = iter.next();
			if (figure instanceof BlockFigure) {
				Point original = figure.getImageFigure().displayBox().getLocation();
				figure.moveBy(x - miniFigureWidth / 2 - original.x, 0);
			}
		}
		// Let connectionFigure updateConnection
		updateConnection();
		// layout block name
		Point idTextOriginal = blockTextFigure.displayBox().getLocation();
		blockTextFigure.moveBy(imageDisplayBox.x + (imageDisplayBox.width - blockTextFigure.displayBox().width) / 2 - idTextOriginal.x, imageDisplayBox.y - blockTextFigure.displayBox().height - 5 - idTextOriginal.y);

		String blockName = fUDF_WD.getUDFBlock().getIdentifier();
		blockTextFigure.setText(blockName);
	}

	/**
	 * Updates the connections attached to the connectors of the input and output blocks.
	 */
	private void updateConnection() {
		// Returns early when the figure is not yet in a drawing, which is the case for the
		// layout() run during construction.
		if (this.drawing() == null) {
			return;
		}
		// The whole drawing is scanned, not just this composite. Only blocks whose class is
		// exactly InputBlock or AnalogInputBlock contribute their output connector figures, and
		// only exact OutputBlock or AnalogOutputBlock contribute their input connector figures.
		// Each connector's constraint must be a ConnectorConstraint, and every connection line
		// attached to it is told to recompute its path.
		FigureEnumeration fe = ((LogoDrawing) this.drawing()).figures();
		List<Figure> ifcFigures = new ArrayList<Figure>();
		while (fe.hasMoreElements()) {
			Figure f = fe.nextFigure();
			if (!(f instanceof BlockFigure)) {
				continue;
			}
			Block blk = ((BlockFigure) f).getBlock();
			if (blk.getClass() == InputBlock.class || blk.getClass() == AnalogInputBlock.class) {
				ifcFigures.addAll(((BlockFigure) f).getOutputIfcFigures());

			} else if (blk.getClass() == OutputBlock.class || blk.getClass() == AnalogOutputBlock.class) {
				ifcFigures.addAll(((BlockFigure) f).getInputIfcFigures());

			} else {
				continue;
			}
		}
		for (Figure f : ifcFigures) {
			Collection<FigureConstraint> fcList = ((ConnectorConstraint) f.getConstraint()).getConnectionLineConstraints();
			for (FigureConstraint fc : fcList) {
				((ConnectionFigure) fc.getFigure()).updateConnection();
			}
		}
	}

	/**
	 * The drawing must be a LogoDrawingUDF; the edit figure and wiring diagram are taken from it,
	 * and null is returned if it has none. The four flag combinations select input or output, and
	 * digital or analog block types. The returned figure may be null if handleWizardConnected
	 * rejects the block. Afterwards the lists are re-sorted by position.
	 */
	public MiniBlockFigure addMiniBlockFigure(Boolean input, Boolean analog, Point point) {

		MiniBlockFigure mini = null;
		EditUDFFigure figure = ((LogoDrawingUDF) this.drawing()).getEditUDFFigure();
		if (figure == null) {
			return mini;
		}

		Block block = null;
		if (input) {
			if (analog) {
				block = new AnalogInputBlock(figure.getWiringDiagramUDF());
			} else {
				block = new InputBlock(figure.getWiringDiagramUDF());
			}
		} else {
			if (analog) {
				block = new AnalogOutputBlock(figure.getWiringDiagramUDF());
			} else {
				block = new OutputBlock(figure.getWiringDiagramUDF());
			}
		}

		mini = handleWizardConnected(block, point);

		refineLocation();
		return mini;
	}

	/**
	 * Sorts the input and output figures and their blocks by vertical position.
	 */
	public void refineLocation() {
		// This is an insertion sort by the top edge of each figure's display box, applied to the
		// figure vector and the connector block vector together. It requires both lists to hold
		// the same blocks in the same order. The comparison is a strict greater-than, so figures
		// at equal heights keep their order. Example: figures at y = 50, 20, 40 become 20, 40, 50,
		// and their blocks move the same way.
		Vector<BlockFigure> fInputfigures = getInputfigures();
		Vector<BlockFigure> fOutputfigures = getOutputfigures();
		Vector<Block> inputBlocks = fUDF_WD.getInConnectorBlocks();
		Vector<Block> outputBlocks = fUDF_WD.getOutConnectorBlocks();
		BlockFigure temp;
		Block block;
		int out = 0;
		for (out = 0; out < fInputfigures.size(); out++) {
			temp = fInputfigures.get(out);
			block = inputBlocks.get(out);
			int in;
			for (in = out; in > 0 && fInputfigures.get(in - 1).displayBox().y > temp.displayBox().y; in--) {
				fInputfigures.set(in, fInputfigures.get(in - 1));
				inputBlocks.set(in, inputBlocks.get(in - 1));
			}
			fInputfigures.set(in, temp);
			inputBlocks.set(in, block);
		}
		out = 0;
		for (out = 0; out < fOutputfigures.size(); out++) {
			temp = fOutputfigures.get(out);
			block = outputBlocks.get(out);
			int in;
			for (in = out; in > 0 && fOutputfigures.get(in - 1).displayBox().y > temp.displayBox().y; in--) {
				fOutputfigures.set(in, fOutputfigures.get(in - 1));
				outputBlocks.set(in, outputBlocks.get(in - 1));
			}
			fOutputfigures.set(in, temp);
			outputBlocks.set(in, block);
		}
	}

	@Override
	public Figure removeFromDrawing(Figure figure) {

		// After removal the remaining edge figures and the connection lines are re-laid out. The
		// return value is always null.
		remove(figure);
		layout();
		return null;
	}

	/**
	 * @param figure
	 */
	@Override
	public void remove(Figure figure) {

		// When the figure is a tracked edge figure, it is also detached as an observer and from
		// its container, and its block is dropped from the matching connector list, which keeps
		// the parallel lists aligned. Any other child is only removed by the superclass.
		super.remove(figure);
		if (fInputfigures.contains(figure)) {
			figure.deleteObserver(this);
			figure.setContainer(null);
			fInputfigures.remove(figure);
			fUDF_WD.getInConnectorBlocks().remove(((BlockFigure) figure).getBlock());
		} else if (fOutputfigures.contains(figure)) {
			figure.deleteObserver(this);
			figure.setContainer(null);
			fOutputfigures.remove(figure);
			fUDF_WD.getOutConnectorBlocks().remove(((BlockFigure) figure).getBlock());
		}
	}

	public void setEditArea(Rectangle rect) {
		udfContainer.displayBox(rect);
		layout();
	}

	public Rectangle getEditArea() {
		return udfContainer.displayBox();
	}

	/**
	 * check the point is or not in UDFBox or connector figure
	 */
	@Override
	public boolean containsPoint(int x, int y) {
		// The figure counts as hit anywhere inside the UDF box, on the name text, on either
		// connector strip, or on any edge figure.
		if (getEditArea().contains(x, y) || blockTextFigure.containsPoint(x, y) || getUDFLeftConnectorFigure().containsPoint(x, y) || getUDFRightConnectorFigure().containsPoint(x, y) || getMiniFigureHavePoint(x, y) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Inputs are checked before outputs; the first edge figure whose box contains the point is
	 * returned, or null if none does.
	 */
	public Figure getMiniFigureHavePoint(int x, int y) {
		for (int i = 0; i < fInputfigures.size(); i++) {
			boolean inContains = fInputfigures.get(i).displayBox().contains(x, y);
			if (inContains)
				return fInputfigures.get(i);
		}
		for (int i = 0; i < fOutputfigures.size(); i++) {
			boolean outContains = fOutputfigures.get(i).displayBox().contains(x, y);
			if (outContains)
				return fOutputfigures.get(i);
		}
		return null;
	}

	public boolean havePointOnBorder(int x, int y) {
		int margin = ((UDFBoxFigure) udfContainer).getStrokeWidth();
		// The inner box spans from the right edge of the left connector strip to the left edge of
		// the right strip, and it is inset vertically by the stroke width at top and bottom. Any
		// point outside it, including points far outside the UDF box, counts as being on the
		// border.
		Rectangle inBox = new Rectangle(getUDFLeftConnectorFigure().displayBox().x + getUDFLeftConnectorFigure().displayBox().width, getEditArea().y + margin, getUDFRightConnectorFigure().displayBox().x - getUDFLeftConnectorFigure().displayBox().x - getUDFLeftConnectorFigure().displayBox().width, udfContainer.displayBox().height - margin * 2);
		return !inBox.contains(x, y);
	}

	/**
	 * Block text that is drawn with a leading "#".
	 */
	public class MiniBlockTextFigure extends BlockTextFigure {

		@Override
		protected int drawNextLine(Graphics g, FontMetrics metrics, int offset, String text) {
			// The "#" is added only when drawing; the stored text is unchanged.
			return super.drawNextLine(g, metrics, offset, "#" + text);
		}
	}

	/**
	 * Small figure of an input or output block on the border of the UDF box.
	 */
	public class MiniBlockFigure extends BlockFigure {

		private static final long serialVersionUID = 3534417907173499552L;

		/**
		 * @param block
		 * @param origin
		 */
		public MiniBlockFigure(Block block, Point origin) {
			super(block, origin);
		}

		public MiniBlockFigure() {
		};

		@Override
		public FigureConstraint createConstraint() {
			return new MiniBlockConstraint(this);
		}

		@Override
		public void setInputName() {

			LogoDrawing drawing = (LogoDrawing) drawing();
			if (drawing == null) {
				return;
			}
			String text = getBlock().getUserDefinedName();
			if (text != null && text.length() > 0) {
				getBlockTextFigure().setText(getBlockTextFigure().getText() + "(" + text + ")");
			}
		}

		/**
		 * Without a block nothing is built. An InputBlock gets output connector figures and every
		 * other block gets input connector figures, so each edge figure shows a single stub facing
		 * into the box. layout() depends on the parameter text group that is added just before it.
		 */
		protected void createBlockFigureComponents() {
			if (fBlock == null) {
				return;
			}
			addImageFigure();
			if (fBlock instanceof InputBlock) {
				addOutputFigures();
			} else {
				addInputFigures();
			}
			addConnectorNameFigure();
			addBlockTextFigure();
			addParameterTextFigure();

			layout();
		}

		@Override
		protected void addImageFigure() {
			// The image is never painted. drawGhost fills its box with a color: the configured
			// fb.background.color (falling back to fImageColor) when the block has connected
			// blocks. It uses gray when an exact InputBlock's first out connector, or an exact
			// OutputBlock's first in connector, is not connectable. In every other case it uses
			// green. The previous graphics color is restored afterwards.
			Image image = new BufferedImage(getMiniFigureWidth(), getMiniFigureHeight(), BufferedImage.TYPE_3BYTE_BGR);

			ImageFigure imageFigure = new PrintImageFigure(image, null, new Point(fDisplayBox.x, fDisplayBox.y)) {
				private static final long serialVersionUID = -6067323685071051651L;

				@Override
				protected void drawGhost(Graphics g, BlockFigure blockFigure) {
					Color oldColor = g.getColor();
					Rectangle rect = displayBox();
					if (MiniBlockFigure.this.fBlock.getConnectedBlocks().size() > 0) {
						g.setColor(Util.getColor("fb.background.color", fImageColor));
					} else if (((MiniBlockFigure.this.getBlock().getClass() == InputBlock.class) && !MiniBlockFigure.this.getBlock().getOutConnector(0).isConnectable()) || (MiniBlockFigure.this.getBlock().getClass() == OutputBlock.class && !MiniBlockFigure.this.getBlock().getInConnector(0).isConnectable())) {
						g.setColor(Color.GRAY);
					} else {
						g.setColor(Color.GREEN);
					}

					g.fillRect(rect.x, rect.y, rect.width, rect.height);
					g.setColor(oldColor);

				};
			};
			add(imageFigure, "imageFigureGroup");
		}

		@Override
		protected void addBlockTextFigure() {
			BlockTextFigure blockTextFigure = new MiniBlockTextFigure();
			String blockName = fBlock.getUserDefinedName();
			// A user-defined name, when present, is shown in parentheses after the block number,
			// giving text such as the number followed by "(name)". The figure listens for later
			// name changes.
			if (blockName == null || blockName.equals("")) {
				blockName = "";
			} else {
				blockName = "(" + blockName + ")";
			}

			blockTextFigure.setText(fBlock.getNumberString() + blockName);
			if (fBlock != null) {
				fBlock.addBlockNameChangedListener(this);
			}
			add(blockTextFigure, "blockNumberFigureGroup");
		}

		/**
		 * Lays out the image, connectors, number text and parameter text.
		 */
		@Override
		protected void layout() {

			List inConnectorGroup = (List) getGroupFiguresMap().get("inConnectorFigureGroup");
			int inputCount = 0;
			if (inConnectorGroup != null) {
				inputCount = inConnectorGroup.size();
			}
			layoutImageFigure();
			Rectangle imageBox = getImageFigure().displayBox();
			// Example: an image at (24,100) of size 12 by 6 gives yPos = 103. The input stub then
			// runs from (18,103) to (24,103), and the output stub from (36,103) to (42,103), so
			// each stub is 6 pixels long at the image's vertical middle.
			int yPos = imageBox.y + imageBox.height / 2;
			if (inputCount > 0) {
				InputIfcFigure inIfcFigure = (InputIfcFigure) inConnectorGroup.get(0);
				inIfcFigure.setPoints(new Point(imageBox.x - 6, yPos), new Point(imageBox.x, yPos));
				inIfcFigure.getConstraint().move(new Dimension(0, 0));
			}
			List outConnectorGroup = (List) getGroupFiguresMap().get("outConnectorFigureGroup");
			if (outConnectorGroup != null && outConnectorGroup.size() > 0) {
				OutputIfcFigure outIfcFigure = (OutputIfcFigure) outConnectorGroup.get(0);
				outIfcFigure.setPoints(new Point(imageBox.x + imageBox.width, yPos), new Point(imageBox.x + imageBox.width + 6, yPos));
			}
			Rectangle textBox = getBlockTextFigure().displayBox();
			// The number text is centered above the image. The connector name text follows it on
			// the right, and the parameter text is placed at the image's top-left corner.
			textBox.setLocation(imageBox.x + (imageBox.width - textBox.width) / 2, imageBox.getLocation().y - textBox.height);
			getBlockTextFigure().basicDisplayBox(textBox);
			Rectangle connectorNameDisplayBox = fCCFigure.displayBox();
			connectorNameDisplayBox.setLocation(textBox.x + textBox.width, textBox.y);
			fCCFigure.basicDisplayBox(connectorNameDisplayBox);
			ParameterTextFigure parameterTextFigure = (ParameterTextFigure) ((List) getGroupFiguresMap().get("parameterFigureGroup")).get(0);
			Rectangle parameterDisplayBox = parameterTextFigure.displayBox();
			parameterDisplayBox.setLocation(imageBox.getLocation());
			parameterTextFigure.displayBox(parameterDisplayBox);
		}

		@Override
		protected void layoutImageFigure() {
			ImageFigure imageFigure = getImageFigure();
			Rectangle imageBox = imageFigure.displayBox();
			imageFigure.basicDisplayBox(imageBox);
		}

		@Override
		public void moveAlignmentAnchorTo(Point destinationPoint) {
			// The destination is not used; moving by zero leaves the figure where it is during
			// alignment.
			moveBy(0, 0);
		}
	}

	@Override
	public Rectangle displayBox() {
		// The result is the union of the children's boxes, starting from the first child's box.
		// With no children it is null.
		Rectangle box = null;
		for (Object o : fFigures) {
			if (box == null) {
				box = ((Figure) o).displayBox();
			} else {
				box.add(((Figure) o).displayBox());
			}
		}
		return box;
	}

	public WiringDiagramUDF getWiringDiagramUDF() {
		return this.fUDF_WD;
	}

	public BlockTextFigure getIdTextFigure() {
		return blockTextFigure;
	}

	public RectangleFigure getUDFBoxFigure() {
		return udfContainer;
	}

	@Override
	public void moveBy(int x, int y) {
		// The superclass moves every child by the delta. layout() then re-pins the edge figures
		// and the name text to the moved UDF box.
		super.moveBy(x, y);
		layout();
	}

	@Override
	public void read(StorableInput input) {
	}

	@Override
	public void write(StorableOutput output) {
	}

	/**
	 * @return the input figures
	 */
	public Vector<BlockFigure> getInputfigures() {
		return fInputfigures;
	}

	/**
	 * @return the output figures
	 */
	public Vector<BlockFigure> getOutputfigures() {
		return fOutputfigures;
	}

	/**
	 * @param wd the wiring diagram to set
	 */
	public void setWiringDiagram(WiringDiagramUDF wd) {
		this.fUDF_WD = wd;
	}

	public MiniBlockFigure getMiniBlockFigure(Block ioBlock) {
		// Blocks whose class is exactly InputBlock or AnalogInputBlock are searched among the
		// input figures, and every other block among the outputs. A match needs the same block
		// instance; null means no figure holds it.
		BlockFigure figure = null;
		if (ioBlock.getClass() == InputBlock.class || ioBlock.getClass() == AnalogInputBlock.class) {
			for (Iterator<BlockFigure> it = getInputfigures().iterator(); it.hasNext();) {
				figure = it.next();
				if (figure.getBlock() == ioBlock) {
					return (MiniBlockFigure) figure;
				}
			}
		} else {
			for (Iterator<BlockFigure> it = getOutputfigures().iterator(); it.hasNext();) {
				figure = it.next();
				if (figure.getBlock() == ioBlock) {
					return (MiniBlockFigure) figure;
				}
			}
		}
		return null;
	}
}
