/*
 * Serializes a drawing's figures into a flat little-endian binary stream, appended to a
 * ByteArrayOutputStream supplied by the caller. compile writes one property header record first.
 * It then sorts figures into blocks, cut connections and lines, and writes them in that order,
 * ending with four 0xff bytes; when withLine is false, only connections that touch a high or low
 * block are kept. Every record starts with the bytes 22, 24, a type byte from the VALUE_ constants
 * and a fourth byte, and each visit builds its record in a ByteArrayBuffer and copies exactly its
 * computed length. Block records assign layout numbers to high and low blocks, and the later line
 * records read those numbers back.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.kop.figures.LeftPowerRailFigure;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.pdraw.figures.ArrowImageFigure;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamInputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamOutputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamVirtualIfcFigure;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import com.sun.xml.internal.ws.util.ByteArrayBuffer;

import java.awt.Point;
import java.awt.print.Paper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class StoreDrawingToBinLogo8 extends Visitor implements StoreToBin {

	/**
	 * Record type byte, written as the third byte of every record: block, line, text, cut
	 * connection and property header.
	 */
	public static final byte VALUE_BLOCK_FIGURE = 1;
	public static final byte VALUE_LINE_FIGURE = 2;
	public static final byte VALUE_TEXT_FIGURE = 3;
	public static final byte VALUE_CUT_CONNECTION = 4;
	public static final byte VALUE_PERPERTY_HEAD = 5;
	
	/**
	 * Connector kind byte, written first in each 16-byte connector entry of a line record;
	 * saveConnectorsInfo leaves -1 when the figure is neither an interface figure nor a cut
	 * connection.
	 */
	public static final byte VALUE_BLOCK_CONNECTOR = 0;
	public static final byte VALUE_CUTTED_CONNECTOR = 1;
	public static final byte VALUE_PARAMATER_CONNECTOR = 2;
	
	/**
	 * Direction values for the start and end of a line; saveConnectorsInfo writes the matching
	 * literals 0 and 1.
	 */
	public static final byte VALUE_START_CONNECTOR = 0;
	public static final byte VALUE_END_CONNECTOR = 1;
	public static final byte VALUE_NOT_CONNECTED_CONNECTOR = -1;
	/**
	 * Stream and hardware are held for the duration of compile: every visit method appends to
	 * fByteArrayOutputStream, and block opcodes are looked up against fHardware.
	 */
	private ByteArrayOutputStream fByteArrayOutputStream;
	private Hardware fHardware;
	/**
	 * When true, every cut connection and line is kept and line records include their bend points;
	 * when false, only connections touching a high or low block are kept and lines are written
	 * with zero points.
	 */
	private boolean withLine;
	private ArrayList<Figure> blockList;
	private ArrayList<Figure> cutConnectList;
	private ArrayList<Figure> lineList;
	/**
	 * Next layout number given to a high or low block, incremented once per such block; it starts
	 * at 1000, and compile sets it to 0 after the block records, so a later compile on the same
	 * instance starts numbering at 0.
	 */
	public int mannulLayoutIndex = 1000;
	
	@Override
	public void compile(LogoDrawingView view, Hardware hardware,
		ByteArrayOutputStream byteArrayOutputStream, boolean withLine) {
		
		// State is set before saveProperties because the header record includes the withLine flag.
		fHardware = hardware;
		fByteArrayOutputStream = byteArrayOutputStream;
		this.withLine = withLine;
		// Fresh lists on each call, so figures collected by an earlier compile are not written
		// again.
		blockList = new ArrayList<Figure>();
		lineList = new ArrayList<Figure>();
		cutConnectList = new ArrayList<Figure>();
		
		// save the properties.
		saveProperties(view);
		// Only block figures, cut connection figures and fixed elbow connections are collected;
		// any other figure in the drawing produces no record.
		for (Object obj : view.drawing().getFigures())
		{
			Figure f = (Figure)obj;
			if (f instanceof BlockFigure) {
				blockList.add(f);
			} else if (f instanceof CutConnectFigure) {
				if (withLine == true) {
					cutConnectList.add(f);
				} else {
					if (isHighOrLowCutConnection(f)) {
						cutConnectList.add(f);
					}
				}				
			} else if (f instanceof FixedElbowConnection) {
				if (withLine == true) {
					lineList.add(f);
				} else {
					if (isHighOrLowConnection(f)) {
						lineList.add(f);
					}
				}
			}
		}	
		
		// Blocks go first because visit(BlockFigure) sets the layout numbers of high and low
		// blocks, which saveConnectorsInfo reads when line records refer to those blocks.
		for (Figure figure : blockList) {
			visit((BlockFigure)figure);
		}
		
		mannulLayoutIndex = 0;
		for (Figure figure : cutConnectList) {
			visit((CutConnectFigure)figure);
		}
		
		for (Figure figure : lineList) {
			visit((FixedElbowConnection)figure);
		}
		
		// here we add a special 4 bytes for os to mark the end of connection byte array.
		byteArrayOutputStream.write((byte) 0xff);
		byteArrayOutputStream.write((byte) 0xff);
		byteArrayOutputStream.write((byte) 0xff);
		byteArrayOutputStream.write((byte) 0xff);
	}
	
	/**
	 * True when the container constraint is a CuttedConnectionConstraint whose input connector or
	 * output connector is owned by a high or low block; the input side is checked first and either
	 * side suffices.
	 */
	private boolean isHighOrLowCutConnection(Figure f) {
		CutConnectFigure cutConnectFigure = (CutConnectFigure)f;
		FigureConstraint constraint = cutConnectFigure.getConstraint().getContainer();
		if (constraint instanceof CuttedConnectionConstraint) {
			CuttedConnectionConstraint cuttedConnectionConstraint = (CuttedConnectionConstraint)constraint;
			InBlockConnector inBlockConnector = cuttedConnectionConstraint.getInBlockConnector();
			if (inBlockConnector != null) {
				if (isHighOrLowBlock(inBlockConnector.getOwner())) {
					return true;
				}
			}
			OutBlockConnector outBlockConnector = cuttedConnectionConstraint.getOutBlockConnector();
			if (outBlockConnector != null) {
				if (isHighOrLowBlock(outBlockConnector.getOwner())) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Decides from the start side whenever the start figure sits in a BlockFigure, returning that
	 * block's answer without looking at the end. Otherwise it checks the block linked to an input
	 * connector at the end figure; any other shape gives false.
	 */
	private boolean isHighOrLowConnection(Figure f) {
		FixedElbowConnection line = (FixedElbowConnection)f;
		Figure s = line.startFigure();
		Block b = null;
		if (s != null) {
			if (s.container() instanceof BlockFigure) {
				b = ((BlockFigure)s.container()).getBlock();
				return isHighOrLowBlock(b);
			}
		}

		Figure e = line.endFigure();
		if (e instanceof InputIfcFigure) {
			InputIfcFigure ii = (InputIfcFigure)e;
			BlockConnector bc = ii.getBlockConnector();
			if (bc instanceof InBlockConnector) {
				b = ((InBlockConnector)bc).getLinkedBlock();
				return isHighOrLowBlock(b);
			}
		}		
		return false;		
	}
	
	private boolean isHighOrLowBlock(Block block) {
		if (block instanceof HighBlock || block instanceof LowBlock) {
			return true;
		} else {
			return false;
		}		
	}
	
	
	/**
	 * Writes a 40-byte line record for one segment of a virtual connection: 4 header bytes, a
	 * point count of 0, then start and end connector entries of 16 bytes each (4 + 4 + 16 + 16 =
	 * 40). Both connector owners are cast to BlockIfcFigure.
	 */
	private int writeVirtualLineInfo(VirtualElbowConnection.DecoratedConnectLine line, ByteArrayBuffer byteArray) {
		int len = 40;
		int value_type = VALUE_LINE_FIGURE;
		byteArray.write(22);
		byteArray.write(24);
		byteArray.write(value_type);
		byteArray.write(0);
		
		write(byteArray, 0);	// point count
		saveConnectorsInfo(true, (BlockIfcFigure)line.getStartConnector().owner(), byteArray);
		saveConnectorsInfo(false, (BlockIfcFigure)line.getEndConnector().owner(), byteArray);
		return len;
	}
	
	/**
	 * Same layout as the virtual case, followed by pointNumber x/y pairs of 8 bytes each; three
	 * points give 40 + 3 × 8 = 64. The returned length must match the bytes written, because visit
	 * copies exactly that many from the buffer.
	 */
	private int writeLineInfo(FixedElbowConnection figure, ByteArrayBuffer byteArray) {	
		int len = 40;
		int pointNumber = withLine?figure.pointCount():0;
		int value_type = VALUE_LINE_FIGURE;
		byteArray.write(22);
		byteArray.write(24);
		byteArray.write(value_type);
		byteArray.write(0);
		
		write(byteArray, pointNumber);	// point count
		saveConnectorsInfo(true, figure.startFigure(), byteArray);
		saveConnectorsInfo(false, figure.endFigure(), byteArray);
		
		for (int count = 0; count < pointNumber; count++) {
			len += 8;
			Point point = figure.pointAt(count);
			write(byteArray, point.x);	// x
			write(byteArray, point.y);	// y
		}
		
		return len;
	}
	
	/**
	 * A virtual connection is written as one line record per decorated segment in its fixed-line
	 * set, all gathered in one buffer in HashSet iteration order; a plain connection gives a
	 * single record.
	 */
	private void visit(FixedElbowConnection figure) {
		int len = 0;
		ByteArrayBuffer byteArray = new ByteArrayBuffer(512);
		if (figure instanceof VirtualElbowConnection) {
			HashSet<VirtualElbowConnection.DecoratedConnectLine> realLine = ((VirtualElbowConnection)figure).getFixedLineSet();
			for (VirtualElbowConnection.DecoratedConnectLine decoratedConnectLine : realLine) {
				len += writeVirtualLineInfo(decoratedConnectLine, byteArray);
			}
		} else {
			len += writeLineInfo(figure, byteArray);
		}
		try {
			// Only len bytes are copied, since the raw data is the buffer's backing array and can
			// be longer than what was written.
			fByteArrayOutputStream.write(byteArray.getRawData(), 0, len);
			fByteArrayOutputStream.flush();			
		} catch (IOException e) {
			e.printStackTrace();
			// IO failures are rethrown unchecked, so compile stops and the stream keeps the
			// records already written.
			throw new RuntimeException("write byte stream error", e);
		}
	}
	
	/**
	 * Writes a 20-byte cut connection record: the header with direction 1 for an input cut
	 * connection and 0 otherwise, then the figure's hashCode as its id, the partner's hashCode,
	 * and the parent display box location. Connector entries in line records use these same
	 * hashCode values, which links lines to cut connections.
	 */
	private void visit(CutConnectFigure figure) {
		byte dir = 0;
		byte type = VALUE_CUT_CONNECTION;
		if (figure instanceof InputCutConnectFigure) {
			dir = 1;
		}
		
		int len = 20;
		int identifier = figure.hashCode();
		int partner = figure.getPartner().hashCode();
		int x = figure.parentDisplayBox().getLocation().x;
		int y = figure.parentDisplayBox().getLocation().y;
		
		ByteArrayBuffer byteArray = new ByteArrayBuffer();
		
		byteArray.write(22);
		byteArray.write(24);

		byteArray.write(type);		// type
		byteArray.write(dir);		// direction
		write(byteArray, identifier);	// id
		write(byteArray, partner);
		write(byteArray, x);
		write(byteArray, y);

		try {
			fByteArrayOutputStream.write(byteArray.getRawData(), 0, len);		
			fByteArrayOutputStream.flush();			
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("write byte stream error", e);
		}
	}
	
	/**
	 * Appends an int as four bytes, least significant first; 0x12345678 becomes 78 56 34 12.
	 */
	private void write(ByteArrayBuffer byteArray, int i) {
		byte byte1 = (byte) i;
		byte byte2 = (byte) (i >> 8);
		byte byte3 = (byte) (i >> 16);
		byte byte4 = (byte) (i >> 24);

		byteArray.write(byte1);
		byteArray.write(byte2);
		byteArray.write(byte3);
		byteArray.write(byte4);
	}
	
	/**
	 * Appends a double as its raw IEEE 754 bit pattern: eight bytes, least significant first, the
	 * same byte order as the int writer.
	 */
	private void write(ByteArrayBuffer byteArray, double i) {
		long temp = Double.doubleToRawLongBits(i);
		byte byte1 = (byte) temp;
		byte byte2 = (byte) (temp >> 8);
		byte byte3 = (byte) (temp >> 16);
		byte byte4 = (byte) (temp >> 24);
		byte byte5 = (byte) (temp >> 32);
		byte byte6 = (byte) (temp >> 40);
		byte byte7 = (byte) (temp >> 48);
		byte byte8 = (byte) (temp >> 56);

		byteArray.write(byte1);
		byteArray.write(byte2);
		byteArray.write(byte3);
		byteArray.write(byte4);
		byteArray.write(byte5);
		byteArray.write(byte6);
		byteArray.write(byte7);
		byteArray.write(byte8);
	}
	
	/**
	 * Writes the 21 bytes of a block figure in one time.
	 * @param figure
	 */
	private void visit(BlockFigure figure) {
		// The opcode is looked up with the block's own number, even for high and low blocks whose
		// written number is replaced below.
		Block ownerBlock = figure.getBlock();
		int opCode = ownerBlock.getOpcode(fHardware, ownerBlock.getNumber());
		int blockNum = ownerBlock.getNumber();
		
		// High and low blocks are written with a consecutive layout number instead of their block
		// number, and the number is stored on the block so that later connector entries write the
		// same value.
		if (ownerBlock instanceof HighBlock) {
			blockNum = mannulLayoutIndex;
			((HighBlock) ownerBlock).setLayoutNumber(mannulLayoutIndex++);
		} else if (ownerBlock instanceof LowBlock) {
			blockNum = mannulLayoutIndex;
			((LowBlock) ownerBlock).setLayoutNumber(mannulLayoutIndex++);
		}
		
		// Arrow flag byte: 1 when an arrow figure exists and is shown, 0 when it is hidden or
		// absent.
		int blockShow = 0;
		ArrowImageFigure aImageFigure = figure.getArrowFigure();
		if (aImageFigure != null) {
			blockShow = aImageFigure.isShow() ? 1 : 0;
		}
		
		// 21 = 2 marker bytes + type + reserved byte + arrow flag + four 4-byte ints (opcode,
		// number, x, y).
		int len = 21;
		// The position is the top-left corner of the selection box.
		Point point = figure.selectionBox().getLocation();
		int x = point.x;
		int y = point.y;
		byte type = VALUE_BLOCK_FIGURE;	
		
		ByteArrayBuffer byteArray = new ByteArrayBuffer();
		byteArray.write(22);
		byteArray.write(24);
		byteArray.write(type);		// type
		byteArray.write(0);
		byteArray.write(blockShow);		// arrow shown
		write(byteArray, opCode);	// op code
		write(byteArray, blockNum);	// number
		write(byteArray, x);	// x
		write(byteArray, y);	// y
		try {
			fByteArrayOutputStream.write(byteArray.getRawData(), 0, len);	
			fByteArrayOutputStream.flush();			
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("write byte stream error", e);
		}
	}
	
	/**
	 * Writes the 64-byte header record: 4 header bytes, zoom (4), six paper doubles (48),
	 * orientation (4), then one byte each for the horizontal and vertical page counts, the
	 * withLine flag and a zero; 4 + 4 + 48 + 4 + 4 = 64.
	 */
	private void saveProperties(LogoDrawingView view) {
		byte value_type = VALUE_PERPERTY_HEAD;
		int len = 64;
		
		LogoDrawing drawing = view.drawing();
	    PropertiesIfc model = drawing.getWiringDiagram().getDrawingProperties();
		int zoom = view.getZoomManager().getZoom();
		
		Paper paper = drawing.getPageFormat().getPaper();
		double x = paper.getImageableX();
		double y = paper.getImageableY();
		double height = paper.getImageableHeight();
		double width = paper.getImageableWidth();
		double pHeight = paper.getHeight();
		double pWidth = paper.getWidth();
		
		int orientation = drawing.getPageFormat().getOrientation();

		int h = model.getPagesHorizontal();
		int v = model.getPagesVertical();
		
		ByteArrayBuffer byteArray = new ByteArrayBuffer(80);
		byteArray.write(22);
		byteArray.write(24);
		byteArray.write(value_type);
		byteArray.write(0);

		write(byteArray, zoom);
		write(byteArray, x);
		write(byteArray, y);
		write(byteArray, height);
		write(byteArray, width);
		write(byteArray, pHeight);
		write(byteArray, pWidth);
		write(byteArray, orientation);
		// page number
		byteArray.write(h);
		byteArray.write(v);
		byteArray.write(withLine?1:0);
		byteArray.write(0);
		
		try {
			fByteArrayOutputStream.write(byteArray.getRawData(), 0, len);	
			fByteArrayOutputStream.flush();			
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("write byte stream error", e);
		}		
	} 
	
	/**
	 * Appends one 16-byte connector entry: kind, zero, direction (0 for start, 1 for end), zero,
	 * then three ints. For interface figures the ints are the connection index, the block opcode
	 * and the block number, using the layout number for high or low blocks. For cut connections
	 * they are the figure's hashCode, its partner's hashCode and 0.
	 */
	private void saveConnectorsInfo(boolean start, Figure conorFigure, ByteArrayBuffer byteArray) {
		Block block = null;
		byte connType = -1;
		int identifier = 0;
		int partner = 0;
		int index = 0;
		int opCode = 0;
		int blockNumber = 0;

		if (conorFigure instanceof BlockIfcFigure) 
		{
			if (conorFigure instanceof ParamOutputIfcFigure) {
				connType = VALUE_PARAMATER_CONNECTOR;
			} else if (conorFigure instanceof ParamInputIfcFigure) {
				connType = VALUE_PARAMATER_CONNECTOR;
			} else {
				connType = VALUE_BLOCK_CONNECTOR;
			}
			index = getConnectionIndex((BlockIfcFigure) conorFigure);
			
			// A left power rail figure carries its own block; other interface figures take the
			// block of the BlockFigure that contains them.
			if (conorFigure instanceof LeftPowerRailFigure) {
				block = ((LeftPowerRailFigure)conorFigure).getBlock();
			} else {
				block = ((BlockFigure) conorFigure.container()).getBlock();
			}

			opCode = block.getOpcode(fHardware, block.getNumber());
			blockNumber = block.getNumber();

			if (block instanceof HighBlock) {
				blockNumber = ((HighBlock) block).getLayoutNumber();
			} else if (block instanceof LowBlock) {
				blockNumber = ((LowBlock) block).getLayoutNumber();
			}
		} 
		else if (conorFigure instanceof CutConnectFigure) 
		{
			connType = VALUE_CUTTED_CONNECTOR;
			identifier = conorFigure.hashCode();
			partner = ((CutConnectFigure) conorFigure).getPartner().hashCode();
		} 
		else 
		{
			// Any other figure keeps kind -1 with all ints zero, and is only printed to standard
			// error.
			System.err.println(conorFigure);
		}

		byte direction = 0;

		if (start) {	
			direction = 0;
		} else {
			direction = 1;
		}
		byteArray.write(connType);		//connect type
		byteArray.write(0);		// inner byte
		byteArray.write(direction);		// direction
		byteArray.write(0);		// inner byte for alignment
		// 1 is VALUE_CUTTED_CONNECTOR; every other kind, including -1, takes the index branch.
		if (connType == 1) {
			write(byteArray, identifier);
			write(byteArray, partner);		
			write(byteArray, 0);
		} else {
			write(byteArray, index);
			write(byteArray, opCode);
			write(byteArray, blockNumber);
		}					
	}
	
	/**
	 * Parameter input and output figures are indexed by their key in the parameter box's figure
	 * map. A connector whose block is exactly DeputyBlock (the class comparison excludes
	 * subclasses) is indexed by its place among the parent's input deputies when its input/output
	 * type is 0, otherwise among the output deputies. Everything else uses the connector position.
	 */
	private int getConnectionIndex(BlockIfcFigure conorFigure) {
	
		if (conorFigure instanceof ParamInputIfcFigure) {
			return getParamInputFigureIndex((ParamInputIfcFigure) conorFigure);
		}

		if (conorFigure instanceof ParamOutputIfcFigure) {
			return getParamOutputFigureIndex((ParamOutputIfcFigure) conorFigure);
		}

		Block block = null;
		if (conorFigure instanceof ParamVirtualIfcFigure) {
			block = ((BlockFigure) conorFigure.container()).getBlock();
		} else {
			block = conorFigure.getBlockConnector().getOwner();
		}

		if (block.getClass() == DeputyBlock.class) {
			DeputyBlock deputy = (DeputyBlock) conorFigure.getBlockConnector().getOwner();

			if (conorFigure.getBlockConnector().getInputOutputType() == 0) {
				return deputy.getParent().getIndexOfInputDeputy(deputy);
			}
			return deputy.getParent().getIndexOfOutputDeputy(deputy);
		}

		return conorFigure.getBlockConnector().getConnectorPosition();
	}
	
	private int getParamInputFigureIndex(ParamInputIfcFigure conorFigure) {
		Map<Integer, InputIfcFigure> parameterFigureInexMap = ((BlockFigure) conorFigure
				.container()).getParameterBoxFigure().getInputFiguresMap();
		return (getKeyByValue(parameterFigureInexMap, conorFigure)).intValue();
	}
	
	private int getParamOutputFigureIndex(ParamOutputIfcFigure conorFigure) {
		Map<Integer, OutputIfcFigure> parameterFigureIndexMap = ((BlockFigure) conorFigure
				.container()).getParameterBoxFigure().getOutputFiguresMap();
		return (getKeyByValue(parameterFigureIndexMap, conorFigure)).intValue();
	}
	
	/**
	 * Linear scan that returns the key of the first entry, in the map's iteration order, whose
	 * value equals the given one, or null when none does; callers unbox the result directly, so
	 * the figure must be in the map.
	 */
	private <T, E> T getKeyByValue(Map<T, E> map, E value) {
		for (Map.Entry<T, E> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}
}
