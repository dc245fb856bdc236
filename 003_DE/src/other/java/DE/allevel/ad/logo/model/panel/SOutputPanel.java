/*
 * Edits where a network output block writes its value. On Logo8 hardware, two radio buttons switch
 * a card layout between a local V memory address (VB byte and bit spinners) and a remote device
 * panel; other hardware shows only the remote device panel. The getters build the panels, buttons
 * and spinners once, during initialize(). On non-Logo8 hardware the buttons and spinners therefore
 * stay null, and every method tests the hardware type before touching them. The dialog calls load,
 * check, checkChanged and store; the check step also frees the old remote connection when the user
 * has switched from remote device to VM.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SOutputPanel extends BlockParameterPanel {
  /**
   * This initializer runs after the superclass constructor returns and before initialize() in the
   * constructor body, so it casts the inherited fParameterReference as it stands at that point.
   */
  protected SOutputParameter fParameter = (SOutputParameter) fParameterReference;
  /**
   * Both spinners are created only by getVMPanel, which runs only for Logo8 hardware.
   */
  protected EditableNumericSpinner fBitSpinner;
  protected EditableNumericSpinner fVBSpinner;
  protected CardLayout fParameterPanelLayout;
  protected JPanel fParameterPanel;
  protected RasterGroupPanel fParameterTypePanel;
  protected JRadioButton fVMButton;
  protected JRadioButton fRemoteDeviceButton;
  protected RasterGroupPanel fVMPanel;
  protected NetworkBlockRemoteDevicePanel fRemoteDevicePanel;

  public SOutputPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
    super(panels, parameterReference, simulationMode);

    initialize();
  }

  protected void initialize() {
    TopRasterTitlePanel title = new TopRasterTitlePanel(Language.getString(
        "block.network.output.parameter", "Parameter"));

    VerticalRasterPanel contentPanel = new VerticalRasterPanel();
    title.getContentPane().add(contentPanel);
    add(title);

    // The card names "Local VM" and "Remote device" must match the strings the radio button
    // listeners pass to show(). CardLayout displays the first card added until a button changes
    // it.
    if (fParameter.getBlock().getHardware() instanceof Logo8) {
      fParameterPanelLayout = new CardLayout();
      fParameterPanel = new JPanel(fParameterPanelLayout);
      fParameterPanel.add(getVMPanel(), "Local VM");
      fParameterPanel.add(getRemoteDevicePanel(), "Remote device");
      // This call must come before the setPreferredSize below, because it is what creates
      // fParameterTypePanel.
      contentPanel.add(getParameterTypePanel());
      contentPanel.add(fParameterPanel);
      fParameterTypePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19,
          RasterConstants.RASTER_SIZE * 3 + 12));
    } else {
      contentPanel.add(getRemoteDevicePanel());
    }
    // The width is fixed at 19 raster units, and the height is the panel's own preferred height
    // plus 12.
    getRemoteDevicePanel().setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19,
        getRemoteDevicePanel().getPreferredSize().height + 12));
    getRemoteDevicePanel().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
  }

  protected JPanel getRemoteDevicePanel() {
    if (fRemoteDevicePanel == null) {
      // Created once and reused by every later call, so load, check and store all work on the same
      // panel instance.
      fRemoteDevicePanel = new NetworkBlockRemoteDevicePanel(fParameter, true, true);
    }
    return fRemoteDevicePanel;
  }

  protected RasterGroupPanel getParameterTypePanel() {
    if (fParameterTypePanel == null) {
      ButtonGroup connectionGroup = new ButtonGroup();

      fVMButton = new JRadioButton(Language.getString(
          "panel.networkNodePanel.localVMSelection", "Local V memory(VM)"));
      fRemoteDeviceButton = new JRadioButton(Language.getString(
          "panel.networkNodePanel.remoteDeviceSelection", "Remote device"));

      // Both listeners act only on SELECTED. A click in the group also fires DESELECTED on the
      // other button, and acting on that too would show the wrong card.
      fVMButton.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            fParameterPanelLayout.show(fParameterPanel, "Local VM");
          }
        }
      });
      fRemoteDeviceButton.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            fParameterPanelLayout.show(fParameterPanel, "Remote device");
          }
        }
      });

      fVMButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
          RasterConstants.JRADIO_BUTTON_HIEGHT));
      fRemoteDeviceButton.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 9,
          RasterConstants.JRADIO_BUTTON_HIEGHT));
      // The ButtonGroup makes the two choices exclusive. Neither button is selected until
      // loadFieldContents selects one.
      connectionGroup.add(fVMButton);
      connectionGroup.add(fRemoteDeviceButton);

      fParameterTypePanel = new RasterGroupPanel("panel.networkNodePanel.writeValueTo",
          "Write value to");
      VerticalRasterPanel vPanel = new VerticalRasterPanel();
      fParameterTypePanel.getContentPane().add(vPanel);
      vPanel.add(fVMButton);
      vPanel.add(fRemoteDeviceButton);

      fVMButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      fRemoteDeviceButton.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      fParameterTypePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    }

    return fParameterTypePanel;
  }

  public void loadFieldContents() {
    if (fParameter.getBlock().getHardware() instanceof Logo8) {
      // setSelected fires the matching item listener, so loading also brings the right card to the
      // front. Only the chosen destination's fields are loaded.
      if (fParameter.isForVM()) {
        fVMButton.setSelected(true);

        fVBSpinner.setValue(fParameter.getVMAddress());
        fBitSpinner.setValue(fParameter.getBitAddress());
      } else {
        fRemoteDeviceButton.setSelected(true);
        fRemoteDevicePanel.loadFieldContents();
      }
    } else {
      fRemoteDevicePanel.loadFieldContents();
    }

  }

  public boolean checkFieldContents() {
    if (fParameter.getBlock().getHardware() instanceof Logo8) {
      // The remote panel is validated only when it is the chosen destination, so its leftover
      // fields cannot block saving a VM address.
      if (fRemoteDeviceButton.isSelected() && (!fRemoteDevicePanel.checkFieldContents())) {
        return false;
      }
      if (fVMButton.isSelected()) {
        // Check Bit number
        if ((fBitSpinner.getValue() > fBitSpinner.getMax())
            || (fBitSpinner.getValue() < fBitSpinner.getMin())) {
          Object[] info = new Object[] { fBitSpinner.getMin(), fBitSpinner.getMax() };
          new LogoError(null, "tool.vmConfigure.wrongBit",
              "The \"Bit\" number must be between % and %", info, 0, 0).display();
          return false;
        }
  
        // Check VB number
        if ((fVBSpinner.getValue() > fVBSpinner.getMax())
            || (fVBSpinner.getValue() < fVBSpinner.getMin())) {
          Object[] info = new Object[] { fVBSpinner.getMin(), fVBSpinner.getMax() };
          new LogoError(null, "tool.vmConfigure.wrongAddress",
              "The \"VB\" number must be between % and %", info, 0, 0)
              .display();
          return false;
        }
      }

    } else {
      if (!fRemoteDevicePanel.checkFieldContents()) {
        return false;
      }
    }

    // isForRemoteDevice still reflects the stored choice, because storeFieldContents runs later. A
    // stored remote choice with the remote button now off means the user switched to VM, so the
    // old connection is released here, during validation. The null test skips non-Logo8 hardware,
    // where the button never exists.
    if((fRemoteDeviceButton!=null)&&(!fRemoteDeviceButton.isSelected())&&fParameter.isForRemoteDevice()){
      NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(fParameter);
      if(fParameter.getBlock().getWiringDiagram().isInProject()){
        NetworkConnectionManager ncm=NetworkConnectionManager.getInstance();
        // Inside a project, an existing connection is removed through the connection manager and
        // the wrapper's network config is dropped. The parameter-set event then tells listeners
        // the parameter changed.
        if(wrapper.getConnection()!=null){
          ncm.deleteNetworkBlockConnection(wrapper.getConnection(),fParameter);
          wrapper.removeNetworkConfig();
          fParameter.fireParameterSetEvent();
        }
      }else if(fParameter.getBlock().getHardware() instanceof Logo8){
        // Outside a project on Logo8, only this block's VM transaction is removed. The connection
        // itself is deleted from the network info only once it has no transfers left.
        EthernetConnection clientConn=wrapper.getConnection();
        if(clientConn!=null){
          clientConn.removeVMTransaction(wrapper.getTransfer());
          if(clientConn.isTransferEmpty()){
            fParameter.getBlock().getWiringDiagram().getNetworkInfo().deleteConnection("",clientConn.getID());
          }
        }
      }else{
        fParameter.getBlock().getWiringDiagram().verifyConnResource(fParameter,"",-1,-1,true);
      }
    }
    return true;
  }

  public boolean checkChanged() {
    if (fParameter.getBlock().getHardware() instanceof Logo8) {
      if (fRemoteDeviceButton.isSelected()) {
        return fRemoteDevicePanel.checkChanged();
      } else {
        // A VM selection always reports a change, so the spinner values get stored without being
        // compared.
        return true;
      }
    } else {
      return fRemoteDevicePanel.checkChanged();
    }
  }

  public void storeFieldContents() {
    if (fParameter.getBlock().getHardware() instanceof Logo8) {
      // Both flags are written together from the radio buttons, which keeps them consistent with
      // the single selection.
      fParameter.setForVM(fVMButton.isSelected());
      fParameter.setForRemoteDevice(fRemoteDeviceButton.isSelected());
      // Only the selected destination's values are written; stored data for the other destination
      // is left as it was.
      if (fVMButton.isSelected()) {
        fParameter.setVMAddress(fVBSpinner.getValue());
        fParameter.setBitAddress(fBitSpinner.getValue());
      } else {
        fRemoteDevicePanel.storeFieldContents();
      }
    } else {
      fRemoteDevicePanel.storeFieldContents();
    }
  }

  protected JPanel getVMPanel() {
    if (fVMPanel == null) {
      JLabel vbAddress = new JLabel(Language.getString("block.NetworkNode.vb", "VB"));
      fVBSpinner = new EditableNumericSpinner();
      // VB addresses run from 0 to the hardware size minus one, so a vbAddress property of 100
      // allows 0..99. Bits run from 0 to 7 within one byte.
      fVBSpinner.setMinMax(0, getVMSize() - 1);
      fVBSpinner.setSpinnerWidth(2);

      JLabel bitAddress = new JLabel(Language.getString("dialog.dataTable.bit", "Bit"));
      fBitSpinner = new EditableNumericSpinner();
      fBitSpinner.setMinMax(0, 7);
      fBitSpinner.setSpinnerWidth(2);

      fVMPanel = new RasterGroupPanel(Language.getString("raster.titlepanel.localvmemoryvm",
          "Local V memory (VM)"));
      HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
      fVMPanel.getContentPane().add(hPanel);
      hPanel.add(vbAddress);
      hPanel.add(fVBSpinner);
      hPanel.add(bitAddress);
      hPanel.add(fBitSpinner);

    }

    // The background is applied on every call, not only when the panel is first created.
    fVMPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

    return fVMPanel;
  }

  protected int getVMSize() {
    // The integer hardware property "vbAddress" is read on each call and used as the number of VB
    // addresses.
    return fParameter.getBlock().getHardware().getIntProperty("vbAddress");
  }

  public NetworkParameter getNetworkParameter() {
    return fParameter;
  }

}
