/*
 * Renders a ParameterItem as one cell of a LogoDisplay: the block's icon on the left, a small
 * "block number - name" line and a bold value line beside it. One panel is reused for every cell.
 * Each call to getDisplayCellRendererComponent refills the labels and returns the same instance.
 * Icons are cached per item in fIcons. The value text is picked by a chain of independent type
 * checks, so a later match overwrites an earlier one. If fetching a value fails, one dialog is
 * shown per renderer instance and a placeholder text is rendered.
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
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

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

public class DetailsParameterDisplayCellRenderer extends JPanel implements
        DisplayCellRenderer {
    /**
     * Set after the first error dialog, so later failed fetches in this renderer only print their
     * stack trace and show the placeholder text.
     */
    private boolean fExceptionAlreadyShown;

    /**
     * Scaled block icons keyed by ParameterItem, so each item's icon is loaded only once; entries
     * are never removed.
     */
    protected Map fIcons;

    /**
     * Label для иконок блоков
     */
    protected JLabel fIconLabel;

    /**
     * Label для номеров и имен блоков
     */
    protected JLabel fBlockNumberLabel;

    /**
     * имя
     */
    protected JLabel fParameterItemNameLabel;

    /**
     * Свойства, значения
     */
    protected JLabel fParameterValueLabel;

    /**
     * Applied whenever the cell lacks focus, so an unfocused cell keeps a 1-pixel inset instead of
     * the display's focus border.
     */
    protected Border fNoFocusBorder = new EmptyBorder(1, 1, 1, 1);

    public DetailsParameterDisplayCellRenderer() {
        InitComponent();
    }

    /**
     * Builds the fixed label layout once; rendering calls only change texts, icon, background and
     * border.
     */
    protected void InitComponent() {
        setLayout(new BorderLayout());

        fIconLabel = new JLabel();
        add(fIconLabel, BorderLayout.WEST);

        Box centerPanel = new Box(BoxLayout.Y_AXIS);
        add(centerPanel, BorderLayout.CENTER);

        fBlockNumberLabel = new JLabel();
        Font font = fBlockNumberLabel.getFont();
        fBlockNumberLabel.setFont(FontScaleUtil.getScaleFont(font.getName(),
                font.getStyle(),
                FontScaleUtil.getLogoDisplayCellMinScaleFontSize()));
        centerPanel.add(fBlockNumberLabel);

        fParameterItemNameLabel = new JLabel();
        font = fParameterItemNameLabel.getFont();
        fParameterItemNameLabel.setFont(FontScaleUtil.getScaleFont(font
                .getName(), font.getStyle(),
                FontScaleUtil.getLogoDisplayCellMinScaleFontSize()));

        // Unlike the block number line, the value line keeps its label's default size and is
        // forced to bold.
        fParameterValueLabel = new JLabel();
        font = fParameterValueLabel.getFont();
        fParameterValueLabel.setFont(FontScaleUtil.getScaleFont(
                font.getName(), Font.BOLD, font.getSize()));
        centerPanel.add(fParameterValueLabel);

        fIcons = new Hashtable(10);
    }

    public Component getDisplayCellRendererComponent(LogoDisplay display,
            Object element, boolean isSelected, boolean hasFocus, int row,
            int column) {
        if (element instanceof ParameterItem) {
            ParameterItem pr = (ParameterItem) element;

            /* Icon fuer Block holen */
            Icon icon = (Icon) fIcons.get(pr);

            // First render of an item loads its block icon at the default 100 zoom scale and
            // stores it for later calls.
            if (icon == null) {
                icon = ImageScaleUtil.getInstance().getScaleIcon(
                        pr.getParameter().getBlock().getIconName(),
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100);

                fIcons.put(pr, icon);
            }
            fIconLabel.setIcon(icon);

            /* Wert des Parameters holen */
            Object value = null;
            String valueText = ""; //$NON-NLS-1$

            // A null value is turned into an exception so that it takes the same dialog and
            // placeholder path as a failing getter.
            try {
                value = pr.getValue();
                if (value == null)
                    throw new NullPointerException();

            } catch (Exception e) {
                if (fExceptionAlreadyShown == false) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(
                            display,
                            "Exception while fetching value of parameterItem. Maybe get-method not defined?"
                                    + "\nBlockParameter: "
                                    + pr.getParameter()
                                    + "\nParameterItem name: "
                                    + pr.getLocalisedName()
                                    + "\nParameterItem identifier: "
                                    + pr.getIdentifier());

                    this.fExceptionAlreadyShown = true;
                }

                // Setting value to a String means none of the type checks below match, so the
                // placeholder text is what gets shown.
                value = "no get-method?"; //$NON-NLS-1$
                valueText = "no get-method?"; //$NON-NLS-1$
            }

            if (value instanceof TimeValueProperties) {
                TimeValueProperties time = (TimeValueProperties) value;
                valueText = time.getCurrentValue().getTimeAsStringLong();
            }

            if (value instanceof TimeUnit) {
                TimeUnit aTimeUnit = (TimeUnit) value;
                valueText = aTimeUnit.getTimeAsStringLong();
            }

            // Exact class comparison, so a subclass of IntValueProperties does not take this
            // branch.
            if (value.getClass() == IntValueProperties.class) {
                valueText = value.toString();
            }

            if (value.getClass() == AnalogValueProperties.class) {
                valueText = ParameterItemValueFormatter.getInstance().formatLogo(
                        pr, value);
            }

            // A Time of 0 milliseconds is shown as "---"; any other time uses the long localized
            // time format.
            if (value.getClass().equals(Time.class)) {
                Time time = (Time) value;
                if (time.getTime() == 0)
                    valueText = "---";
                else
                    valueText = DateFormat.getTimeInstance(DateFormat.LONG)
                            .format(time);
            }

            // Exact class match, so a java.sql.Time value, which is also a Date, never reaches
            // this date branch.
            if (value.getClass().equals(Date.class)) {
                Date date = (Date) value;
                if (date.getTime() == 0) {
                    valueText = "---";
                } else {
                    valueText = DateFormat.getDateInstance(DateFormat.LONG)
                            .format(date);
                }
            }

            if (value instanceof Mode) {
                Mode mode = (Mode) value;
                valueText = mode.getAbbreviation();
            }

            // An analog reference is formatted from its analog value properties; any other
            // reference prints its plain int value.
            if (value instanceof IntegerOrBlockReference) {
                if (value instanceof AnalogOrBlockReference) {
                    valueText = ParameterItemValueFormatter.getInstance().formatLogo(
                            pr,
                            ((AnalogOrBlockReference) value)
                                    .getAnalogValueProperties());
                } else {
                    valueText = java.lang.Integer
                            .toString(((IntegerOrBlockReference) value)
                                    .getValue());
                }
            }

            // Integer and Long values are padded with leading spaces up to the item's minimum
            // width.
            if (value instanceof java.lang.Integer)
                valueText = Util.addLeadingSpaces((((Integer) value)
                        .toString()), pr.getMinWidth());

            if (value instanceof java.lang.Long)
                valueText = Util.addLeadingSpaces((((Long) value).toString()),
                        pr.getMinWidth());

            // For the "Aq" item of a ramp control, the text is always replaced by the parameter's
            // current level, whatever type the value has.
            if (pr.getParameter() instanceof RampControlParameter) {
                if ("Aq".equals(pr.getIdentifier())) {
                    RampControlParameter parameter = (RampControlParameter) pr
                            .getParameter();
                    valueText = ParameterItemValueFormatter.getInstance().formatLogo(
                            pr, parameter.getCurrentLevel());
                }
            }

            // Average value parameters show the time directly followed by the time base
            // abbreviation. Stop watch parameters show only the abbreviation, padded to the
            // minimum width. For any other parameter the text set earlier is kept.
            if (value instanceof TimeBase) {
                if (pr.getParameter() instanceof AverageValueParameter) {
                    valueText = ((TimeBase) value).getTime()

                    + ((TimeBase) value).getTimeBaseAbbreviation();
                } else if (pr.getParameter() instanceof StopWatchParameter) {
                    valueText = Util.addLeadingSpaces(((TimeBase) value)
                            .getTimeBaseAbbreviation(), pr.getMinWidth());
                }
            }

            String blockNumberText = pr.getParameter().getBlock()
                    .getNumberString();
            fBlockNumberLabel.setText(blockNumberText + " - "
                    + pr.getLocalisedName());
            fParameterValueLabel.setText(valueText);

            // The background is reset to gray on every call because the panel is shared, otherwise
            // a previous selection color would carry over.
            setBackground(Color.gray);
            if (isSelected) {
                setBackground(UIManager.getColor("Tree.selectionBackground"));
            }

            if (hasFocus) {
                setBorder(display.getFocusBorder());
            } else {
                setBorder(fNoFocusBorder);
            }

            // The panel must be opaque so the background color gets painted. invalidate marks the
            // layout stale after the label texts change.
            setOpaque(true);
            invalidate();
        }

        // Elements that are not ParameterItems get the panel back unchanged, still showing
        // whatever the last render put in it.
        return this;
    }
}
