/*
 * Finds which parameter-to-VM mapping entries cover a given byte address, where each entry spans a
 * start address and a length.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.BlockVMMappingInfo.Param2VMInfo;

import java.util.ArrayList;
import java.util.List;

public class AddressMapping
{
    
    List<Param2VMInfo> mappingInfos = new ArrayList<Param2VMInfo>();
    
    Address address;
    public int[] getByteAddress(){
        return new int[]{};
    }
    
    /**
     * Builds a new list on each call in stored order; an address no entry covers gives an empty
     * list, and overlapping entries are all returned.
     */
    public List<Param2VMInfo> getInfoList(int byteAddr){
        List<Param2VMInfo> ret = new ArrayList<Param2VMInfo>();
        for (Param2VMInfo info: mappingInfos){
            // Both bounds are inclusive. An entry at address 10 with length 2 matches byte
            // addresses 10 and 11.
            if (byteAddr>=info.address && byteAddr <= (info.address+info.length-1)){
                ret.add(info);
            }
        }
        return ret;
    }
    
    public Position getPosition(Param2VMInfo info, int byteAddr){
        return Position.TOP;
    }
}
