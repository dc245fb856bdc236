/*
 * Builds a table with one row per 16-bit word of the V memory area, each word starting at an even
 * byte offset and labeled "VW" plus that byte. initAddressMapping creates each word address and
 * asks initMappingInfo to collect every Param2VMInfo whose byte range overlaps either of the
 * word's two bytes. The mapping objects then report both bytes, filter their entries by byte, and
 * place a byte at the top, middle or bottom of a parameter's range.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.BlockVMMappingInfo.Param2VMInfo;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class VWAddressMappingHandler extends AddressMappingHandler{
    
    private WiringDiagram wDiagram;
    private String addressType = "VW";
    
    public VWAddressMappingHandler(WiringDiagram wd){
        wDiagram = wd;
    }
    
    public Object[][] initAddressMapping(){
        // Integer division gives whole words only; a "vbAddress" value of 5 yields 2 rows covering
        // bytes 0 to 3, and the odd last byte gets no row.
        int maxLen = wDiagram.getHardware().getIntProperty("vbAddress")/2;
        Object[][] currentVM = new Object[maxLen][2];
        int start = 0;
        for(int i=0; i<maxLen; i++){
            // Row i starts at byte 2*i, so i=3 gives "VW6", which covers bytes 6 and 7.
            VWAddress address = new VWAddress(start+i*2);
            AddressMapping mapping = initMappingInfo(address);
            currentVM[i][0] = address;
            currentVM[i][1] = mapping;
        }
        return currentVM;
    }
    
    private AddressMapping initMappingInfo(VWAddress addr){
        AddressMapping mapping = new VWMappingInfo();
        mapping.address = addr;
        BlockVMMappingInfo mappingInfo = wDiagram.getBlockVMMappingInfo();
        Vector<Param2VMInfo> paramInfo = mappingInfo.getMappingInfo();
        for(Param2VMInfo info : paramInfo){
            if(isInRange(addr, info)){
                mapping.mappingInfos.add(info);
            }
        }
        return mapping;
    }
    
    /**
     * A word matches when either of its bytes falls in the entry's range; an entry at byte 7 with
     * length 1 therefore appears under VW6.
     */
    private boolean isInRange(VWAddress addr, Param2VMInfo info){
        int address = addr.byteAddress;
        return isInRange(address, info) || isInRange(address+1, info);
    }
    
    private boolean isInRange(int address,Param2VMInfo info){
        return address >= info.address && address <= info.address+info.length-1;
    }
    
    private class VWAddress extends Address{
        
        private int byteAddress;
        
        public VWAddress(int byteAddr){
            super(addressType);
            byteAddress = byteAddr;
        }
        
        public String getAddress(){
            return addrType + byteAddress;
        }
        
        public String getAddressValue(){
            return "" + byteAddress;
        }
        
    }
    
    private class VWMappingInfo extends AddressMapping{
        
        /**
         * Returns both bytes of the word, or an empty array when no address has been assigned.
         */
        public int[] getByteAddress(){
            if(address != null){
                VWAddress addr = (VWAddress)address;
                return new int[]{addr.byteAddress, addr.byteAddress+1};
            }else{
                return new int[]{};
            }
        }
        
        public List<Param2VMInfo> getInfoList(int byteAddr){
            List<Param2VMInfo> ret = new ArrayList<Param2VMInfo>();
            for(Param2VMInfo info : mappingInfos){
                if(byteAddr >= info.address && byteAddr <= info.address + info.length-1){
                    ret.add(info);
                }
            }
            return ret;
        }
       
       /**
        * Unlike the bit handler, only the byte is compared. A one-byte entry is reported as TOP,
        * because the first test wins even though that byte is also the last.
        */
       public Position getPosition(Param2VMInfo info, int byteAddr){
           Position pos = Position.MIDDLE;
           if(info.address == byteAddr){
               pos = Position.TOP;
           }else if(byteAddr == info.address+info.length-1){
               pos = Position.BOTTOM;
           }
           return pos;
       }

    }

}
