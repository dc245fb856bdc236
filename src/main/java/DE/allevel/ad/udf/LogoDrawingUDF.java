/*
 * Drawing for UDF editing that owns one edit frame and one comment text figure. The mini I/O
 * figures live inside the frame rather than in the drawing's own list. figures() merges them back
 * in, so any enumeration sees them. Hit testing and the display box treat the frame specially. The
 * wiring diagram is created lazily from the "udf.hardware" property, with "Logo7UDF" as the
 * default. add and remove keep the frame, the comment and the diagram's connector block lists in
 * step.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.FigureEnumerator;
import CH.ifa.draw.standard.ReverseFigureEnumerator;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class LogoDrawingUDF extends LogoDrawing {
	private transient EditUDFFigure fEditUDFFigure = null;
	private transient UDFCommentTextFigure fUDFCommentTextFigure = null;

	public LogoDrawingUDF() {
		super();
	}

	/**
	 * @param initMacroFrame
	 */
	public LogoDrawingUDF(boolean initMacroFrame) {
		// The frame is built only when initMacroFrame is true; otherwise both fields stay null.
		if (initMacroFrame) {
			addMacroFrame();
		}
	}

	public FigureEnumeration figures() {
		// A fresh list is built on each call: the drawing's figures, then the two connector
		// figures, then the inputs, then the outputs.
		Vector allFigures = new Vector();
		allFigures.addAll(this.getFigures());

		if (fEditUDFFigure != null) {
			allFigures.add(fEditUDFFigure.getUDFLeftConnectorFigure());
			allFigures.add(fEditUDFFigure.getUDFRightConnectorFigure());
			if (fEditUDFFigure.getInputfigures() != null) {
				for (int i = 0; i < fEditUDFFigure.getInputfigures().size(); i++)
					allFigures.add(fEditUDFFigure.getInputfigures().get(i));
			}
			if (fEditUDFFigure.getInputfigures() != null) {
				for (int i = 0; i < fEditUDFFigure.getOutputfigures().size(); i++)
					allFigures.add(fEditUDFFigure.getOutputfigures().get(i));
			}
		}

		return new FigureEnumerator(allFigures);
	}

	public FigureEnumeration figuresReverse() {
		Vector allFigures = new Vector();
		allFigures.addAll(this.getFigures());
		allFigures.add(fEditUDFFigure.getUDFLeftConnectorFigure());
		allFigures.add(fEditUDFFigure.getUDFRightConnectorFigure());
		for (int i = 0; i < fEditUDFFigure.getInputfigures().size(); i++) {
			allFigures.add(fEditUDFFigure.getInputfigures().get(i));
		}
		for (int i = 0; i < fEditUDFFigure.getOutputfigures().size(); i++) {
			allFigures.add(fEditUDFFigure.getOutputfigures().get(i));
		}
		return new ReverseFigureEnumerator(allFigures);
	}

	public Rectangle displayBox() {
		Rectangle box = null;
		// The union of all figure boxes except the frame and the comment; with no such figures it
		// is 60x30 at the origin.
		Iterator k = this.getFigures().iterator();

		while (k.hasNext()) {
			Object f = k.next();
			if (f instanceof EditUDFFigure)
				continue;
			if (f instanceof UDFCommentTextFigure)
				continue;
			if (box == null) {
				box = ((Figure) f).displayBox();
			}
			box.add(((Figure) f).displayBox());
		}
		if (box == null) {
			// no Figures
			box = new Rectangle(60, 30);
		}
		return box;
	}

	/**
	 * Add the edit frame and the comment text figure
	 */
	private void addMacroFrame() {
		// The frame must exist first, because getUDFCommentTextFigure positions the comment from
		// the edit area.
		fEditUDFFigure = new EditUDFFigure((WiringDiagramUDF) getWiringDiagram(), new Point(50, 50));

		add(this.getUDFCommentTextFigure());

		// getUDFCommentTextFigure already added the comment, and a second add of it returns early.
		add(fEditUDFFigure);
	}

	public WiringDiagram getWiringDiagram() {
		if (fWiringDiagram == null) {
			Hardware hardware = null;
			try {
				// If the hardware cannot be loaded, the diagram is still created, with null
				// hardware.
				String hardwareString = LogoProperties.instance().getProperty("udf.hardware", "Logo7UDF");
				hardware = HardwareFactory.getInstance().createInstance(hardwareString);
			}
			catch (IOException ioe) {
				// Todo: Exception handling
				hardware = null;
			}
			// Goes through the override, so an existing frame receives the diagram as well.
			setWiringDiagram(new WiringDiagramUDF(hardware));
		}
		return fWiringDiagram;
	}

	public void setWiringDiagram(WiringDiagram wd) {
		// The diagram must be a WiringDiagramUDF while a frame exists, or the cast fails.
		if (fEditUDFFigure != null) {
			fEditUDFFigure.setWiringDiagram((WiringDiagramUDF) wd);
		}
		super.setWiringDiagram(wd);
	}

	public Figure remove(Figure figure) {
		// The frame cannot be removed; null reports the refusal.
		if (figure instanceof EditUDFFigure) {
			return null;
		}
		super.remove(figure);
		// Removing the comment also clears the UDF block's comment, so the next
		// getUDFCommentTextFigure call builds a new figure.
		if (figure == fUDFCommentTextFigure) {
			((WiringDiagramUDF) this.getWiringDiagram()).getUDFBlock().setComment(null);
			fUDFCommentTextFigure = null;
		}
		return figure;
	}

	/**
	 * Not supported.
	 */
	public synchronized Figure addFigureAt(Figure figure, int index) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Ensures that the figure is added as the last one.
	 */
	public synchronized Figure add(Figure figure) {
		// A mini figure holding an InputBlock instance counts as an input, and any other as an
		// output. It joins the frame and the diagram's connector list, not the drawing list.
		if (figure instanceof EditUDFFigure.MiniBlockFigure) {
			if (((EditUDFFigure.MiniBlockFigure) figure).getBlock() instanceof InputBlock) {
				((WiringDiagramUDF) getWiringDiagram()).getInConnectorBlocks().add(
						((EditUDFFigure.MiniBlockFigure) figure).getBlock());
				this.fEditUDFFigure.getInputfigures().add((BlockFigure) figure);
			} else {
				((WiringDiagramUDF) getWiringDiagram()).getOutConnectorBlocks().add(
						((EditUDFFigure.MiniBlockFigure) figure).getBlock());
				this.fEditUDFFigure.getOutputfigures().add((BlockFigure) figure);
			}
			this.fEditUDFFigure.add(figure);
			figure.setContainer(this.fEditUDFFigure);
		} else {
			// A figure already present is returned without marking the drawing modified.
			if (getFigures().contains(figure)) {
				return figure;
			}
			getFigures().addElement(figure);
			figure.setContainer(this);
		}
		setModified(true);
		return figure;
	}

	public Figure findFigure(int x, int y) {
		// Priority: the comment, then drawing figures in list order, then a mini figure in the
		// frame, then the frame only on its border, so the frame's empty interior hits nothing.
		if (fUDFCommentTextFigure != null && fUDFCommentTextFigure.containsPoint(x, y)) {
			return fUDFCommentTextFigure;
		}

		FigureEnumeration k = new FigureEnumerator(this.getFigures());
		while (k.hasMoreElements()) {
			Figure figure = k.nextFigure();
			if ((figure instanceof EditUDFFigure) ||
			!figure.containsPoint(x, y)) {
				continue;
			}
			return figure;
		}

		if (fEditUDFFigure.containsPoint(x, y)) {
			Figure minifigure = fEditUDFFigure.getMiniFigureHavePoint(x, y);
			if (minifigure != null)
				return minifigure;
			if (fEditUDFFigure.havePointOnBorder(x, y))
				return fEditUDFFigure;
		}
		return null;
	}

	public EditUDFFigure getEditUDFFigure() {
		return fEditUDFFigure;
	}

	public UDFCommentTextFigure getUDFCommentTextFigure() {
		if (fUDFCommentTextFigure == null) {
			fUDFCommentTextFigure = new UDFCommentTextFigure();
			fUDFCommentTextFigure.setText(((WiringDiagramUDF) this.getWiringDiagram()).getUDFBlock().getComment());
			fUDFCommentTextFigure.moveTo(new Point(fEditUDFFigure.getEditArea().x + fEditUDFFigure.getEditArea().width + 20, fEditUDFFigure.getEditArea().y));
			add(fUDFCommentTextFigure);
		}
		return fUDFCommentTextFigure;
	}
	
	public static boolean isUDF_IO(Block block) {
		if(block == null) {
			return false;
		}
		// Exact class match; subclasses do not count.
		return (block.getClass() == InputBlock.class || 
				block.getClass() == AnalogInputBlock.class || 
				block.getClass() == OutputBlock.class ||
				block.getClass() == AnalogOutputBlock.class);
	}
}
