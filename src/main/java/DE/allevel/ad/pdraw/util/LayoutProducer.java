/*
 * Lays out a wiring diagram's blocks automatically in a drawing view. The constructor picks the
 * start blocks, and layout() or layout2() first derive the spacing from the view's grid. doLayout
 * then walks from each start block with a BlockEnumerator, places one figure per block not yet
 * placed on a column/row grid that grows westwards, and collects the input connectors to wire up.
 * Afterwards it shifts all figures into view, sizes the view and page counts, and draws elbow
 * connections and parameter lines. The created figures, pending connectors, fDepth and fXMoveBy
 * accumulate across calls and are never cleared.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.BlockEnumerator;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.standard.FigureTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.ParameterBoxManager;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockFigure;

import java.awt.Dimension;
import java.awt.Point;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LayoutProducer {
    /**
     * Set by calculateDistances to a grid multiple of at least VER_HEIGHT.
     */
    protected int fVerticalDistance;
    /**
     * Set by calculateDistances; negative, so each deeper column sits further left.
     */
    protected int fHorizontalDistance;
    protected int HOR_WIDTH=-75; // minimum horizontal distance between columns (columns run westwards)
    protected int VER_HEIGHT=55; // minimum vertical distance between rows
    protected DrawingView fView = null;
    protected Block[] fBlocks;

    /**
     * Figures placed so far; blockProcessed and the interface-figure lookups search it.
     */
    protected List fCreatedFigures = new ArrayList(30);
    /**
     * InBlockConnectors whose connections are drawn after placement, kept free of duplicates.
     */
    protected List fConnectionsToCreate = new ArrayList(50);
    /**
     * Side result of getInputIfcFigure, read straight afterwards in createConnections.
     */
    protected int fXMoveBy = 0;
    protected int fDepth = 1; // deepest column reached so far

    public LayoutProducer(DrawingView view, InputStream input) {
    }

    public LayoutProducer(DrawingView view, List blocks) {
        fView = view;
        Vector outputBlocksVector = new Vector();
        Iterator e = blocks.iterator();
        Block b;
        while (e.hasNext()) {
            b = (Block) e.next();
            // Take all output blocks and all blocks whose outputs are not
            // connected as starting points; of the other blocks only UDF
            // blocks are taken.
            if ( !(b instanceof OutputBlock) && (!b.getViaOutConnectorConnectedBlocks().isEmpty()) ){
                if (b instanceof UDFBlock) {
                    outputBlocksVector.addElement(b);
                }
            } else {
                outputBlocksVector.addElement(b);
            }
        }
        // The array keeps the list's order, which sets the order the trees are stacked in and the
        // progress step count.
        fBlocks = new Block[ outputBlocksVector.size() ];
        outputBlocksVector.copyInto(fBlocks);
    }

    /**
     * Page counts use integer division plus one: width 1500 with 1000-wide pages gives 2, and
     * exactly 2000 gives 3.
     */
    protected void adaptPages(int width, int height) {
        LogoDrawing drawing = (LogoDrawing) fView.drawing();
        int pageWidth = (int)drawing.getPageDimension().getWidth();
        int pageHeight= (int)drawing.getPageDimension().getHeight();
        int horPageCount = width / pageWidth + 1;
        int verPageCount = height / pageHeight + 1;

        // Das LogoDrawingView wird auf die korrekte Größe eingestellt.
        ((LogoDrawingView)fView).setSize(new Dimension(width,height));

        DrawingProperties prop = drawing.getWiringDiagram().getDrawingProperties();
        prop.setPagesHorizontal(horPageCount);
        prop.setPagesVertical(verPageCount);
    }

    /**
     * Decides whether a block must not get a new figure. An OutputBlock counts as unprocessed only
     * in column 1, where it is a start block. A DeputyBlock is checked through its parent. A block
     * inside a macro, or one without a wiring diagram, always counts as processed. Other blocks
     * count as processed once a created figure holds them.
     */
    protected boolean blockProcessed(Block block, int column) {
        Block b;
        if (block instanceof OutputBlock) {
            if (column==1) {
                return false;
            } else {
                return true;
            }
        }
        if (block instanceof DeputyBlock) {
            block=((DeputyBlock)block).getParent();
        }
        
        // Checks if the block is a "normal block".
        if (block.getWiringDiagram()!=null) {
            if (block.getWiringDiagram().getMacroBlock(block)==null) {
                boolean retValue=false;
                for (int i=fCreatedFigures.size()-1; i>=0; i--) {
                   b= ( (BlockFigure) fCreatedFigures.get(i)).getBlock();
                   if(b.equals(block)) {
                       retValue=true;
                       break;
                   }
                }
                return retValue;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Wires each collected input connector to its linked output connector. Both interface figures
     * are looked up among the created figures, and the connection runs from output to input.
     */
    protected void createConnections(){
        InBlockConnector inBlockConnector = null;
        OutBlockConnector outBlockConnector = null;
        InputIfcFigure inputIfcFigure = null;
        OutputIfcFigure outputIfcFigure = null;

        for (int i=0; i<fConnectionsToCreate.size(); i++) {
            inBlockConnector = (InBlockConnector) fConnectionsToCreate.get(i);
            outBlockConnector = inBlockConnector.getLinkedConnector();
            inputIfcFigure = getInputIfcFigure(inBlockConnector);
            outputIfcFigure = getOutputIfcFigure(outBlockConnector);
            // A pair is skipped when either end has no placed figure.
            if (inputIfcFigure != null  &&  outputIfcFigure != null ){
                Connector conn1 = inputIfcFigure.connectorAt(0,0);
                Connector conn2 = outputIfcFigure.connectorAt(0,0);
                FixedElbowConnection connection = new FixedElbowConnection();
                connection.connectStart(conn2);
                connection.connectEnd(conn1);
                connection.updateConnection();
                // fXMoveBy was just set by getInputIfcFigure for this same connector.
                connection.moveBy(fXMoveBy, 0);
                fView.add(connection);
            }
        }
    }

    private InputIfcFigure getInputIfcFigure(InBlockConnector connector) {
        InputIfcFigure inputIfcFigure = null;
        for (int i=fCreatedFigures.size()-1; i>=0; i--) {
            inputIfcFigure = ((BlockFigure)fCreatedFigures.get(i)).getInputIfcFigure(connector);
            if (inputIfcFigure != null){
                // inputIfcFigure is in a block. The position of the inputIfcFigure decides about
                // the x-translation.
                // With fXMoveBy the connection will be moved (see createConnections)
                int position;
                Block b;
                b = ((BlockFigure)fCreatedFigures.get(i)).getBlock();
                position = b.getInConnectorPosition(connector);
                // Shifts the line by the connector's position, e.g. position 1 gives 0 and
                // position 3 gives 20.
                fXMoveBy = -10 + (position * 10);
                break;
            }
        }
        return inputIfcFigure;
    }

    /**
     * Searches newest figures first and returns null when no figure owns the connector.
     */
    private OutputIfcFigure getOutputIfcFigure(OutBlockConnector connector) {
        OutputIfcFigure outputIfcFigure = null;
        for (int i=fCreatedFigures.size()-1; i>=0; i--) {
            outputIfcFigure = ((BlockFigure)fCreatedFigures.get(i)).getOutputIfcFigure(connector);
            if (outputIfcFigure != null) break;
        }
        return outputIfcFigure;
    }

    /**
     * Standard layout method (the blocks are laid out beginning at x = 0)
     */
    public void layout() {
        calculateDistances();
        doLayout(0, fVerticalDistance, null);
    }

   /**
    * Layout method beginning at x = 5000 which reports its progress
    * @param bar
    * receives one increment per start block, may be null
    */
    public void layout2(ProgressListener bar) {
        calculateDistances();
        doLayout(5000, 25, bar);
    }

    /**
     * Places every start block's tree below the previous one. rowOffset grows by the rows the last
     * tree used. smallestHrow adds 50 pixels after each tree that holds a parameter box. Within a
     * tree, hrow grows by 40 for each parameter box and pushes later figures left, and blockCount
     * keeps the largest hrow.
     */
    protected void doLayout(final int startx, final int starty, ProgressListener theListener) {
        int rowOffset = 0; //Global Offset
        int rowMax = 0; //counter
        int rowLast = 0; //with this value we can avoid gaps between rows
        Point startPoint = new Point(startx+fHorizontalDistance, starty);
        int row = 0;
        int hrow = 0;   // horizontal offset caused by blocks with a parameter box
        int smallestHrow = 0;   // vertical offset caused by rows with parameter boxes
        int blockCount = 0;   // largest horizontal offset of all rows

        for (int i = 0; i < fBlocks.length; i++) {
            hrow=0;
            if (theListener!=null) theListener.increment(1);  // update the layoutprogressbar
            rowLast=0;
            rowOffset = rowOffset + rowMax;
            rowMax = 0;
            Block block = fBlocks[i];
            Block lastBlock = null;
            Block actBlock = null;
            InBlockConnector inConnector = null;
            OutBlockConnector outConnector = null;
            BlockEnumerator enumeration = new BlockEnumerator(block, false);
            while (enumeration.hasMoreElements()) {
                actBlock = enumeration.nextBlock();
                int column = enumeration.getColumn();
                if (!blockProcessed(actBlock, column)) {
                    if (column > fDepth) {
                        fDepth = column;
                    }
                    Point refPoint = new Point(startPoint);
                    row = enumeration.getRow();
                    // Rows advance at most one past the last used row, so an enumerator row of 5
                    // after row 2 becomes 3, which closes gaps.
                    if (row > rowLast){
                        rowLast++;
                        row=rowLast;
                    }
                    if (row > rowMax){
                        rowMax = row;
                    }
                    // With a horizontal distance of -80 and a vertical distance of 60, column 2,
                    // row 1 and rowOffset 0 land 80 left of startPoint and 0 down.
                    refPoint.translate( (column - 1) * fHorizontalDistance,  (row-1+rowOffset) * fVerticalDistance + smallestHrow);
                    Figure f = null;
                    if (actBlock instanceof DeputyBlock) {
                        f = new UDFBlockFigure(((DeputyBlock)actBlock).getParent(), refPoint);
                    } else
                    if (actBlock instanceof UDFBlock) {
                        f = new UDFBlockFigure((UDFBlock)actBlock, refPoint);
                    } else {
                        f = new BlockFigure(actBlock, refPoint,  true);
                        if (((BlockFigure)f).getParameterBoxFigure()!=null) {
                          hrow=hrow+40;
                        }
                    }
                    // The current tree's accumulated parameter-box offset is applied to each
                    // figure type, UDF figures included.
                    refPoint.translate(-hrow,0);
                    f.moveAlignmentAnchorTo(refPoint);

                    fCreatedFigures.add(f);
                    fView.add(f);
                }
                // Every enumerated block after the first adds the connector reported by the
                // enumerator, even when the block was already placed. The connector is added only
                // if neither end lies inside a macro, unless that end is a deputy block.
                if (lastBlock != null) {
                    inConnector = enumeration.getInBlockConnector();
                    outConnector = inConnector.getLinkedConnector();

                    if ( ((inConnector.getOwner() instanceof DeputyBlock)|| inConnector.getOwner().getWiringDiagram().getMacroBlock(inConnector.getOwner())==null) &&
                         ((outConnector.getOwner() instanceof DeputyBlock)|| outConnector.getOwner().getWiringDiagram().getMacroBlock(outConnector.getOwner())==null)   ) {
                        if (!fConnectionsToCreate.contains(inConnector)) {
                            fConnectionsToCreate.add(inConnector);
                        }
                    }
                }
                lastBlock = actBlock;
            }// end while enumberation.hasMoreElements()...
            if (hrow>blockCount) blockCount=hrow;
            if (hrow>0) smallestHrow=smallestHrow+50;
        }
        // Brings the westward layout back into positive x. For example, startx 0, fDepth 3,
        // distance -80 and blockCount 40 give a shift of 360, so column 3 moves from -240 to 120.
        // In layout2 the -startx cancels the 5000 start.
        moveBlocks(-startx-(fDepth+1)*fHorizontalDistance+blockCount);
        // The width covers fDepth plus one column; the height uses the last tree's rowMax plus
        // every earlier tree's rows and the parameter-box offsets.
        adaptPages((fDepth + 1) * -fHorizontalDistance, (rowMax + rowOffset) * fVerticalDistance + smallestHrow);
        // Connections come after moveBlocks so that they attach to the figures' final positions.
        createConnections();
        createParameterLines();
        fView.checkDamage();
    }
    
    /**
     * Does nothing unless the hardware supports parameter programming and the reference map has
     * entries. Otherwise it draws the reference lines and then hides every parameter box.
     */
    private void createParameterLines() {
      WiringDiagram wd = ((LogoDrawing)fView.drawing()).getWiringDiagram();
      
      // No parameter programming  
      if (! wd.getHardware().supports("supportParameterProgramming")) {
        return;      
      }
      
      Map<ParameterItem, ParameterItem> blockReferenceMap = ParameterBoxManager.getInstance().getBlockReferenceMap(wd);
      
      if ((blockReferenceMap == null) || blockReferenceMap.isEmpty()) {
        return;     
      }
      
      ParameterBoxManager parameterBoxManager = ParameterBoxManager.getInstance();
      
      parameterBoxManager.drawLinesByMap(blockReferenceMap, (LogoComfort) fView.editor());
      
      // Hide all parameterBoxes
      FigureTool.hideAllParameterBoxes((LogoComfort) fView.editor());
    }
    

    /**
     * Matches the single increment doLayout reports per start block.
     */
    public int getProgressSteps() {
        return fBlocks.length;
    }

    /*
     * moves all created figures by xMove in x direction
     */
    protected void moveBlocks(int xMove) {
        int size = fCreatedFigures.size();
        for (int i = 0; i < size; i++) {
            BlockFigure figure = (BlockFigure)fCreatedFigures.get(i);
            figure.moveBy(xMove, 0);
        }
    }

    /**
     * Rounds the distances to grid multiples, and the loops need a positive grid distance. With
     * grid 20, horizontal steps -20, -40, -60, -80 stop at -80, and vertical steps reach 60.
     */
    private void calculateDistances() {
        int grid = ((LogoDrawingView)fView).getGridInfo().getDistance();

        fHorizontalDistance = -grid;
        while (fHorizontalDistance > HOR_WIDTH) {
            fHorizontalDistance = fHorizontalDistance - grid;
        }
        fVerticalDistance = grid;
        while (fVerticalDistance < VER_HEIGHT) {
            fVerticalDistance = fVerticalDistance + grid;
        }
    }

}
