/*
 * Input block variant with prefix "C" and number type 17 that appends an arrow character to the
 * displayed number: numbers 1 to 4 map to the four arrow characters, and 0 or anything above 4
 * gets none.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.WiringDiagram;

public class KeyInputBlock extends InputBlock {
    static final long serialVersionUID = 8450399690441309080L;
    private int serializedDataVersion = 1;

    public KeyInputBlock() {

    }

    public KeyInputBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    public String getNumberPrefix() {
        return "C";
    }

    public String getNumberPostfix() {
        return getArrow(getNumber());
    }

    public String getNumberString(int n) {
        return super.getNumberString(n) + getArrow(n);
    }

    private String getArrow(int n) {
        if (n != 0 && n <= ARROW_CHARS.length) {
            return String.valueOf(ARROW_CHARS[--n]);
        }
        return "";
    }

    public int getNumberType() {
        return 17;
    }

    private static final char[] ARROW_CHARS = new char[] { '\u25B2', '\u25BC',
        '\u25C4', '\u25BA' };
}
