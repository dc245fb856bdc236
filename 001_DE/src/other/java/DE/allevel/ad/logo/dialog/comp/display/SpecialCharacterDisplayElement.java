/*
 * Display element that keeps an int character code next to its text and size. The code is stored
 * as given, with no range check, and can be replaced later.
 */
package DE.allevel.ad.logo.dialog.comp.display;

public class SpecialCharacterDisplayElement extends DefaultDisplayElement {
    
    private int fCharCode;

    public SpecialCharacterDisplayElement(
        String displayedText,
        int charCode,
        int width,
        int height) {
            
        super (displayedText, width, height);
        fCharCode= charCode;
    }

    public int getCharCode() {
        return fCharCode;
    }

    public void setCharCode(int i) {
        fCharCode= i;
    }

}
