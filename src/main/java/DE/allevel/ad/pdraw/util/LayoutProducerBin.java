/*
 * Reads a binary layout stream record by record and rebuilds the block, line and cut-connection
 * figures of a drawing on top of the wiring diagram already held by the view. layoutBin calls
 * readFigureHead in a loop; each record's type byte picks a loader for a block figure (1), a line
 * figure (2), a cut figure (4) or the head (5). Line and cut records share cut figures through a
 * table keyed by figure id. Outputs of high/low blocks found on line records are kept in a map and
 * wired to their cut partners only after every record has been read. The head's line flag decides
 * whether lines come from the file or whether connections are rebuilt from the block graph
 * afterwards. Integers and doubles are read little-endian, one byte at a time.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.hardware.Logo4;
import DE.allevel.ad.logo.util.BlockEnumerator;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.pdraw.action.HideShowAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.OutputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.ParamInputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamOutputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParameterBoxFigure;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.InputLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.OutputLineConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.ParameterBoxManager;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockFigure;

import java.awt.Point;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Layout - Manager for binary layoutfile
 */
public class LayoutProducerBin extends LayoutProducer {
    /**
     * Wiring diagram of the view's drawing, set in the constructor; all block lookups, creations
     * and deletions go through it.
     */
    private WiringDiagram fWD;

    /**
     * Stream read directly by readByte, readInt and readDouble; the same stream is also handed to
     * the superclass.
     */
    private InputStream fInputStream;

    /**
     * Cut figures keyed by the decimal string of their id from the file. It is set to null at the
     * end of layoutBin, so an instance serves one load.
     */
    private Hashtable<String, CutConnectFigure> fCuttedFigureStorer;

    /**
     * Figures whose block record had an arrow flag of 0; after loading, each one whose arrow is
     * shown is toggled once through HideShowAction.
     */
    private ArrayList<BlockFigure> hiddenBlockList = new ArrayList<BlockFigure>();

    /**
     * Optional; every use checks it for null first.
     */
    private ProgressListener progressListener;

    /**
     * Type byte of the current record, set by readFigureHead and used by layoutBin to dispatch.
     */
    private byte type;

    /**
     * Second header byte of the current record; only loadCuttedFigure reads it, where 0x01 selects
     * an input cut figure.
     */
    private byte parameter;

    /**
     * Set from the head record. It stays false until a head is read, so block records read before
     * the head still collect connections in blockWithoutLine.
     */
    private boolean withLine;

    /**
     * High and low opcodes are resolved from the hardware in initSpecialBlockOpcodes and are zero
     * before that.
     */
    private int HIGH_BLOCK_OPCODE = 0;

    private int LOW_BLOCK_OPCODE = 0;

    /**
     * Each OPCODE/MAX pair defines a half-open opcode range: OPCODE through OPCODE+MAX-1 belongs
     * to the kind, while OPCODE+MAX does not.
     */
    private int M_BLOCK_OPCODE = 0;

    private int M_BLOCK_MAX = 0;

    private int AM_BLOCK_OPCODE = 0;

    private int AM_BLOCK_MAX = 0;

    private int Q_BLOCK_OPCODE = 0;

    private int Q_BLOCK_MAX = 0;

    private int AQ_BLOCK_OPCODE = 0;

    private int AQ_BLOCK_MAX = 0;

    private int DATALOG_BLOCK_OPCODE = 0;

    private int DATALOG_BLOCK_MAX = 0;

    private int X_BLOCK_OPCODE = 0;

    private int X_BLOCK_MAX = 0;
    
    /** record the connect-cut-line-figures of high/low block when reading line figures;
     * and fix connectors of high/low block while lines are not loaded completely. 
     */
    private HashMap<CutConnectFigure, BlockConnector> specialHighLowCutMap = new HashMap<CutConnectFigure, BlockConnector>();

    /**
     * Constructor of LayoutProducerBin
     * 
     * @param aView
     * @param aIS
     */
    public LayoutProducerBin(DrawingView aView, InputStream aIS) {
        // The superclass gets the view and stream, and this class keeps its own references for the
        // reading helpers.
        super(aView, aIS);
        fCuttedFigureStorer = new Hashtable<String, CutConnectFigure>();
        fView = aView;
        // Requires the view's drawing to be a LogoDrawing.
        fWD = ((LogoDrawing) fView.drawing()).getWiringDiagram();
        fInputStream = aIS;
        // Must run after fWD is set, because the opcodes come from the diagram's hardware.
        initSpecialBlockOpcodes();
    }

    private void initSpecialBlockOpcodes() {
        // Requires the diagram's hardware to be a Logo4.
        Logo4 hardwareLogo = (Logo4) fWD.getHardware();
        // High and Low pass 0 as the second argument to getOpcodeCO, and every other kind here
        // passes 1.
        HIGH_BLOCK_OPCODE = hardwareLogo.getOpcodeCO("High", 0);
        LOW_BLOCK_OPCODE = hardwareLogo.getOpcodeCO("Low", 0);

        M_BLOCK_OPCODE = hardwareLogo.getOpcodeCO("Marker", 1);
        // Each limit comes from getMaxResource with the index shown and sets the width of that
        // kind's opcode range in loadBlockFigure.
        M_BLOCK_MAX = hardwareLogo.getMaxResource(10);

        AM_BLOCK_OPCODE = hardwareLogo.getOpcodeCO("AnalogMarker", 1);
        AM_BLOCK_MAX = hardwareLogo.getMaxResource(16);

        Q_BLOCK_OPCODE = hardwareLogo.getOpcodeCO("Output", 1);
        Q_BLOCK_MAX = hardwareLogo.getMaxResource(7);

        AQ_BLOCK_OPCODE = hardwareLogo.getOpcodeCO("AnalogOutput", 1);
        AQ_BLOCK_MAX = hardwareLogo.getMaxResource(13);

        DATALOG_BLOCK_OPCODE = hardwareLogo.getOpcodeCO("DataLog", 1);
        DATALOG_BLOCK_MAX = hardwareLogo.getMaxResource(26);

        X_BLOCK_OPCODE = hardwareLogo.getOpcodeCO("VirtualOutput", 1);
        X_BLOCK_MAX = hardwareLogo.getMaxResource(20);
    }

    /**
     * remove high and low block
     */
    private void removeHighAndLowBlock() {
        // Runs when the head record is read. It deletes the diagram's existing high and low blocks
        // so that high/low block records read afterwards create their own instances with layout
        // numbers.
        Enumeration enumeration = fWD.getBlocks().elements();
        Block block = null;
        
        // Blocks are collected first and deleted afterwards, so the enumeration is not walked
        // while deleteBlock changes the diagram's block set.
        ArrayList<Block> toBeDelete = new ArrayList<Block>();
        while (enumeration.hasMoreElements()) {

            block = (Block) enumeration.nextElement();
            if ((block instanceof HighBlock) || (block instanceof LowBlock)) {
                toBeDelete.add(block);
            } 
        }
        
        if(toBeDelete.size() > 0 && progressListener != null) {
            progressListener.setAppendSubset(95, toBeDelete.size());
        }
        for (Block b : toBeDelete) { 
            // Drops every link on the block's first output before deleting it, so no block stays
            // wired to a removed one.
            b.getOutConnector(0).disconnectAll();
            fWD.deleteBlock(b);
            if(progressListener != null) {
                // Passes the block's position in the list to the listener.
                progressListener.increment(toBeDelete.indexOf(b));
            }
        }
    }

    /**
     * Linear search over all blocks that matches on opcode and layout number rather than block
     * number. It returns the first match, or null when none matches.
     */
    private Block findHighOrLowByOpcode(int opCode, int blockNumber) {
        Enumeration enumeration = fWD.getBlocks().elements();
        Block block = null;
        while (enumeration.hasMoreElements()) {
            block = (Block) enumeration.nextElement();
            if (block instanceof HighBlock && block.getOpcode() == opCode
                    && ((HighBlock) block).getLayoutNumber() == blockNumber) {
                return block;
            }
            if (block instanceof LowBlock && block.getOpcode() == opCode
                    && ((LowBlock) block).getLayoutNumber() == blockNumber) {
                return block;
            }
        }
        return null;
    }

    /**
     * read the diagram out of the file and build up the workspace.
     * 
     * @exception Exception
     */
    public void layoutBin() throws Exception {
        // Reserves two progress steps: one now and one after all records are read.
        if (progressListener != null) {
            progressListener.setAppendSubset(100, 2);
            progressListener.increment(1);
        }
        // Records with other type bytes read no payload.
        while (readFigureHead()) {
            if (type == 1)
                loadBlockFigure();
            else if (type == 2)
                loadLineFigure();
            else if (type == 4)
                loadCuttedFigure();
            else if (type == 5) {
                // The head resets the high/low blocks right after reading zoom, page and flags.
                loadHead();
                removeHighAndLowBlock();
            }

        }

        // finish loading; the cut connected figures that are connected to
        // a high or low block have no connection yet, we fix this here.
        FixHighLowConnectCutFigure();

        // Both lookup structures are dropped once all lines and cut pairs are resolved.
        fCuttedFigureStorer = null;
        specialHighLowCutMap = null;

        if (progressListener != null) {
            progressListener.increment(1);
        }
        // With lines from the file, only the cut figures' descriptions are set. Without them,
        // createConnections draws the connections collected by blockWithoutLine, and parameter-box
        // lines are drawn from the drawing's reference map.
        if (withLine) {
            setDescription();
        } else {
            createConnections();
            Map<ParameterItem, ParameterItem> blockReferenceMap = null;
            blockReferenceMap = ParameterBoxManager.getInstance().getBlockReferenceMap(
                    (LogoDrawing) fView.drawing());
            ParameterBoxManager.getInstance().drawLinesByMap(blockReferenceMap,
                    (LogoComfort) fView.editor());
        }

        // hidden the hided block
        Iterator<BlockFigure> it = hiddenBlockList.iterator();
        // Only figures whose arrow is currently shown are toggled, so a figure is never switched
        // twice.
        while (it.hasNext()) {
            BlockFigure figure = it.next();
            if (figure.getArrowFigure() != null) {
                if (figure.getArrowFigure().isShow()) {
                    HideShowAction del = new HideShowAction();
                    del.setOwner(((LogoDrawingView) fView).getEditor());
                    del.setArrowImageBeforeClick(figure.getArrowFigure());
                    del.doIt();
                }
            }
        }
        ((LogoDrawing) fView.drawing()).setModified(false);
    }

    private boolean readFigureHead() throws Exception {
        // read returns -1 at end of stream, which casts to 0xff; two such reads therefore look
        // like the 0xff 0xff end marker.
        byte m1 = (byte) readByte();
        byte m2 = (byte) readByte();
        // Two zero bytes end reading normally on an empty diagram, but throw
        // ExceptionAlreadyHandledException if the diagram already has blocks.
        if (m1 == (byte) 0x00 && m2 == (byte) 0x00) {
            final int blockCnt = fWD.getBlocks().size();
            if (blockCnt != 0) {
                // is this a other file type?
                throw new ExceptionAlreadyHandledException();
            }
            return false;
        }
        // An 0xff 0xff pair ends reading; a 0x16 0x18 pair starts a record, followed by its type
        // and parameter bytes.
        if (m1 == (byte) 0xff && m2 == (byte) 0xff) {
            return false;
        } else if (m1 == (byte) 0x16 && m2 == (byte) 0x18) {
           
            type = (byte) readByte();
            parameter = (byte) readByte();
            
            return true;
        }
        // Any other byte pair aborts the load.
        throw new Exception("can not find prefix,the format is not correct");

    }

    private int readByte() throws Exception {
        return fInputStream.read();
    }

    private int readInt() throws Exception {
        int i1 = fInputStream.read();
        int i2 = fInputStream.read();
        int i3 = fInputStream.read();
        int i4 = fInputStream.read();

        // Little-endian: the first byte is the lowest. For example, the bytes 0x01 0x02 0x00 0x00
        // give 0x0201 = 513.
        return (i4 << 24) + (i3 << 16) + (i2 << 8) + i1;
    }

    private double readDouble() throws Exception {
        long l1 = fInputStream.read();
        long l2 = fInputStream.read();
        long l3 = fInputStream.read();
        long l4 = fInputStream.read();
        long l5 = fInputStream.read();
        long l6 = fInputStream.read();
        long l7 = fInputStream.read();
        long l8 = fInputStream.read();
        // The bytes are widened to long because an int shift by 56 would wrap modulo 32; the
        // assembled bits are then read as an IEEE 754 double.
        long long1 = (l8 << 56) + (l7 << 48) + (l6 << 40) + (l5 << 32) + (l4 << 24) + (l3 << 16) + (l2 << 8)
                + l1;
        return Double.longBitsToDouble(long1);
    }

    /**
     * make a connection between two connectors.
     */

    private void connect(FixedElbowConnection aConnection, byte aConnType1, byte aDir1, int aIndex1,
            int aOpCode1, int aBlockNumber1, byte aConnType2, byte aDir2, int aIndex2, int aOpCode2,
            int aBlockNumber2) {
        // Connector type 0 is a block interface, 1 a cut figure and 2 a parameter-box interface.
        // The start end uses the first group of arguments and the end uses the second.
        Connector startConor = null;
        Connector endConor = null;
        switch (aConnType1) {
            case 0:
                startConor = getBlockConnector(aDir1, aIndex1, aOpCode1, aBlockNumber1);
                break;
            case 1:
                // For a cut end, the index carries the figure's own id and the opcode carries its
                // partner's id.
                startConor = getCuttedConnector(true, aConnection, aDir1, aIndex1, aOpCode1, aBlockNumber1);
                break;
            case 2:
                startConor = getBlockParameterConnector(aDir1, aIndex1, aOpCode1, aBlockNumber1);
                break;
        }
        ;
        switch (aConnType2) {
            case 0:
                endConor = getBlockConnector(aDir2, aIndex2, aOpCode2, aBlockNumber2);
                break;
            case 1:
                endConor = getCuttedConnector(false, aConnection, aDir2, aIndex2, aOpCode2, aBlockNumber2);
                break;
            case 2:
                endConor = getBlockParameterConnector(aDir2, aIndex2, aOpCode2, aBlockNumber2);
                break;
        }
        
        // When a parameter-box output meets a parameter-box input, the model in-connector is also
        // linked to the out-connector, not only the line.
        if (startConor.owner() instanceof ParamOutputIfcFigure && endConor.owner() instanceof ParamInputIfcFigure) {
            OutBlockConnector outConnector = (OutBlockConnector) ((ParamOutputIfcFigure) (startConor.owner())).getBlockConnector();
            InBlockConnector inConnector = (InBlockConnector) ((ParamInputIfcFigure) (endConor.owner())).getBlockConnector();
            (inConnector).connect(outConnector);
        }
        // Both ends are attached before updateConnection so the route is computed between the
        // final connectors.
        aConnection.connectStart(startConor);
        aConnection.connectEnd(endConor);
        aConnection.updateConnection();
    }

    /**
     * Direction 0 selects the block figure's output interfaces and any other value its input
     * interfaces, and the index picks within that list.
     */
    private Connector getBlockConnector(byte aDir1, int aIndex1, int aOpCode1, int aBlockNumber1) {
        Block block = fWD.getBlock(aOpCode1, aBlockNumber1);
        // High/low blocks created from the file carry a layout number, so a failed lookup by
        // number falls back to the layout-number search.
        if (block == null && (aOpCode1 == HIGH_BLOCK_OPCODE || aOpCode1 == LOW_BLOCK_OPCODE))
            block = findHighOrLowByOpcode(aOpCode1, aBlockNumber1);
        BlockFigure blockFigure = getBlockFigure(block);
        BlockIfcFigure ifcFigure;
        if (aDir1 == 0)
            ifcFigure = (BlockIfcFigure) blockFigure.getOutputIfcFigures().get(aIndex1);
        else
            ifcFigure = (BlockIfcFigure) blockFigure.getInputIfcFigures().get(aIndex1);
        return ifcFigure.connectorAt(0, 0);
    }

    /**
     * Uses the same direction and index scheme as getBlockConnector, but on the block's
     * parameter-box maps and without the high/low fallback.
     */
    private Connector getBlockParameterConnector(byte aDir1, int aIndex1, int aOpCode1, int aBlockNumber1) {
        Block block = fWD.getBlock(aOpCode1, aBlockNumber1);
        BlockFigure blockFigure = getBlockFigure(block);
        ParameterBoxFigure parameterBoxFigure = blockFigure.getParameterBoxFigure();
        BlockIfcFigure ifcFigure;
        if (aDir1 == 0)
            ifcFigure = (BlockIfcFigure) parameterBoxFigure.getOutputFiguresMap().get(aIndex1);
        else
            ifcFigure = (BlockIfcFigure) parameterBoxFigure.getInputFiguresMap().get(aIndex1);
        return ifcFigure.connectorAt(0, 0);
    }

    /**
     * The first request for an id creates an output cut figure (start) or an input cut figure at
     * the origin and adds it to the view. Later requests return the stored figure whatever start
     * is, so id 42 always maps to key "42" and one figure.
     */
    private CutConnectFigure getCuttedConnFigure(boolean start, int aHashCodeInteger) {
        String hashcode = new Integer(aHashCodeInteger).toString();
        CutConnectFigure ret = fCuttedFigureStorer.get(hashcode);
        if (ret == null) {
            if (start)
                ret = new OutputCutConnectFigure(new Point(0, 0));
            else
                ret = new InputCutConnectFigure(new Point(0, 0));

            fCuttedFigureStorer.put(hashcode, ret);
            fView.add(ret);
        }
        return ret;
    }

    /**
     * The cut figure uses aIndex1 as its id and the partner, of the opposite kind, uses aOpCode1.
     * Both are paired with each other before the line constraints are set.
     */
    private Connector getCuttedConnector(boolean start, FixedElbowConnection aConnection, byte aDir1,
            int aIndex1, int aOpCode1, int aBlockNumber1) {
        CutConnectFigure figure = getCuttedConnFigure(start, aIndex1);
        CutConnectFigure partner = getCuttedConnFigure(!start, aOpCode1);
        figure.setPartner(partner);
        partner.setPartner(figure);
        if (start)
            aConnection.setConstraint(new InputLineConstraint(aConnection));
        else
            aConnection.setConstraint(new OutputLineConstraint(aConnection));

        // The line and the cut pair share one CuttedConnectionConstraint: the figure's existing
        // container is reused if present; otherwise a new one is assigned to the line, the figure
        // and the partner.
        if (figure.getConstraint().getContainer() != null) {
            CuttedConnectionConstraint constraint = (CuttedConnectionConstraint) figure.getConstraint()
                    .getContainer();
            aConnection.getConstraint().setContainer(figure.getConstraint().getContainer());
        } else {
            CuttedConnectionConstraint newConstraint = new CuttedConnectionConstraint();
            aConnection.getConstraint().setContainer(newConstraint);
            figure.getConstraint().setContainer(newConstraint);
            partner.getConstraint().setContainer(newConstraint);
        }
        // The returned connector is the one at the cut figure's top-left corner.
        Point location = figure.displayBox().getLocation();
        return figure.connectorAt(location.x, location.y);
    }

    private BlockFigure getBlockFigure(Block aBlock) {
        return ((LogoDrawing) fView.drawing()).getBlockFigure(aBlock);
    }

    /**
     * UDF blocks get a UDFBlockFigure and all others a plain BlockFigure. Both are placed at the
     * origin and added to the view, and the caller moves them afterwards.
     */
    private BlockFigure initBlockFigure(Block aBlock) {
        // did not create a figure. So we do it.
        BlockFigure ret = null;
        // neeed to check whose kind
        if (aBlock instanceof UDFBlock) {
            ret = new UDFBlockFigure((UDFBlock) aBlock, new Point(), true);
        } else {
            ret = new BlockFigure(aBlock, new Point(), true);
        }

        fView.add(ret);
        return ret;
    }

    /**
     * Record layout: arrow flag byte, then opcode, block number, x and y as little-endian ints.
     */
    private void loadBlockFigure() throws Exception {
        Block block;
        int isArrowShow = readByte();
        int opcode = readInt();
        int blockNumber = readInt();
        int x = readInt();
        int y = readInt();
        block = null;
        
        // High and low blocks are always created fresh, with the file's block number stored as
        // their layout number.
        if (opcode == HIGH_BLOCK_OPCODE || opcode == LOW_BLOCK_OPCODE) {
            block = fWD.createBlock(opcode, blockNumber);
            if(opcode == HIGH_BLOCK_OPCODE) { 
                ((HighBlock) block).setLayoutNumber(blockNumber);
            } else if(opcode == LOW_BLOCK_OPCODE) {
                ((LowBlock) block).setLayoutNumber(blockNumber);
            }
        } else if ((opcode >= M_BLOCK_OPCODE && opcode < (M_BLOCK_OPCODE + M_BLOCK_MAX))
                || (opcode >= AM_BLOCK_OPCODE && opcode < (AM_BLOCK_OPCODE + AM_BLOCK_MAX))
                || (opcode >= Q_BLOCK_OPCODE && opcode < (Q_BLOCK_OPCODE + Q_BLOCK_MAX))
                || (opcode >= AQ_BLOCK_OPCODE && opcode < (AQ_BLOCK_OPCODE + AQ_BLOCK_MAX))
                || (opcode >= DATALOG_BLOCK_OPCODE && opcode < (DATALOG_BLOCK_OPCODE + DATALOG_BLOCK_MAX))
                || (opcode >= X_BLOCK_OPCODE && opcode < (X_BLOCK_OPCODE + X_BLOCK_MAX))) {
            // For marker, output, data-log and virtual-output kinds, a block missing from the
            // diagram skips the record without creating a figure.
            block = fWD.getBlock(opcode, blockNumber);
            if (block == null) {
                return;
            }
        } else
            block = fWD.getBlock(opcode, blockNumber);

        Point point = new Point(x, y);
        BlockFigure blockFigure = initBlockFigure(block);
        blockFigure.moveTo(point);
        // An arrow flag of 0 queues the figure so its arrow gets hidden at the end of layoutBin.
        if (isArrowShow == 0)
            hiddenBlockList.add(blockFigure);

        // create logical connection without line
        blockWithoutLine(block);
    }

    /**
     * create logical connection without line
     * 
     * @param block
     */
    private void blockWithoutLine(Block block) {
        // Only used when lines are not stored in the file. It walks the block's chain with
        // BlockEnumerator and records each in-connector whose own end and linked end are both
        // deputy blocks or outside any macro, for createConnections to draw later.
        if (!withLine) {
            InBlockConnector inBlockConnector = null;
            OutBlockConnector outBlockConnector = null;
            Block previousBlock = null;
            Block actBlock = null;
            fCreatedFigures.add(getBlockFigure(block));

            BlockEnumerator enumeration = new BlockEnumerator(block, false);
            while (enumeration.hasMoreElements()) {
                actBlock = enumeration.nextBlock();
                // The first block returned has no incoming connector to record, so recording
                // starts with the second step.
                if (previousBlock != null) {
                    inBlockConnector = enumeration.getInBlockConnector();
                    outBlockConnector = inBlockConnector.getLinkedConnector();

                    // skip connections to blocks inside a macro
                    if ((inBlockConnector.getOwner() instanceof DeputyBlock || inBlockConnector.getOwner()
                            .getWiringDiagram().getMacroBlock(inBlockConnector.getOwner()) == null)
                            && (outBlockConnector.getOwner() instanceof DeputyBlock || outBlockConnector
                                    .getOwner().getWiringDiagram().getMacroBlock(
                                            outBlockConnector.getOwner()) == null)) {
                        // do not create double connection if a block has two
                        // connections to the same block.
                        if (!fConnectionsToCreate.contains(inBlockConnector))
                            fConnectionsToCreate.add(inBlockConnector);
                    }
                }
                previousBlock = actBlock;
            }
        }
    }

    /**
     * Record layout: a point count, then for each end a type byte, a skipped byte, a direction
     * byte, a skipped byte, and index, opcode and block number ints, followed by point-count x/y
     * int pairs.
     */
    private void loadLineFigure() throws Exception {
        FixedElbowConnection lineFigure = new FixedElbowConnection();
        int pointNumber = readInt();
        byte type1 = (byte) readByte();
        readByte();
        byte dir1 = (byte) readByte();
        readByte();
        int connectIndex1 = readInt();
        int opCode1 = readInt();
        int blockNumber1 = readInt();

        byte type2 = (byte) readByte();
        readByte();
        byte dir2 = (byte) readByte();
        readByte();
        int connectIndex2 = readInt();
        int opCode2 = readInt();
        int blockNumber2 = readInt();

        // All points are read before any early return, so a dropped line still leaves the stream
        // at the next record.
        for (int i = 0; i < pointNumber; i++) {
            int x = readInt();
            int y = readInt();
            lineFigure.addPoint(x, y);
        }

        OutBlockConnector outputConnector = null;
        // A block start on a high/low opcode is resolved by layout number to get its output
        // connector. If no such block exists, the line is dropped.
        if (type1 == 0 && (opCode1 == HIGH_BLOCK_OPCODE || opCode1 == LOW_BLOCK_OPCODE)) {
            Block inputBlock = findHighOrLowByOpcode(opCode1, blockNumber1);
            if (inputBlock == null) {
                System.err.println("couldn't find high/low block opcode1:" + opCode1
                        + " blockNumber1 :" + blockNumber1);
                return;
            }
            outputConnector = inputBlock.getOutConnector(connectIndex1);
        }

        // For a cut end, connectIndex2 carries the cut figure id. That figure is remembered
        // with the high/low output so it can be wired in FixHighLowConnectCutFigure.
        if (outputConnector != null && type2 == 1) {
            CutConnectFigure endCut = getCuttedConnFigure(false, connectIndex2);
            specialHighLowCutMap.put(endCut, outputConnector);
        }
        
        // A block end whose block is missing drops the line. With a high/low start, the model
        // in-connector at connectIndex2 is wired to the high/low output here, because the high/low
        // blocks were created fresh.
        if (type2 == 0) {
            Block block = fWD.getBlock(opCode2, blockNumber2);
            if (block == null) {
                System.err.println("couldn't find block opcode2:" + opCode2 + " blockNumber2 :"
                        + blockNumber2);
                return;
            }
            if (opCode1 == HIGH_BLOCK_OPCODE || opCode1 == LOW_BLOCK_OPCODE) {
                InBlockConnector inBlockConnector = block.getInConnector(connectIndex2);
                inBlockConnector.connect(outputConnector);
            }
        }

        // The graphical line is built and added only after the model links are made.
        connect(lineFigure, type1, dir1, connectIndex1, opCode1, blockNumber1, type2, dir2,
                connectIndex2, opCode2, blockNumber2);
        fView.add(lineFigure);
    }

  

    /**
     * A parameter of 0x01 makes this an input cut figure, and any other value makes it an output
     * cut figure. The record holds its own id, its partner's id, x and y, which are the same ids
     * line records use, so both refer to one figure.
     */
    private void loadCuttedFigure() throws Exception {
        boolean start;
        if (parameter == (byte) 0x01)
            start = false;
        else
            start = true;
        int identifierHashcode = readInt();
        int partnerHashcode = readInt();

        int x = readInt();
        int y = readInt();
        CutConnectFigure figure = getCuttedConnFigure(start, identifierHashcode);
        CutConnectFigure partner = getCuttedConnFigure(!start, partnerHashcode);
        figure.setPartner(partner);
        Point point = new Point(x, y);
        figure.moveTo(point);
    }

 
    /**
     * Used on the line-file path: every cut connect figure in the drawing gets its description
     * from the drawing.
     */
    private void setDescription() {
        for (Iterator it = ((LogoDrawing) fView.drawing()).getFigures().iterator(); it.hasNext();) {
            Figure aFigure = (Figure) it.next();
            if (aFigure instanceof CutConnectFigure) {
                ((CutConnectFigure) aFigure).setDescription((LogoDrawing) fView.drawing());
            }
        }
    }

    /**
     * read the head: zoom, page format, page counts and the line flag
     */
    private void loadHead() throws Exception {
        // Head layout: zoom int, page format (six doubles and an int), horizontal and vertical
        // page counts as bytes, a line flag byte and a change flag byte.
        int zoom = 0;
        zoom = readInt();
        ((LogoDrawingView)fView).getZoomManager().setZoom(zoom);
        ((LogoDrawing) fView.drawing()).setPageFormat(loadPageFormat(fInputStream));
        PropertiesIfc model = ((LogoDrawing) fView.drawing()).getWiringDiagram().getDrawingProperties();
        model.setPagesHorizontal(readByte());
        model.setPagesVertical(readByte());

        // Only the value 1 counts as true; any other byte means no lines.
        withLine = readByte() == 1 ? true : false;
        // is the logo version changed?
        if (readByte() == 1){
            fInputStream.close();
            throw new ExceptionAlreadyHandledException("diagram change in logo device. using default");            
        }
    }

    private PageFormat loadPageFormat(InputStream aIS) throws Exception {
        double wrdx = readDouble();
        double wrdy = readDouble();
        double wrdh = readDouble();
        double wrdw = readDouble();
        double whei = readDouble();
        double wwid = readDouble();
        int orientation = readInt();
        Paper paper = new Paper();
        // The file stores height before width, but setImageableArea takes width before height, so
        // the arguments are swapped; setSize likewise takes width first.
        paper.setImageableArea(

        wrdx, wrdy, wrdw, wrdh);
        paper.setSize(wwid, whei);
        PageFormat pageFormat = new PageFormat();
        // The orientation int is passed unchanged to PageFormat.
        pageFormat.setOrientation(orientation);
        pageFormat.setPaper(paper);
        return pageFormat;
    }

    /**
     * Must be set before layoutBin for progress to be reported; otherwise loading runs without
     * progress.
     */
    public void setProgressListener(ProgressListener aProgressListener) {
        progressListener = aProgressListener;
    }

    /**
     * Connects the in-connectors of the cut figure pairs that start at an
     * output of a high or low block to that output; the pairs are recorded
     * while loading the line figures.
     */
    private void FixHighLowConnectCutFigure() {
        // For each cut figure recorded by loadLineFigure, the in-connector held by its shared
        // constraint is connected to the recorded high/low output. This relies on the container
        // set by getCuttedConnector when that line was connected.
        Iterator i = specialHighLowCutMap.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<CutConnectFigure, BlockConnector> pairsEntry = (Map.Entry<CutConnectFigure, BlockConnector>) i
                    .next();
            CutConnectFigure cutConnectFigure = pairsEntry.getKey();
            CuttedConnectionConstraint connectionConstraint = (CuttedConnectionConstraint) cutConnectFigure
                    .getConstraint().getContainer();
            connectionConstraint.getInBlockConnector().connect(
                    (OutBlockConnector) pairsEntry.getValue());
        }
    }
}
