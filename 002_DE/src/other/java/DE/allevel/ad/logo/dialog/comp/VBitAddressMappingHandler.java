/*
 * Builds a table with one row per bit of the V memory area, and lists for each bit the
 * block-parameter mappings whose byte range covers that bit's byte. initAddressMapping creates
 * each address, then asks initMappingInfo to collect the matching Param2VMInfo entries from the
 * wiring diagram. The mapping objects then report their byte, filter their entries by byte, and
 * place a bit at the top, middle or bottom of a parameter's range.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.BlockVMMappingInfo.Param2VMInfo;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class VBitAddressMappingHandler extends AddressMappingHandler{
    
    private WiringDiagram wDiagram;
    private String addressType = "V";
    
    public VBitAddressMappingHandler(WiringDiagram wd){
        wDiagram = wd;
    }
    
    public Object[][] initAddressMapping(){
        // The row count is the hardware's "vbAddress" byte count times 8 bits, so a value of 2
        // gives 16 rows.
        int maxLen = wDiagram.getHardware().getIntProperty("vbAddress")*8;
        Object[][] currentVM = new Object[maxLen][2];
        int start = 0;
        for(int i=0; i<maxLen; i++){
            // Row i maps to byte i/8, bit i%8; for example, i=11 gives byte 1, bit 3, shown as
            // "V1.3". With start at 0 the offset has no effect.
            VBitAddress address = new VBitAddress((start+i)/8, (start+i)%8);
            AddressMapping mapping = initMappingInfo(address);
            currentVM[i][0] = address;
            currentVM[i][1] = mapping;
        }
        return currentVM;
    }
    
    private AddressMapping initMappingInfo(VBitAddress addr){
        AddressMapping mapping = new VBitMappingInfo();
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
     * The range is inclusive from info.address to address+length-1; address 4 with length 2 covers
     * bytes 4 and 5, and length 0 covers none.
     */
    private boolean isInRange(VBitAddress addr, Param2VMInfo info){
        return addr.byteAddress >= info.address && addr.byteAddress <= info.address+info.length-1;
    }
    
    private class VBitAddress extends Address{
        
        private int byteAddress;
        private int bitAddress;
        
        public VBitAddress(int bytes, int bit){
            super(addressType);
            byteAddress = bytes;
            bitAddress = bit;
        }
        
        public String getAddress(){
            return addrType + byteAddress + "." + bitAddress;
        }
        
        public String getAddressValue(){
            return byteAddress + "." + bitAddress;
        }
        
    }
    
    private class VBitMappingInfo extends AddressMapping{
        
        /**
         * Returns a single-element array with the bit's byte, or an empty array when no address
         * has been assigned.
         */
        public int[] getByteAddress(){
            if(address != null){
                return new int[]{((VBitAddress)address).byteAddress};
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
        * TOP requires bit 0 of the first byte and BOTTOM requires bit 7 of the last byte. For a
        * one-byte entry at byte 4, bit 0 is TOP, bit 7 is BOTTOM and bits 1 to 6 are MIDDLE.
        */
       public Position getPosition(Param2VMInfo info, int byteAddr){
           VBitAddress addr = (VBitAddress)address;
           Position pos = Position.MIDDLE;
           if(byteAddr == info.address && addr.bitAddress == 0){
               pos = Position.TOP;
           }else if(byteAddr == info.address + info.length - 1 && addr.bitAddress == 7){
               pos = Position.BOTTOM;
           }
           return pos;
       }

    }


}
