/*
 * Models a marker as an output-block variant with a single binary input "1", prefix "M" and number
 * type and resource index 10. setBinaryValue writes both the current value and the process image
 * value. getParameter creates a MarkerParameter on first use, and init relies on that. Plain
 * MarkerBlock instances numbered 8, 25, 26 or 27 get their own language keys, and getToolTipText
 * builds its text from those keys.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.MarkerParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

public class MarkerBlock extends OutputBlock {
    static final long serialVersionUID = 1L;
    private int markerBlockSerializedDataVersion = 1;

    public MarkerBlock() {

    }

    public MarkerBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    protected int getDefaultOrder() {
        return 10500;
    }

    public int[] getMemoryResources(Hardware hardware) {
        // One unit in slot 10, the number type; all other slots stay zero.
        int[] resources = new int[HardwareFactory.getInstance().getResourceNames().length];
        resources[getNumberType()] = 1;
        return resources;
    }

    public String getNumberPrefix() {
        return "M";
    }

    public int getNumberType() {
        return 10;
    }

    public BlockParameter getParameter() {
        if (fOutputParameter == null) {
            // Lazy creation means getParameter never returns null, which init below relies on.
            fOutputParameter = new MarkerParameter(this);
        }
        return fOutputParameter;
    }

    public int getResourceIndex() {
        return 10;
    }

    public String getToolTipText() {
        String sCurrentLanguageKey = getLanguageKey();
        // For marker 8 the suffix is appended to whatever getLanguageKey returned, and the
        // looked-up text is cached in fToolTipText.
        if (this.getNumber() == 8) { // Flag 8
            sCurrentLanguageKey += ".startupFlag";
        }
        fToolTipText = Language.getString(sCurrentLanguageKey, sCurrentLanguageKey);
        return fToolTipText;
    }

    public void init(Interpreter interpreter, boolean runSimulation) {
        // Only the parameter is initialised here; super.init is not called.
        getParameter().init(interpreter, runSimulation);
    }

    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[1];
        fInConnectors[0] = new BinaryInBlockConnector(this, false, "1");
    }

    public void setBinaryValue(boolean value) {
        fValue = value;
        // Both fields are set together so that the value and the process image agree.
        fProcessImageValue = value;
    }

    public static final int FIRST_OPCODE = 0xe0;
    public static final int LAST_OPCODE = 0xe7;

    public String getLanguageKey() {
        // The exact class check means subclasses never get these special keys, even for numbers 8
        // or 25 to 27.
        if (getClass() == MarkerBlock.class) {
            switch (getNumber()) {
            case 8 :
                return "block.Marker.startupFlag";
            case 25 :
                return "block.Marker.OnBoardLCD";
            case 26 :
                return "block.Marker.TDLCD";
            case 27 :
                return "block.Marker.MsgLanguage";
            default : return super.getLanguageKey();
            }
        }
        return super.getLanguageKey();
    }
}
