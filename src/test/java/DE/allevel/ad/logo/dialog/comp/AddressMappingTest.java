/*
 * Checks that an AddressMapping entry at address 10 with length 2 covers bytes 10 and 11 only.
 * getInfoList(11) finds the entry, and getInfoList(12), the first byte past its end, does not.
 */
package DE.allevel.ad.logo.dialog.comp;

import static org.junit.Assert.assertEquals;

import DE.allevel.ad.logo.model.BlockVMMappingInfo.Param2VMInfo;

import org.junit.Test;

public class AddressMappingTest {

    @Test
    public void entryDoesNotCoverTheByteAfterItsLength() {
        Param2VMInfo info = new Param2VMInfo();
        info.address = 10;
        info.length = 2;
        AddressMapping mapping = new AddressMapping();
        mapping.mappingInfos.add(info);

        assertEquals(1, mapping.getInfoList(11).size());
        assertEquals(0, mapping.getInfoList(12).size());
    }
}
