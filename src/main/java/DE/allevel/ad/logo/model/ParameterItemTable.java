package DE.allevel.ad.logo.model;

import java.util.List;
import java.util.Map;

// ************************************************************************
abstract public class ParameterItemTable
{
// ************************************************************************

	// access values
	protected static final boolean READ_ONLY					= false;	// value cannot be edited
	protected static final boolean EDITABLE						= true;		// value can be edited

	/**
	 * All access flags share the two boolean values: PUBLIC, EDITABLE and PUBLIC_TO_VM are all
	 * true. The compiler cannot catch a constant passed in the wrong argument position, so match
	 * each constant to its parameter name.
	 */
	protected static final boolean PUBLIC							= true;		// value is public
	protected static final boolean PRIVATE						= false;	// value is protected
	protected static final boolean PUBLIC_TO_UDF			= true;		// value is public to UDF (if it's public)
	protected static final boolean PROTECTED_TO_UDF		= false;	// value is protected to UDF (if it's public)
	protected static final boolean PUBLIC_TO_VM				= true;		// value is public to VM (if it's public)
	protected static final boolean PROTECTED_TO_VM		= false;	// value is protected to VM (if it's public)
	protected static final boolean EDITABLE_FOR_VM		= true;		// value can be edited if accessed from VM
	protected static final boolean READONLY_FOR_VM		= false;	// value cannot be edited if accessed from VM

	// Values in parameter table: Begin
	public static final int ACTUAL_VALUE						= 1;		// Values in parameter table and subtable
	public static final int PARAM_VALUE							= 0;		// Values in parameter table and subtable
	public static final int REST_TIME								= 2;
	public static final int TIMEBASE_VALUE					= 3;
	public static final int APPENDIX_VALUE					= 4;
	public static final int REST_TIMEE_PARAM_ID_START = 20;		// identifier number for rest time

	// Values in parameter datas in RAM/NVRAM 
	public static final byte VALUE_ONLY						= 0;		// Only values in parameter data in RAM/NVRAM
	/**
	 * These are single bits, 32 = 0x20 and 16 = 0x10, so they can be combined without overlap.
	 * VALUE_ONLY, 0, has no bit set.
	 */
	public static final byte VALUE_OR_REF_1				= 32;
	public static final byte VALUE_OR_REF_2				= 16;

	// The parameter is used in UDF or not:
	// if this parameter refers to other parameter, or should be referred, or will not be referred. 
	public static final boolean PARAM_SRC					= true;
	public static final boolean NO_PARAM_SRC		  = false;

	// End: Values in parameter table

	/*
	NOTE: 
	-	Using the less access possibility!
	-	For constants.
	-	Boolean-values for easy read and for easy handling.
	-	If the access-constants will change in one parameter-block, it's necessary to do the following things:
							1.	Find all specific subclass of BlockParameter where the constant of these access-types occur.
							2.	Inside the class-files, change constants from boolean-value to byte or set constants,
							3.	Change the code inside ParameterItem where the methods for check the access will call, there should be a 
								parameter which gives a constant-value for the subclass of BlockParameter. The method in ParameterItem can then
								not only check using the BlockParameter as parameter, but also check using this constant-value as another parameter,
	*/

	// List for all items
	protected Map fParameterItemMap;

	/**
	 * This overload always passes usedToChangeVM = true.
	 */
	protected void addNewItem(List parameterItemList, Class parameterClass, String identifier,
						 				 					int innerNumber, String unitKey, String dialogCallbackID, int weight,        				
						 				 					boolean publicToRoot, boolean readOnlyForRoot,  
						 				 					int matchParameterTableID, boolean onlyIncludedInParamSrcTable, byte valueOrRef)
						 				 					throws NoSuchMethodException
	{
		addNewItem(parameterItemList, parameterClass, identifier,
			 innerNumber, unitKey, dialogCallbackID, weight,        				
			 publicToRoot, readOnlyForRoot,  
			 matchParameterTableID, onlyIncludedInParamSrcTable, valueOrRef, true);
	}

	/**
	 * Items are appended in call order. NoSuchMethodException from the ParameterItem constructor
	 * passes up to createParameterItemMap.
	 */
	protected void addNewItem(List parameterItemList, Class parameterClass, String identifier,
						 				 					int innerNumber, String unitKey, String dialogCallbackID, int weight,        				
						 				 					boolean publicToRoot, boolean readOnlyForRoot,  
						 				 					int matchParameterTableID, boolean onlyIncludedInParamSrcTable, 
						 				 					 byte valueOrRef, boolean usedToChangeVM)
						 				 					throws NoSuchMethodException
	{
		ParameterItem newParamItem = new ParameterItem(parameterClass, identifier, innerNumber, unitKey, dialogCallbackID, weight, 
				                publicToRoot,  readOnlyForRoot,
			                  matchParameterTableID, onlyIncludedInParamSrcTable, 
			                  valueOrRef, usedToChangeVM);
		parameterItemList.add(newParamItem);
	}

	/**
	 * The lookup key is the runtime class of the parameter, so a subclass needs its own map entry.
	 * A null parameter or a class with no entry yields a new empty list, never null.
	 */
	public ParameterItemList getParameterItems(BlockParameter parameter)
	{
		Map parameterItemMap = getParameterItemMap();
		ParameterItemList parameterItemList = null;
		if (parameter != null)
		{
			parameterItemList = (ParameterItemList) parameterItemMap.get(parameter.getClass());
		}
		if (parameterItemList == null)
		{
			parameterItemList = new ParameterItemList(null, 0);
		}
		return parameterItemList;
	}

	protected Map getParameterItemMap()
	{
		// The map is built lazily, once, on first use.
		if (fParameterItemMap == null)
		{
				try 
				{
					fParameterItemMap = createParameterItemMap();
				}
				catch (NoSuchMethodException e)
				{
					// On failure the stack trace is printed and the field stays null, so the next
					// call tries to build the map again. Until then this method returns null.
					e.printStackTrace();
				}
		}
		
		return fParameterItemMap;
	}

// ************************************************************************
//  createParameterItemMap() is abstract so all LOGO! serie have their 
//  own section to write a table of parameter data. 
//   For every parameter class we have one entry in the map and then
//  one ParameterItemList is stored.
// ************************************************************************
	// here are the abstract methods to make the table
	abstract protected Map createParameterItemMap() throws NoSuchMethodException;

	/**
	 * This returns identifier unchanged; subclasses can override it to substitute another item.
	 */
	public String getSubstituteParameterItem( String identifier,
																						BlockParameter	originalBlockParameter,
																						BlockParameter	blockParameter)
	{
	  return identifier;
	}

	
} // *** end of: public abstract class ParameterItemTable
