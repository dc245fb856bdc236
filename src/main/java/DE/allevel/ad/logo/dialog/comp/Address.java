/*
 * Abstract address that holds a type string. toString returns getAddress, so an instance displays
 * as its address text.
 */
package DE.allevel.ad.logo.dialog.comp;

public abstract class Address
{
    protected String addrType;

    Address(String addrType){
        this.addrType = addrType;
    }

    public abstract String getAddress();

    public abstract String getAddressValue();

    public String getAddressType(){
        return addrType;
    }

    public String toString(){
        return this.getAddress();
    }
}
