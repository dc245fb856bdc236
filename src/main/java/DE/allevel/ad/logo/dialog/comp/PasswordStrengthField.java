package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.PasswordStrengthCheck;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PasswordStrengthField extends JPanel implements DocumentListener {

   private static final long serialVersionUID = 1L;
   //password input text field
   private JPasswordField passwordField;
   
   private int minLength;

   private int maxLength;
   
   private int minCharacterType;
   
   //strength level number, 0 for no strength, 4 for the best strength
   private int levelNumber;
   
   private static AffineTransform atf = new AffineTransform();
   
   /**
    * One static render context with antialiasing and fractional metrics is shared by all instances
    * to measure the label.
    */
   private static FontRenderContext frc = new FontRenderContext(atf,true,true);
   
   //default strength level colors
   private static final Color[] STRENGTH_LEVEL_COLORS= new Color[]{
      new Color(0xFF,0,0),
      new Color(0xFF,0x80,0),
      new Color(0x70,0x92,0xBE),
      new Color(0x00,0x80,0x40)};
   
   //default strength level strings
   private static final String[] STRENGTH_LEVEL_STRINGS = new String[]{
      Language.getString("dialog.passwordStrength.weak","Weak"),
      Language.getString("dialog.passwordStrength.good","Good"),
      Language.getString("dialog.passwordStrength.strong","Strong"),
      Language.getString("dialog.passwordStrength.veryStrong","Very Strong")
   };
   
   //default strength level color for un-selected level bar
   private static final Color STRENGTH_LEVEL_DEFAULT = new Color(0xC0,0xC0,0xC0);
   

   /**
    * Constructor with one parameter
    * @param passwordField : input password field
    */
   public PasswordStrengthField(JPasswordField passwordField) {
      //call other constructor with default minLength, maxLength and minCharacterType
      this(passwordField, 1, 10, 1); 
   }
   
   /**
    * Constructor with four parameters
    * @param passwordField : input password field
    * @param minLength     : min length of password
    * @param maxLength     : max length of password
    * @param minCharacterType     : min character type of password
    */
   public PasswordStrengthField(JPasswordField passwordField, int minLength, int maxLength, int minCharacterType) {
      super();
      this.minLength = minLength; 
      this.maxLength = maxLength; 
      this.minCharacterType = minCharacterType;
      this.passwordField = passwordField;
      // Every document change, including attribute changes, recomputes the level and repaints.
      this.passwordField.getDocument().addDocumentListener(this);
      setToolTipText(Language.getString("dialog.passwordSrength.tooltip", "Lowercase letters, uppercase letters, numerals, and special characters (@, #, &, etc.)"));
   }

   /* (non-Javadoc)
    * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
    */
   public void changedUpdate(DocumentEvent event) {
      firePasswordChangedEvent();
   }

   /* (non-Javadoc)
    * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
    */
   public void insertUpdate(DocumentEvent event) {
      firePasswordChangedEvent();
   }

   /* (non-Javadoc)
    * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
    */
   public void removeUpdate(DocumentEvent event) {
      firePasswordChangedEvent();
   }
   
   /**
    * fire the strength level by document event
    */
   private void firePasswordChangedEvent() {
      PasswordStrengthCheck.LEVEL level;
      try {
         //if input password is same as hash value
         if ("**********".equalsIgnoreCase(String.valueOf(passwordField.getPassword()))) {
            levelNumber = 0;
            return;
         }
         level = PasswordStrengthCheck.getInstance().getPasswordStrengthLevel(
               passwordField.getPassword(), minLength, maxLength, minCharacterType);
         // Maps the check result onto 1..4; VERY_STRONG and EXTREMELY_STRONG share the top level.
         // levelNumber stays within 0..4 because it indexes the color and string arrays as
         // levelNumber - 1.
         switch (level) { 
            case WEAK:
               levelNumber = 1;
               break;
            case MIDIUM:
               levelNumber = 2;
               break;
            case STRONG:
               levelNumber = 3;
               break;
            case VERY_STRONG:
            case EXTREMELY_STRONG:
               levelNumber = 4;
               break;
            default:
               levelNumber = 0;
               break;
         }
      } catch (PasswordStrengthCheck.ErrorCodeException e) {
         levelNumber = 0;
      }
      repaint();
   }
   
   /**
    * paint the component with specific strength level infos
    */
   @Override
   public void paintComponent(Graphics g) {
      int height;
      int width;
      int leftMargin = 5;
      int rightMargin = 5;
      int textLeftMargin = 5;
      int gap = 3;
      int levelCount = 4;
      int rectHeight;
      int topMargin;
      int bottomMargin = 3;
      int rectwidth;
      Rectangle2D rectangle;
      
      super.paintComponent(g);
      
      Graphics2D g2 = (Graphics2D) g; 
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
      //get panel height
      height = getHeight();
      
      //get panel width
      width = getWidth();
      
      //draw level bar as (levelNumber, levelCount)
      rectHeight = height / 6;
      // Bars are height/6 tall and vertically centered. Example: height 60 gives 10 px bars
      // starting at y 25.
      topMargin = (height - rectHeight) / 2;
      // The four bars take half of the inner width, leaving the rest for the label. Example: width
      // 200 gives 190/8 - 3 = 20 px bars spaced 23 px apart.
      rectwidth = (width - leftMargin - rightMargin) /(levelCount*2) - gap;
      
      // All filled bars use the color of the current level, not one color per bar.
      for (int i = 0; i < levelNumber; i++) {
         //selected color by levelNumber for filled rectangle 
         g2.setColor(STRENGTH_LEVEL_COLORS[levelNumber-1]);
         //draw with selected color
         g2.fillRect(leftMargin + (gap + rectwidth) * i, topMargin, rectwidth, rectHeight);
      }
      
      g2.setColor(STRENGTH_LEVEL_DEFAULT);
      //fill remain rectangle with default color
      for (int i = levelNumber; i < levelCount; i++) {
         g2.fillRect(leftMargin + (gap + rectwidth) * i, topMargin, rectwidth, rectHeight);
      }
      
      // The label starts right after the fourth bar slot, e.g. x = 5 + 5 + 23*4 = 102 for width
      // 200. Its baseline sits half a text height above the bottom, lowered by 3 px.
      if (levelNumber > 0) {
         rectangle = g2.getFont().getStringBounds(STRENGTH_LEVEL_STRINGS[levelNumber-1], frc);
         g2.setColor(Color.BLACK);
         //draw strength level string
         g2.drawString(
               STRENGTH_LEVEL_STRINGS[levelNumber-1],
               leftMargin + textLeftMargin + (gap + rectwidth) * levelCount,
               (int) (height - rectangle.getHeight() / 2.0 + bottomMargin));
      }
   }
}
