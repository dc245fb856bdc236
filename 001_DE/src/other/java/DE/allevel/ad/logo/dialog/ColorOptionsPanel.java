/*
 * Shows an embedded colour-chooser panel as one options page and, when the page is stored, writes
 * the chosen colours into the shared properties file. storeFieldContents reads the preview panels
 * from the ColorDialog. setColor maps each preview's key to a property name and writes its RGB
 * string. The colours are then refreshed and the active drawing surface is repainted.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.OptionsIfc;
import DE.allevel.ad.logo.util.ColorDialog;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoPreviewPanel;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Panel zum Setzen der Farben fuer die Anzeige
 *
 */
public class ColorOptionsPanel extends DataInputPanel {

    /**
     * Created once in initComponents. Its panel is the only child of this page, and its preview
     * panels are what storeFieldContents reads.
     */
    protected ColorDialog fColorDialog;

    /**
     * Konstruktor
     */
    public ColorOptionsPanel() {
        super();
        initComponents();
    }

    /**
     * The options argument is not read, so both constructors build the same page.
     */
    public ColorOptionsPanel(OptionsIfc options) {
        super();
        initComponents();
    }

    public String getTitle() {
        return Language.getString("dialog.options.color", "Colors");
    }

    /**
     * Setup der Gui
     */
    private void initComponents() {
        this.setLayout(new BorderLayout());
        fColorDialog = new ColorDialog(true);
        add(fColorDialog.getColorDialogPanel());
    }

    public void loadFieldContents() {
    }

    /**
     * Speicher die Aenderungen in
     * einer entsprechenden Property-Datei
     * @param colorResult
     */
    public void setColor(Vector colorResult) {
        LogoProperties properties = LogoProperties.instance();

        if (colorResult != null) {
            for (int i = 0; i < colorResult.size(); i++) {
                LogoPreviewPanel prev = (LogoPreviewPanel) colorResult.get(i);

                // Each element must be a LogoPreviewPanel, or the cast throws ClassCastException.
                // Its colour becomes the RGB string stored as the property value.
                String simColor = ColorDialog.getRGBofColor(prev.getColor());

                String property = null;
                if (prev.getKey().equals("Background")) {
                    property = "backColor";
                }

                if (prev.getKey().equals("Connection_Low")) {
                    property = "simulation.color.low";
                }
                if (prev.getKey().equals("Connection_High")) {
                    property = "simulation.color.high";
                }
                // Only the keys Background, Connection_Low and Connection_High map to a property.
                // Previews with any other key are skipped.
                if (property != null) {
                    properties.setProperty(property, simColor);
                }
            }
            // Colours are refreshed only when a list was given, but the properties are saved in
            // both cases, including for a null list.
            Global.refreshColors();
        }
        properties.saveProperties();

    }

    public void setLabels() {
    }

    public void storeFieldContents() {
        setColor(fColorDialog.getLogoPreviewPanels());

        //update canvas
        Application.getInstance().getActiveApplicationSurface().repaint();
    }

    public Icon getIcon() {
        return Global.getIcon("Colors.gif");
    }


}
