/*
 * An options page that hosts the panel of a ColorDialog and saves the chosen colours. On store,
 * each preview panel's colour is written into LogoProperties under a property name derived from
 * the panel's key. The global colours are then refreshed, the properties are saved, and the
 * application surface is repainted. loadFieldContents and setLabels do nothing.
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
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;

public class ColorOptionsPanel extends DataInputPanel {
    protected ColorDialog fColorDialog;

    public ColorOptionsPanel() {
        super();
        initComponents();
    }

    public ColorOptionsPanel(OptionsIfc options) {
        super();
        initComponents();
    }

    @Override
    public String getTitle() {
        return Language.getString("dialog.options.color", "Colors");
    }

    private void initComponents() {
        this.setLayout(new BorderLayout(0, 0));
        this.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

        this.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        fColorDialog = new ColorDialog(true);
        this.add(fColorDialog.getColorDialogPanel(), BorderLayout.CENTER);
    }

    @Override
    public void loadFieldContents() {
    }

    /**
     * Each element is cast to LogoPreviewPanel. Four keys map to fixed property names and any
     * other key is used as the property name itself; for example, "Connection_High" stores its RGB
     * string under "simulation.color.high". A null vector writes nothing and skips the refresh and
     * the save.
     */
    public void setColor(Vector vector) {
        if (vector != null) {
            LogoProperties properties = LogoProperties.instance();
            for (int i = 0; i < vector.size(); i++) {
                LogoPreviewPanel prev = (LogoPreviewPanel) vector.get(i);
                String simColor = ColorDialog.getRGBofColor(prev.getColor());

                String property = null;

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
                    properties.setProperty(property, simColor);
                }
            }
            // Global colours are refreshed from the updated properties before they are saved to
            // storage.
            Global.refreshColors();
            properties.saveProperties();
        }
    }

    @Override
    public void setLabels() {
    }

    @Override
    public void storeFieldContents() {
        // Repaints after the properties are saved so that the application surface draws with the
        // new colours.
        this.setColor(fColorDialog.getLogoPreviewPanels());
        Application.getInstance().getApplicationSurface().repaint();
    }

    @Override
    public Icon getIcon() {
        return ImageScaleUtil.getInstance().getScaleIcon("Colors.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
    }
}
