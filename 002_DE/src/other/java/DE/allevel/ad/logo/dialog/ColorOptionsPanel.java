/*
 * Provides the options page for editing the application's colours, placing the panel of a
 * ColorDialog below a 12-pixel top gap. loadFieldContents and setLabels do nothing.
 * storeFieldContents reads the dialog's preview panels, and setColor writes each colour into
 * LogoProperties, refreshes the global colours and saves. storeFieldContents then repaints the
 * application surface.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.OptionsIfc;
import DE.allevel.ad.logo.util.ColorDialog;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoPreviewPanel;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;

public class ColorOptionsPanel extends DataInputPanel {
    protected ColorDialog fColorDialog;

    public ColorOptionsPanel() {
        initComponents();
    }

    public ColorOptionsPanel(OptionsIfc options) {
        initComponents();
    }

    public String getTitle() {
        return Language.getString("dialog.options.color", "Colors");
    }

    private void initComponents() {
        setLayout(new BorderLayout(0, 0));
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

        add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        fColorDialog = new ColorDialog(true);
        add(fColorDialog.getColorDialogPanel(), BorderLayout.CENTER);
    }

    public void loadFieldContents() {

    }

    /**
     * Expects a Vector of LogoPreviewPanel entries, and an element of any other type fails the
     * cast. A null Vector changes nothing and skips the refresh and the save.
     */
    public void setColor(Vector colorDialog) {
        if (colorDialog != null) {
            LogoProperties lp = LogoProperties.instance();
            for (int i = 0; i < colorDialog.size(); i++) {
                LogoPreviewPanel prev = (LogoPreviewPanel) colorDialog.get(i);
                String simColor = ColorDialog.getRGBofColor(prev.getColor());
                String property = null;
                // Four preview keys map to fixed property names, and every other key is stored
                // under its own name. For example, a panel keyed Connection_High is written to
                // simulation.color.high as the string from ColorDialog.getRGBofColor.
                if (prev.getKey().equals("Background")) {
                    property = "backColor";
                } else if (prev.getKey().equals("Connection_Low")) {
                    property = "simulation.color.low";
                } else if (prev.getKey().equals("Connection_High")) {
                    property = "simulation.color.high";
                } else if (prev.getKey().equals("Connection_UDF")) {
                    property = "simulation.color.udf";
                } else {
                    property = prev.getKey();
                }
                if (property != null) {
                    lp.setProperty(property, simColor);
                }
            }
            // The refresh and the save run once, after all entries are written, so an empty Vector
            // still triggers both.
            Global.refreshColors();
            lp.saveProperties();
        }
    }

    public void setLabels() {

    }

    public void storeFieldContents() {
        setColor(fColorDialog.getLogoPreviewPanels());
        // Repaints the main surface so the changed colours show at once.
        Application.getInstance().getApplicationSurface().repaint();
    }

    public Icon getIcon() {
        return Global.getIcon("Colors.png");
    }

}
