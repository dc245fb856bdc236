/*
 * Lays out a wiring diagram as block figures on a grid, then draws the wires between them and
 * sizes the drawing. The constructor keeps only the chain ends: output blocks and blocks whose out
 * connectors feed no other block. doLayout walks back from each chain end with a BlockEnumerator
 * and places each block once, at a column and row taken from the enumerator. Columns run
 * leftwards, so the placed figures are shifted right at the end. The in connectors it meets are
 * then wired in createConnections, and the page counts are updated.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.BlockEnumerator;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A LayoutProducer is an algorithmic object that creates a drawer like layout structure based on a given sheave
 * of i/o blocks (outputBlocks). It then relinks and paints the wires (connections). Finally, the drawing is resized.
 */
public class LayoutProducer {
	/**
	 * Negative so that each deeper column lies further left of its successor; calculateDistances
	 * rounds the actual step to a multiple of the grid.
	 */
	protected static int HOR_WIDTH = -75;	// fixed x-distance between two connected blocks
	protected static int VER_HEIGHT = 55;	// fixed y-distance between two connected blocks
	
	public LayoutProducer(DrawingView view, List blockVector) {
		fView = view;
		
		Block block;
		Vector	blockChain = new Vector();
		for(Iterator iter=blockVector.iterator(); iter.hasNext(); ) {
			block = (Block)iter.next();
			// Keeps a block if it is an output block or nothing is connected to its out
			// connectors, so each kept block ends a chain that doLayout enumerates from.
			if(block instanceof OutputBlock || block.getViaOutConnectorConnectedBlocks().isEmpty())
				blockChain.addElement(block);
		}
        fBlocks = new Block[blockChain.size()];
        blockChain.copyInto(fBlocks);
    }
    
    /**
     * dx and dy are the layout's width and height in drawing units. Each count is one more than
     * the whole pages they fill, so an exact multiple also gets an extra page: with a page width
     * of 800, dx 320 gives 1 page and dx 800 gives 2.
     */
    protected void adaptPages(int dx, int dy) {
		LogoDrawing drawing = (LogoDrawing)fView.drawing();
        int pageWidth = (int)(drawing.getPageDimension().getWidth());
        int pageHeight = (int)(drawing.getPageDimension().getHeight());

        // horizontal and vertical page count
        int horPageCount = dx / pageWidth + 1;
        int verPageCount = dy / pageHeight + 1;
        ((LogoDrawingView)fView).setSize(new Dimension(dx,dy));
		DrawingProperties prop = drawing.getWiringDiagram().getDrawingProperties();
        prop.setPagesHorizontal(horPageCount);
        prop.setPagesVertical(verPageCount);
    }
	
	/**
	 * Output blocks count as unplaced only at column 1, where they start their own chain, so an
	 * output block met deeper in another chain never gets a second figure. Other blocks count as
	 * placed once any created figure holds an equal block, which is searched from the newest
	 * figure backwards.
	 */
	protected boolean blockProcessed(Block block, int column) {
		if (block instanceof OutputBlock) {
			if (column == 1) 
				return false;
			else
				return true;
		}
		BlockFigure figure;
		boolean retValue = false;
		for (int i=fCreatedFigures.size()-1; i>=0; i--) {
			figure = (BlockFigure)fCreatedFigures.get(i);
			Block b = figure.getBlock();
			if (b.equals(block)) {
				retValue = true;
				break;
			}
		}
		return retValue;
    }

	/**
    * connects the block figures
	*/
	protected void createConnections() {
		InputIfcFigure inConn = null;
		OutputIfcFigure outConn = null;
		InBlockConnector inBlockConn = null;
		OutBlockConnector outBlockConn = null;
		for (int i=0; i<fConnectionsToCreate.size(); i++) {
			inBlockConn = (InBlockConnector) fConnectionsToCreate.get(i);
            outBlockConn = inBlockConn.getLinkedConnector();
            inConn = getInputIfcFigure(inBlockConn);
            outConn = getOutputIfcFigure(outBlockConn);
			if (inConn != null && outConn != null) {
				Connector conn1 = inConn.connectorAt(0,0);
				Connector conn2 = outConn.connectorAt(0,0);
				FixedElbowConnection connection = new FixedElbowConnection();
				connection.connectStart(conn2);
				connection.connectEnd(conn1);
				connection.updateConnection();
				connection.moveBy(fXMoveBy, 0);
				fView.add(connection);
			}
		}
	}

    private InputIfcFigure getInputIfcFigure(InBlockConnector connector) {
        InputIfcFigure figure = null;
        for (int i=fCreatedFigures.size()-1; i>=0; i--) {
            figure = ((BlockFigure)fCreatedFigures.get(i)).getInputIfcFigure(connector);
            if (figure != null) {
                Block b = ((BlockFigure)fCreatedFigures.get(i)).getBlock();
                int position = b.getInConnectorPosition(connector);
                // Offsets the wire by the connector's position on its block: position 0 gives -10,
                // position 2 gives +10. This is read by createConnections through a field.
                fXMoveBy = -10 + position * 10;
                break;
            }
        }
        
        return figure;
    }

	private OutputIfcFigure getOutputIfcFigure(OutBlockConnector connector) {
		OutputIfcFigure figure = null;
		for (int i=fCreatedFigures.size()-1; i>=0; i--) {
			figure = ((BlockFigure)fCreatedFigures.get(i)).getOutputIfcFigure(connector);
			if (figure != null) {
				break;
			}
		}
		
		return figure;
	}

    /**
    * draws the layout.
    */
	public void layout() {
        calculateDistances();
		// Starts at x 0, with the first row one vertical step down.
		doLayout(0, fVerticalDistance, null);
    }

    /**
    * draws the layout.
    */
	public void layout2(ProgressListener progressListener) {
        calculateDistances();
		// Starts far to the right with a small top margin; the final shift in doLayout removes
		// startX again.
		doLayout(5000, 25, progressListener);
    }

    /**
    * draws the layout.
    */
	private void doLayout(int startX, int startY, ProgressListener progressListener) {
		int rowOffset = 0;	// rows used by the previous block chains
		int actRow = 0;		// for a correct layout
		int maxRow = 0;		// for a correct layout
		
		fView.getSize();
		// Column 1 sits one (negative) step left of startX, and column c sits (c-1) further steps
		// left.
		Point startPoint = new Point(startX+fHorizontalDistance, startY);
		int row = 0;
		
		for (int i=0; i<fBlocks.length; i++) {
			if (progressListener != null) {
                progressListener.increment(1);
            }
			actRow = 0;	
			// Rows already used by earlier chains push this chain below them.
			rowOffset += maxRow;
			maxRow = 0;
			Block block = fBlocks[i];
			Block previousBlock = null;
			Block actBlock = null;

            InBlockConnector inBlockConnector = null;
			for (BlockEnumerator enumeration = new BlockEnumerator(block, false); enumeration.hasMoreElements();) {
				actBlock = enumeration.nextBlock();

                int column = enumeration.getColumn();
				
				if (!blockProcessed(actBlock, column)) {
                    
                    if (column > fDepth) {
                        fDepth = column;
                    }

					Point refPoint = new Point(startPoint);
                    row = enumeration.getRow();
					
					// A row may exceed the highest row used so far in this chain by at most one,
					// so gaps from the enumerator collapse. If enumerator rows are 1, 3, 2, they
					// become 1, 2, 2.
					if (row > actRow) {
						actRow++;
						row = actRow;
					} 
					
                    if (row > maxRow) {
						maxRow = row;
					}

					refPoint.translate((column-1)*fHorizontalDistance, (row-1+rowOffset)*fVerticalDistance);
					Figure f = new BlockFigure(actBlock, refPoint);
					f.moveAlignmentAnchorTo(refPoint);
					
					fCreatedFigures.add(f);
					fView.add(f);
				}
				// The first block of each chain has no predecessor, so only the connectors leading
				// to later blocks are recorded. The contains check keeps shared connectors from
				// being wired twice.
				if (previousBlock != null) {
                    inBlockConnector = enumeration.getInBlockConnector();
					if (!fConnectionsToCreate.contains(inBlockConnector)) {
                        fConnectionsToCreate.add(inBlockConnector);
					}
				}
                previousBlock = actBlock;
            }
		}
        // Moves the leftmost column to x 0 plus one column of margin. With a grid of 10 the step
        // is -80. If fDepth is 3 and startX is 0, column 3 is at -240 and column 1 at -80. The
        // shift of +320 moves them to 80 and 240.
        moveBlocks(-startX - (fDepth + 1) * fHorizontalDistance);
		adaptPages((fDepth+1)*-fHorizontalDistance, (maxRow+rowOffset)*fVerticalDistance);
		createConnections();
		fView.checkDamage();
    }

	/**
	 * Matches the single increment that doLayout makes per chain end.
	 */
	public int getProgressSteps() {
        return fBlocks.length;
    }

    protected void moveBlocks(int xMove) {
        int size = fCreatedFigures.size();
        BlockFigure figure = null;
        for (int i=0; i<size; i++) {
            figure = (BlockFigure) fCreatedFigures.get(i);
            figure.moveBy(xMove, 0);
        }
    }

    /**
     * The grid distance must be positive, or the loops never end. For a grid of 10, the horizontal
     * step becomes -80, the first multiple past -75, and the vertical step becomes 60, the first
     * multiple of at least 55.
     */
    private void calculateDistances() {		// set distances according to grid spacing
		int grid = ((LogoDrawingView) fView).getGridInfo().getDistance();
        fHorizontalDistance = -grid;
		while (fHorizontalDistance > HOR_WIDTH)
			fHorizontalDistance -= grid;
        fVerticalDistance = grid;
		while (fVerticalDistance < VER_HEIGHT)
			fVerticalDistance += grid;
    }

    // member variables
	protected int fVerticalDistance;
    protected int fHorizontalDistance;
	protected DrawingView fView = null;
	protected Block[] fBlocks;
	protected List fCreatedFigures = new ArrayList(30);
	protected List fConnectionsToCreate = new ArrayList(50);
	/**
	 * Set as a side effect of getInputIfcFigure and used by the next connection in
	 * createConnections.
	 */
	protected int fXMoveBy = 0;
	/**
	 * The largest column placed so far. It starts at 1 and is not reset between calls.
	 */
	protected int fDepth = 1;
}
