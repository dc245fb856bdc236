/*
 * Abstract visitor over Block and InBlockConnector: both visit overloads return null and init does
 * nothing, so subclasses override only what they need.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;

public abstract class Visitor
{
    final static long   serialVersionUID      = 1L;
    @SuppressWarnings(
    { "UnusedDeclaration" })
    private int         serializedDataVersion = 1;

// ********************* implementations **********************

    public Visitor()
    {
    }

    public void init()
    {
    }

// ********************** visitation **************************

    public Object visit( Block block )
    {
        // Null is the default result for any block that a subclass does not handle.
        return null;
    }

    public Object visit( InBlockConnector connector )
    {
        return null;
    }

}
