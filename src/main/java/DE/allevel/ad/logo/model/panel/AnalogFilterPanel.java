/*
 * Adds a sample-number chooser for an analog filter block to the protection panel. The constructor
 * puts a combo box of the allowed sample counts into a titled raster group and hands that group to
 * the superclass. loadFieldContents selects the parameter's current count, checkChanged compares
 * the selection with it, and storeFieldContents parses the selection back into the parameter.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.model.AnalogFilterParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Implementation of the analog filter panel.
 */
public class AnalogFilterPanel extends AbstractProtectionPanel
  {
    private static final long serialVersionUID = 1L;
    // Titlepanel 
    private RasterGroupPanel titlePanel;
    /**
     * Holds one Integer per entry of fMaxTimeItem, in the same order.
     */
    private JComboBox fMaxTimeCombo;
    //maximum filter sample number 
    public static int[] fMaxTimeItem = new int[]
      {8, 16, 32, 64, 128, 256};

    /**
     * Constructor AnalogFilterPanel
     * 
     */
    public AnalogFilterPanel(Vector panels, Parameter parameterReference,
            boolean simulationMode)
      {
        super(panels, parameterReference, simulationMode);

        // Always true here, because titlePanel has no initializer and is assigned only inside this
        // block, so the widgets are built once.
        if (titlePanel == null)
          {

            titlePanel = new RasterGroupPanel("block.AnalogFilter", "Filter");
            // 13 raster cells wide and two cells plus 12 pixels high.
            titlePanel.setPreferredSize(new Dimension(
                    RasterConstants.RASTER_SIZE * 13, RasterConstants.RASTER_SIZE * 2 + 12));
            // Filter: construct the maximum time of filter combo
            fMaxTimeCombo = new JComboBox();
            fMaxTimeCombo.setPreferredSize(new Dimension(
                    RasterConstants.RASTER_SIZE * 2, RasterConstants.JTEXT_COMOBOX_HEIGHT));
            for (int eachItem : fMaxTimeItem)
              {
                // Boxed Integer items let loadFieldContents and checkChanged find entries with
                // Integer.equals.
                fMaxTimeCombo.addItem(new Integer(eachItem));
              }

            // ok, create the container and add some gaps
            HorizontalRasterPanel groupsPanel = new HorizontalRasterPanel();
            groupsPanel.add(new JLabel(Language.getString(
                    "dialog.parameter.averageValue.sampleNumber",
                    "Numer of samples")
                    + ":"));
            groupsPanel.add(fMaxTimeCombo);
            // Adds four raster gaps after the label and the combo.
            groupsPanel.addHorizontalRasterGaps(4);      
            titlePanel.getContentPane().add(groupsPanel);
            // insert it
            this.addParameterPane(titlePanel.getSecondLevelRasterGroupPanel());
            
            // Set Background
            titlePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

          }
      }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.panel.LogoParameterPanel#loadFieldContents()
     */
    public void loadFieldContents()
      {
        super.loadFieldContents();
        // If the stored count is not one of the six items, setSelectedItem on this non-editable
        // combo leaves the earlier selection unchanged.
        fMaxTimeCombo.setSelectedItem(new Integer(
                ((AnalogFilterParameter)fParameterReference).getSampleNumber()
                        .intValue()));
      }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.panel.LogoParameterPanel#checkChanged()
     */
    public boolean checkChanged()
      {
        // Integer.equals compares values, so a selected 32 against a stored 32 is unchanged. A
        // combo that was never loaded starts on its first item, 8.
        if (!(fMaxTimeCombo.getSelectedItem().equals(new Integer(
                ((AnalogFilterParameter)fParameterReference)
                        .getSampleNumber().intValue()))))
          return true;

        return super.checkChanged();
      }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.panel.LogoParameterPanel#storeFieldContents()
     */
    public void storeFieldContents()
      {
        ((AnalogFilterParameter)fParameterReference).setSampleNumber(Integer.valueOf(fMaxTimeCombo.getSelectedItem().toString()));
        // The sample number is written first; it is parsed from the selection's text, so "64"
        // becomes 64. The superclass fields are stored after it.
        super.storeFieldContents();
      }

  }
