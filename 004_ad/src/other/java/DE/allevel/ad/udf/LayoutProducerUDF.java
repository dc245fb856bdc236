/*
 * Lays out blocks for the UDF editor. Each start block is walked with a BlockEnumerator, and every
 * block not yet processed is placed on a column and row grid. Deputy blocks become
 * UDFBlockFigures, and other blocks become BlockFigures added to the view. Plain and analog input
 * and output blocks leave the grid: they become mini figures stacked on the left and right edges
 * of the edit frame. Followed connectors are queued during the walk. The blocks are then shifted,
 * the pages resized and the connections drawn, and moveBlocks grows the UDF box to fit the moved
 * blocks.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.BlockEnumerator;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.util.LayoutProducer;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

public class LayoutProducerUDF extends LayoutProducer {

	public LayoutProducerUDF(DrawingView view, List blocks) {
		super(view, blocks);
		
		LogoDrawingUDF logoDrawingUDF = (LogoDrawingUDF)view.drawing();
		EditUDFFigure udfFigure = logoDrawingUDF.getEditUDFFigure();
		Rectangle uArea = udfFigure.getEditArea();
		// The inherited VER_HEIGHT takes the top edge of the edit area.
		VER_HEIGHT = uArea.y;
	}

	protected void doLayout(int startX, int startY, ProgressListener progressListener) {
		// rowOffset adds up the rows used by earlier start blocks, rowMax is the deepest row of
		// the current one, and rowLast caps how far rows may jump.
		int rowOffset = 0;
		int rowMax = 0;
		int rowLast = 0;
		Point startPoint = new Point(startX + fHorizontalDistance, startY);
		int row = 0;		

		EditUDFFigure editUDFFigure = ((LogoDrawingUDF) fView.drawing()).getEditUDFFigure();
		int miniXLocation = editUDFFigure.getEditArea().x - editUDFFigure.getMiniFigureWidth() / 2;
		int miniLeftYLocation = editUDFFigure.getUDFLeftConnectorFigure().displayBox().y;
		int miniRightYLocation = editUDFFigure.getUDFLeftConnectorFigure().displayBox().y;
		for (int i = 0; i < fBlocks.length; ++i) {
			if (progressListener != null) {
				progressListener.increment(1);
			}

			rowLast = 0;
			// If the first tree used 3 rows, the second tree starts at rowOffset 3.
			rowOffset += rowMax;
			rowMax = 0;

			Block block = fBlocks[i];
			Block previousBlock = null;
			Block actBlock = null;
			InBlockConnector inBlockConnector = null;
			OutBlockConnector outBlockConnector = null;

			BlockEnumerator enumeration = new BlockEnumerator(block, false);
			while (enumeration.hasMoreElements()) {
				actBlock = enumeration.nextBlock();
				int column = enumeration.getColumn();
				if (!this.blockProcessed(actBlock, column)) {
					if (column > fDepth) {
						fDepth = column;
					}
					Point refPoint = new Point(startPoint);
					row = enumeration.getRow();

					// Rows grow one step at a time: a reported row 4 after rowLast 1 becomes row
					// 2.
					if (row > rowLast) {
						rowLast++;
						row = rowLast;
					}
					if (row > rowMax) {
						rowMax = row;
					}
					// For example, column 2, row 1 and rowOffset 3 move the point one horizontal
					// distance and three vertical distances from startPoint.
					refPoint.translate((column - 1) * fHorizontalDistance, (row - 1 + rowOffset) * fVerticalDistance);

					Figure f = null;
					if (actBlock instanceof DeputyBlock) {
						f = new UDFBlockFigure(((DeputyBlock) actBlock).getParent(), refPoint);
						fView.add(f);
					} else if (actBlock.getClass() == InputBlock.class || actBlock.getClass() == AnalogInputBlock.class) {
						// x lies half a mini figure's width left of the edit area, and each input
						// steps 20 further down from the connector figure's top.
						refPoint.x = miniXLocation;
						miniLeftYLocation += 20;
						refPoint.y = miniLeftYLocation;
						f = editUDFFigure.new MiniBlockFigure(actBlock, refPoint);
						editUDFFigure.getInputfigures().add((BlockFigure) f);
						editUDFFigure.add(f);
					} else if (actBlock.getClass() == OutputBlock.class || actBlock.getClass() == AnalogOutputBlock.class) {
						// Outputs sit one edit-area width further right and are stacked 20 apart
						// in the same way.
						refPoint.x = miniXLocation + editUDFFigure.getEditArea().width;
						miniRightYLocation += 20;
						refPoint.y = miniRightYLocation;
						f = editUDFFigure.new MiniBlockFigure(actBlock, refPoint);
						editUDFFigure.getOutputfigures().add((BlockFigure) f);
						editUDFFigure.add(f);
					} else {
						f = new BlockFigure(actBlock, refPoint);
						fView.add(f);
					}

					f.moveAlignmentAnchorTo(refPoint);
					// Recorded so that moveBlocks can shift the figure later.
					fCreatedFigures.add(f);
				}
				// Every block after the first queues the in-connector the enumerator just
				// followed, unless either end belongs to a non-deputy block inside a macro block.
				if (previousBlock != null) {
					inBlockConnector = enumeration.getInBlockConnector();
					outBlockConnector = inBlockConnector.getLinkedConnector();
					// macro block have internal connection, don't draw
					if ((!(inBlockConnector.getOwner() instanceof DeputyBlock) && inBlockConnector.getOwner().getWiringDiagram()
							.getMacroBlock(inBlockConnector.getOwner()) != null)
							|| (!(outBlockConnector.getOwner() instanceof DeputyBlock) && outBlockConnector.getOwner().getWiringDiagram()
									.getMacroBlock(outBlockConnector.getOwner()) != null))
						continue;

					// The contains check keeps a connector reached from several start blocks from
					// being queued twice.
					if (!fConnectionsToCreate.contains(inBlockConnector)) {
						fConnectionsToCreate.add(inBlockConnector);
					}
				}
				previousBlock = actBlock;
			}
		}
		// Shifts left by startX plus one column beyond the deepest; with fDepth 3, distance 100
		// and startX 0, xMove is -400. Connections are created only after this move.
		moveBlocks(-startX - (fDepth + 1) * fHorizontalDistance);
		adaptPages((fDepth + 1) * -fHorizontalDistance, (rowMax + rowOffset) * fVerticalDistance);
		createConnections();
		fView.checkDamage();
	}

	protected void moveBlocks(int xMove) {
		int size = fCreatedFigures.size();
		
		LogoDrawingUDF drawing = (LogoDrawingUDF)fView.drawing();
		EditUDFFigure editUDFFigure = drawing.getEditUDFFigure();
		
		// The bounding rectangle of the moved blocks.
		Rectangle allRectangle = new Rectangle();
		for (int i = 0; i < size; ++i) {
			BlockFigure f = (BlockFigure) fCreatedFigures.get(i);
			// Mini figures stay fixed, and the bounds are taken before the move, so only their
			// width and height are used.
			if (!(fCreatedFigures.get(i) instanceof EditUDFFigure.MiniBlockFigure)) {
				// The input&output blocks is not movable
				allRectangle.add(f.displayBox());
				f.moveBy(xMove, 0);
			}
		}
		
		int width = editUDFFigure.getEditArea().width;
		int height = editUDFFigure.getEditArea().height;
		
		// The box never shrinks below the edit area: with an edit area 400 wide and blocks
		// spanning 550, the box becomes 550 wide.
		if (allRectangle.width > editUDFFigure.getEditArea().width) {
			width = allRectangle.width;
		}
		
		if (allRectangle.height > editUDFFigure.getEditArea().height) {
			height = allRectangle.height;
		}
		
		// The box stays anchored at the edit area's top-left corner.
		editUDFFigure.getUDFBoxFigure().displayBox(
			new Point(editUDFFigure.getEditArea().x, editUDFFigure.getEditArea().y),
		    new Point(editUDFFigure.getEditArea().x + width, editUDFFigure.getEditArea().y + height));
	}

}
