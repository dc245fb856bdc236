/*
 * Builds the rows of a bit-level address mapping table for V memory, or for the VX or VR area when
 * that is the given address type. initAddressMapping() creates one row per bit of the area. Each
 * row pairs a VBitAddress with a VBitMappingInfo that collects every block parameter from the
 * wiring diagram's BlockVMMappingInfo whose byte range covers that bit's byte. VBitMappingInfo
 * then answers per-byte queries and marks whether a bit is the first, last or an inner bit of a
 * parameter's range.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The handler for V Bit AddressMapping Tab.
 */
public class VBitAddressMappingHandler extends AddressMappingHandler {
    private WiringDiagram wDiagram;
    /**
     * The prefix for displayed addresses. It also chooses which hardware size property sets the
     * row count: only "VX" and "VR" change it from the "vbAddress" default.
     */
    private String addressType = "V"; //The address type of the page

    public VBitAddressMappingHandler(WiringDiagram wd) {
        this.wDiagram = wd;
    }

    public VBitAddressMappingHandler(WiringDiagram wd, String addressType) {
        this.wDiagram = wd;
        this.addressType = addressType;
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.dialog.comp.AddressMappingHandler#initAddressMapping()
     */
    public Object[][] initAddressMapping() {
        /*
         * Each row of currentVM holds 2 elements: the first element is the address
         * of one bit, the second element is an instance of VBitMappingInfo.
         */
        int maxLen = this.wDiagram.getHardware().getIntProperty("vbAddress") * 8;
        // Each hardware property gives a byte count, multiplied by 8 for one row per bit; for
        // example, 4 bytes give 32 rows.
        if ("VX".equals(addressType)) { //$NON-NLS-1$
            maxLen = this.wDiagram.getHardware().getIntProperty("vxAddress") * 8;
        } else if ("VR".equals(addressType)) { //$NON-NLS-1$
            maxLen = this.wDiagram.getHardware().getIntProperty("vrAddress") * 8;
        }
        Object[][] currentVM = new Object[maxLen][2];
        int start = 0;
        for (int i = 0; i < maxLen; i++) {
            // Row i maps to byte i / 8 and bit i % 8; for example, i = 13 gives byte 1, bit 5,
            // shown as V1.5 under the default type.
            VBitAddress address = new VBitAddress((start + i) / 8, (start + i) % 8);
            AddressMapping mapping = initMappingInfo(address);
            currentVM[i][0] = address;
            currentVM[i][1] = mapping;
        }
        return currentVM;
    }

    private class VBitAddress extends Address {
        private int byteAddress;
        private int bitAddress;

        public VBitAddress(int bytes, int bit) {
            super(VBitAddressMappingHandler.this.addressType);
            this.byteAddress = bytes;
            this.bitAddress = bit;
        }

        /* (non-Javadoc)
         * @see DE.allevel.ad.logo.dialog.comp.Address#getAddress()
         */
        public String getAddress() {
            // getAddress() includes the type prefix, while getAddressValue() gives only byte.bit.
            return this.addrType + this.byteAddress + "." + this.bitAddress; //$NON-NLS-1$
        }

        /* (non-Javadoc)
         * @see DE.allevel.ad.logo.dialog.comp.Address#getAddressValue()
         */
        public String getAddressValue() {
            return this.byteAddress + "." + this.bitAddress; //$NON-NLS-1$
        }

    }

    private class VBitMappingInfo extends AddressMapping {

        public int[] getByteAddress() {
            // A bit row belongs to one byte, so the array holds that single byte, or is empty when
            // no address is set.
            if (this.address != null) {
                return new int[] {((VBitAddress)address).byteAddress};
            } else {
                return new int[0];
            }
        }

        public List<BlockVMMappingInfo.Param2VMInfo> getInfoList(int byteAddr) {
            List<BlockVMMappingInfo.Param2VMInfo> ret = new ArrayList<BlockVMMappingInfo.Param2VMInfo>();
            for (BlockVMMappingInfo.Param2VMInfo info : this.mappingInfos) {
                // The byte range is inclusive: a parameter at address 2 with length 3 covers bytes
                // 2 to 4, and a length of 0 covers none.
                if (byteAddr >= info.address && byteAddr <= info.address + info.length - 1) {
                    ret.add(info);
                }
            }
            return ret;
        }

        public Position getPosition(BlockVMMappingInfo.Param2VMInfo info, int byteAddr) {
            VBitAddress addr = (VBitAddress)this.address;
            Position pos = Position.MIDDLE;
            // TOP is bit 0 of the first covered byte and BOTTOM is bit 7 of the last. With bytes 2
            // to 4, V2.0 is TOP, V4.7 is BOTTOM and every other bit is MIDDLE. The TOP test runs
            // first, so in a one-byte range bit 0 is TOP.
            if (byteAddr == info.address && addr.bitAddress == 0) {
                pos = Position.TOP;
            } else if (byteAddr == info.address + info.length - 1 && addr.bitAddress == 7) {
                pos = Position.BOTTOM;
            }
            return pos;
        }
    }

    private AddressMapping initMappingInfo(VBitAddress addr) {
        AddressMapping mapping = new VBitMappingInfo();
        mapping.address = addr;
        BlockVMMappingInfo info = this.wDiagram.getBlockVMMappingInfo();
        Vector<BlockVMMappingInfo.Param2VMInfo> paramInfo = info.getMappingInfo();
        // Every parameter of the diagram is scanned for each row, so one bit can carry several
        // overlapping parameters.
        for (BlockVMMappingInfo.Param2VMInfo element : paramInfo) {
            if (isInRange(addr, element)) {
                mapping.mappingInfos.add(element);
            }
        }
        return mapping;
    }

    private boolean isInRange(VBitAddress addr, BlockVMMappingInfo.Param2VMInfo info) {
        // Uses the same inclusive test as getInfoList(), applied to the row's own byte.
        return addr.byteAddress >= info.address && addr.byteAddress <= info.address + info.length - 1;
    }
}
