package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.DefaultHorizontalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.TimeInputPanel;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.Mode;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * panel for a LOGO! CAM parameter.
 */
public class CamPanel
        extends AbstractProtectionPanel
{
    HorizontalRasterPanel modePanel;
    JComboBox cobMode;
    HorizontalRasterPanel onTimeBorderPanel;
    JCheckBox cbOnTimeInactive;
    TimeInputPanel onTime;
    HorizontalRasterPanel offTimeBorderPanel;
    JCheckBox cbOffTimeInactive;
    TimeInputPanel offTime;

    /**
     * a nested helper class to enable the controls depending on the check box state.
     */
    class SymItem
            implements ItemListener
    {
        public void itemStateChanged(ItemEvent event)
        {
            Object object = event.getSource();
            if (object == cbOnTimeInactive)
                cbOnTimeInactive_itemStateChanged();
            else if (object == cbOffTimeInactive)
                cbOffTimeInactive_itemStateChanged();
        }
    }


    /**
     * default constructor.
     * @param panels the panels of the parameter dialog.
     * @param cam the parameter with the data.
     * @param isSimulationMode flag, if the simulation mode is active.
     */
    public CamPanel(Vector panels,
                    Parameter cam,
                    boolean isSimulationMode)
    {
        super(panels,
              cam,
              isSimulationMode);

        setLayout(new RasterFlowLayout(new DefaultHorizontalRule()));

        DefaultTitlePanel titlePanel = new DefaultTitlePanel("dialog.parameter.cam",
                "Cams");
        VerticalRasterPanel verPanel = new VerticalRasterPanel();
        titlePanel.getContentPane().add(verPanel);
        addParameterPane(titlePanel);

        //BEGIN MODE
        modePanel = new HorizontalRasterPanel();
        //END

        //BEGIN: MODE

        cobMode = new JComboBox();

        cobMode.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7,
                RasterConstants.JTEXT_COMOBOX_HEIGHT));
        // Mouse clicks on the combo do not request keyboard focus.
        cobMode.setRequestFocusEnabled(false);

        modePanel.add(cobMode);
        verPanel.add(modePanel);
        //END: MODE

        //BEGIN: ON
        onTimeBorderPanel = new HorizontalRasterPanel();
        verPanel.add(onTimeBorderPanel);
        //END

        //BEGIN: ON TIME
        onTime = new TimeInputPanel();
        cbOnTimeInactive = new JCheckBox();
        cbOnTimeInactive.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE *
                5,
                RasterConstants.JCHECK_BOX_HEIGHT));


        cbOnTimeInactive.setText(Language.getString("dialog.parameter.cam.inactive",
                                                    "Inaktiv"));
        // Both boxes share this command. SymItem tells them apart by event source, not by command.
        cbOnTimeInactive.setActionCommand("Inaktiv");
        //END
        //BEGIN: ONTIME
        onTimeBorderPanel.add(onTime);
        onTimeBorderPanel.add(cbOnTimeInactive);
        //END

        //BOF: OFF
        offTimeBorderPanel = new HorizontalRasterPanel();
        verPanel.add(offTimeBorderPanel);
        //END

        cbOffTimeInactive = new JCheckBox();
        cbOffTimeInactive.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE *
                5,
                RasterConstants.JCHECK_BOX_HEIGHT));
        cbOffTimeInactive.setText(Language.getString("dialog.parameter.cam.inactive",
                                                     "Inaktiv"));
        cbOffTimeInactive.setActionCommand("Inaktiv");

        //OFFTIME
        offTime = new TimeInputPanel();

        offTimeBorderPanel.add(offTime);
        offTimeBorderPanel.add(cbOffTimeInactive);


        // register listeners
        SymItem lSymItem = new SymItem();
        cbOnTimeInactive.addItemListener(lSymItem);
        cbOffTimeInactive.addItemListener(lSymItem);


        // Cam panels never show the others panel.
        othersPanel.setVisible(false);
    }

    /**
     * Item events fire only on a state change. Loading an unchecked box therefore leaves the time
     * panel in its initial enabled state.
     */
    void cbOffTimeInactive_itemStateChanged()
    {
        offTime.setEnabled(!cbOffTimeInactive.isSelected());
    }


    void cbOnTimeInactive_itemStateChanged()
    {
        onTime.setEnabled(!cbOnTimeInactive.isSelected());
    }


    /**
     * checks, if the fields have changed.
     * @return true, if any of the fields has changed, false otherwise.
     */
    public boolean checkChanged()
    {
        CamParameter cp = (CamParameter) fParameterReference;

        // The combo index is compared with the stored mode as the same number.
        if (cp.getMode() != cobMode.getSelectedIndex())
            return true;

        if (cp.getOnTime().isInactive() != cbOnTimeInactive.isSelected())
            return true;

        if (cp.getOffTime().isInactive() != cbOffTimeInactive.isSelected())
            return true;

        if (onTime.checkChanged(cp.getOnTime()))
            return true;

        if (offTime.checkChanged(cp.getOffTime()))
            return true;

        return super.checkChanged();
    }

    /**
     * checks for correct field contents.
     * @return true if the contents is ok, false otherwise.
     */
    public boolean checkFieldContents()
    {
        // check the time fields...
        if (!onTime.checkFieldContents())
            return false;

        if (!offTime.checkFieldContents())
            return false;

        // and the remaining items...
        return super.checkFieldContents();
    }

    /**
     * loads the contents to the UI fields.
     */
    public void loadFieldContents()
    {
        // the remaining fields first...
        super.loadFieldContents();

        CamParameter cp = (CamParameter) fParameterReference;

        cbOnTimeInactive.setSelected(cp.getOnTime().isInactive());

        cbOffTimeInactive.setSelected(cp.getOffTime().isInactive());

        int mode = cp.getMode();
        // Mode 11 is mapped via getLogoMode to the index of the matching available mode. Only
        // indices up to length minus 2 are searched. Logo mode 0, or no match, ends as 6 through
        // the check below.
        if (mode == 11)
        {

            Mode[] modeArr = cp.getAvailableModes();
            int max = modeArr.length - 1;
            // map the LOGO! mode to the index of the matching available mode, 0 falls back to 6
            int fLogoMode = cp.getLogoMode();
            if (fLogoMode != 0)
            {
                for (int i = 0; i < max; i++)
                {
                    if (fLogoMode == modeArr[i].getLogoMode())
                    {
                        mode = i;
                        break;
                    }
                }
            }
            else
            {
                mode = 6;
            }

        }
        if (mode == 11)
            mode = 6;

        // setSelectedIndex needs the items that setLabels adds, so setLabels must run first.
        // JComboBox throws IllegalArgumentException for an index outside its item count.
        cobMode.setSelectedIndex(mode);

        // set the weekly time panels...
        onTime.loadFieldContents(cp.getOnTime());
        offTime.loadFieldContents(cp.getOffTime());
    }


    /**
     * sets the fixed texts to the UI elements.
     */
    public void setLabels()
    {
        // the inherited labels first...
        super.setLabels();


        CamParameter cp = (CamParameter) fParameterReference;

        cbOnTimeInactive.setText(Language.getString("dialog.parameter.cam.inactive",
                                                    "Inactive"));

        cbOffTimeInactive.setText(Language.getString("dialog.parameter.cam.inactive",
                                                     "Inactive"));

        //        drop down values
        Mode[] am = cp.getAvailableModes();
        int max = am.length - 1;
        // The last available mode is not offered. With eight modes the combo holds indices 0 to 6.
        for (int i = 0; i < max; i++)
        {
            cobMode.addItem(am[i]);
        }

    }


    /**
     * stores the field contents to the parameter.
     */
    public void storeFieldContents()
    {
        super.storeFieldContents();
        // store the inactive flags...
        CamParameter camParameter = (CamParameter) fParameterReference;
        // The inactive flags are stored before the time values.
        camParameter.getOnTime().setInactive(cbOnTimeInactive.isSelected());

        camParameter.getOffTime().setInactive(cbOffTimeInactive.isSelected());

        onTime.storeFieldContents(camParameter.getOnTime());
        offTime.storeFieldContents(camParameter.getOffTime());

        // The combo index is stored as the mode, so a mode 11 parameter is saved as the index
        // chosen in loadFieldContents.
        camParameter.setMode(cobMode.getSelectedIndex());

    }


    public Dimension getPreferredSize()
    {
        return super.getPreferredSize();
    }
}
