/*
 * Adds no members of its own; both constructors only forward to CFrequencysFunctions.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;

public class CComparator extends CFrequencysFunctions
{
public CComparator()
	{
	}

public CComparator(Block uebergabeBlock)
	{
	super(uebergabeBlock);
	}
}
