/*
 * Builds a settings page with two titled sections stacked vertically: analog outputs in STOP mode
 * and the AI3/AI4 arrangement. Each section wraps a sub-panel built from the same properties model
 * and hardware. Load, store, validation and change checks are forwarded to both sub-panels.
 * Loading first asks the hardware which features it supports and disables the AI section when the
 * arrangement is unsupported. The visibility setters hide a whole section by finding the title
 * panel that encloses a sub-panel.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.AnalogInputArrangePanel;
import DE.allevel.ad.logo.dialog.comp.AnalogOutputPropertyPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

public class IOSettingsPanel extends DataInputPanel
{
    private PropertiesIfc fModel;

    private AnalogOutputPropertyPanel fAnalogOutputPropertyPanel;
    private AnalogInputArrangePanel fAnalogInputArrangePanel;
    
    private Hardware fHardware;

    /**
     * Both fields must be assigned before initComponents, because the sub-panels are built from
     * them.
     */
    public IOSettingsPanel(PropertiesIfc propertiesItemsModel,
                           Hardware hardware)
    {
        fModel = propertiesItemsModel;
        fHardware = hardware;

        // Components are created here, so every later method can rely on both sub-panels and their
        // title panels existing.
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new BorderLayout(0, 0));
        VerticalRasterPanel verticalRasterPanel;
        verticalRasterPanel = new VerticalRasterPanel();

        {
            LogoSettingTitlePanel titlePanel;
            titlePanel = new LogoSettingTitlePanel("dialog.pcLogoPropertyPanel.aqStopModeLabel",
                    "AQ in STOP mode",
                    true);

            fAnalogOutputPropertyPanel = new AnalogOutputPropertyPanel(fModel, fHardware);

            titlePanel.getContentPane().add(fAnalogOutputPropertyPanel);
            verticalRasterPanel.add(titlePanel);
        }

        {
            LogoSettingTitlePanel titlePanel;
            titlePanel = new LogoSettingTitlePanel("dialog.pcLogoPropertyPanel.AISetting",
                    "AI3 and AI4 setting",
                    true);

            fAnalogInputArrangePanel = new AnalogInputArrangePanel(fModel, fHardware);
            
            titlePanel.getContentPane().add(fAnalogInputArrangePanel);
            verticalRasterPanel.add(titlePanel);
        }

        // The raster panel becomes the only child, filling the centre of the BorderLayout.
        add(verticalRasterPanel);
    }

    public void loadFieldContents() throws ProgramException
    {
        // Feature names queried on the hardware decide which controls apply.
        boolean aq = fHardware.supports("aqStop");
        boolean aqSetTypeSupported = fHardware.supports("aqType");
        boolean analogInputArrange = fHardware.supports("Analog_4_or_2_config");

        // The AQ panel is told what the hardware supports before it loads, so it can adjust its
        // controls to the available features.
        fAnalogOutputPropertyPanel.setAQPropertiesAvailable(aq, aqSetTypeSupported);
        fAnalogOutputPropertyPanel.loadFieldContents();

        // The whole titled AI section, title included, is enabled or disabled; when it is disabled
        // its sub-panel is not loaded below.
        Util.setEnabledRecursive(
            SwingUtilities.getAncestorOfClass(LogoSettingTitlePanel.class, fAnalogInputArrangePanel),
            analogInputArrange);
        if (analogInputArrange)
        {
            fAnalogInputArrangePanel.loadFieldContents();            	
        }    
    }

    public void storeFieldContents()
    {
        // Both sub-panels are stored, whether or not loadFieldContents disabled the AI section.
        fAnalogOutputPropertyPanel.storeFieldContents();
        fAnalogInputArrangePanel.storeFieldContents();
    }

    public boolean checkChanged()
    {
        // Short-circuit: when the AQ panel reports a change, the AI panel's checkChanged is not
        // called.
        return fAnalogOutputPropertyPanel.checkChanged() || fAnalogInputArrangePanel.checkChanged();
    }

    public boolean checkFieldContents()
    {
        // Short-circuit: when the AQ panel fails validation, the AI panel is not checked.
        return fAnalogOutputPropertyPanel.checkFieldContents() && fAnalogInputArrangePanel.checkFieldContents();       
    }

    public String getTitle()
    {
        return Language.getStringNoTilde("dialog.logoSetting.offline.ioSetting", "I/O settings");
    }

    public String toString()
    {
        return getTitle();
    }

    public void setLabels()
    {
        super.setLabels();
    }

    public void setAQInStopPaneVisible(boolean aVisible)
    {
        // getAncestorOfClass walks up the parents to the title panel created in initComponents, so
        // the title is hidden along with the content.
        SwingUtilities.getAncestorOfClass(LogoSettingTitlePanel.class, fAnalogOutputPropertyPanel).setVisible(aVisible);
    }

    public void setAQTypePanelVisible(boolean aVisible)
    {
    }

    public void setAIPanelVisible(boolean aVisible)
    {
        // Hides or shows the AI section in the same way, via its enclosing title panel.
        SwingUtilities.getAncestorOfClass(LogoSettingTitlePanel.class, fAnalogInputArrangePanel).setVisible(aVisible);
    }

}
