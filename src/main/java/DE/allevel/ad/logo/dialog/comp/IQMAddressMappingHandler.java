/*
 * Builds the rows of the address table for one I/O area. initAddressMapping makes one row per
 * address, numbered from 1 up to the count the hardware reports. Column 0 of each row holds the
 * address and column 1 an empty AddressMapping.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * The handler for the I, Q and M pages (digital inputs, outputs and flags, one row per bit) and for
 * the AI, AQ and AM pages (one row per analog word). These areas are numbered from 1, e.g. I1 to
 * I24. They hold no VM mappings, so every row gets an empty mapping.
 */
public class IQMAddressMappingHandler extends AddressMappingHandler {
    private WiringDiagram wDiagram;
    private String addressType;

    public IQMAddressMappingHandler(WiringDiagram wd, String addressType) {
        this.wDiagram = wd;
        this.addressType = addressType;
    }

    public Object[][] initAddressMapping() {
        int count = getAddressCount();
        Object[][] rows = new Object[count][2];
        // E.g. an ibAddress of 3 gives 24 rows for page I, I1 to I24.
        for (int i = 0; i < count; i++) {
            AddressMapping mapping = new AddressMapping();
            mapping.address = new IQMAddress(i + 1);
            rows[i][0] = mapping.address;
            rows[i][1] = mapping;
        }
        return rows;
    }

    /**
     * Digital areas are given in bytes by the hardware, so they hold 8 addresses per byte.
     */
    private int getAddressCount() {
        if ("I".equals(addressType))
            return wDiagram.getHardware().getIntProperty("ibAddress") * 8;
        if ("Q".equals(addressType))
            return wDiagram.getHardware().getIntProperty("qbAddress") * 8;
        if ("M".equals(addressType))
            return wDiagram.getHardware().getIntProperty("mbAddress") * 8;
        if ("AI".equals(addressType))
            return wDiagram.getHardware().getIntProperty("aiAddress");
        if ("AQ".equals(addressType))
            return wDiagram.getHardware().getIntProperty("aqAddress");
        if ("AM".equals(addressType))
            return wDiagram.getHardware().getIntProperty("amAddress");
        // An unknown address type gives a table with no rows.
        return 0;
    }

    private class IQMAddress extends Address {
        private int number;

        public IQMAddress(int number) {
            super(addressType);
            this.number = number;
        }

        public String getAddress() {
            // Joins the type passed to the Address constructor with the number, e.g. "AI" and 5
            // give "AI5".
            return addrType + number;
        }

        public String getAddressValue() {
            // The value is the number alone, without the type letters.
            return String.valueOf(number);
        }
    }
}
