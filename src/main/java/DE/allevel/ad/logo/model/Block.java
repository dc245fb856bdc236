/*
 * Models one function block of a wiring diagram: its input and output connectors, a number with a
 * prefix, an optional user-defined name and the hardware taken from its diagram. A block built for
 * a diagram copies that diagram's hardware, builds its connectors through overridable init
 * methods, reacts to the hardware and then draws a free number from the diagram. Persistence
 * writes and reads fields in one fixed order, and deepCopy clones a block by running that round
 * trip. Name-change and property-change listeners live in lists that are created on first use and
 * notified from copies. Static helpers order block arrays by a configured order, by number or by
 * prefix.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.Logger.LocalizedInfo;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.udf.UDFBlock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class Block implements Cloneable, Serializable, Storable, Visitable, EqualsCheck, LocalizedInfo
{
	static final long serialVersionUID = 2646728338369430351L;

	private int blockSerializedDataVersion = 1;

	/**
	 * Transient, so it is null after Java deserialization; getPropertyChangeListeners recreates it
	 * on demand.
	 */
	protected transient ArrayList fPropertyChangeListeners;

	protected Hardware fHardware;
	
	protected WiringDiagram fWiringDiagram;
	
	/**
	 * Cache filled by getNumberPrefix once the block has a diagram; null means not yet computed.
	 */
	protected String fBlockNumberPrefix = null;

	/**
	 * Zero means unnumbered: getNumberString then prints only the prefix.
	 */
	protected int fBlockNumber = 0;

	/**
	 * Null means the block has no inputs; getInConnectorCount then reports 0.
	 */
	protected InBlockConnector[] fInConnectors;

	/**
	 * initOutConnectors sets one binary output by default; read replaces the array only when the
	 * stored count is positive.
	 */
	public OutBlockConnector [] fOutConnectors;

	/**
	 * Localized tooltip cached on first request; transient, so it is rebuilt after
	 * deserialization.
	 */
	protected transient String fToolTipText = null;

	protected transient Vector fBlockNameChangedListeners;

	protected SimulationParameter fSimulationParameter;

	protected String fUserDefinedName;


	/**
	 * No-arg form used by createTemplate; with no diagram, initBlockNumber leaves the number at 0
	 * and no hardware is set.
	 */
	public Block()
	{
		initInConnectors();
		initOutConnectors();
		initBlockNumber();
	}

	/**
	 * Hardware is copied before the connectors are built, and the synthetic hardware change runs
	 * once connectors exist, because it ends in a name-change event. The number is drawn last,
	 * from the diagram's free numbers for this block's number type.
	 */
	protected Block(WiringDiagram wiringDiagram)
	{
		fWiringDiagram = wiringDiagram;
		if (wiringDiagram != null)		{
			fHardware = wiringDiagram.getHardware();
		}

		initInConnectors();
		initOutConnectors();

		if (wiringDiagram != null)		{
			// Old value null marks a first assignment rather than a switch between two hardware
			// types.
			HardwareChangedEvent hardwareChangedEvent = new HardwareChangedEvent(this, null, wiringDiagram.getHardware());
			hardwareChanged(hardwareChangedEvent);
		}

		initBlockNumber();
	}

	/**
	 * Double dispatch by reflection: CodeBlock looks up a method named visit on the visitor that
	 * accepts this block and returns its result. On NoSuchMethodException the internal exception
	 * tells a missing visit method apart from one that threw; both cases end in a
	 * RuntimeException.
	 */
	public Object acceptVisitor(Visitor visitor)
	{
		CodeBlock c = new CodeBlock(visitor,"visit");
		c.addParameter(this);
		Object returnValue = null;

		try{
			returnValue = c.execMethod();
			return returnValue;
		}
		catch (NoSuchMethodException e){
			Exception ex = c.getInternalException();
			if (ex instanceof NoSuchMethodException){
				System.out.println("Methode visit(" + this + ") in '" + visitor + "' nicht definiert");
			}
			else{
				System.out.println("Exception in visit(" + this + ") in " + visitor);
				ex.printStackTrace();
			}
			throw new RuntimeException("Visit of " + this + " failed");
		}
	}

	public void addBlockNameChangedListener(BlockNameChangedListener l)
	{
		getBlockNameChangedListeners().addElement(l);
	}

	/**
	 * A listener already registered is not added again.
	 */
	public synchronized void addPropertyChangeListener(BlockPropertyChangeListener listener)
	{
		if (!getPropertyChangeListeners().contains(listener)) {
			getPropertyChangeListeners().add(listener);
		}
	}

	/**
	 * Only the opcode is compared; blockNumber is not consulted. Any RuntimeException from
	 * getOpcode, such as a missing hardware or the base class's unimplemented variant, yields
	 * false.
	 */
	public boolean canCreateInstance(int opcode, int blockNumber)
	{
		try
		{
			if (this.getOpcode() != opcode) {
				return false;
			}
		}
		catch (RuntimeException e)
		{
			return false;
		}

		return true;
	}

	/**
	 * An unchanged number returns before the diagram is touched. If the diagram's changeNumber
	 * throws, the field keeps its old value. No name-change event is fired here; setNumberString
	 * fires one afterwards.
	 */
	public void changeNumber(int newNumber) throws IllegalArgumentException
	{
		if (getNumber() == newNumber) {
			return;
		}
		getWiringDiagram().changeNumber(getNumberType(), getNumber(), newNumber);
		fBlockNumber = newNumber;
	}

	/**
	 * Prefix is compared first, then the numbers by difference. For example, B3 against B10 gives
	 * -7, and B10 against M1 is negative because "B" sorts before "M".
	 */
	public int compareBlockNumberTo(Block otherBlock)
	{
		int result = getNumberPrefix().compareTo(otherBlock.getNumberPrefix());
		if (result == 0) {
			result = getNumber() - otherBlock.getNumber();
		}
		return result;
	}

 	/**
 	 * Stops at the first difference, in this order: class, number, then user-defined name. Each
 	 * difference adds one row holding a label and both values, together with the two blocks. A
 	 * null name counts as empty, and trailing spaces are ignored.
 	 */
 	public boolean compareTo(Block otherBlock, DifferenceTableModel differences)
	{
		boolean result =  true;

		if (this.getClass() != otherBlock.getClass()) {
			String[] str = {
				Language.getString("compare.differentBlockType", "Different Blocktype"),
				this.getLocalizedName(true),
				otherBlock.getLocalizedName(true)};
			Object[] o = {this, otherBlock};
			differences.add(str, o);
			return false;
		}
		if (this.getNumber() != otherBlock.getNumber()) {
			String [] str = {
				Language.getString("compare.differentBlockNumber", "Different Blocknumber"),
				this.getNumberString(),
				otherBlock.getNumberString()};
			Object [] o = {this, otherBlock};
			differences.add(str, o);
			return false;
		}
		String thisName = getUserDefinedName();
		if( thisName == null) {
			thisName = "";
		}
		else {
			thisName = Util.trimRight(thisName);
		}
		String otherName = otherBlock.getUserDefinedName();
		if( otherName == null) {
			otherName = "";
		}
		else {
			otherName = Util.trimRight(otherName);
		}
		if( thisName.equals(otherName) == false) {
			String [] str = {
				Language.getString("global.blockname", "Blockname"),
				thisName,
				otherName};
			Object [] o = {this, otherBlock};
			differences.add(str, o);
			return false;
		}

		
		return result;
	}



	/**
	 * Checks this block against target hardware hw, which is cast to Logo, using the substitution
	 * block that hardware would use. An unknown block name returns at once; UDF blocks skip that
	 * check. Later failures are accumulated so errorList collects every remaining problem.
	 */
	public boolean isAvailable(Hardware hw, List errorList)
	{
		Block block = ((Logo)hw).getSubstitutionBlock(this);
		boolean result = true;

		if ( (!(block instanceof UDFBlock)) && (hw.isBlockNameAvailable(block.getName()) == false) )
		{
			errorList.add(new ErrorInfo(this,
			 "error.convert.block.unknownBlock",
			 hw)
			);
			return false;
		}

		int numberType = block.getNumberType();
		// A negative number type, the base default, skips the range check. For example, number 130
		// against a maximum of 128 is reported.
		if(numberType >= 0 && block.getNumber() > hw.getMaxResource(numberType))
		{
			errorList.add(new ErrorInfo(this,
			 "error.convert.block.numberTooBig",
			 hw)
			);

			result &= false;
		}

		// Inputs are checked only on hardware without "4BaseBlockInputs"; the scan stops at the
		// first failing connector.
		if(hw.supports("4BaseBlockInputs") == false)
		{
			int inConnectorCount = getInConnectorCount();
			if(inConnectorCount > 0)
			{
				InBlockConnector[] connectors = getInConnectors();
				for (int i = 0; i < connectors.length; i++)
				{
					if (connectors[i].isAvailable(hw, errorList) == false) {
						result &= false;
						break;
					}
				}
			}
		}

		if(getParameter() != null && getParameter().isAvailable(hw, errorList) == false) {
				result &= false;
		}

		if(hw.supports("userBlockName") == false)
		{
			if(getUserDefinedName() != null && getUserDefinedName().length() > 0) {
	 			errorList.add(
					new ErrorInfo(this,
	 				"error.convert.block.userDefinedName",
					hw)
				);
				result &= false;
			}
		}

		return result;
	}

	/**
	 * Listeners are copied under the lock so that a listener may add or remove listeners while the
	 * event is dispatched.
	 */
	public void fireBlockPropertyChangeEvent(BlockPropertyChangeEvent event)
	{
		ArrayList listeners;

		synchronized (this) {
			listeners = (ArrayList) getPropertyChangeListeners().clone();
		}

		for (int i = 0; i < listeners.size(); i++) {
			BlockPropertyChangeListener listener = (BlockPropertyChangeListener) listeners.get(i);
			listener.blockPropertyChange(event);
		}
	}


	/**
	 * A bare class name is qualified with the block package, so "AndBlock" becomes
	 * DE.allevel.ad.logo.model.block.AndBlock. The class must have a constructor taking a
	 * WiringDiagram. Reflection failures are printed and reported as IOException.
	 */
	public static Block createInstanceForName(String className, WiringDiagram wiringDiagram) throws IOException
	{
		if (className == null) {
			return null;
		}
		if (className.indexOf(".") == -1) {
			className = "DE.allevel.ad.logo.model.block." + className;
		}

		CodeBlock block = null;

		try
		{
			block = new CodeBlock(className);
			block.addParameter(wiringDiagram);
			return (Block) block.execConstructor();
		}
		catch (NoSuchMethodException e)
		{
			Exception ie;

			ie = block.getInternalException();
			ie.printStackTrace();
			if (ie instanceof InvocationTargetException) {
				((InvocationTargetException)ie).getTargetException().printStackTrace();
			}
			ie = block.getInternalException();
			ie.printStackTrace();
			if (ie instanceof InvocationTargetException) {
				((InvocationTargetException)ie).getTargetException().printStackTrace();
			}
			throw new IOException("Class " + className + " does not seem to have one-arg constructor");
		}
	}

	/**
	 * Any name ending in ".UDFBlock" maps to the UDF package class. The instance comes from the
	 * no-arg constructor, so it has no diagram and number 0. Failures are printed and rethrown as
	 * ExceptionAlreadyHandledException.
	 */
	public static Block createTemplate(String className) throws ExceptionAlreadyHandledException
	{
		Block result = null;
		CodeBlock code = null;

		try
		{
			 if (className.endsWith(".UDFBlock")){
	            className = "DE.allevel.ad.udf.UDFBlock";
			}

			result = (Block) Class.forName(className).newInstance();
			return result;
		}
		catch (Exception e) {
			e.printStackTrace();
			if (code != null) {
				Exception ie;

				ie = code.getInternalException();
				ie.printStackTrace();
				if (ie instanceof InvocationTargetException) {
					((InvocationTargetException)ie).getTargetException().printStackTrace();
				}
			}
			throw new ExceptionAlreadyHandledException();
		}
	}


	/**
	 * Clones by running write and then read through an in-memory buffer. Any exception is printed
	 * and the result is null.
	 */
	public Block deepCopy()
	{
		Block clonedBlock = null;

		try
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(200);
			StorableOutput so = new StorableOutput(outputStream);
			so.writeStorable(this);
			so.close();

			byte[] clipboard = outputStream.toByteArray();

			ByteArrayInputStream inputStream = new ByteArrayInputStream(clipboard);
			StorableInput si = new StorableInput(inputStream);

			clonedBlock = (Block) si.readStorable();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return clonedBlock;
	}

	/**
	 * With no listeners registered, nothing happens, and the diagram is not marked modified.
	 * Otherwise listeners are notified from a copy taken under the lock, and then the diagram is
	 * flagged as modified.
	 */
	public void fireBlockNameChangedEvent()
	{
		if (!getBlockNameChangedListeners().isEmpty()) {
			Vector l;

			synchronized (this) {
				l = (Vector)fBlockNameChangedListeners.clone();
			}

			for (int i = 0; i < l.size(); i++) {
				BlockNameChangedListener bncl = (BlockNameChangedListener)l.elementAt(i);
				bncl.blockNameChanged(this);
			}

			if (getWiringDiagram() != null) {
				getWiringDiagram().setModified(true);
			}
		}
	}

	/**
	 * The new hardware comes from the event's new value. A name-change event follows because the
	 * number string pads its digits to the hardware's block count.
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
	{
		setHardware((Hardware)hardwareChangedEvent.getNewValue());
		fireBlockNameChangedEvent();
	}

	public void hardwareChangeFinished(HardwareChangedEvent hardwareChangedEvent)
	{
	}

	public int getOutConnectorValueType()
	{
		return 0;
	}

	public double calculateAnalogValue()
	{
		System.out.println("LOGOError: calculateAnalogValue() not defined in class: "+getClassName());
		throw new UnsupportedOperationException("calculateAnalogValue() not defined in class: "+getClassName());
	}

	public double getAnalogValue()
	{
		System.out.println("LOGOError: getAnalogValue() not defined in class: "+getClassName());
		throw new UnsupportedOperationException("getAnalogValue() not defined in class: "+getClassName());
	}

	/**
	 * Reads the first output, which must be a BinaryOutBlockConnector; a block without outputs
	 * gives false.
	 */
	public boolean getBinaryValue()
	{
		if(getOutConnectorCount() > 0) {
			return ((BinaryOutBlockConnector) getOutConnector(0)).getBinaryValue();
		}
		return false;
	}

	protected boolean calculateBinaryValue()
	{
		System.out.println("LOGOError: calculateBinaryValue() not defined in class: "+getClassName());
		return (false);
	}

	/**
	 * Collects the owners of the outputs linked to each input. A block linked to two inputs
	 * appears twice.
	 */
	public Vector getViaInConnectorConnectedBlocks()
	{
		int inBlockConnectorCount;
		Vector connectedBlocks = new Vector();
		OutBlockConnectorEnumeration outBlockConnectors = null;

		inBlockConnectorCount = getInConnectorCount();
		for (int i = 0; i < inBlockConnectorCount; i++) {
			outBlockConnectors = getInConnector(i).getLinkedConnectors();
			while (outBlockConnectors.hasMoreElements()) {
				connectedBlocks.add(outBlockConnectors.nextElement().getOwner());
			}
		}
		return connectedBlocks;
	}

	public Vector getViaOutConnectorConnectedBlocks()
	{
		int outBlockConnectorCount;
		Vector connectedBlocks = new Vector();
		InBlockConnectorEnumeration inBlockConnectors = null;

		outBlockConnectorCount = getOutConnectorCount();
		for (int i = 0; i < outBlockConnectorCount; i++) {
			inBlockConnectors = getOutConnector(i).getLinkedConnectors();
			while (inBlockConnectors.hasMoreElements()) {
				connectedBlocks.add(inBlockConnectors.nextElement().getOwner());
			}
		}

		return connectedBlocks;
	}

	/**
	 * Lists output-side neighbours first, then input-side neighbours; duplicates are kept.
	 */
	public Vector getConnectedBlocks()
	{
		Vector connectedBlocks = getViaOutConnectorConnectedBlocks();
		connectedBlocks.addAll(getViaInConnectorConnectedBlocks());

		return connectedBlocks;
	}

	protected Vector getBlockNameChangedListeners()
	{
		if (fBlockNameChangedListeners == null) {
			fBlockNameChangedListeners = new Vector();
		}
		return fBlockNameChangedListeners;
	}

	public String getClassName()
	{
		return getClass().getName();
	}

	/**
	 * Fallback for getOrder when the properties hold no "<name>Order" entry.
	 */
	protected abstract int getDefaultOrder();

	protected ArrayList getPropertyChangeListeners()
	{
		if (fPropertyChangeListeners == null) {
			fPropertyChangeListeners = new ArrayList();
		}
		return fPropertyChangeListeners;
	}

	/**
	 * For AndBlock this gives "AndIcon.gif".
	 */
	public String getIconName()
	{
		return getName() + "Icon.gif";
	}

	public InBlockConnector getInConnector(int index) throws ArrayIndexOutOfBoundsException
	{
		return getInConnectors()[index];
	}

	public int getInConnectorCount()
	{
		if (fInConnectors == null) {
			return 0;
		}
		else {
			return fInConnectors.length;
		}
	}

	/**
	 * Matches by identity; -1 means the connector is not one of this block's inputs.
	 */
	public int getInConnectorPosition(InBlockConnector connector)
	{
		int position = -1;
		
		for(int i= 0; i < fInConnectors.length; i++) {
			if(fInConnectors[i] != null) {
				if(fInConnectors[i] == connector) {
					position = i;
					break;
				}
			}
		}
		return position;
	}
	
	public int getOutConnectorPosition(OutBlockConnector connector)
	{
		int position = -1;
		
		for(int i= 0; i < fOutConnectors.length; i++) {
			if(fOutConnectors[i] != null) {
				if(fOutConnectors[i] == connector) {
					position = i;
					break;
				}
			}
		}
		return position;
	}
	
	public InBlockConnector[] getInConnectors()
	{
		return fInConnectors;
	}

	public String getLanguageKey()
	{
		StringBuffer languageKey = new StringBuffer("block.").append(getName());
		return languageKey.toString();
	}

	/**
	 * The type falls back to getName when the language has no entry. With a number, a block of
	 * type And numbered 5 and without hardware reads "B5 [And]".
	 */
	public String getLocalizedName(boolean withNumber)
	{
		String blockType = Language.getString(getLanguageKey(), getName());

		if (withNumber) {
			StringBuffer result = new StringBuffer(getNumberString());
			result.append(" [").append(blockType).append("]");
			return result.toString();
		}
		return blockType.toString();
	}

	/**
	 * Returns the longest chain of blocks feeding this one and memoizes it per block in
	 * visitedBlocks. A linked right terminal contributes a one-element path; any other linked
	 * block contributes a copy of its own cached path. On equal lengths the earlier input wins.
	 */
	public Vector getMaxPath(Hashtable visitedBlocks)
	{
		if(visitedBlocks.containsKey(this)) {
			return (Vector) visitedBlocks.get(this);
		}

		Vector maxPath = new Vector();
		Vector retPath = maxPath;

		int nrOfInputs = getInConnectorCount();
		for(int i = 0; i < nrOfInputs; i++) {
			final Block block = getInConnector(i).getLinkedBlock();
			if( block != null) {
				if( block.isRightTerminal()) {
					retPath = new Vector();
					retPath.add(block);
				}
				else {
					retPath = new Vector(block.getMaxPath(visitedBlocks));
				}
			}
			if(retPath.size() > maxPath.size()) {
				maxPath = retPath;
			}
		}
		// The chain ends with this block, so its size counts every block on the path.
		maxPath.add(this);
		visitedBlocks.put(this, maxPath);
		return (maxPath);
	}

	/**
	 * One zero per resource name; subclasses report real needs.
	 */
	public int[] getMemoryResources(Hardware hardware)
	{
   		return new int[HardwareFactory.getInstance().getResourceNames().length];
	}

	/**
	 * Takes the last dotted token of the class name and removes its suffix;
	 * DE.allevel.ad.logo.model.block.AndBlock gives "And".
	 */
	public String getName()
	{
		String name = "";
		String className = getClass().getName();
		StringTokenizer st = new StringTokenizer(className, ".");

		while (st.hasMoreTokens()) {
			name = st.nextToken();
		}
		// drop the five-character "Block" suffix of the simple class name
		name = name.substring(0, name.length() - 5);

		return name;
	}


public String getHelpIDString()
{
	return "block." + getName();
}

	public String getUserDefinedName()
	{
		return fUserDefinedName;
	}

	public void setUserDefinedName(String newName)
	{
		fUserDefinedName = newName;
		fireBlockNameChangedEvent();
	}

	public int getNumber()
	{
		return fBlockNumber;
	}

	/**
	 * Without a diagram, "B" is returned but not cached, so a later diagram can still supply the
	 * language's prefix. With a diagram, that prefix is cached.
	 */
	public String getNumberPrefix()
	{
		if (fBlockNumberPrefix == null)	{
			if (fWiringDiagram == null) {
				return "B";
			}

			fBlockNumberPrefix = fWiringDiagram.getProgrammingLanguage().getBlockNumberPrefix(this);
			return fBlockNumberPrefix;
		}
		return fBlockNumberPrefix;
	}

	public String getNumberString()
	{
		return getNumberString(getNumber());
	}

	/**
	 * Digits are zero-padded to the width of the hardware's maximum block count. For example,
	 * number 7 with a maximum of 200 builds "007", keeps its last three characters and gives
	 * "B007". Without hardware the leading "00" is cut, giving "B7". A number of 0 or less prints
	 * only the prefix. A non-empty user name is appended after a space.
	 */
	public String getNumberString(int blockNumber)
	{
		StringBuffer buffer = new StringBuffer(getNumberPrefix());
		if (blockNumber > 0)
		{
			String string = "00" + Integer.toString(blockNumber);

			if (getHardware() != null) {
				// pad to as many digits as the hardware's maximum block count has
				int maxBlocks = getHardware().getMaxResource(LogoConstants.RES_BLOCK_COUNT);
				buffer.append(string.substring(string.length() - Integer.toString(maxBlocks).length()));
			}
			else {
				buffer.append(string.substring(2));
			}
		}

		if(isUserDefinedNameAvailable()) {
			buffer.append(" ").append(getUserDefinedName());
		}
		return buffer.toString();
	}

	/**
	 * -1 means the block uses no numbered resource; isAvailable then skips the range check.
	 */
	public int getNumberType()
	{
		return -1;
	}

	/**
	 * A missing diagram or hardware surfaces as NullPointerException and is turned into
	 * IllegalStateException naming the block.
	 */
	public int getOpcode()
		throws RuntimeException
	{
		try
		{
			return getOpcode(getWiringDiagram().getHardware(), getNumber());
		}
		catch(NullPointerException e)
		{
			throw new IllegalStateException(getLocalizedName(true)
			  +": getOpcode() kann ohne Hardware nicht bestimmt werden." );
		}
	}

	/**
	 * Subclasses override this; the base version throws for every call.
	 */
	public int getOpcode(Hardware hw, int blockNr) throws IllegalArgumentException, RuntimeException
	{
		throw new RuntimeException(this.getClass()+">>getOpcode() not implemented");
	}

	/**
	 * Looks up "<name>Order", for example "AndOrder", falling back to getDefaultOrder.
	 */
	protected int getOrder()
	{
		String name = getName() + "Order";
		return LogoProperties.instance().getIntProperty(name, getDefaultOrder());
	}

	public OutBlockConnector getOutConnector(int i)
	{
		return getOutConnectors()[i];
	}

	public int getOutConnectorCount()
	{
		return getOutConnectors().length;
	}

	/**
	 * A null array becomes an empty array, so getOutConnectorCount gives 0 instead of failing.
	 */
	public OutBlockConnector[] getOutConnectors()
	{
		if (fOutConnectors == null) {
			fOutConnectors = new OutBlockConnector[0];
		}
		return fOutConnectors;
	}

	/**
	 * Returns the linked parameter of the first parameter input; null when there is none.
	 */
	public BlockParameter getParameter()
	{
	   	InBlockConnector[] connector = getInConnectors();

		if(connector != null)
		{
		   	for(int i = 0; i < connector.length; i++)
		   	{
		   		if(connector[i] instanceof ParameterInBlockConnector) {
		   			return ((ParameterInBlockConnector)connector[i]).getLinkedParameter();
		   		}
		   	}
		   	return null;
		}
		return null;
	}

	/**
	 * Unlike changeNumber, this does no bookkeeping in the diagram; it only stores the number and
	 * notifies listeners.
	 */
	public void setNumber(int newNumber)
	{
		fBlockNumber = newNumber;
		fireBlockNameChangedEvent();
	}



	public int getResourceIndex()
	{
		throw new UnsupportedOperationException();
	}

	public SimulationParameter getSimulationParameter()
	{
		return fSimulationParameter;
	}

	/**
	 * Computed once and cached, so a later language switch does not change it until
	 * deserialization clears the field.
	 */
	public String getToolTipText()
	{
		if (fToolTipText == null) {
			fToolTipText = Language.getString(getLanguageKey(), getName());
		}

		return fToolTipText;
	}

	public abstract String getType();

	public WiringDiagram getWiringDiagram()
	{
		return fWiringDiagram;
	}




	public void init(Interpreter interpreter, boolean forceReset)
	{
	}

	/**
	 * Without a diagram the number stays as it is, 0 for a new block.
	 */
	protected void initBlockNumber()
	{
		if (fWiringDiagram != null) {
			fBlockNumber = fWiringDiagram.getFreeNumber(getNumberType());
		}
	}

	/**
	 * Default: no inputs. Subclasses override this to build their connectors.
	 */
	protected void initInConnectors()
	{
		fInConnectors = null;
	}


	/**
	 * Default: a single binary output owned by this block.
	 */
	protected void initOutConnectors()
	{
		fOutConnectors = new OutBlockConnector[1];
		fOutConnectors[0] = new BinaryOutBlockConnector(this);
	}

	public abstract boolean isLeftTerminal();

	/**
	 * Compares, per resource index, what the substitution block needs against what the diagram has
	 * free; the first shortfall gives false.
	 */
	public boolean isResourceAvailable(WiringDiagram wd)
	{
		boolean result = true;
		int[] needResources;
		int[] freeResources;

		needResources = ((Logo)wd.getHardware()).getSubstitutionBlock(this).getMemoryResources(wd.getHardware());
		freeResources = wd.getFreeResources();

		for(int i = 0; i < needResources.length; i++) {
			if(needResources[i] > freeResources[i]) {
				return false;
			}
		}
		return result;
	}

	/**
	 * Same check as the other variant, but it also records an error naming the first resource that
	 * is short, localized through the resource names.
	 */
	public boolean isResourceAvailable(WiringDiagram wd, ArrayList errorList)
	{
		boolean result = true;
		int[] needResources;
		int[] freeResources;

		needResources = ((Logo)wd.getHardware()).getSubstitutionBlock(this).getMemoryResources(wd.getHardware());
		freeResources = wd.getFreeResources();

		for(int i = 0; i < needResources.length; i++) {
			if(needResources[i] > freeResources[i]) {
				String s = Language.getString("hardware." + LogoHardwareFactory.getInstance().getResourceNames()[i], "Resource");
				s = Language.getString("error.notAvailable", "% not available", s);
				errorList.add(new ErrorInfo(
					this,
					s,
					wd.getHardware())
				);
				return false;
			}
		}
		return result;
	}

	/**
	 * True only for instances of OutputBlock.
	 */
	public boolean isRightTerminal()
	{
		return (this instanceof OutputBlock);
	}

	/**
	 * Compatible when neither block has inputs, or when both have the same number of inputs with
	 * matching signal types index by index. If only one side has inputs, the result is false.
	 */
	public boolean isCompatibel(Block other)
	{
		InBlockConnector inputs[] = this.getInConnectors();
		InBlockConnector otherInputs[] = other.getInConnectors();

		if (inputs == null && otherInputs == null) {
			return true;
		}
		if (inputs !=  null && otherInputs != null) {
			if (inputs.length != otherInputs.length) {
				return false;
			}


			for (int i=0;i < otherInputs.length;i++)
			{
				if (inputs[i].getSignalType() != otherInputs[i].getSignalType()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}


	/**
	 * Equality means same class, number and prefix; user names and connectors are not compared.
	 */
	public boolean isEqual(Object other)
	{
		if (this == other) {
			return true;
		}

		if (other == null) {
			return false;
		}

		if (getClass() != other.getClass()) {
			return false;
		}

		Block otherBlock = (Block)other;

		if (this.getNumber() != otherBlock.getNumber()) {
			return false;
		}

		if (getNumberPrefix().equals(otherBlock.getNumberPrefix()) == false) {
			return false;
		}

		return true;
	}


	public boolean isTerminal()
	{
		return isLeftTerminal() || isRightTerminal();
	}

	public boolean postDelete(WiringDiagram wd)
	{
		return false;
	}

	public void postAdd(WiringDiagram wd)
	{
	}

	/**
	 * Output 0 is hidden and made unconnectable when the diagram treats this block as a right
	 * terminal. A null return means the insert may go on.
	 */
	public String preInsert(WiringDiagram wd)
	{
		if (getOutConnectorCount() > 0)
		{
			boolean visibility = wd.isRightTerminal(this);
			getOutConnector(0).setVisible(!visibility);
			getOutConnector(0).setConnectable(!visibility);
		}
		return null;
	}

	/**
	 * Must read in exactly the order write uses: hardware name ("null" for none), number, prefix,
	 * output count and outputs, input count and inputs, user name, simulation parameter. A count
	 * of zero keeps the arrays the constructor built.
	 */
	public void read(StorableInput dr)
	throws IOException
	{

		String  hwName = dr.readString();
		fHardware = (hwName.equals("null") ? null : HardwareFactory.getInstance().createInstance(hwName));

		fBlockNumber = dr.readInt();
		fBlockNumberPrefix = dr.readString();

		int count;
		count = dr.readInt();
		if (count > 0) {
			fOutConnectors = new OutBlockConnector[count];
			for (int i=0;i<count;i++) {
				fOutConnectors[i] = (OutBlockConnector)dr.readStorable();
			}
		}

		count = dr.readInt();
		if (count > 0) {
			fInConnectors = new InBlockConnector[count];
			for (int i=0;i<count;i++) {
				fInConnectors[i] = (InBlockConnector)dr.readStorable();
			}
		}

		fUserDefinedName = dr.readString();
		fSimulationParameter = (SimulationParameter)dr.readStorable();
	}

	/**
	 * Nesting depth of readObject calls, printed only in debug mode.
	 */
	protected static int stackdeep = 0;

	/**
	 * Java-serialization path. After the default read, output visibility is restored from the
	 * diagram. SOutputBlock shows and connects only its network outputs.
	 */
	private void readObject(ObjectInputStream s)
		throws ClassNotFoundException, IOException
	{
		if(Global.debug){
			System.out.println("stack: " + stackdeep);
		}
		stackdeep++;
	 	s.defaultReadObject();
	 	
	 	if (fWiringDiagram != null)
	 	{
	 		boolean visibility = !fWiringDiagram.isRightTerminal(this);
	 		for (int i=0; i < this.getOutConnectorCount(); i++)
	 		{
	 			if( (this instanceof SOutputBlock) == false)
	 			{
					this.getOutConnector(i).setVisible(visibility);
					this.getOutConnector(i).setConnectable(visibility);
	 			}
	 			else
	 			{
	 				this.getOutConnector(i).setVisible(this.getOutConnector(i) instanceof NetworkOutBlockConnector);
	 				this.getOutConnector(i).setConnectable(this.getOutConnector(i) instanceof NetworkOutBlockConnector);
	 			}
	 		}
	 	}
	 	stackdeep--;
	}
	/**
	 * Empties both listener lists; the lists themselves are kept.
	 */
	public void removeAllListener()
	{
		getPropertyChangeListeners().clear();
		getBlockNameChangedListeners().removeAllElements();
	}


	public void removeBlockNameChangedListener(BlockNameChangedListener l)
	{
		getBlockNameChangedListeners().removeElement(l);
	}

  	/**
  	 * Removes from the same list that addPropertyChangeListener fills.
  	 */
  	public synchronized void removeHardwareChangedListener(HardwareChangedListener listener)
  	{
  		getPropertyChangeListeners().remove(listener);
  	}

	/**
	 * Parses the first run of digits: "B012" gives 12, and "M3x" gives 3. A string without digits
	 * runs past its end in the first loop. That error, or a rejection from changeNumber, is
	 * printed and rethrown as IllegalArgumentException. The name-change event fires only on
	 * success.
	 */
	public void setNumberString(String newNumber) throws IllegalArgumentException
	{
		int start, end;

		try
		{
			for (start = 0; !Character.isDigit(newNumber.charAt(start)); start++)
			;
			for (end = start; (newNumber.length() > end) && Character.isDigit(newNumber.charAt(end)); end++)
			;

			changeNumber(Integer.parseInt(newNumber.substring(start, end)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException(e.getMessage());
		}
		fireBlockNameChangedEvent();
	}

	/**
	 * A null diagram detaches the block but keeps its hardware. Otherwise the diagram's hardware
	 * is set, and hardwareChanged runs only when there was no hardware before or its name differs.
	 */
	public void setWiringDiagram(WiringDiagram newWiringDiagram)
	{
		Hardware oldHardware = fHardware;

		fWiringDiagram = newWiringDiagram;
		if(newWiringDiagram != null)
		{
			Hardware newHardware = newWiringDiagram.getHardware();
			setHardware(newHardware);
			if (oldHardware == null || oldHardware.getName().equals(newHardware.getName()) == false)
				hardwareChanged(new HardwareChangedEvent(this, oldHardware, newHardware));
		}
	}

	/**
	 * Stable insertion sort, in place, ascending by getOrder. Each element moves left past every
	 * element with a strictly greater order. For example, orders [3,1,2] become [1,3,2] and then
	 * [1,2,3]. The same array is returned.
	 */
	public static Block[] sort(Block[] array)
	{
		for (int i = 1; i < array.length; i++)
		{
			int j = i - 1;
			boolean found = false;

			for (; 0 <= j; j--) {
				if (array[i].getOrder() >= array[j].getOrder()) {
					found = true;
					break;
				}
			}
			if (found) {
				j++;
			}
			else {
				j = 0;
			}
			Block o = array[i];

			for (int k = i - 1; k >= j; k--) {
				array[k + 1] = array[k];
			}
			array[j] = o;
		}
		return array;
	}

	/**
	 * The first element of each vector stands for its group. Groups are placed in the result at
	 * their representative's sorted position, found by identity. The remaining elements are sorted
	 * behind the representative in place. Every vector must hold at least one block.
	 */
	public static Vector[] sort(Vector[] values)
	{
		Block[] arr = null;
		Block[] srcArr = null;
		Block[] blockTypeArr = null;
		int size = values.length;
		Vector[] result = new Vector[size];
		int dst = 0;

		blockTypeArr = new Block[size];
		for(int i = 0; i < size; i++)
		{
			blockTypeArr[i] = (Block)values[i].elementAt(0);
		}
		sort(blockTypeArr);

		for(int i = 0; i < size; i++)
		{
			srcArr = new Block[values[i].size()];
			values[i].copyInto(srcArr);
			arr = new Block[values[i].size() - 1];
			System.arraycopy(srcArr, 1, arr, 0, arr.length);
			sort(arr);

			values[i].removeAllElements();
			values[i].addElement(srcArr[0]);

			for(int j = 0; j < arr.length; j++)
			{
				values[i].addElement(arr[j]);
			}

			for(dst = 0; dst < blockTypeArr.length; dst++)
			{
				if(blockTypeArr[dst] == srcArr[0]) {
					break;
				}
			}
			result[dst] = values[i];
		}

		return result;
	}

	/**
	 * Copies the vector into an array and sorts that by configured order.
	 */
	public static final Block[] sort(Vector blocks)
	{
			Block[] arr = new Block[blocks.size()];
			blocks.toArray(arr);
			return sort(arr);
	}

	/**
	 * Stable insertion sort by prefix, then number; B2, M1, B1 become B1, B2, M1.
	 */
	public static void sortForBlockNumber(Block[] blocks)
	{
		for (int i = 1; i < blocks.length; i++)
		{
			int j = i - 1;
			boolean found = false;

			for (; 0 <= j; j--) {
				if (0 <= blocks[i].compareBlockNumberTo(blocks[j])) {
					found = true;
					break;
				}
			}
			if (found) {
				j++;
			}
			else {
				j = 0;
			}
			Block b = blocks[i];

			for (int k = i - 1; k >= j; k--) {
				blocks[k + 1] = blocks[k];
			}
			blocks[j] = b;
		}
	}

	/**
	 * Insertion sort by number: ascending when order is true, descending when false. Equal numbers
	 * are ordered by ascending prefix; otherwise the prefix is ignored.
	 */
	public static void sortForOnlyBlockNumber(Block[] blocks, boolean order)
	{
		for (int i = 1; i < blocks.length; i++) {
			int j = i - 1;
			boolean found = false;

			for (; 0 <= j; j--) {
				int numberCompare = blocks[i].getNumber() - blocks[j].getNumber();
				int prefixCompare = blocks[i].getNumberPrefix().compareTo(blocks[j].getNumberPrefix());
					
				if (!(order && numberCompare < 0) && 
					!(!order && numberCompare > 0) && 
					!(numberCompare == 0 && prefixCompare < 0)) {
					found = true;
					break;
				}
			}
			if (found) {
				j++;
			}
			else {
				j = 0;
			}
			Block b = blocks[i];

			for (int k = i - 1; k >= j; k--) {
				blocks[k + 1] = blocks[k];
			}
			blocks[j] = b;
		}
	}

	/**
	 * Arrays.sort on objects is stable, so blocks sharing a prefix keep the order an earlier
	 * number sort gave them.
	 */
	public static void sortForBlockNumberPrefix(Block[] blocks)
	{
		Comparator prefixComparator = new Comparator()
		{
			public int compare(Object block1, Object block2)
			{
				return (((Block)block1).getNumberPrefix().compareTo(((Block)block2).getNumberPrefix()));
			}
		};
		java.util.Arrays.sort(blocks, prefixComparator);
	}

	/**
	 * Same as sortForBlockNumberPrefix, with the prefix order reversed.
	 */
	public static void sortForBlockNumberPrefixDesc(Block[] blocks)
	{
		Comparator prefixComparator = new Comparator()
		{
			public int compare(Object block1, Object block2)
			{
				return (-(((Block)block1).getNumberPrefix().compareTo(((Block)block2).getNumberPrefix())));
			}
		};
		java.util.Arrays.sort(blocks, prefixComparator);
	}

	public String toString()
	{
		return (getLocalizedName(false));
	}

	/**
	 * Field order here defines the stored format that read expects. The prefix comes from
	 * getNumberPrefix, so writing may compute and cache it. A null user name is replaced by "" in
	 * the field itself before it is written.
	 */
	public void write(StorableOutput dw)
	{

		if (fHardware != null) {
			dw.writeString(fHardware.getName());
		}
		else {
			dw.writeString("null");
		}

		dw.writeInt(fBlockNumber);
		dw.writeString(getNumberPrefix());

		if (fOutConnectors != null)
		{
			dw.writeInt(fOutConnectors.length);
			for (int i=0;i<fOutConnectors.length;i++) {
				dw.writeStorable(fOutConnectors[i]);
			}
		}
		else {
			dw.writeInt(0);
		}

		if (fInConnectors != null)
		{
			dw.writeInt(fInConnectors.length);
			for (int i=0;i<fInConnectors.length;i++) {
				dw.writeStorable(fInConnectors[i]);
			}
		}
		else {
			dw.writeInt(0);
		}

		if (fUserDefinedName == null) {
			fUserDefinedName = "";
		}
		dw.writeString(fUserDefinedName);

		dw.writeStorable(fSimulationParameter);
	}

	public void setNumberPrefix(String prefix)
	{
		fBlockNumberPrefix = prefix;
		fireBlockNameChangedEvent();
	}

	public boolean supportsUserDefinedName()
	{
		return false;
	}

	public boolean isUserDefinedNameAvailable()
	{
		return (getUserDefinedName() != null && getUserDefinedName().length() > 0);
	}


	/**
	 * Falls back to the diagram's hardware and caches it when none is set.
	 */
	public Hardware getHardware() {
		if(fHardware == null && fWiringDiagram != null) {
			fHardware = fWiringDiagram.getHardware();
		}
		return fHardware;
	}

	public void setHardware(Hardware hardware) {
		fHardware = hardware;
	}

	public void deleteReferences(HashMap dict)
	{
	}

	/**
	 * An empty list when there are no inputs; otherwise a fixed-size list view backed by the
	 * connector array.
	 */
	public List getAllInConnectors() {
		if( fInConnectors == null) {
			return Collections.EMPTY_LIST;
		}
		return Arrays.asList(fInConnectors);
	}

	public String getNumberPostfix() {
		return "";
	}
	
	/**
	 * Marks every output's data invalid. A SpecialBlock also marks its parameter outputs.
	 */
	public void invalidateOutConnectors() {
		for(int i = 0; i < fOutConnectors.length; i++) {
			fOutConnectors[i].setDataInvalid();
		}
		
		if(this instanceof SpecialBlock)
		{
			Vector paramOutConnectors = ((SpecialBlock)this).getParameterOutConnectors();
			if( paramOutConnectors != null && ! paramOutConnectors.isEmpty()){
				for(int i = 0; i < paramOutConnectors.size(); i++) {
					((OutBlockConnector)(paramOutConnectors.get(i))).setDataInvalid();
				}
			}
		}
	}
	public void setInConnectors(InBlockConnector[] connectors) {
		fInConnectors = connectors;
	}


	/**
	 * True as soon as any input is negated; a block without inputs gives false.
	 */
	public boolean isInverted() {
		if (fInConnectors == null) {
			return false;
		}
		for (InBlockConnector connector : fInConnectors) {
			if (connector.isNegated()){
				return true;
			}
		}
		return false;
	}
}
