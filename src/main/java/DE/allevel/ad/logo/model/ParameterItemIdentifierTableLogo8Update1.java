/*
 * Builds the parent's parameter item identifier map, then adds entries for Float2IntegerParameter
 * and Integer2FloatParameter. Each gets a list of the same two string pairs, added through
 * addNewPair. Putting a list under a class key replaces any list the parent had already stored for
 * that class.
 */
package DE.allevel.ad.logo.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParameterItemIdentifierTableLogo8Update1 extends
        ParameterItemIdentifierTableLogo8
{

    protected Map createParameterItemIdentifierMap()
    {
        Map parameterItemIdentifierMap = super
                .createParameterItemIdentifierMap();

        Class parameterClass = null;
        List identifierList = null;

        // Float2IntegerParameter
        parameterClass = Float2IntegerParameter.class;
        // Each class gets a list of its own, so the two map entries never share one list object.
        identifierList = new ArrayList();
        addNewPair(identifierList, "VM Address", "VM");
        addNewPair(identifierList, "Resolution", "Res");
        parameterItemIdentifierMap.put(parameterClass, identifierList);

        // Integer2FloatParameter
        parameterClass = Integer2FloatParameter.class;
        identifierList = new ArrayList();
        addNewPair(identifierList, "VM Address", "VM");
        addNewPair(identifierList, "Resolution", "Res");
        parameterItemIdentifierMap.put(parameterClass, identifierList);

        return parameterItemIdentifierMap;
    }

}
