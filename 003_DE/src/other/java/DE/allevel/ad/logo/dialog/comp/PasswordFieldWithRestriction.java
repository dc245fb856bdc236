package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.Dimension;

import javax.swing.JPasswordField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class PasswordFieldWithRestriction extends JPasswordField {

   protected int maxLength;

   protected class PasswordDocument extends PlainDocument {
      public void insertString(int offs, String str, AttributeSet attributes)
         throws BadLocationException {
         // Input is uppercased before it is stored. The whole prospective text is validated, not
         // just the inserted piece, so the length limit counts existing characters.
         str = str.toUpperCase();
         String currentString = getText(0, getLength());
         String tempString = currentString.substring(0, offs) + str
            + currentString.substring(offs);
         if (isValidString(tempString.toUpperCase())) {
            super.insertString(offs, str, attributes);
         } else {
            // A rejected insert leaves the document unchanged. The error dialog from isValidString
            // has already been shown.
            getToolkit().beep();
         }
      }
   }

   /**
    * Der Konstruktor.
    * 
    * @param maxLength
    *           MaximaLe Länge des Passwort
    */
   public PasswordFieldWithRestriction(int maxLength) {
      super();
      this.maxLength = maxLength;
   }

   /**
    * Erzeugt das Dokument des Passwortfelds.
    * 
    */
   protected Document createDefaultModel() {
      return new PasswordDocument();
   }

   /**
    * Liefert true zurück, wenn in dem Feld etwas eingegeben ist.
    * 
    * @return Boolean-Wert
    */
   public boolean checkChanged() {
      // Any non-empty content counts as a change.
      return getPassword().length != 0;
   }

   /**
    * Prüft die Korrektheit der Eingabe.
    * 
    * @param str
    *           zu prüfende Zeichenreihe des Parameterpasswortfelds
    * @return korrekt oder nicht (Boolean-Wert)
    */
   protected boolean isValidString(String str) {
      if (str.length() > maxLength) {
         new LogoError(this, "dialog.error.PasswordField.wrongLength",
            "The password is limited to a maximum of " + maxLength + " characters.",
            new String[] { maxLength + "" }, 2, 0).display();
         return false;
      }
      // Bytes 65 to 90 are ASCII 'A' to 'Z'. Digits, spaces and any character encoded outside that
      // range are rejected.
      byte[] b = str.getBytes();
      for (int i = 0; i < b.length; i++) {
         if ((b[i] < 65) || (b[i] > 90)) {
            new LogoError(this, "dialog.error.passwordField.wrongChar",
               "Wrong value! Only characters allowed.").display();
            return false;
         }
      }
      return true;
   }

   /**
    * Liefert die Zeichenreihe des Parameterpasswortfeld.
    * 
    * @return Zeichenreihe
    */
   public String getText() {
      return String.copyValueOf(getPassword());
   }

   /**
    * Keine Funktion.
    */
   public void paste() {
   }

   /**
    * Liefert die bevorzugte Größe des Parameterpasswortfeld.
    * 
    * @return Instanz von Dimension
    */
   public Dimension getPreferredSize() {
      if (maxLength < 1) {
         return super.getPreferredSize();
      } else {
         String maxString = getMaxString();
         int w = getFontMetrics(getFont()).stringWidth(maxString);
         // Adds about half an average character of slack. Example: maxLength 8 and 48 px of echo
         // chars gives 48 + 48/16 = 51.
         w = w + (w / (maxLength * 2)); // Let the text still fit if character is wider than average
         // The +1 always rounds up to the next whole raster cell, even when w is an exact
         // multiple.
         int rasterCount = (w / RasterConstants.RASTER_SIZE) + 1; // So the next bigger rasterCount is needed
         return new Dimension(rasterCount * RasterConstants.RASTER_SIZE,
            RasterConstants.JTEXT_FIELD_HEIGHT);
      }
   }

   /**
    * Liefert eine Zeichenreihe aus maxLength Echo-Zeichen.
    */
   private String getMaxString() {
      char[] cs = new char[maxLength];
      for (int i = 0; i < maxLength; i++) {
         cs[i] = getEchoChar();
      }
      return new String(cs);
   }

}
