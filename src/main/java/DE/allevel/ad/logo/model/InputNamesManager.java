package DE.allevel.ad.logo.model;

import DE.allevel.ad.kop.app.LogoDrawingKOP;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.util.IQNameComparator;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The InputNamesManager manages the user defined names of the inputs and outputs
 * (I1..., AI1..., Q1..., AQ1..., ...) of the Hardware and provides the available
 * input, output and marker names.
 */
public class InputNamesManager implements Serializable, InputNamesIfc {
	// Hashtable holds all user defined names for
	// inputs/outputs.
	static final long serialVersionUID = 6650271726113012551L;
	private int inputNamesManagerSerializedDataVersion = 1;
	
	/**
	 * Maps port name (I1, Q2, ...) to the user-defined name. Only ports passed to setInputName
	 * have an entry, and a missing entry reads as an empty string. Hashtable rejects null keys and
	 * values, so setInputName with a null argument throws NullPointerException.
	 */
	protected Hashtable fHashtable;  

	protected LogoDrawing drawing;

/**
 * Creates an empty table of connections between port names (Q1, I2, PB3, ...) and
 * input/output names.
 */
	public InputNamesManager(LogoDrawing drawing) {
		this.drawing = drawing;
		fHashtable = new Hashtable();
	}



	public InputNamesManager(LogoDrawing drawing, InputNamesManager source) {
		this(drawing);
		copyInputOutputNamesFrom(source);
	}



	/**
	 * Copies every entry of the source. Keys already present are overwritten, and keys missing
	 * from the source are kept.
	 */
	public void copyInputOutputNamesFrom(InputNamesManager source) {
		Iterator iterator = source.getDefinedInputOutputNames();
		while (iterator.hasNext()) {
			String key = (String)iterator.next();
			setInputName(key, source.getInputName(key));
		}
	}

/**
 * @return LogoDrawing
 */
	@Override
	public LogoDrawing getDrawing() {
		return drawing;
	}

/**
 * @param String: port name (Q1, I1, PB1, ...)
 * @return String: input/output name assigned to port name
 */
	@Override
	public String getInputName(String ioPort) {
		String comment = (String) fHashtable.get(ioPort);
		if (comment == null) {
			return "";
		}
		else
			return comment;
	}

/**
 * @return Iterator: enumeration of defined port numbers.
 */
	public Iterator getDefinedInputOutputNames() {
		return fHashtable.keySet().iterator();
	}

/**
 * Access to the InputHandles (Inputs)
 * @return String[] array with the names for the inputs
 */
	@Override
	public final String[] getInputNames() {
		// Lists every port the current hardware offers, not only the ones used in the drawing.
		// Each input or network-node block type adds getMaxResource names, numbered from 1; a
		// count of 3 gives getNumberString(1) to getNumberString(3).
		Hardware currentHardware = getDrawing().getWiringDiagram().getHardware();
		Vector[] blockTypes = currentHardware.getAvailableBlocks();

		Vector inputNames = new Vector();
		Vector result;
		Enumeration e;
		Block block = null;
		
		for (int i = 0; i < blockTypes.length; i++) {
			result = blockTypes[i];
			e = result.elements();
			while (e.hasMoreElements()) {
				block = (Block) e.nextElement();
				if (block instanceof InputBlock || block instanceof NetworkNodeBlock) {
					int resourceCount = currentHardware.getMaxResource(block.getNumberType());
					for (int j = 0; j < resourceCount; j++) {
						inputNames.add(block.getNumberString(j + 1));
					}
				}
			}
		}

		String[] inputNameArray = new String[inputNames.size()];
		inputNames.copyInto(inputNameArray);
		return inputNameArray;
	}

	
	/**
	 * Access to the InputHandles (Inputs)
	 * @return String[] array with the names for the inputs
	 * @todo: Die Berechnung muss nicht in jedem Print-Durchgang ausgefuehrt werden 
	 */
		public final String[] getInputNamesForPrint() {
			Vector inputNames = new Vector();
			
			LogoDrawing drawing = getDrawing();
			// LAD drawings read inputs from contact blocks instead of input blocks, so each
			// drawing kind collects names differently.
			if ( drawing instanceof LogoDrawingKOP == true ) {	// for LogoDrawingKOP (LAD, AWL or KOP )
				inputNames = getLADInputNamesForPrint();
			} else {
				inputNames = getFBDInputNamesForPrint();
			}

			String[] inputNameArray = new String[inputNames.size()];
			inputNames.copyInto(inputNameArray);
			
			// Sort them:
			Arrays.sort(inputNameArray, new IQNameComparator());
			return inputNameArray;
		}

		private Vector getFBDInputNamesForPrint() {
			// for FBD
			Vector inputNames = new Vector();
			
			Vector blocks = getDrawing().getWiringDiagram().getBlocks();
			Block block = null;
			for (int i=0; i<blocks.size(); ++i) {
				block = (Block) blocks.get(i);
				// nur InputBlocks und NetworkNodeBlocks nehmen
				if (block instanceof InputBlock || block instanceof NetworkNodeBlock) {
					if (!inputNames.contains(block.getNumberString()))
						inputNames.add(block.getNumberString());
				}
			}

			return inputNames;
		}
		
		private Vector getLADInputNamesForPrint() {
			// for LogoDrawingKOP (KOP, LAD, AWL)
			Vector inputNames = new Vector();
			Vector blocks = getDrawing().getWiringDiagram().getBlocks();
			Block block = null;
			for (int i=0; i<blocks.size(); ++i) {
				block = (Block) blocks.get(i);
				// nur ContactBlocks und NetworkNodeBlocks nehmen
				if (block instanceof NetworkNodeBlock || block instanceof ContactBlock) {
					// A name is added once, even if several blocks carry it. Contacts that
					// reference an output connector of a block other than an InputBlock are left
					// out.
					if (!inputNames.contains(block.getNumberString()) && !isReferenced2UnprintBlock(block))
						inputNames.add(block.getNumberString());
				}
			}
			return inputNames;
		}

		/**
		 * True only for a ContactBlock whose referenced connector is owned by a block other than
		 * an InputBlock. A contact with no referenced connector gives false.
		 */
		private boolean isReferenced2UnprintBlock(Block block) {
			boolean result = false;
			if( block instanceof ContactBlock == false ) 
				return result;
			
			OutBlockConnector connector = ((ContactBlock)block).getReferencedOutConnector(); 
			if( connector != null ) {
				Block connectorBlock = connector.getOwner();
				// unprintable blocks : everything except InputBlocks
				if( connectorBlock instanceof InputBlock == false )
					result = true;
			}
			return result;
		}




/**
 * Access to the markerHandle (Marker)
 * @return String[] array with the names for the markers
 */
	public final String[] getMarkerNames() {
		// Marker names are built as prefix plus index from 1. Inputs use getNumberString for this
		// instead.
		Hardware currentHardware = getDrawing().getWiringDiagram().getHardware();
		Vector[] blockTypes = currentHardware.getAvailableBlocks();

		Vector markerNames = new Vector();
		Vector result;
		Enumeration e;
		Block block = null;
		
		for (int i=0; i<blockTypes.length; i++) {
			result = blockTypes[i];
			e = result.elements();
			while (e.hasMoreElements()) {
				block = (Block) e.nextElement();
				if (block instanceof MarkerBlock) {
					int resourceCount = currentHardware.getMaxResource(block.getNumberType());
					for (int j = 0; j < resourceCount; j++) {
						markerNames.add(new String(block.getNumberPrefix() + (j + 1)));
					}
				}
			}
		}

		String[] markerNameArray = new String[markerNames.size()];
		markerNames.copyInto(markerNameArray);
		return markerNameArray;
	}


/**
 * Access to the OutputHandles (Outputs)
 * @return String[] array with the names for the outputs
 */
	@Override
	public final String[] getOutputNames() {
		Hardware currentHardware = getDrawing().getWiringDiagram().getHardware();
		Vector[] blockTypes = currentHardware.getAvailableBlocks();

		Vector outputNames = new Vector();
		Vector result;
		Enumeration e;
		Block block = null;
		
		for (int i=0; i<blockTypes.length; i++) {
			result = blockTypes[i];
			e = result.elements();
			while (e.hasMoreElements()) {
				block = (Block) e.nextElement();
				// A DataLogBlock is an OutputBlock but is not offered as an output name.
				if (block instanceof OutputBlock && !(block instanceof DataLogBlock)) {
					int resourceCount = currentHardware.getMaxResource(block.getNumberType());
					for (int j = 0; j < resourceCount; j++) {
						outputNames.add(new String(block.getNumberPrefix() + (j + 1)));
					}
				}
			}
		}

		String[] outputNameArray = new String[outputNames.size()];
		outputNames.copyInto(outputNameArray);
		return outputNameArray;
	}
	

	/**
	 * Access to the OutputHandles (Outputs)
	 * @return String[] array with the names for the outputs
	 * @todo: Die Berechnung muss nicht in jedem Print-Durchgang ausgefuehrt werden 
	 */
		public final String[] getOutputNamesForPrint() {
			Vector outputNames = new Vector();
			
			LogoDrawing drawing = getDrawing();
			if ( drawing instanceof LogoDrawingKOP == true ) {	// for LogoDrawingKOP (LAD, AWL or KOP )
				outputNames = getLADOutputNamesForPrint();
			} else {
				outputNames = getFBDOutputNamesForPrint();
			}

			String[] outputNameArray = new String[outputNames.size()];
			outputNames.copyInto(outputNameArray);
			
			// Sort them:
			Arrays.sort(outputNameArray, new IQNameComparator());
			return outputNameArray;
		}

		private Vector getFBDOutputNamesForPrint() {
			// for FBD
			Vector outputNames = new Vector();
			
			Vector blocks = getDrawing().getWiringDiagram().getBlocks();
			Block block = null;
			for (int i=0; i<blocks.size(); ++i) {
				block = (Block) blocks.get(i);
				// nur OutputBlocks ohne Datalogs nehmen
				if( block instanceof OutputBlock && !( block instanceof DataLogBlock) )
					outputNames.add(block.getNumberString());
			}
			return outputNames;
		}

		private Vector getLADOutputNamesForPrint() {
			// for LogoDrawingKOP (LAD, KOP, AWL)
			Vector outputNames = new Vector();
			Vector blocks = getDrawing().getWiringDiagram().getBlocks();
			Block block = null;
			for (int i=0; i<blocks.size(); ++i) {
				// Takes coils, S-output blocks and coils that reference a marker, but never a
				// DataLogBlock. Each matching block adds its name.
				block = (Block) blocks.get(i);
				// nur SpulenBlocks und SOutputBlocks nehmen, keine Datalogs
				if(  ( block instanceof CoilBlock || 
						block instanceof SOutputBlock || 
						isReferenced2PrintBlock( block ) ) && 
						((block instanceof DataLogBlock) == false ))
					outputNames.add(block.getNumberString());
			}
			return outputNames;
		}

		/**
		 * True only for a CoilBlock whose referenced output block is a MarkerBlock. A null
		 * reference gives false.
		 */
		private boolean isReferenced2PrintBlock(Block block) {
			boolean result = false;
			if( block instanceof CoilBlock == false ) 
				return result;
			
			OutputBlock connectorBlock = ((CoilBlock)block).getReferencedOutputBlock();
			// printable blocks : only MarkerBlocks
			if( connectorBlock instanceof MarkerBlock == true )
				result = true;

			return result;
		}




/**
 * @param newDrawing LogoDrawing
 */
	public void setDrawing(LogoDrawing newDrawing) {
		drawing = newDrawing;
	}

/**
 * Defines a connection between a port name (Q1, I2, PI, ...) and
 * an input/output name.
 * @param String: port name (Q1, I1, PB1, ...)
 * @param String: the input/output name matching the port
 * @return String: the previous name assigned to the port
 */
	@Override
	public String setInputName(String ioPort, String inputName) {
		// Returns the previous name, or null if none was set, unlike getInputName, which returns
		// "".
		return (String) fHashtable.put(ioPort, inputName);
	}
}
