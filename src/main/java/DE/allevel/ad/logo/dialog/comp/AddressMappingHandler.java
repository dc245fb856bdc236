/*
 * Abstract source of an address mapping given as rows of objects.
 */
package DE.allevel.ad.logo.dialog.comp;

public abstract class AddressMappingHandler
{
    abstract Object[][] initAddressMapping();
}
