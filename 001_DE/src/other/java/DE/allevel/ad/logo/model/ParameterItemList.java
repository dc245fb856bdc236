package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A ParameterItemList is an ArrayList that holds ParameterItem objects
 */
public class ParameterItemList extends ArrayList
{
	/**
	 * The Class the ParameterItems are belonging to
	 */
	protected Class fParameterClass;

	/**
	 * Constructor
	 * @param aParamClass the Class the ParameterItems are belonging to
	 * @param aSize the initial capacity of the list
	 */
	public ParameterItemList(Class aParamClass, int aSize)
	{
		// Only the capacity is set; the list starts empty. aParamClass is stored as given and may
		// be null, as getParameterItems in ParameterItemTable shows.
		super(aSize);
		fParameterClass = aParamClass;
	}

	/**
	 * Returns the Parameter item with the given aIdentifier.
	 * @param aIdentifier the identifier.
	 * @return the found Parameter item or null.
	 */
	public ParameterItem getParameterItem(String aIdentifier)
	{
		Iterator i = this.iterator();
		while (i.hasNext())
		{
			ParameterItem pItem = (ParameterItem)i.next();
			// This is a linear search where the first item with an equal identifier wins. A later
			// item with the same identifier is never returned here.
			if (pItem.getIdentifier().equals(aIdentifier))
				return pItem;
		}
		return null;
	}

	/**
	 * Returns the Parameter item with the given aParameterNumber.
	 * @param aParameterNumber the parameter number.
	 * @return the found Parameter item or null.
	 */
	public ParameterItem getParameterItem(int aParameterNumber)
	{
		Iterator i = this.iterator();
		while (i.hasNext())
		{
			ParameterItem pItem = (ParameterItem)i.next();
			// The first match wins, and numbers are not unique. The LOGO! 0.0 counter list holds
			// both "Lim" and "Rem" as number 0, so asking for 0 returns "Lim".
			if (pItem.getParameterNumber() == aParameterNumber)
				return pItem;
		}
		return null;
	}

	/**
	 * returns the Class the ParameterItems are belonging to
	 * @return Classfield fParameterClass
	 */
	public Class getParameterClass()
	{
		return (fParameterClass);
	}

	/**
	 * The result keeps this list's parameter class and holds the same item objects, not copies.
	 * Together with getPrivateParameterItemList it splits this list into two disjoint parts, both
	 * in the original order.
	 */
	public ParameterItemList getPublicParameterItemList()
	{
		ParameterItemList tResult = new ParameterItemList(
			getParameterClass(), this.size());
		
		Iterator tParamItemIterator = this.iterator();
		while (tParamItemIterator.hasNext())
		{
			ParameterItem tParamItem =
				(ParameterItem) tParamItemIterator.next();
			if (tParamItem.isPublicAccessible())
				tResult.add(tParamItem);
		}
		
		return tResult;
	}
	
	/**
	 * returns a new ParameterItemList containing only ParameterItems of the
	 * given Type.
	 * @param aTypeID	the typeID of the ParameterItems to be contained in the
	 * 					resulting ParameterItemList.
	 * @return a new ParameterItemList containing only ParameterItems of the
	 * 					given Type.
	 */
	public ParameterItemList getParameterItemListOfType(int aTypeID)
	{
		ParameterItemList tResult = new ParameterItemList(
			getParameterClass(), this.size());
		
		Iterator tParamItemIterator = this.iterator();
		while (tParamItemIterator.hasNext())
		{
			ParameterItem tParamItem =
				(ParameterItem) tParamItemIterator.next();
			// The IDs are compared with == against PARAM_VALUE, ACTUAL_VALUE or REST_TIME. An ID
			// no item uses just gives an empty list.
			if (tParamItem.getParameterValueType() == aTypeID)
				tResult.add(tParamItem);
		}
		
		return tResult;
	}
	
	public ParameterItemList getPrivateParameterItemList()
	{
		ParameterItemList tResult = new ParameterItemList(
			getParameterClass(), this.size());
		
		Iterator tParamItemIterator = this.iterator();
		while (tParamItemIterator.hasNext())
		{
			ParameterItem tParamItem =
				(ParameterItem) tParamItemIterator.next();
			if (!tParamItem.isPublicAccessible())
				tResult.add(tParamItem);
		}
		
		return tResult;
	}

	/**
	 * returns a new ParameterItemList with all ParameterSourceItems from this
	 * ParameterItemList.
	 * @return a new ParameterItemList with all ParameterSourceItems from this
	 * ParameterItemList
	 */
	public ParameterItemList getParameterSourceItems()
	{
		// size() / 2 is only a starting capacity; the list grows as items are added, and a
		// one-item list starts at capacity 0.
		ParameterItemList tResult =
			new ParameterItemList(getParameterClass(), this.size() / 2);
		
		Iterator tItemIterator = this.iterator();
		while (tItemIterator.hasNext())
		{
			ParameterItem tItem = (ParameterItem) tItemIterator.next();
			if (tItem.isParameterSourceUsable())
				tResult.add(tItem);
		}
		
		return tResult;
	}

	/**
	 * creates a new ParameterItemList with the instances of the ParameterItems
	 * for the given aInstanceForParameter.
	 * @param aInstanceForParameter the parameter instance
	 * @return A ParameterItemList for the given parameter.
	 */
	public ParameterItemList instance(BlockParameter aInstanceForParameter)
	{
		// create new list, which will finally contain the instances
		ParameterItemList tResult =
			new ParameterItemList(getParameterClass(), this.size());

		Iterator tFeatureIterator = this.iterator();
		while (tFeatureIterator.hasNext())
		{
			ParameterItem tFeature = (ParameterItem) tFeatureIterator.next();
			// Every item is mapped and none is skipped, so the result has the same size and order
			// as this list.
			tResult.add(tFeature.getInstanceForParameter(aInstanceForParameter));
		}
		return tResult;
	}

	/**
	 * Returns the ParameterItemList consisting of ParameterItems having a
	 * valueOrReferenceID != 0
	 * @return the ParameterItemList created
	 */
	public ParameterItemList getValueOrReferenceItems()
	{
		// create new list, which will finally contain the matching items
		ParameterItemList tResult = new ParameterItemList(
			getParameterClass(), this.size() / 2);

		Iterator tFeatureIterator = this.iterator();
		while (tFeatureIterator.hasNext())
		{
			ParameterItem tFeature = (ParameterItem) tFeatureIterator.next();
			// Any ID other than VALUE_ONLY (0) passes, so both VALUE_OR_REF_1 and VALUE_OR_REF_2
			// items are kept.
			if (tFeature.getValueOrReferenceID() != ParameterItemTable.VALUE_ONLY)
				tResult.add(tFeature);
		}
		return tResult;
	}
	
	/**
	 * Returns the ParameterItemList consisting of ParameterItems according
	 * to getValueOrReferenceItems() but having a Reference Value as value.
	 * @return the ParameterItemList created
	 */
	public ParameterItemList getItemsWithReference(BlockParameter aParam)
	{
		// create new list, which will finally contain the matching items
		ParameterItemList tResult = new ParameterItemList(
				getParameterClass(), this.size() / 2);
		
		// The cast below is applied only to items that passed this filter, and it relies on that.
		Iterator tFeatureIterator = getValueOrReferenceItems().iterator();
		while (tFeatureIterator.hasNext())
		{
			ParameterItem tFeatureItem = (ParameterItem)
				tFeatureIterator.next();
			ParameterItem tFeature = tFeatureItem.getInstanceForParameter(
					aParam);
			// the value of a value-or-reference item is a ValueOrItemReference
			ValueOrItemReference tValue = (ValueOrItemReference)
							tFeature.getValue();
			// Unlike the other filters, the result holds the instances bound to aParam, not this
			// list's own items. Items whose value is a plain value are dropped.
			if (tValue.isReference())
				tResult.add(tFeature);
		}
		return tResult;
	}
}
