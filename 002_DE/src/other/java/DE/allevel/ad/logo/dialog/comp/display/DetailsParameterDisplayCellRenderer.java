/*
 * Renders a ParameterItem as a panel with the block icon on the left and, stacked in the center, a
 * small "block number - localized name" line above a bold value line. The value object is turned
 * into text by a run of independent type checks, and a later match overwrites any earlier one.
 * Icons are cached per item. A failure to fetch a value shows one dialog per renderer instance.
 * Any element that is not a ParameterItem gets the panel back unchanged.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.AnalogOrBlockReference;
import DE.allevel.ad.logo.model.AverageValueParameter;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.Mode;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemValueFormatter;
import DE.allevel.ad.logo.model.RampControlParameter;
import DE.allevel.ad.logo.model.StopWatchParameter;
import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;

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
 * 
 * Renderer for ParameterItem
 */
public class DetailsParameterDisplayCellRenderer extends JPanel implements DisplayCellRenderer {

  /**
   * This table has already displayed an exception; will hide other exceptions.
   */
  private boolean fExceptionAlreadyShown;

  /**
   * Maps each ParameterItem to its block icon. It is filled lazily on first render and never
   * cleared here.
   */
  protected Map fIcons;

  protected JLabel fIconLabel;

  protected JLabel fBlockNumberLabel;

  protected JLabel fParameterItemNameLabel;

  protected JLabel fParameterValueLabel;

  /**
   * The one-pixel empty border keeps the same outer size as a focus border, so focusing a cell
   * does not shift its content.
   */
  protected Border fNoFocusBorder = new EmptyBorder(1, 1, 1, 1);

  /**
   * Constructor
   */
  public DetailsParameterDisplayCellRenderer() {
    super();
    // Labels must exist before the first render call, which writes into them without null checks.
    InitComponent();
  }

  /**
   * Builds the labels of this renderer.
   */
  protected void InitComponent() {

    setLayout(new BorderLayout());

    fIconLabel = new JLabel();
    add(fIconLabel, BorderLayout.WEST);

    Box centerPanel = new Box(BoxLayout.Y_AXIS);
    add(centerPanel, BorderLayout.CENTER);

    fBlockNumberLabel = new JLabel();
    Font font = fBlockNumberLabel.getFont();
    // Keeps the family and style of the default label font but shrinks it to size 9.
    fBlockNumberLabel.setFont(new Font(font.getName(), font.getStyle(), 9));
    centerPanel.add(fBlockNumberLabel);

    fParameterItemNameLabel = new JLabel();
    font = fParameterItemNameLabel.getFont();
    fParameterItemNameLabel.setFont(new Font(font.getName(), font.getStyle(), 9));

    fParameterValueLabel = new JLabel();
    font = fParameterValueLabel.getFont();
    // The value line is bold at the default size, so it stands out from the small caption above
    // it.
    fParameterValueLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
    centerPanel.add(fParameterValueLabel);

    fIcons = new Hashtable<ParameterItem, Icon>(10);
  }

  @Override
  public Component getDisplayCellRendererComponent(LogoDisplay display, Object element, boolean isSelected,
      boolean hasFocus, int row, int column) {

    if (element instanceof ParameterItem) {
      ParameterItem pr = (ParameterItem)(element);

      // Get icon
      Icon icon = (Icon)fIcons.get(pr);
      // Looks up the icon only once per item; later renders reuse the cached icon.
      if (icon == null) {
        icon = Global.getIcon(pr.getParameter().getBlock().getIconName());
        fIcons.put(pr, icon);
      }
      fIconLabel.setIcon(icon);

      Object value = null;
      String valueText = ""; //$NON-NLS-1$
      try {
        value = pr.getValue();
        // A null value is turned into an exception so it takes the same path as a getter that
        // fails.
        if (value == null) {
          throw new NullPointerException();
        }
      }
      catch (Exception e) {
        // exception while getting value
        if (!fExceptionAlreadyShown) {
          e.printStackTrace();
          // The guard shows this dialog at most once for the renderer's lifetime; later failures
          // get only the placeholder text.
          JOptionPane.showMessageDialog(display,
                                        "Exception while fetching value of parameterItem." //$NON-NLS-1$
                                            + " Maybe get-method not defined?" //$NON-NLS-1$
                                            + "\nBlockParameter: " + pr.getParameter() //$NON-NLS-1$
                                            + "\nParameterItem name: " + pr.getLocalisedName() //$NON-NLS-1$
                                            + "\nParameterItem identifier: " + pr.getIdentifier()); //$NON-NLS-1$
          fExceptionAlreadyShown = true;
        }
        // Setting a non-null placeholder keeps the getClass() checks below from failing. None of
        // the value-type checks below matches a String, so the placeholder text stays unless the
        // ramp-control case applies.
        value = "no get-method?"; //$NON-NLS-1$
        valueText = "no get-method?"; //$NON-NLS-1$
      }

      /*
       * Value is a logo value
       */
      if (value instanceof TimeValueProperties) {
        TimeValueProperties timeValueProperties = (TimeValueProperties)value;
        valueText = timeValueProperties.getCurrentValue().getTimeAsStringLong();
      }
      if (value instanceof TimeUnit) {
        TimeUnit timeUnit = (TimeUnit)value;
        valueText = timeUnit.getTimeAsStringLong();
      }

      // Compares the exact class, so a subclass of IntValueProperties is not matched here, unlike
      // the instanceof checks above.
      if (value.getClass() == IntValueProperties.class) {
        IntValueProperties intValueProperties = (IntValueProperties)value;
        valueText = intValueProperties.toString();
      }

      if (value.getClass() == AnalogValueProperties.class) {
        AnalogValueProperties analogValueProperties = (AnalogValueProperties)value;
        valueText = ParameterItemValueFormatter.getInstance().formatLogo(pr,
                                                                         analogValueProperties);
      }

      if (value.getClass().equals(Time.class)) {
        Time frameTime = (Time)value;
        // A zero time shows "---"; any other time uses the long time format of the default locale.
        if (frameTime.getTime() == 0) {
          valueText = "---"; //$NON-NLS-1$
        }
        else {
          DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.LONG);
          valueText = timeFormat.format(frameTime);
        }
      }
      // Exact-class test, so a Time value, which is a Date subclass, is not formatted a second
      // time as a date.
      if (value.getClass().equals(Date.class)) {
        Date frameDate = (Date)value;
        if (frameDate.getTime() == 0) {
          valueText = "---"; //$NON-NLS-1$
        }
        else {
          DateFormat frameFormat = DateFormat.getDateInstance(DateFormat.LONG);
          valueText = frameFormat.format(frameDate);
        }
      }

      if (value instanceof Mode) {
        Mode mode = (Mode)value;
        valueText = mode.getAbbreviation();
      }

      if (value instanceof IntegerOrBlockReference) {
        // Analog references are formatted through their analog properties; other references print
        // their plain integer value.
        if (value instanceof AnalogOrBlockReference) {
          AnalogValueProperties analogValueProperties = ((AnalogOrBlockReference)value).getAnalogValueProperties();
          valueText = ParameterItemValueFormatter.getInstance().formatLogo(pr,
                                                                           analogValueProperties);
        }
        else {
          valueText = Integer.toString(((IntegerOrBlockReference)value).getValue());
        }
      }

      if (value instanceof Integer) {
        // Pads with leading spaces up to the item's minimum width; for example, 7 with a minimum
        // width of 3 gives "  7".
        valueText = Util.addLeadingSpaces(((Integer)value).toString(), pr.getMinWidth());
      }

      if (value instanceof Long) {
        valueText = Util.addLeadingSpaces(((Long)value).toString(), pr.getMinWidth());
      }

      /*
       * special handling for the ramp-control-aq-value
       */
      if (pr.getParameter() instanceof RampControlParameter
          && pr.getIdentifier() == "Aq") { //$NON-NLS-1$
        // For the ramp control's "Aq" item, the text comes from the parameter's current level,
        // whatever type the value has.
        RampControlParameter parameter = (RampControlParameter)(pr.getParameter());
        valueText = ParameterItemValueFormatter.getInstance().formatLogo(pr,
                                                                         parameter.getCurrentLevel());
      }

      /*
       * Value is a timebase
       */
      if (value instanceof TimeBase) {
        // Average-value parameters show the time followed by the unit abbreviation. Stopwatch
        // parameters show only the padded abbreviation. Any other parameter keeps the text set
        // earlier.
        if (pr.getParameter() instanceof AverageValueParameter) {
          valueText = ((TimeBase)value).getTime() + ((TimeBase)value).getTimeBaseAbbreviation();
        }
        else if (pr.getParameter() instanceof StopWatchParameter) {
          valueText = Util.addLeadingSpaces(((TimeBase)value).getTimeBaseAbbreviation(),
                                            pr.getMinWidth());
        }
      }

      String blockNumberText = pr.getParameter().getBlock().getNumberString();

      // The caption joins the block number and the item's localized name, for example "B3 - T".
      fBlockNumberLabel.setText(blockNumberText + " - " + pr.getLocalisedName()); //$NON-NLS-1$
      fParameterValueLabel.setText(valueText);

      // Set background
      setBackground(Color.gray);
      if (isSelected) {
        setBackground(UIManager.getColor("Tree.selectionBackground")); //$NON-NLS-1$
      }

      if (hasFocus) {
        setBorder(display.getFocusBorder());
      }
      else {
        setBorder(fNoFocusBorder);
      }

      setOpaque(true);

      // Forces a new layout, because the label texts and their widths change from cell to cell.
      invalidate();
    }
    // Any other element returns the panel still holding the previous cell's content.
    return this;
  }

}
