/*
 * Builds the parameter page of an analog network node block. Two radio buttons choose whether the
 * value is read from local V memory or from a remote device, and a CardLayout swaps the matching
 * detail panel into view. initialize calls getRemoteDevicePanel before getParameterTypePanel,
 * because the former creates fRemoteDeviceButton and the latter attaches a listener to it and adds
 * it to the button group. The V memory card holds an address type combo box and a spinner whose
 * upper bound follows the selected address type.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.AddressTypeComboBoxEntry;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AnalogNetworkNodePanel extends NetworkNodePanel
{
  public AnalogNetworkNodePanel(Vector panels, Parameter parameterReference, boolean simulationMode)
  {
    super(panels, parameterReference, simulationMode);
  }

  protected void initialize()
  {
    TopRasterTitlePanel title = new TopRasterTitlePanel("raster.titlepanel.parameter", "Parameter");
    VerticalRasterPanel v = new VerticalRasterPanel();
    title.getContentPane().add(v);
    add(title);

    // The card names "Block" and "VM" used below are the same keys the radio button listeners pass
    // to show, so they must stay in step.
    fParameterPanelLayout = new CardLayout();
    fParameterPanel = new JPanel(fParameterPanelLayout);

    fParameterPanel.add(getRemoteDevicePanel(), "Block");
    fParameterPanel.add(getVMPanel(), "VM");
    
    v.add(getParameterTypePanel());
    v.add(fParameterPanel);    

    // Both panels are 19 raster units wide; the type panel is three rasters plus 12 px tall, and
    // the card panel keeps its own computed height plus 12 px.
    fParameterTypePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19, RasterConstants.RASTER_SIZE * 3 + 12));
    fParameterPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19, fParameterPanel.getPreferredSize().height + 12));

    fRemoteDevicePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
  }

  protected JPanel getRemoteDevicePanel()
  {
    // The button is created here, not in getParameterTypePanel, so this method has to run first;
    // the remote device panel itself is built only once and then reused.
    fRemoteDeviceButton = new JRadioButton();
    fRemoteDeviceButton.setText(Language.getString("panel.networkNodePanel.remoteDeviceSelection", "Remote device"));

    if (fRemoteDevicePanel == null)
    {
      fRemoteDevicePanel = new NetworkBlockRemoteDevicePanel(fParameter, false, false);
    }

    return fRemoteDevicePanel;
  }
  
  
  protected RasterGroupPanel getParameterTypePanel()
  {
    if (fParameterTypePanel == null)
    {
      fParameterTypePanel = new RasterGroupPanel(Language.getString("panel.networkNodePanel.readValueForm", "Read value from"));

      VerticalRasterPanel verPanel = new VerticalRasterPanel();
      fParameterTypePanel.getContentPane().add(verPanel);

      ButtonGroup connectionGroup = new ButtonGroup();

      // new vm button
      fVMButton = new JRadioButton(Language.getString("block.NetworkNode.vm", "Local V memory(VM)"));
      fVMButton.addItemListener(new ItemListener() {

        public void itemStateChanged(ItemEvent e)
        {
          if (e.getStateChange() == ItemEvent.SELECTED)
          {
            fParameterPanelLayout.show(fParameterPanel, "VM");
          }
        }
      });
      // remote device button
      fRemoteDeviceButton.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e)
        {
          if (e.getStateChange() == ItemEvent.SELECTED)
          {
            fParameterPanelLayout.show(fParameterPanel, "Block");
          }
        }
      });


      fVMButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9, RasterConstants.JRADIO_BUTTON_HIEGHT));
      fRemoteDeviceButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9, RasterConstants.JRADIO_BUTTON_HIEGHT));

      connectionGroup.add(fVMButton);
      connectionGroup.add(fRemoteDeviceButton);
      verPanel.add(fVMButton);
      verPanel.add(fRemoteDeviceButton);
      // An empty 240 px wide strip below the buttons widens the vertical raster.
      JPanel buffer = new JPanel();
      buffer.setPreferredSize(new Dimension(240, 1));
      verPanel.add(buffer);
      fVMButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      fRemoteDeviceButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      fParameterTypePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    }

    return fParameterTypePanel;
  }

 
// ---------------------------------------------------------
  // Detail Panel fuer lokalen V-Speicher
  // ---------------------------------------------------------
  protected JPanel getVMPanel()
  {
    if (fVMPanel == null)
    {
      fVMPanel = new RasterGroupPanel(Language.getString("raster.titlepanel.localvmemoryvm", "Local V memory(VM)",
          "Local V memory(VM)"));

      HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
      fVMPanel.getContentPane().add(hPanel);

      fVBSpinner = new EditableNumericSpinner();
      // The start address range is 0 to size minus 2, so a size of 100 allows 0..98; this first
      // bound comes from getVMSize() and is replaced when an address type is selected.
      fVBSpinner.setMinMax(0, getVMSize() - 2);

      fVBSpinner.setSpinnerWidth (2);

      fBitSpinner = new EditableNumericSpinner ();
      fBitSpinner.setMinMax (0, 7);
      fBitSpinner.setSpinnerWidth (2);
      
      // Recomputes the spinner bound for the chosen address type ("V", "VX" or "VR"); the combo
      // box listener ignores the Integer that is returned.
      Function<AddressTypeComboBoxEntry, Integer> selectFunction = selectEntry -> {
        fVBSpinner.setMinMax(0, getVMSize(selectEntry.getTypeValue()) - 2);
        fVBSpinner.repaint();
        return 0;
      };
      // false asks for the word entries (VW, VXW, VRW); later selection changes run selectFunction
      // on the Swing event thread.
      addressTypeComboBox = initAddressTypeComboBox(fParameter.getBlockType(), false, selectFunction);
      hPanel.add(addressTypeComboBox);
      hPanel.add(fVBSpinner);
    }
    
    fVMPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

    return fVMPanel;
  }

  public String getHelpIdString()
  {
    return "block.AnalogNetworkNode";
  }
}
