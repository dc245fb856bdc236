/*
 * Integer field whose font is always taken from FontScaleUtil instead of the component's own font
 * property.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Font;

/**
 * Integer field of the spinners shown inside the LOGO display. Like the other LogoDisplay fields
 * it always uses the scaled font.
 */
public class LogoDisplayIncrementableIntegerJTextField extends IncrementableIntegerJTextField {

    /**
     * Each call asks FontScaleUtil anew, so a font set with setFont is never used for painting or
     * measuring.
     */
    public Font getFont() {
        return FontScaleUtil.getScaleFont();
    }
}
