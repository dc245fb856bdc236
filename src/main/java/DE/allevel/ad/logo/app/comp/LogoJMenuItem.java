/*
 * Menu item that can show a number before its text: number 2 and text "Save" display "2 Save" with
 * mnemonic '2', while the plain text is kept so that setNumber can redraw it and a number of 0
 * shows the plain text.
 */
package DE.allevel.ad.logo.app.comp;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Custom JMenuItem that supports Numbers.
 */
public class LogoJMenuItem extends JMenuItem {
   protected int fNumber = 0;
   protected String fTextWithoutNumber;

   public LogoJMenuItem() {
      super();
   }

   public LogoJMenuItem(String text) {
      super(text);
   }

   public LogoJMenuItem(String text, int mnemonic) {
      super(text, mnemonic);
   }

   public LogoJMenuItem(String text, Icon icon) {
      super(text, icon);
   }

   public LogoJMenuItem(Icon icon) {
      super(icon);
   }

   public int getNumber() {
      return fNumber;
   }

   public String getTextWithoutNumber() {
      return fTextWithoutNumber;
   }

   public void setNumber(int newNumber) {
      fNumber = newNumber;
      setText(fTextWithoutNumber);
   }

   public void setText(String text) {
      fTextWithoutNumber = text;

      if (fNumber > 0) {
         String numberString = Integer.toString(fNumber);
         super.setText(numberString + " " + text);
         // Only the first digit becomes the mnemonic, so number 12 gets '1'.
         setMnemonic(numberString.charAt(0));
      }
      else {
         super.setText(text);
      }
   }
}
