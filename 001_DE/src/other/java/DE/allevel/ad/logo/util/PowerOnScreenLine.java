package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;

public class PowerOnScreenLine {


    MessageLineRTF fMessageLineRTF;

    /**
     * Erstellt eine neue Power on Bildschirmzeile mit dem angegebenen Zeichensatz.
     * Je nach Eigenschaft des Zeichensatzes ist die Zeile bei einem breiten Zeichensatz
     * 16 Zeichen lang, sonst 12 Zeichen.
     * 
     * @param charSet Zeichensatz, mit dem die Zeichen geschrieben werden sollen
     */
    public PowerOnScreenLine(int charSet) {
        // Anonymous subclass with no name and index 0. The width depends only on the character
        // set: 16 for a bi-width set, otherwise 12.
        fMessageLineRTF = new MessageLineRTF(null, 0, charSet) {
            private static final long serialVersionUID = 1L;
            @Override
            public int getLineWidth() {
                if (isBiWidthCharacterset()) {
                	return 16;
                } else 
                {
                	return 12;
                }
                
            }
         };
        
    }

    /**
     * Liefert die Zeilenlänge der Zeile, je nach Eigenschaft des Zeichensatzes 
     * in diesem Zeilenobjekt.
     * 
     * @return die Zeilenlänge
     */
	public int getLineWidth() {
		return fMessageLineRTF.getLineWidth();
	}

	/**
	 * Setzt ein DefaultDisplayElement in diese Zeile, an der gewünschten Position.
	 * 
	 * @param displayElement
	 * @param position
	 */
	public void setDisplayElement(DefaultDisplayElement displayElement, int position) {
		fMessageLineRTF.setDisplayElement(displayElement, position);
	}

    /**
     * Liefert <code>DefaultDisplayElement</code> der gegebenen Position in
     * dieser Zeile. Ist dort kein <code>DefaultDisplayElement</code>, so wird
     * ein neues Default Display Element mit einem Leerzeichen zurückgegeben.
     *
     * @param position
     * @return Das <code>DisplayElement</code>, bzw. ein neues Default
     *         <code>DisplayElement</code> mit einem Leerzeichen.
     * @see MessageLineRTF#getDisplayElement(int)
     */
    public DefaultDisplayElement getDisplayElement(int position) {
    	DisplayElement ret = fMessageLineRTF.getDisplayElement(position);
    	if(ret instanceof DefaultDisplayElement) {
    		return (DefaultDisplayElement)ret;
    	}
    	// A new element on each call: changing it does not change the line unless it is passed to
    	// setDisplayElement.
    	return new DefaultDisplayElement(" ", 1, 1);
    }

    /**
     * Liefert die erste Hälfte der Inhaltsbytes der Zeile zurück.
     *
     * @return Den Inhalt dieser Zeile.
     */
    public int[] getContentsBytes() {
    	// Only the first half of the content bytes is copied.
    	int[] ret = new int[fMessageLineRTF.getContentsBytes().length/2];
    	System.arraycopy(fMessageLineRTF.getContentsBytes(), 0, ret, 0, ret.length);
        return ret;
    }
    
    /**
     * Setzt die einzelnen Zeichenbytes. Alle Werte hinter der Zeilenlänge
     * werden mit 0x00 überschrieben. 
     *
     * @param bytes Das einzusetzende Array.
     * @param offset den Offset fuer das einzusetzende Array, also von wo an im Array gelesen wird
     */
    public void setContentsBytes(int[] bytes, int offset) {
    	// bytes needs at least offset + line width elements, or arraycopy throws
    	// IndexOutOfBoundsException.
    	int[] dest = fMessageLineRTF.getContentsBytes();
		System.arraycopy(bytes, offset, dest, 0, getLineWidth());
		// Positions from the line width to the end are cleared so no earlier text remains.
		for(int i = getLineWidth(); i < dest.length; i++) {
			dest[i] = 0;
		}
    }
    
}
