package DE.allevel.ad.logo.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Translates parameter item identifiers between their original form, which may contain characters
 * such as '!' or ':', and the form used in XML. The pairs are kept per block parameter class.
 */
public class ParameterItemIdentifierTableLogo7
{
    protected Map fParameterItemIdentifierMap;

    /**
     * Create the Parameter Item Identifier Table.
     * @return The parameter item identifier table.
     */
    protected Map createParameterItemIdentifierMap()
    {
        // Keys are Class objects and are matched against the exact runtime class of a parameter,
        // so a subclass of one of these parameter classes finds no entry.
        Map parameterItemIdentifierMap = new Hashtable();

        Class parameterClass = null;
        List identifierList = null;
        // HoursCounterParameter
        parameterClass = HoursCounterParameter.class;
        identifierList = new ArrayList();
        // Each pair maps an identifier containing ':' to the XML form, where ':' becomes '_'; the
        // first argument is the original and the second the XML form.
        addNewPair(identifierList, "MI_h:m", "MI_h_m");
        addNewPair(identifierList, "MN_h:m", "MN_h_m");
        addNewPair(identifierList, "OT_h:m", "OT_h_m");
        parameterItemIdentifierMap.put(parameterClass, identifierList);
        // StairsSwitchParameter
        parameterClass = StairsSwitchParameter.class;
        identifierList = new ArrayList();
        // StairsSwitchParameter and ComfortSwitchParameter use the same four pairs; '!' becomes
        // '_', e.g. "T!Rest" to "T_Rest".
        addNewPair(identifierList, "T!", "T_");
        addNewPair(identifierList, "T!L", "T_L");
        addNewPair(identifierList, "T!Rest", "T_Rest");
        addNewPair(identifierList, "T!LRest", "T_LRest");
        parameterItemIdentifierMap.put(parameterClass, identifierList);
        // ComfortSwitchParameter
        parameterClass = ComfortSwitchParameter.class;
        identifierList = new ArrayList();
        addNewPair(identifierList, "T!", "T_");
        addNewPair(identifierList, "T!L", "T_L");
        addNewPair(identifierList, "T!Rest", "T_Rest");
        addNewPair(identifierList, "T!LRest", "T_LRest");
        parameterItemIdentifierMap.put(parameterClass, identifierList);

        return parameterItemIdentifierMap;
    }

    /**
     * Get the Parameter Item Identifier Table.
     * The table is created anew on every call.
     * @return The parameter item identifier table.
     */
    public Map getParameterItemIdentifierMap()
    {
        // Both branches build a new map, so every call returns a fresh table. A caller may change
        // the returned map without affecting later lookups.
        if (fParameterItemIdentifierMap == null)
        {
            return createParameterItemIdentifierMap();
        }
        else
        {
            return createParameterItemIdentifierMap();
        }
    }

    /**
     * Search the corresponding original identifier (e.g. T!).
     * @param param BlockParameter for the list of identifiers.
     * @param xmlIdentifier Identifier to search the corresponding identifier.
     * @return The original identifier or if not found the xmlIdentifier.
     */
    public String getOrigIdentifier(BlockParameter param, String xmlIdentifier)
    {
        // The list is searched in insertion order and the first match wins. For a
        // StairsSwitchParameter, "T_L" gives "T!L". An identifier with no pair, or a parameter
        // class with no entry, is returned unchanged, e.g. "X" gives "X".
        if (getParameterItemIdentifierMap().containsKey(param.getClass()))
        {
            List pairList = (List) getParameterItemIdentifierMap().get(param.getClass());
            for (int i = 0; i < pairList.size(); i++)
            {
                IdentifierPair pair = (IdentifierPair) pairList.get(i);
                if (pair.xmlIdentifier.equals(xmlIdentifier))
                {
                    return pair.origIdentifier;
                }
            }
        }
        return xmlIdentifier;
    }

    /**
     * Search the corresponding xml identifier (e.g. T_).
     * @param param BlockParameter for the list of identifiers.
     * @param origIdentifier Original identifier to search the corresponding xml identifier.
     * @return The xml identifier or if not found the origIdentifier.
     */
    public String getXmlIdentifier(BlockParameter param, String origIdentifier)
    {
        // This is the reverse lookup of getOrigIdentifier with the same fallback. For a
        // ComfortSwitchParameter, "T!" gives "T_".
        if (getParameterItemIdentifierMap().containsKey(param.getClass()))
        {
            List pairList = (List) getParameterItemIdentifierMap().get(param.getClass());
            for (int i = 0; i < pairList.size(); i++)
            {
                IdentifierPair pair = (IdentifierPair) pairList.get(i);
                if (pair.origIdentifier.equals(origIdentifier))
                {
                    return pair.xmlIdentifier;
                }
            }
        }
        return origIdentifier;
    }

    /**
     * To increase the readability add a new pair of orig and
     * xml identifier to the list.
     * @param list The list of all original and xml identifiers of a parameter.
     * @param origIdentifier The original identifier to add e.g. T!.
     * @param xmlIdentifier The corresponding identifier to add e.g. T_.
     */
    protected void addNewPair(List list, String origIdentifier, String xmlIdentifier)
    {
        list.add(new IdentifierPair(origIdentifier, xmlIdentifier));
    }

    /**
     * Pair of orig identifier and xml identifier.
     */
    private class IdentifierPair
    {
        /** The orig identifier of an data structure parameter. */
        public String origIdentifier;

        /** The corresponding xml identifier of an data structure parameter. */
        public String xmlIdentifier;

        /**
         * Create a new pair of orig identifier and xml identifier.
         * @param origIdentifier The orig identifier of the pair.
         * @param xmlIdentifier The corresponding xml identifier of the pair.
         */
        public IdentifierPair(String origIdentifier, String xmlIdentifier)
        {
            this.origIdentifier = origIdentifier;
            this.xmlIdentifier = xmlIdentifier;
        }
    }

}
