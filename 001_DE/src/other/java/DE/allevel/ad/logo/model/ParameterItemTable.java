package DE.allevel.ad.logo.model;

import java.util.List;
import java.util.Map;

/**
 * Class for a ParameterItem Table.<br>
 * This class lazily creates an internal Map of ParameterItemLists keyed by
 * BlockParameter classes.<br>
 * ParameterItemTable knows only Parameter Classes, but nothing about actual
 * instances.<br>
 * Subclasses provide the data for creating the ParameterItems by
 * overriding createParameterItemMap().
 */
public abstract class ParameterItemTable
{
	/// These are constants to make the ParameterItemList definitions more
	/// reader-friendly
	protected static final boolean READ_ONLY = false;
	/**
	 * EDITABLE and PUBLIC are both true, while READ_ONLY and PRIVATE are both false. addNewItem
	 * takes them as plain positional booleans, so a constant put in the wrong slot still compiles.
	 */
	protected static final boolean EDITABLE = true;
	protected static final boolean PUBLIC = true;
	protected static final boolean PRIVATE = false;

	/**
	 * Defines a ParameterItem's parameterValueTypeID.<br>
	 * When defining a ParameterItemTable, the parameterItems for
	 * normal values as well as for actual values and remaining times have to
	 * be created by using the appropriate parameterValueTypeIDs.
	 */
	public static final int ACTUAL_VALUE = 1;
	/**
	 * These IDs are matched with == by ParameterItemList.getParameterItemListOfType. The tables
	 * here use only PARAM_VALUE and ACTUAL_VALUE.
	 */
	public static final int PARAM_VALUE = 0;
	public static final int REST_TIME = 2;
	// the lowest Param Number for REST_TIME fields
	public static final int REST_TIMEE_PARAM_ID_START = 20;
	
	/**
	 * Defines a value for a ParameterItem's valueOrReferenceID.<br>
	 * Items whose value is a plain value use VALUE_ONLY; items whose value
	 * might also be a reference use one of the non-zero IDs.
	 */
	public static final byte VALUE_ONLY = 0x00;	
	/**
	 * getValueOrReferenceItems treats any value other than VALUE_ONLY as value-or-reference, so a
	 * new ID must be non-zero to be picked up.
	 */
	public static final byte VALUE_OR_REF_1 = 0x20;	
	public static final byte VALUE_OR_REF_2 = 0x10;	
	
	/**
	 * Boolean Attribute Defines - refer to ParameterItem.fIsParameterSource!
	 */
	public static final boolean PARAM_SRC = true;
	public static final boolean NO_PARAM_SRC = false;

	/**
	 * Map caching the created ParameterItemLists
	 */
	protected Map fParameterItemMap;

	/**
	 * Adds a newly created ParameterItem with leading zeros to aList.
	 * Typically called from createParameterItemMap() in subclasses.
	 * @param aList
	 * @param aParameterClass
	 * @param aIdentifier
	 * @param aParamNumber
	 * @param aLabelKey
	 * @param aMethodPostfix
	 * @param aFieldLen
	 * @param aIsPublic
	 * @param aEditable
	 * @param aParameterValueTypeID
	 * @param aIsParameterSource
	 * @param aValueOrRefID
	 * @throws NoSuchMethodException
	 */
	protected void addNewItem(List aList,
							  Class aParameterClass,
							  String aIdentifier,
							  int aParamNumber,
							  String aLabelKey,
							  String aMethodPostfix,
							  int aFieldLen,
							  boolean aIsPublic,
							  boolean aEditable,
							  int aParameterValueTypeID,
							  boolean aIsParameterSource,
							  byte aValueOrRefID
							  ) throws NoSuchMethodException
	{
		// This is shorthand that always passes true for aLeadingZerosBoolean.
		addNewItem(aList,
			   aParameterClass,
			   aIdentifier,
			   aParamNumber,
			   aLabelKey,
			   aMethodPostfix,
			   aFieldLen,
			   aIsPublic,
			   aEditable,
			   aParameterValueTypeID,
			   aIsParameterSource,
			   aValueOrRefID,
			   true);
	}
	
	
	/**
	 * Adds a newly created ParameterItem to aList, created from the
	 * given data. Typically called from createParameterItemMap() in
	 * subclasses.
	 * @param aList
	 * @param aParameterClass
	 * @param aIdentifier
	 * @param aParamNumber
	 * @param aLabelKey
	 * @param aMethodPostfix
	 * @param aFieldLen
	 * @param aIsPublic
	 * @param aEditable
	 * @param aParameterValueTypeID
	 * @param aIsParameterSource
	 * @param aValueOrRefID
	 * @param aLeadingZerosBoolean
	 * @throws NoSuchMethodException
	 */
	protected void addNewItem(List aList,
		  Class aParameterClass,
		  String aIdentifier,
		  int aParamNumber,
		  String aLabelKey,
		  String aMethodPostfix,
		  int aFieldLen,
		  boolean aIsPublic,
		  boolean aEditable,
		  int aParameterValueTypeID,
		  boolean aIsParameterSource,
		  byte aValueOrRefID,
		  boolean aLeadingZerosBoolean
		  ) throws NoSuchMethodException
	{
		// If the ParameterItem constructor throws, aList is left unchanged. Items are appended, so
		// the list order is the order of the calls.
		ParameterItem aParamItem = new ParameterItem(aParameterClass,
			aIdentifier, aParamNumber, aLabelKey, aMethodPostfix, aFieldLen,
			aIsPublic, aEditable, aParameterValueTypeID, aIsParameterSource,
			aValueOrRefID, aLeadingZerosBoolean);
		aList.add(aParamItem);
	}


	/**
	 * <BR>
	 * Get the ParameterItems for the specified aParameter.<BR>
	 * @param aParameter the BlockParameter for which the ParameterItem list
	 * is searched.
	 * @return the list of parameter items for the block whose parameters are
	 * represented by aParameter, or an empty list if no parameter items exist
	 * for that block or aParameter is null.
	 */
	public ParameterItemList getParameterItems(BlockParameter aParameter)
	{
		Map tParamItemMap = getParameterItemMap();
		ParameterItemList tParamItemList = null;
		
		// A null aParameter skips the lookup and falls through to the empty list. The lookup uses
		// the exact runtime class, so a subclass of a registered BlockParameter class finds no
		// entry.
		if (aParameter != null)
			tParamItemList =
				(ParameterItemList) tParamItemMap.get(aParameter.getClass());
		
		// A fresh empty list with a null parameter class is built on every miss and is not stored
		// in the map. Changes made to it never reach the table.
		if (tParamItemList == null)
			tParamItemList = new ParameterItemList(null, 0);
		
		return tParamItemList;
	}

	/**
	 * Method returning the Map consisting of all ParameterItem Lists
	 * and containing Parameter Classes as Keys; the map is created on
	 * first access.
	 * @return the internal parameterItemMap
	 */
	protected Map getParameterItemMap()
	{
		// The map is created on the first call and then reused for the lifetime of this table.
		if (fParameterItemMap == null)
		{
			try
			{
				fParameterItemMap = createParameterItemMap();
			}
			catch (NoSuchMethodException e)
			{
				// On failure the field stays null, so null is returned and the next call runs
				// createParameterItemMap() again.
				e.printStackTrace();
			}
		}
		return fParameterItemMap;
	}
	
	/**
	 * This method has to be overridden by subclasses constructing the
	 * appropriate ParameterItem lists for all needed BlockParameter classes.
	 * @return a Map of BlockParameter classes to their ParameterItemLists
	 */
	protected abstract Map createParameterItemMap() throws NoSuchMethodException;

	/**
	 * <BR>
	 * Allows subclasses to substitute the given ParameterItem by another item
	 * with a different identifier for aBoundParameter.
	 * @param aParameterItemIdentifier the given parameterItem's identifier
	 * @param aFirstParameterInstance the original BlockParameter instance
	 * @param aBoundParameter the BlockParameter the resulting ParameterItem
	 *        is bound to
	 * @return the identifier of the parameterItem to be used
	 */
	public String getSubstituteParameterItem(String aParameterItemIdentifier,
			BlockParameter aFirstParameterInstance,
			BlockParameter aBoundParameter)
	{
		// By default no substitution happens: the identifier is returned as given, and both
		// parameters are ignored.
		return aParameterItemIdentifier;
	}
}
