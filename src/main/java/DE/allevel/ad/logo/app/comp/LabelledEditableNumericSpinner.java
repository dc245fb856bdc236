/*
 * Puts a label and a numeric spinner side by side in one panel. The value, range, columns, slider
 * and listener calls are passed straight to the spinner. Tooltip and enabled state are applied to
 * the panel, the label and the spinner together, so all three stay consistent.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * An EditableNumericSpinner with a label in front of it, e.g. the block number of a simulated
 * analog input. All value accessors are passed on to the spinner.
 */
public class LabelledEditableNumericSpinner extends JPanel {

    protected JLabel fLabel;

    protected EditableNumericSpinner fSpinner;

    public LabelledEditableNumericSpinner() {
        // Left-aligned flow with a 2 pixel horizontal gap and no vertical gap, so the row is only
        // as tall as its tallest part.
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        fLabel = new JLabel();
        fSpinner = new EditableNumericSpinner();
        add(fLabel);
        add(fSpinner);
    }

    public void setLabel(String label) {
        fLabel.setText(label);
    }

    /**
     * Passes through to the spinner; the label is not affected.
     */
    public void setSliderActive(boolean sliderActive) {
        fSpinner.setSliderActive(sliderActive);
    }

    public void setColumns(int columns) {
        fSpinner.setColumns(columns);
    }

    public int getValue() {
        return fSpinner.getValue();
    }

    public void setValue(int value) {
        fSpinner.setValue(value);
    }

    public int getMin() {
        return fSpinner.getMin();
    }

    public void setMin(int min) {
        fSpinner.setMin(min);
    }

    public int getMax() {
        return fSpinner.getMax();
    }

    public void setMax(int max) {
        fSpinner.setMax(max);
    }

    /**
     * Setting both bounds in one call goes through the spinner's own setMinMax instead of separate
     * setMin and setMax calls.
     */
    public void setMinMax(int min, int max) {
        fSpinner.setMinMax(min, max);
    }

    /**
     * Listeners are registered on the inner spinner, so its events reach them directly.
     */
    public void addNumericSpinnerListener(NumericSpinnerListener l) {
        fSpinner.addNumericSpinnerListener(l);
    }

    /**
     * The tooltip is shown on the label and on the spinner's text field.
     */
    public void setToolTipText(String text) {
        // Also set on the panel itself, so the tip shows over the gaps between label and spinner.
        super.setToolTipText(text);
        fLabel.setToolTipText(text);
        fSpinner.setToolTipText(text);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The label is disabled too, so it greys out together with the spinner.
        fLabel.setEnabled(enabled);
        fSpinner.setEnabled(enabled);
    }
}
