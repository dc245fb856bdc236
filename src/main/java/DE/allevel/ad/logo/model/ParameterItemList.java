package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFParameterItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Every filter method returns a new list with the same parameter class that holds the same item
 * objects, not copies. Changes to an item are visible through every list that contains it.
 */
public class ParameterItemList extends java.util.ArrayList
{

    // -----------------------------------------------------------------------------------

	private static final long serialVersionUID = -748890492282883539L;
	
    /** Class of the block parameter */
    protected Class fParameterClass;

    // -----------------------------------------------------------------------------------

    /**
     * Liste von Parameter-Items
     * <p>
     * @param parameterClass gibt an von welchem Objekttyp die einträge sind. <br>
     * z.B. die PasswordParameter-Klasse
     * @param elementCount Anfangsgröße des ParameterItems
     */
    public ParameterItemList(Class parameterClass, int elementCount)
    {
        // elementCount is only the initial capacity; the list starts empty.
        super(elementCount);
        fParameterClass = parameterClass;
    }

    /**
     * Rückgabe eines ParameterItems f&uuml;r einen gegebenen <code>Identifier</code>.
     * <p>
     * @param parameterItemIdentifier Identifier des Parameters
     * @return Konkretes Item
     */
    public ParameterItem getParameterItem(String parameterItemIdentifier)
    {
        // Returns the first item with an equal identifier, or null if none matches. Every item
        // must have a non-null identifier.
        Iterator i = iterator();

        while (i.hasNext())
        {
            ParameterItem parameterItem = (ParameterItem) i.next();

            if (parameterItem.getIdentifier().equals(parameterItemIdentifier))
            {
                return parameterItem;
            }
        }

        return null;
    }

    /**
     * Rückgabe eines ParameterItems f&uuml;r eine gegebene Parameternummer.
     * <p>
     * @param parameterNumber Nummer des Parameters
     * @return Konkretes Item
     */
    public ParameterItem getParameterItem(int parameterNumber)
    {
        Iterator i = iterator();

        while (i.hasNext()) {
			ParameterItem parameterItem = (ParameterItem) i.next();

			if (parameterItem.getParameterNumber() == parameterNumber)
				return parameterItem;
		}
        return null;
    }

    /**
     * Rückgabe der <code>ParameterClass</code> als Objekt <code>Class</code>
     * <p>
     * @return ParameterClass als Obejkt Class
     */
    public Class getParameterClass()
    {
        return fParameterClass;
    }

    /**
     * <code>getPublicParameterItemList()</code> erzeugt eine neue Liste
     * mit allen öffentlichen Parametern der betrachteten Liste
     * <p>
     * @return ParameterItemList - Liste mit öffentlich einsehbaren Parametern
     */
    public ParameterItemList getPublicParameterItemList()
    {
        ParameterItemList publicItemList = new ParameterItemList(getParameterClass(), size());
        Iterator items = iterator();
        while (items.hasNext())
        {
            ParameterItem item = (ParameterItem) items.next();

            if (item.isPublicAccessible())
            {
                publicItemList.add(item);
            }
        }

        return publicItemList;
    }
    
    /**
     * Liefert eine neue Liste mit allen f&uuml;r UDF referenzierbaren Parametern.
     */
    public ParameterItemList getPublicToUDFParameterItemList()
	{
		ParameterItemList publicItemList = new ParameterItemList(getParameterClass(), size());		

    	Iterator items = iterator();
		while (items.hasNext())
		{
			ParameterItem item = (ParameterItem) items.next();

			if (item.isPublicToUDF())
			{
				publicItemList.add(item);
			}
		}

		return publicItemList;
    }
    
	/**
	 * Liefert eine neue ParameterItemList
	 * mit allen Parameter der Parameter-Item-Liste, welche f&uuml;r die Freigabe auf dem Virtuellen Display vorgesehen sind
	 * 
	 * @return ParameterItemList
	 */
	public ParameterItemList getPublicToVMParameterItemList()
	{
        ParameterItemList publicItemList = new ParameterItemList(getParameterClass(), size());

        Iterator items = iterator();
		while (items.hasNext())
		{
			ParameterItem item = (ParameterItem) items.next();
			// A UDF item is judged by the VM flag of its root source item, not by its own flag.
			if (item instanceof UDFParameterItem)
			{
				UDFParameterItem udfparamitem = (UDFParameterItem) item;
				if (udfparamitem.getRootSourceParameterItem().isPublicToVM())
				{
					publicItemList.add(item);
				}
			}
			else
			{
				if (item.isPublicToVM())
				{
					publicItemList.add(item);
				}
			}
		}
		return publicItemList;
	}

    /**
     * Liefert eine neue Liste mit allen &ouml;ffentlichen Parametern, die Istwerte sind.
     */
    public ParameterItemList getPublicActualValueItemList()
	{
		ParameterItemList publicItemList = new ParameterItemList(getParameterClass(), size());

		Iterator items = iterator();
		while (items.hasNext())
		{
			ParameterItem item = (ParameterItem) items.next();

			if (item.isPublicAccessible() && item.isActualValue())
			{
				publicItemList.add(item);
			}
		}

		return publicItemList;
    }

    /**
     * Liefert alle Items in dieser Liste mit den &uuml;bergebenen Werttyp.
     * @param type Der Werttyp.
     * @return Neue Liste mit Items mit den &uuml;bergebenen Werttyp.
     */
    public ParameterItemList getParameterItemListOfType(int type)
    {
        ParameterItemList subList = new ParameterItemList(getParameterClass(), size());
        Iterator i = iterator();

        while (i.hasNext())
        {
            ParameterItem parameterItem = (ParameterItem) i.next();

            if (parameterItem.getParameterValueType() == type)
            {
                subList.add(parameterItem);
            }
        }

        return subList;
    }

    /**
     * Liefert eine neue Liste mit allen nicht &ouml;ffentlichen Parametern.
     * @return ParameterItemList
     */
    public ParameterItemList getPrivateParameterItemList()
    {
        ParameterItemList privateItemList = new ParameterItemList(getParameterClass(), size());
        Iterator items = iterator();
        while (items.hasNext())
        {
            ParameterItem item = (ParameterItem) items.next();

            if (!item.isPublicAccessible())
            {
                privateItemList.add(item);
            }
        }

        return privateItemList;
    }

    /**
     * Liefert die ParameterItems der aktuellen ParameterItemList, welche einen Parameter-Quelle aufweisen.
     * @return Eine neue ParameterItemList, welche nur ParameterItems mit Parameter-Quelle enthaelt.
     */
    public ParameterItemList getParameterSourceItems()
    {
        // size() / 2 is only a capacity hint; the list grows if more items match.
        ParameterItemList newItemList = new ParameterItemList(getParameterClass(), size() / 2);
        
        Iterator items = iterator();
        while (items.hasNext())
        {
            ParameterItem item = (ParameterItem) items.next();

            if (item.isParameterSourceUsable())
            {
                newItemList.add(item);
            }
        }

        return newItemList;
    }

    /**
     * Liefert eine Instanzkopie der ParameterItemList.
     * @return Die Instanz.
     */
    public ParameterItemList instance(BlockParameter parameter)
    {
        // The only method here that makes new items: each one is cloned and bound to the given
        // parameter. The items in this list stay unbound, so getValue only works on the items
        // returned here.
        ParameterItemList newItemList = new ParameterItemList(getParameterClass(), size());
        
        Iterator items = iterator();
        while (items.hasNext())
        {
            ParameterItem item = (ParameterItem) items.next();

            newItemList.add(item.getInstanceForParameter(parameter));
        }

        return newItemList;
    }

    public ParameterItemList getValueOrReferenceItems() {
        ParameterItemList newItemList = new ParameterItemList(getParameterClass(), size() / 2);

        Iterator items = iterator();
        while (items.hasNext()) {
            ParameterItem item = (ParameterItem) items.next();

            if (item.getValueOrReferenceID() != 0)
                newItemList.add(item);
        }

        return newItemList;
    }

    public ParameterItemList getItemsWithReference(BlockParameter param) {
        ParameterItemList newItemList = new ParameterItemList(getParameterClass(), size() / 2);

        Iterator sourceList = getValueOrReferenceItems().iterator();
        while (sourceList.hasNext()) {
            // Each item is bound to param before its value is read. Every item with a non-zero
            // value-or-reference ID must have a getter that returns a ValueOrItemReference.
            ParameterItem item = ((ParameterItem) sourceList.next()).getInstanceForParameter(param);
            
            ValueOrItemReference value = (ValueOrItemReference) item.getValue();

            if (value.isReference() && value.getReference() != null)
                newItemList.add(item);
        }

        return newItemList;
    }

    /**
     * Unlike getItemsWithReference, this collects the items being referred to, not the items that
     * refer to them.
     */
    public ArrayList<ParameterItem> getReferences(BlockParameter param) {
        ArrayList<ParameterItem> referenceList = new ArrayList<ParameterItem>(size() / 2);

        Iterator sourceList = getValueOrReferenceItems().iterator();
        while (sourceList.hasNext()) {
            ParameterItem item = ((ParameterItem) sourceList.next()).getInstanceForParameter(param);
            
            ValueOrItemReference value = (ValueOrItemReference) item.getValue();

            if (value.isReference() && value.getReference() != null)
                referenceList.add(value.getReference());
        }

        return referenceList;
    }

    /**
     * Liefert alle ParameterItems, die dem User erlauben den Parameter in einer ParameterBox auszuw&auml;hlen.
     * Dies sind alle, die eine Parameterquelle haben oder andere referenzieren k&ouml;nnen, aber auch ein paar Extras,
     * die in <code>ExtraItemsForParameterBox</code> definiert sind.
     * @return Eine neue ParameterItemList.
     */
    public ParameterItemList getParameterBoxItems() {
        // The checks run in this order: a usable parameter source, the ability to refer to another
        // item, the extra identifiers for this list's class, and for UDF lists the extras of the
        // source parameter's class. The checks form an else-if chain, so the UDF check runs only
        // when this class has no extras of its own.
        ParameterItemList newItemList = new ParameterItemList(getParameterClass(), size());

        String[] extraItems = null;
        if (getParameterClass() != null)
            extraItems = ExtraItemsForParameterBox.getExtraItems().get(getParameterClass());

        boolean isHaveExtra = extraItems != null && extraItems.length != 0;
        boolean isUDFList = (getParameterClass() == UDFBlock.class);

        Iterator it = iterator();
        while (it.hasNext()) {
            ParameterItem item = (ParameterItem) it.next();
            if (item.isParameterSourceUsable()) {
                newItemList.add(item);
            } else if (item.canReferOther()) {
                newItemList.add(item);
            } else if (isHaveExtra) {
                for (String itemIdentifier : extraItems) {
                    if (item.getIdentifier().equals(itemIdentifier)) {
                        newItemList.add(item);
                        break;
                    }
                }
            } else if (isUDFList) {
                // Every item in a UDFBlock list is cast to UDFParameterItem, and its source item
                // must have a bound parameter.
                ParameterItem sourceItem = ((UDFParameterItem) item).getSourceParameterItem();
                Class sourceClass = sourceItem.getParameter().getClass();
                String[] sourceExtraArray = ExtraItemsForParameterBox.getExtraItems().get(sourceClass);
                // A source parameter class without extra items adds nothing for this item.
                if (sourceExtraArray == null)
                    continue;
                for (String itemIdentifier : sourceExtraArray) {
                    if (sourceItem.getIdentifier().equals(itemIdentifier)) {
                        newItemList.add(item);
                        break;
                    }
                }
            }
        }

        return newItemList;
    }
}
