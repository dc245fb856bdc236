/*
 * Lays out a ladder diagram automatically on the view's drawing. layout collects the
 * right-terminal blocks and reorders them so that terminals sharing upstream logic follow one
 * another. It gives every block a column by walking level by level towards the inputs and derives
 * the spacing from the grid. It then builds figures recursively from each terminal back to the
 * left power rail and joins them with elbow connections. The column table, figure table and
 * fMaxRow are shared state filled in this order, so breitensuche and calculateDistances must run
 * before createBlockFigure.
 */
package DE.allevel.ad.kop.app;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.kop.figures.LeftPowerRailFigure;
import DE.allevel.ad.kop.model.LeftPowerRailBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LayoutProducer;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Layout producer for the kop editor
 */
public class LayoutProducerKop extends LayoutProducer {


    protected List blocks;
    /**
     * Lowest row used so far; new figures are placed on at least this row.
     */
    protected int fMaxRow;
    /**
     * Maps each block to its figure, so a block reached along several paths gets a single figure.
     */
    protected Hashtable blockFigures;

    /**
     * Column and row spacing; calculateDistances replaces these defaults on every layout.
     */
    private int fHorizontalDistance = 70;
    private int fVerticalDistance = 50;
    /**
     * Column index per block, filled by breitensuche; a block keeps the first column written for
     * it.
     */
    private Hashtable fBlockFigureColumnDict = new Hashtable();
    private int fHorizontalLineDistance;
    /**
     * Step by which each connection is shifted sideways according to its input index.
     */
    public final static int HORIZONTAL_LINE_DISTANCE = 10;

    public LayoutProducerKop(DrawingView view, List blocks) {
        super(view, blocks);
        this.fView = view;
        this.blocks = blocks;
    }


    private void calculateDistances() {
        int grid = ((LogoDrawingView) fView).getGridInfo().getDistance();

        // smallest multiple of the grid that is at least 60
        int distance = grid;
        // Example: a grid of 8 steps through 8, 16, …, 64, so both distances become 64; a grid of
        // 20 gives 60.
        while (distance < 60) {
            distance += grid;
        }
        fVerticalDistance = distance;
        fHorizontalDistance = distance;

        fHorizontalLineDistance =  grid;
    }

    /**
     * Creates the figure for a block and, recursively, for everything feeding its inputs. The
     * power rail reuses the existing rail figure, and a block already in blockFigures returns its
     * figure. The x position comes from the column table, not from the column argument.
     */
    public Figure createBlockFigure(Block block, int column, int row) {
        if (block instanceof LeftPowerRailBlock) {
            return getLeftPowerRail();
        }
        if (blockFigures.containsKey(block)) {
            return (BlockFigure) blockFigures.get(block);
        }
        // The row argument can only push the block lower, since y uses the larger of it and
        // fMaxRow.
        fMaxRow = Math.max(fMaxRow, row);

        int xPosition = ((Integer) fBlockFigureColumnDict.get(block)).intValue();
        Point destinationPoint = new Point(xPosition * fHorizontalDistance, fMaxRow * fVerticalDistance);
        BlockFigure thisFigure = new BlockFigure(block, destinationPoint);
        thisFigure.moveAlignmentAnchorTo(destinationPoint);
        fView.drawing().add(thisFigure);
        blockFigures.put(block, thisFigure);

        // The first non-rail source stays on the current row; after it rowIncrement is 1, so later
        // sources start one row below the lowest used row. For example, with fMaxRow at 2 after
        // the first branch, the next source goes to row 3.
        int rowIncrement = 0;

        for (int i = 0; i < block.getInConnectorCount(); i++) {

            OutBlockConnectorEnumeration e = block.getInConnector(i).getLinkedConnectors();

            OutBlockConnector outConnector = null;
            Figure previousFigure = null;

            while (e.hasMoreElements()) {
                outConnector = e.nextElement();
                if (outConnector != null) {
                    previousFigure = createBlockFigure(outConnector.getOwner(), column - 1, fMaxRow + rowIncrement);
                    // The rail is joined through its connector at (0, 0) and does not move later
                    // sources down.
                    if (previousFigure instanceof LeftPowerRailFigure) {
                        createConnection(((LeftPowerRailFigure) previousFigure).connectorAt(0, 0),
                                thisFigure.getInputIfcFigure(block.getInConnector(i)).connectorAt(0, 0), i);
                    } else {
                        createConnection(((BlockFigure) previousFigure).getOutputIfcFigure(outConnector).connectorAt(0, 0),
                                thisFigure.getInputIfcFigure(block.getInConnector(i)).connectorAt(0, 0), i);
                        rowIncrement = 1;
                    }
                }
            }
        }
        return thisFigure;
    }

    /**
     * After layout the connection is shifted by (offset - 1) * HORIZONTAL_LINE_DISTANCE, so input
     * 0 moves 10 left, input 1 stays put and input 2 moves 10 right.
     */
    protected void createConnection(Connector start, Connector end, int offset) {
        FixedElbowConnection fec = new FixedElbowConnection();
        fec.connectStart(start);
        fec.connectEnd(end);
        fec.layoutConnection();
        fView.drawing().add(fec);
        fec.moveBy((offset - 1) * HORIZONTAL_LINE_DISTANCE, 0);
    }

    /**
     * Returns the first rail figure found in the drawing, or null if there is none.
     */
    protected LeftPowerRailFigure getLeftPowerRail() {
        FigureEnumeration ee = fView.drawing().figures();
        Figure figure = null;
        while (ee.hasMoreElements()) {
            figure = ee.nextFigure();
            if (figure instanceof LeftPowerRailFigure) return (LeftPowerRailFigure) figure;
        }
        return null;
    }

    public void layout() {
        List blocks = findRightTerminalBlocks(this.blocks);

        // Sort Blocks in order to their placing left to the top
        sortRightTerminals(blocks);
        // breitensuche fills the column table and returns the terminals' column, which is also the
        // highest column used.
        int columns = breitensuche(blocks);

        // calculate the distances of the blocks according to the current grid size
        calculateDistances();

        // determine recursively all  blocks attached to the rightterminal blocks
        int row = 1;
        int column = 0;

        // Row state and the figure table are reset on every run, so each layout starts at row 0
        // with no figures remembered.
        fMaxRow = 0;
        blockFigures = new Hashtable();

        Block block = null;

        Iterator blockEnumeration = blocks.iterator();
        while (blockEnumeration.hasNext()) {
            block = (Block) blockEnumeration.next();

            // Only blocks passing the right-terminal test get figures here; all others are reached
            // through the inputs of these blocks.
            if ((block instanceof OutputBlock)
                    || ((block.getOutConnectorCount() == 0)
                    || (block.getOutConnector(0).getLinkedConnectorsCount() == 0))
                    ||
                    block.getWiringDiagram().isRightTerminal(block)) {
                createBlockFigure(block, column, row);
            }
            // The next terminal starts one row below the lowest row used so far.
            row = fMaxRow + 1;
        }

        ((LogoDrawing) fView.drawing()).updateConnections();

        // Width and height cover columns 0 to columns and rows 0 to fMaxRow; e.g. columns 3 at
        // spacing 60 gives a width of 3 * 60 + 60 = 240.
        adaptPages(columns * fHorizontalDistance + fHorizontalDistance, fMaxRow * fVerticalDistance + fVerticalDistance);
    }

    public void layout2() {
        layout();
    }

    /**
     * A block is a right terminal if it is an output, has no outputs, has nothing linked to its
     * first output, or the wiring diagram marks it as one.
     */
    private List/*Block*/ findRightTerminalBlocks(List blocks) {
        List/*Block*/ rightTerminals = new ArrayList();
        Iterator blockEnumeration = blocks.iterator();
        Block block = null;
        while (blockEnumeration.hasNext()) {
            block = (Block) blockEnumeration.next();
            if ((block instanceof OutputBlock)
                    || (block.getOutConnectorCount() == 0)
                    || (block.getOutConnector(0).getLinkedConnectorsCount() == 0)
                    || block.getWiringDiagram().isRightTerminal(block)) {
                rightTerminals.add(block);
            }
        }
        return rightTerminals;
    }

    // recursive search for attached right terminal blocks
    private void findRightTerminals(Block block, List/*Block*/ rightTerminals, List/*Block*/ visitedBlocks) {

        // From a right terminal only upstream blocks are followed, but from any other block all
        // connected blocks are, so terminals sharing logic are found. Visited blocks and the power
        // rail end the walk.
        if (visitedBlocks.contains(block)) return;
        if ((block instanceof LeftPowerRailBlock)) return;
        visitedBlocks.add(block);

        List connectedBlocks = null;
        if (block.getWiringDiagram() != null && block.getWiringDiagram().isRightTerminal(block)) {
            if (!rightTerminals.contains(block)) {
                rightTerminals.add(block);
            }
            connectedBlocks = block.getViaInConnectorConnectedBlocks();
        } else {
            connectedBlocks = block.getConnectedBlocks();
        }

        Iterator e = connectedBlocks.iterator();
        while (e.hasNext()) {
            findRightTerminals((Block) (e.next()), rightTerminals, visitedBlocks);
        }
    }

    /**
     * Each call gathers the blocks feeding the current level and recurses before assigning, so the
     * furthest level gets column 0. Example: if terminal A is fed by B and B by nothing, the empty
     * level returns -1, B gets 0, A gets 1, and 1 is returned. Inner calls write first, so a block
     * reached at several depths keeps its lowest column.
     */
    private int breitensuche(List toVisit) {
        List newToVisit = new ArrayList();

        Iterator e = toVisit.iterator();
        Block block = null;
        while (e.hasNext()) {
            block = (Block) (e.next());
            newToVisit.addAll(block.getViaInConnectorConnectedBlocks());
        }

        int column = -1;
        if (!toVisit.isEmpty()) {
            column = breitensuche(newToVisit) + 1;
        }

        e = toVisit.iterator();

        while (e.hasNext()) {
            block = (Block) (e.next());

            if (!fBlockFigureColumnDict.containsKey(block)) {
                fBlockFigureColumnDict.put(block, new Integer(column));
            }
        }

        return column;
    }

    /**
     * Pops terminals from a stack, starting with the last in the list. The terminals found to
     * share logic with each popped one move to the top, so they are processed next. The list is
     * then replaced by the processing order.
     */
    private void sortRightTerminals(List/*Block*/ rightTerminals) {
        // only a left to right ordering is implemented at the moment
        // for which only the toplevel blocks have to be taken into
        // account

        List processed = new ArrayList();
        Stack notProcessed = new Stack();
        notProcessed.addAll(rightTerminals);
        Block block = null;
        Vector/*Block*/ rightTerminalsForBlock;
        int rightTerminalsForBlockCount;
        Vector visited;

        while (!notProcessed.empty()) {
            block = (Block) notProcessed.pop();
            if (processed.contains(block)) continue;

            processed.add(block);

            rightTerminalsForBlock = new Vector();
            visited = new Vector(rightTerminals.size());
            findRightTerminals(block, rightTerminalsForBlock, visited);
            // The start block is dropped so it is not pushed back onto the stack.
            rightTerminalsForBlock.remove(block);

            rightTerminalsForBlockCount = rightTerminalsForBlock.size();

            // Removing before pushing keeps each terminal on the stack once, and pushing in
            // reverse leaves the first found terminal on top.
            for (int i = rightTerminalsForBlockCount - 1; i >= 0; i--) {
                notProcessed.remove(rightTerminalsForBlock.elementAt(i));
                notProcessed.push(rightTerminalsForBlock.elementAt(i));
            }

        }
        rightTerminals.clear();
        rightTerminals.addAll(processed);
    }
}
