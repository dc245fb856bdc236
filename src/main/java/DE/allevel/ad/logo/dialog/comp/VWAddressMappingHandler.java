/*
 * Lists every word address of one VM area and, for each, the block parameter mappings that touch
 * it. initAddressMapping sizes the area from a hardware byte-count property chosen by the address
 * type. It then builds one VWAddress per two bytes and pairs it with a VWMappingInfo holding each
 * Param2VMInfo from the wiring diagram whose byte range overlaps either of the word's bytes. That
 * mapping info later answers which of its entries cover a given byte and where that byte falls
 * within each entry.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.BlockVMMappingInfo.Param2VMInfo;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class VWAddressMappingHandler extends AddressMappingHandler {
    private WiringDiagram wDiagram;
    /**
     * Prefix used by every VWAddress built here; the one-argument constructor keeps "VW".
     */
    private String addressType="VW";
    /**
     * Constructor.
     *
     * @param wd WiringDiagram.
     */
    public VWAddressMappingHandler(WiringDiagram wd)
    {
        wDiagram = wd;
    }
    
    /**
     * VW Address Mapping Handler with Address Type
     * @param wd  WiringDiagram.
     * @param addressType
     */
    public VWAddressMappingHandler(WiringDiagram wd, String addressType) {
        wDiagram = wd;
        this.addressType=addressType;
    }
    
    /**
     * Initialize the address mapping info.
     *
     * @return Object[][]
     */
    @Override
    public Object[][] initAddressMapping()
    {
        // Byte counts are halved because each row is a two-byte word; "VXW" and "VRW" pick their
        // own properties and any other type uses vbAddress. Example: a count of 8 gives four rows
        // at bytes 0, 2, 4 and 6, and an odd count drops its last byte.
        int maxLen = wDiagram.getHardware().getIntProperty("vbAddress") / 2;        
        if ("VXW".equals(addressType))
            maxLen = wDiagram.getHardware().getIntProperty("vxAddress") / 2;
        else if ("VRW".equals(addressType))
            maxLen = wDiagram.getHardware().getIntProperty("vrAddress") / 2;
        
        Object[][] currentVM = new Object[maxLen][2];

        int start = 0;
        for(int i = 0; i < maxLen; i++)
        {
            VWAddress address = new VWAddress(start + i * 2);

            AddressMapping mapping = initMappingInfo(address);
            currentVM[i][0] = address;
            currentVM[i][1] = mapping;
        }

        return currentVM;
    }

    /**
     * Get the mapping info for the address.
     *
     * @param addr VWAddress
     * @return AddressMapping
     */
    private AddressMapping initMappingInfo(VWAddress addr)
    {
        AddressMapping mapping = new VWMappingInfo();
        mapping.address = addr;

        BlockVMMappingInfo mappingInfo = wDiagram.getBlockVMMappingInfo();
        Vector<Param2VMInfo> paramInfo = mappingInfo.getMappingInfo();

        // Scans the whole diagram mapping list for each word, keeping entries in list order.
        for(Param2VMInfo info : paramInfo)
        {
            if (isInRange(addr, info))
            {
                mapping.mappingInfos.add(info);
            }
        }
        return mapping;
    }

    private boolean isInRange(VWAddress addr, Param2VMInfo info)
    {
        int address = addr.byteAddress;
        // An entry covers bytes address through address + length - 1. Example: an entry at 3 with
        // length 2 covers bytes 3 and 4, so it matches both the word at 2 (bytes 2, 3) and the
        // word at 4 (bytes 4, 5). A length of 0 or less covers nothing.
        return isInRange(address, info) || isInRange(address + 1, info);
    }

    private boolean isInRange(int address, Param2VMInfo info)
    {
        return address >= info.address && address <= info.address + info.length - 1;
    }

    private  class VWAddress extends Address
    {
        private int byteAddress;

        public VWAddress(int byteAddr)
        {
            super(addressType);
            byteAddress = byteAddr;
        }

        @Override
        public String getAddress()
        {
            return addrType + byteAddress ;
        }

        @Override
        public String getAddressValue() {
            return byteAddress + "";
        }
    }

    private class VWMappingInfo extends AddressMapping
    {
        /**
         * Retrieves the byte address range of address value.
         *
         * @return int[]
         */
        @Override
        public int[] getByteAddress()
        {
            if(address != null)
            {
                VWAddress addr = (VWAddress)address;
                return new int[]{addr.byteAddress, addr.byteAddress + 1};
            }
            // With no address set, an empty range is returned.
            return new int[0];
        }

        /**
         * Get the info list that in byteAddr position.
         *
         * @param byteAddr int
         * @return List
         */
        @Override
        public List<Param2VMInfo> getInfoList(int byteAddr)
        {
            List<Param2VMInfo> ret = new ArrayList<Param2VMInfo>();
            for(Param2VMInfo info : mappingInfos)
            {
                if(byteAddr >= info.address && byteAddr <= info.address + info.length - 1)
                {
                    ret.add(info);
                }
            }

            return ret;
        }

        /**
         * Get the byteAddr position of the info.
         *
         * @param info Param2VMInfo
         * @param byteAddr int
         * @return Position
         */
        @Override
        public Position getPosition(Param2VMInfo info, int byteAddr)
        {
            // The first byte gives TOP, the last byte gives BOTTOM, and anything else gives
            // MIDDLE. Example: an entry at 2 with length 4 gives TOP at 2, MIDDLE at 3 and 4, and
            // BOTTOM at 5. With length 1 the first byte is also the last, and TOP wins.
            Position pos = Position.MIDDLE;
            if(info.address == byteAddr)
            {
                pos = Position.TOP;
            }
            else if(byteAddr == info.address + info.length - 1)
            {
                pos = Position.BOTTOM;
            }

            return pos;
        }
    }
}
