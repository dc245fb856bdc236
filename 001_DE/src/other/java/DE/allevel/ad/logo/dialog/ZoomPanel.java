/*
 * Lets the user pick a zoom percentage, either from five preset radio buttons or by typing into a
 * numeric spinner limited to 25–400. The spinner holds the value. Clicking a preset writes its
 * number into the spinner, and a spinner change calls checkPercent to mark the matching preset.
 * loadFieldContents copies the zoom from the ZoomIfc into the spinner and syncs the buttons, and
 * storeFieldContents writes the spinner value back.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.model.ZoomIfc;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ZoomPanel extends DataInputPanel {

    /**
     * Supplies the zoom on load and receives it on store; apart from the spinner, the panel keeps
     * no copy of the value.
     */
    ZoomIfc app;
    boolean fComponentsAdjusted = false;

    BorderJPanel zoomPanel;
    JRadioButton rb400percent;
    JRadioButton rb200percent;
    JRadioButton rb100percent;
    JRadioButton rb50percent;
    JRadioButton rb25percent;
    JLabel lPercent;
    EditableNumericSpinner nsPercent;

    /**
     * Forwards change events only when they come from nsPercent, so events from any other source
     * are ignored.
     */
    class SymNumericSpinner
        implements NumericSpinnerListener {

        public void spinnerChanged(SpinnerChangedEvent event) {
            Object object = event.getSource();
            if (object == nsPercent)
                nsPercent_spinnerChanged(event);
        }
    }

    /**
     * One instance serves all five preset buttons and picks the handler by comparing the event
     * source by identity.
     */
    class SymAction
        implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == rb25percent)
                rb25percent_ItemStateChanged(event);
            else if (object == rb50percent)
                rb50percent_ItemStateChanged(event);
            else if (object == rb100percent)
                rb100percent_ItemStateChanged(event);
            else if (object == rb200percent)
                rb200percent_ItemStateChanged(event);
            else if (object == rb400percent)
                rb400percent_ItemStateChanged(event);
        }
    }

    public ZoomPanel(ZoomIfc obtainZoom) {
        app = obtainZoom;
        setSize(200, 300);
        setLayout(new BorderLayout());
        zoomPanel = new BorderJPanel();
        zoomPanel.setTitle(Language.getString("dialog.zoom.zoomPanel.label", "Zoom-Modus"));
        // The vertical box stacks the presets from 400 down to 25, followed by the manual input
        // row added further down.
        zoomPanel.setLayout(new BoxLayout(zoomPanel, BoxLayout.Y_AXIS));
        rb400percent = new JRadioButton();
        rb400percent.setText("400 %");
        zoomPanel.add(rb400percent);
        rb200percent = new JRadioButton();
        rb200percent.setText("200 %");
        zoomPanel.add(rb200percent);
        rb100percent = new JRadioButton();
        rb100percent.setText("100 %");
        zoomPanel.add(rb100percent);
        rb50percent = new JRadioButton();
        rb50percent.setText("50 %");
        zoomPanel.add(rb50percent);
        rb25percent = new JRadioButton();
        rb25percent.setText("25 %");
        zoomPanel.add(rb25percent);

        JPanel manualInput = new JPanel();
        manualInput.setLayout(new FlowLayout());
        lPercent = new JLabel();
        lPercent.setText(Language.getString("dialog.zoom.zoomPanel.percent", "Percent"));
        manualInput.add(lPercent);
        nsPercent = new EditableNumericSpinner();
        nsPercent.setColumns(4);
        manualInput.add(nsPercent);

        zoomPanel.add(manualInput);

        // These bounds match the smallest and largest preset, so every preset value lies inside
        // the spinner's range.
        nsPercent.setMin(25);
        nsPercent.setMax(400);
        add(zoomPanel);
        // Listeners are attached only after all components exist and the range is set.
        SymNumericSpinner lSymNumericSpinner = new SymNumericSpinner();
        nsPercent.addNumericSpinnerListener(lSymNumericSpinner);
        SymAction lSymAction = new SymAction();
        rb25percent.addActionListener(lSymAction);
        rb50percent.addActionListener(lSymAction);
        rb100percent.addActionListener(lSymAction);
        rb200percent.addActionListener(lSymAction);
        rb400percent.addActionListener(lSymAction);
    }

    /**
     * The buttons share no ButtonGroup, so this method keeps them exclusive: it clears all five,
     * then selects the one whose value equals the spinner exactly. For example, 200 selects
     * rb200percent, while 150 matches no case and leaves every button cleared.
     */
    void checkPercent() {
        int value = nsPercent.getValue();
        rb400percent.setSelected(false);
        rb200percent.setSelected(false);
        rb100percent.setSelected(false);
        rb50percent.setSelected(false);
        rb25percent.setSelected(false);

        switch (value) {
            case 25:
                rb25percent.setSelected(true);
                break;
            case 50:
                rb50percent.setSelected(true);
                break;
            case 100:
                rb100percent.setSelected(true);
                break;
            case 200:
                rb200percent.setSelected(true);
                break;
            case 400:
                rb400percent.setSelected(true);
                break;
            default:
                rb400percent.setSelected(false);
                rb200percent.setSelected(false);
                rb100percent.setSelected(false);
                rb50percent.setSelected(false);
                rb25percent.setSelected(false);
                break;
        }
    }

    public String getTitle() {
        return Language.getString("dialog.zoom.title", "Zoom");
    }

    public void loadFieldContents() {
        // checkPercent is called directly here so the presets reflect the loaded value; for
        // example, a stored zoom of 50 marks rb50percent.
        nsPercent.setValue(app.getZoom());
        checkPercent();
    }

    void nsPercent_spinnerChanged(SpinnerChangedEvent event) {
        checkPercent();
    }

    /**
     * Each preset handler only sets the spinner value; checkPercent decides which button appears
     * selected.
     */
    void rb100percent_ItemStateChanged(ActionEvent event) {
        nsPercent.setValue(100);
    }

    void rb200percent_ItemStateChanged(ActionEvent event) {
        nsPercent.setValue(200);
    }

    void rb25percent_ItemStateChanged(ActionEvent event) {
        nsPercent.setValue(25);
    }

    void rb400percent_ItemStateChanged(ActionEvent event) {
        nsPercent.setValue(400);
    }

    void rb50percent_ItemStateChanged(ActionEvent event) {
        nsPercent.setValue(50);
    }

    /**
     * Re-reads both localized texts and replaces the spinner's error with the spinner's own
     * default error.
     */
    public void setLabels() {
        zoomPanel.setTitle(Language.getString("dialog.zoom.zoomPanel.label", "Zoom mode"));
        lPercent.setText(Language.getString("dialog.zoom.zoomPanel.percent", "Percent"));
        nsPercent.setError(nsPercent.createDefaultError());
    }

    /**
     * No range check is made here; the value is limited only by the min and max given to the
     * spinner in the constructor.
     */
    public void storeFieldContents() {
        app.setZoom(nsPercent.getValue());
    }
}
