/*
 * Encodes a softkey parameter by storing a three-value parameter record, then adding three block
 * references in order: where the record was stored, the constant 128, and a free RAM or REM slot.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.model.hardware.Modular0;

public class LinkerToLogo3 extends LinkerToLogo2 {

    /**
     * @param hw
     *            the logo hardware
     */
    public LinkerToLogo3(Modular0 hw) {
        super(hw);
    }

    /**
     * implementing visitor pattern
     * 
     * @see DE.allevel.ad.logo.model.visitor.build.LinkerToLogo#visit(DE.allevel.ad.logo.model.SoftkeyParameter)
     */
    public Object visit(SoftkeyParameter param) {
        int[] eeprom = new int[3];
        eeprom[0] = 241; // unused
        // Switch mode is written as 1 and any other mode as 0.
        eeprom[1] = param.isSwitch() ? 1 : 0;
        eeprom[2] = param.getParCycle();
        setReference(this.putParameter(eeprom));
        setReference(128); // always 1
        setReference(this.getFreeRAMorREM(param));
        return null;
    }

}
