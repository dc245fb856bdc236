/*
 * Lays out the blocks of a UDF diagram inside the edit area of the drawing's EditUDFFigure. The
 * constructor takes the vertical start from the top of that edit area. doLayout walks each start
 * block with a BlockEnumerator and places a figure per block on a column and row grid. Deputy
 * blocks are drawn as UDFBlockFigures, inputs and outputs as mini figures stacked on the left and
 * right edges, and all other blocks as BlockFigures. It then shifts the figures, sizes the pages,
 * creates the collected connections and draws parameter reference lines. moveBlocks also grows the
 * UDF box to fit the figures.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.BlockEnumerator;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.FigureTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.ParameterBoxManager;
import DE.allevel.ad.pdraw.util.LayoutProducer;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Map;

public class LayoutProducerUDF extends LayoutProducer {
	
	/**
	*  Create a new LayoutProducer for the given editor and block list.
	*/
	public LayoutProducerUDF(DrawingView view, List blocks){
		super(view, blocks);
		
		// The view's drawing must be a LogoDrawingUDF, or this cast throws ClassCastException.
		LogoDrawingUDF logoDrawingUDF= (LogoDrawingUDF) view.drawing();
		EditUDFFigure udfFigure=logoDrawingUDF.getEditUDFFigure();
		Rectangle uArea=udfFigure.getEditArea();
		VER_HEIGHT=uArea.y;
	}

	/**
	*  Perform the actual layout operation.
	*/
	@Override
	protected void doLayout(int startX, int startY, ProgressListener progressListener){
	
		// rowOffset adds up the rows used by earlier block trees, so each tree starts below the
		// one before it. rowMax is the deepest row of the current tree, and rowLast is the last
		// row actually used in it.
		int row, rowOffset = 0, rowMax = 0, rowLast = 0;

		Point startPoint = new Point(startX + fHorizontalDistance, startY);

		Block actBlock, previousBlock;
		InBlockConnector inBlockConnector;
		OutBlockConnector outBlockConnector;
		
		int i, column;
		row = 0;
		EditUDFFigure editUDFFigure = ((LogoDrawingUDF) fView.drawing()).getEditUDFFigure();
		
		// Mini figures are centred on the left edge of the edit area: its x minus half a mini
		// figure width.
		int miniXLocation = editUDFFigure.getEditArea().x-editUDFFigure.getMiniFigureWidth()/2;
		// Each mini figure adds 20 to its side's y counter before it is placed, so the first one
		// sits 20 below the connector figure's top.
		int miniLeftYLocation=editUDFFigure.getUDFLeftConnectorFigure().displayBox().y;
		int miniRightYLocation=editUDFFigure.getUDFLeftConnectorFigure().displayBox().y;
		for (i=0 ; i<fBlocks.length ; i++){
			
			if (progressListener != null)
				progressListener.increment(1);

			rowLast = 0;
			// Example: if the first tree used rows 1 to 3, rowMax is 3, so the next tree's row 1
			// lands at (1 - 1 + 3) * fVerticalDistance.
			rowOffset += rowMax;
			rowMax = 0;
			previousBlock = null;
			
			BlockEnumerator enumeration = new BlockEnumerator(fBlocks[i], false);
			actBlock = null;
			inBlockConnector = null;
			outBlockConnector = null;
			
			// go through list of all block
			//
			while (enumeration.hasMoreElements()) {

				actBlock = enumeration.nextBlock();
				column = enumeration.getColumn();
				if (!blockProcessed(actBlock, column)) {
					
					if (column > fDepth)
						fDepth = column;

					Point refPoint = new Point(startPoint);
					row = enumeration.getRow();
					
					// A row may only be one more than the last row used in this tree. For example,
					// with rowLast 1, an enumerator row of 4 becomes 2, which closes gaps.
					if (row>rowLast){
						rowLast++;
						row = rowLast;
					}
					if (row>rowMax)
						rowMax = row;

					// Column 1, row 1 of the first tree lands exactly on startPoint.
					refPoint.translate((column-1) * fHorizontalDistance, (row - 1 + rowOffset) * fVerticalDistance);
					
					Figure figure=null;
					// A DeputyBlock stands in for its parent UDFBlock, so the figure shows the
					// parent block.
					if(actBlock instanceof DeputyBlock){
						UDFBlock deputyUDFBlock = ((DeputyBlock)actBlock).getParent();
						figure = new UDFBlockFigure(deputyUDFBlock, refPoint);
						fView.add(figure);
					}else{
						// input and output blocks become mini figures at the edges of the edit area
						if(actBlock.getClass()==InputBlock.class || actBlock.getClass()==AnalogInputBlock.class){
							refPoint.x=miniXLocation;
							miniLeftYLocation+=20;
							refPoint.y=miniLeftYLocation;
							// Mini figures are added to the edit UDF figure instead of the view
							// and are kept in its input or output list.
							figure =  editUDFFigure.new MiniBlockFigure(actBlock, refPoint);
							editUDFFigure.getInputfigures().add((BlockFigure)figure);
							editUDFFigure.add(figure);
						}else if(actBlock.getClass()==OutputBlock.class || actBlock.getClass()==AnalogOutputBlock.class){
							refPoint.x=miniXLocation+editUDFFigure.getEditArea().width;
							miniRightYLocation+=20;
							refPoint.y=miniRightYLocation;
							figure =  editUDFFigure.new MiniBlockFigure(actBlock, refPoint);
							editUDFFigure.getOutputfigures().add((BlockFigure)figure);
							editUDFFigure.add(figure);
						}else{
							figure = new BlockFigure(actBlock, refPoint, true);
							fView.add(figure);
						}
					}
					
					
					figure.moveAlignmentAnchorTo(refPoint);
					fCreatedFigures.add(figure);
				}
				// The first block of each tree has no incoming link in this walk. For later steps,
				// the enumerator's current in connector gives the connection, even when the block
				// was already processed.
				if (previousBlock != null) {

					inBlockConnector = enumeration.getInBlockConnector();
					outBlockConnector = inBlockConnector.getLinkedConnector();
					// skip connections whose ends lie inside a macro block
					if (!(inBlockConnector.getOwner() instanceof DeputyBlock) && inBlockConnector.getOwner().getWiringDiagram().getMacroBlock(inBlockConnector.getOwner()) != null) {
						continue;
					}
					if (!(outBlockConnector.getOwner() instanceof DeputyBlock) && outBlockConnector.getOwner().getWiringDiagram().getMacroBlock(outBlockConnector.getOwner()) != null) {
						continue;
					}
					
					// The same connector can be reached from several trees, so it is added only
					// once.
					if (!fConnectionsToCreate.contains(inBlockConnector)){
						fConnectionsToCreate.add(inBlockConnector);
					}
				}
				previousBlock = actBlock;
			}

		}
		// move each block to starting position to ensure correct
		// drawing
		moveBlocks(-startX - ((fDepth + 1) * fHorizontalDistance));
		adaptPages(((fDepth + 1) * -fHorizontalDistance), ((rowMax + rowOffset) * fVerticalDistance));
		// Connections are created only after all figures exist. The reference lines come last,
		// because drawing them hides the parameter boxes.
		createConnections();
		createReferenceLines();
		fView.checkDamage();

	}
	
	
	
	/**
	 * Draw the parameter reference lines, then hide all parameter boxes.
	 */
	private void createReferenceLines(){
		WiringDiagram wd = ((LogoDrawing)fView.drawing()).getWiringDiagram();
		
		// Hardware without the supportParameterProgramming feature gets no reference lines.
		if(!wd.getHardware().supports("supportParameterProgramming")){
			// wd dont support parameter programming
			return;
		}
		
		
		// Each entry links a parameter item to the parameter item it references.
		Map<ParameterItem, ParameterItem> blockReferenceMap = ParameterBoxManager.getInstance().getBlockReferenceMap(wd);
		
		if((blockReferenceMap == null) || (blockReferenceMap.isEmpty())){
			// no parameter reference found
			return;
		}else{
			ParameterBoxManager parameterBoxManager = ParameterBoxManager.getInstance();
			parameterBoxManager.drawLinesByMap(blockReferenceMap, (LogoComfort)fView.editor());
			
			// hide all parameter boxes
			FigureTool.hideAllParameterBoxes((LogoComfort)fView.editor());
			return;
		}
	}
	
	
	
	
	/**
	*  Move the created block figures horizontally and resize the UDF box to fit them.
	*/
	@Override
	protected void moveBlocks(int xMove){
	
		int size = fCreatedFigures.size(); 

		BlockFigure actFig;
		// Mini figures are skipped here, so they keep their edge positions. Like every created
		// figure, they are still cast to BlockFigure first.
		EditUDFFigure editUDFFigure = ((LogoDrawingUDF) fView.drawing()).getEditUDFFigure();
		Rectangle allRectangle=new Rectangle();
		for (int i=0 ; i<size ; i++){
			
			actFig = (BlockFigure)fCreatedFigures.get(i);
			if(fCreatedFigures.get(i) instanceof EditUDFFigure.MiniBlockFigure){
				continue;
			}
			// The union is measured before each figure is shifted.
			allRectangle.add(actFig.displayBox());
			actFig.moveBy(xMove, 0);
			
		}
		
		int width=editUDFFigure.getEditArea().width;
		int height=editUDFFigure.getEditArea().height;
		// The box only grows, never shrinks. For example, an edit width of 300 and a union width
		// of 420 give 420.
		if(allRectangle.width>editUDFFigure.getEditArea().width){
			width=allRectangle.width;
		}
		if(allRectangle.height>editUDFFigure.getEditArea().height){
			height=allRectangle.height;
		}
		// The UDF box stays anchored at the edit area's top-left corner.
		editUDFFigure.getUDFBoxFigure().displayBox(new Point(editUDFFigure.getEditArea().x,editUDFFigure.getEditArea().y), 
				new Point(editUDFFigure.getEditArea().x+width,editUDFFigure.getEditArea().y+height));
	}

}
