/*
 * Fills one cell of the parameter page's detail view and returns the panel itself, which is reused
 * for every cell. For a ParameterItem it sets the block's cached icon, a small "block number -
 * localized name" line and a bold value line. The value text comes from a chain of independent
 * type checks on the item's value. If reading the value fails, a dialog appears only the first
 * time per renderer instance and the cell shows placeholder text. Any other value returns the
 * panel unchanged, still showing whatever the previous call set.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.Mode;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemValueFormatter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.sql.Time;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * <p>Diese Klassse ist für die Anzeige der einzelnen in der Detail-Ansicht
 * der Parameter-Seite dargestellten Objekte zuständig.</p>
 *
 * <p> </p>
 */
public class DetailsParameterDisplayCellRenderer extends JPanel implements DisplayCellRenderer {

  /**
   * Set after the first failed value fetch, so later failures on this renderer show placeholder
   * text without another stack trace or dialog.
   */
  private boolean fExceptionAlreadyShown;
/** HashTabelle mit Icons. */
  protected Map fIcons;
  /** Icon-Label. */
  protected JLabel fIconLabel;
  /** Blocknummer-Label. */
  protected JLabel fBlockNumberLabel;
  /** Name des Parameter-Items. */
  protected JLabel fParameterItemNameLabel;
  /** Wert des Parameter-Items. */
  protected JLabel fParameterValueLabel;
  /** Ein Rand des Panels. */
  protected Border fNoFocusBorder = new EmptyBorder(1, 1, 1, 1);

  public DetailsParameterDisplayCellRenderer() {
    super();
    setLayout(new BorderLayout());
    fIconLabel = new JLabel();
    add(fIconLabel, BorderLayout.WEST);
    Box centerPanel = new Box(BoxLayout.Y_AXIS);
    add(centerPanel, BorderLayout.CENTER);

    fBlockNumberLabel = new JLabel();
    fBlockNumberLabel.setFont(fBlockNumberLabel.getFont().deriveFont(9f));
    centerPanel.add(fBlockNumberLabel);

    fParameterItemNameLabel = new JLabel();
    fParameterItemNameLabel.setFont(fParameterItemNameLabel.getFont().deriveFont(9f));

    fParameterValueLabel = new JLabel();
    fParameterValueLabel.setFont(fParameterValueLabel.getFont().deriveFont(Font.BOLD));
    centerPanel.add(fParameterValueLabel);

    fIcons = new Hashtable(10);
  }

/**
 * Diese Methode zeichnet die einzelnen Objekte der Detail-Ansicht neu.
 *
 * @param display   Display mit entsprechender Oberfläche.
 * @param value     Entsprechende Display-Element, das gezeichnet werden soll.
 * @param isSelected   true, wenn das Objekt ausgewählt ist.
 * @param hasFocus     bestimmt, ob das Objekt den Fokus erhalten soll.
 * @param row          Nummer der Reihe.
 * @param column       Nummer der Spalte.
 * @return             Aktualisierte Display-Element.
 */
  public Component getDisplayCellRendererComponent(LogoDisplay display, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    String parameterValueText;

    if (value instanceof ParameterItem) {
      ParameterItem pr = (ParameterItem)value;
      // Icons are resolved through Global once per item, stored in fIcons and reused on later
      // repaints.
      Icon icon = (Icon)fIcons.get(pr);
      if (icon == null) {
        icon = Global.getIcon(pr.getParameter().getBlock().getIconName());
        fIcons.put(pr, icon);
      }
      fIconLabel.setIcon(icon);

      Object parameterValue = null;

      parameterValueText = "";
      try {
        parameterValue = pr.getValue();
        // A null value is sent into the same catch block as a thrown exception, so both cases get
        // the placeholder text.
        if (parameterValue == null) {
          // throw exception if no get-method could be found for this parametersettings object.
          throw new NullPointerException();
        }
      }
      catch (Exception exception) {
        // Rendering runs on every repaint, so without this flag each repaint of a failing cell
        // would open another modal dialog.
        if (!fExceptionAlreadyShown) {
          exception.printStackTrace();
          JOptionPane.showMessageDialog(
          display,
          "Exception while fetching value of parameterItem. Maybe get-method not defined?\nBlockParameter: " + pr.getParameter() +
            "\nParameterItem name: " +
              pr.getLocalisedName() +
                "\nParameterItem identifier: " + pr.getIdentifier()
          );
          fExceptionAlreadyShown = true;
        }

        // A non-null String here keeps the getClass() calls below from failing. A String matches
        // none of the checks, so the placeholder text stays.
        parameterValue = "no get-method?";
        parameterValueText = "no get-method?";
      }

      // These checks are not chained with else, so if several matched, the last matching one would
      // set the text. A value matching none leaves the text empty.
      if (parameterValue instanceof TimeValueProperties) {
        parameterValueText = ((TimeValueProperties)parameterValue).getCurrentValue().getTimeAsStringLong();
      }
      if (parameterValue instanceof TimeUnit) {
        parameterValueText = ((TimeUnit)parameterValue).getTimeAsStringLong();
      }
      // This compares exact classes, so subclasses of these types do not match. Each Class object
      // is looked up by name once and kept in a static field shared by all instances.
      if (parameterValue.getClass() == (intValuePropertiesClass == null ? intValuePropertiesClass = classForName( "DE.allevel.ad.logo.util.IntValueProperties" ) : intValuePropertiesClass) ) {
        parameterValueText = parameterValue.toString();
      }

      if (parameterValue.getClass() == (analogValuePropertiesClass == null ? analogValuePropertiesClass = classForName( "DE.allevel.ad.logo.util.AnalogValueProperties" ) : analogValuePropertiesClass)) {
        parameterValueText = ParameterItemValueFormatter.getInstance().formatLogo(pr, parameterValue);
      }

      // A millisecond value of 0 means "not set" and shows "---". Other times use the default
      // locale's LONG time format.
      if (parameterValue.getClass().equals(timeClass == null ? timeClass = classForName( "java.sql.Time" ) : timeClass)) {
        Time time = (Time)parameterValue;
        if (time.getTime() == 0) {
          // time is not set
          parameterValueText = "---" ;
        } else {
          parameterValueText = DateFormat.getTimeInstance(DateFormat.LONG).format(time);
        }
      }
      // java.sql.Time extends java.util.Date, but the exact class comparison keeps Time values out
      // of this date branch.
      if (parameterValue.getClass().equals(dateClass == null ? dateClass = classForName( "java.util.Date" ) : dateClass)) {
        Date date = (Date)parameterValue;
        if (date.getTime() == 0) {
          // date is not set
          parameterValueText = "---" ;
        } else {
          parameterValueText = DateFormat.getDateInstance(DateFormat.LONG).format((Date)parameterValue);
        }
      }

      if (parameterValue instanceof Mode) {
        parameterValueText = ((Mode)parameterValue).getAbbreviation();
      }
      if(parameterValue instanceof IntegerOrBlockReference){
          parameterValueText = Integer.toString(((IntegerOrBlockReference)parameterValue).getValue());
      }//if

      // The result is the block's number string, " - ", then the item's localized name.
      String blockNameText = new String(pr.getParameter().getBlock().getNumberString() + " - " + pr.getLocalisedName());
      fBlockNumberLabel.setText(blockNameText);
      fParameterValueLabel.setText(parameterValueText);
      // Gray is set again on every call because the shared panel may still carry the selection
      // colour from the previous cell.
      setBackground(Color.gray);
      if (isSelected) {
        setBackground(UIManager.getColor("Tree.selectionBackground"));
      }
      if (hasFocus){
        setBorder(display.getFocusBorder());
      }
      else {
        setBorder(fNoFocusBorder);
      }

      // Opacity makes the background colour paint. invalidate marks the layout for recomputation
      // after the label texts change.
      setOpaque(true);
      invalidate();
    }
    return this;
  }

  static Class intValuePropertiesClass;
  static Class analogValuePropertiesClass;
  static Class timeClass;
  static Class dateClass;
  /**
   * This wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, so the
   * lookup can run inside the conditional expressions above without a try block.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
