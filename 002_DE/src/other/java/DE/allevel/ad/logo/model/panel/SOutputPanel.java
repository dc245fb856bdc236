/*
 * Edits where a network output block writes its value. On Logo8 hardware a radio-button pair
 * switches a CardLayout between a local V memory address, given as a VB byte plus a bit, and a
 * remote device panel. On other hardware only the remote device panel is shown, and load, check
 * and store go straight to it. The sub-panels are built lazily by their getters during initialize,
 * which the constructor runs before any load or store. checkFieldContents also tears down the
 * remote network configuration when the remote device is no longer chosen but the parameter still
 * targets one.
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
     * This initializer runs after the super constructor returns, so the field is still null while
     * the super constructor runs. It refers to the same object as fParameterReference, cast to
     * SOutputParameter.
     */
    protected SOutputParameter fParameter =
            (SOutputParameter)fParameterReference;
    /**
     * Created only by getVMPanel, so both stay null on hardware other than Logo8.
     */
    protected EditableNumericSpinner fBitSpinner, fVBSpinner;
    protected CardLayout fParameterPanelLayout;
    protected JPanel fParameterPanel;

    protected RasterGroupPanel fParameterTypePanel;
    protected JRadioButton fVMButton, fRemoteDeviceButton;
    protected RasterGroupPanel fVMPanel;
    protected NetworkBlockRemoteDevicePanel fRemoteDevicePanel;


    public SOutputPanel(Vector panels, Parameter parameterReference, boolean
            simulationMode) {
        super(panels, parameterReference, simulationMode);
        initialize();
    }

    protected void initialize() {
        TopRasterTitlePanel title =
                new TopRasterTitlePanel(Language.getString("block.network.output.parameter", "Parameter"));
        VerticalRasterPanel v = new VerticalRasterPanel();
        title.getContentPane().add(v);
        add(title);
        // Only Logo8 hardware gets the choice between local VM and remote device. The card names
        // added here must match the names shown by the radio-button listeners.
        if (fParameter.getBlock().getHardware() instanceof Logo8) {
            /*
             * create the CardLayout for the parameter panels: */
            fParameterPanelLayout = new CardLayout();
            fParameterPanel = new JPanel(fParameterPanelLayout);
            fParameterPanel.add(getVMPanel(), "Local VM");
            fParameterPanel.add(getRemoteDevicePanel(), "Remote device");

            v.add(getParameterTypePanel());
            v.add(fParameterPanel);
            fParameterTypePanel.setPreferredSize(new Dimension(456, 84));
        } else {
            v.add(getRemoteDevicePanel());
        }
        // On both layouts the remote panel is widened to 456 and gets 12 added to its own
        // preferred height.
        getRemoteDevicePanel().setPreferredSize(new Dimension(456, getRemoteDevicePanel().getPreferredSize().height + 12));
        getRemoteDevicePanel().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    }


    /**
     * Creates the remote device panel on the first call and returns that same instance afterwards.
     */
    protected JPanel getRemoteDevicePanel()
    {
        if (fRemoteDevicePanel == null) {
            fRemoteDevicePanel = new NetworkBlockRemoteDevicePanel(fParameter, true, true);
        }
        return fRemoteDevicePanel;
    }

    /**
     * Builds the radio group on the first call. Each listener switches the card only when its
     * button becomes selected, so deselection events do nothing. Neither button is selected here;
     * loadFieldContents picks one.
     */
    protected RasterGroupPanel getParameterTypePanel() {
        if (fParameterTypePanel == null) {
            ButtonGroup connectionGroup = new ButtonGroup();
            fVMButton = new JRadioButton(
                    Language.getString(
                            "panel.networkNodePanel.localVMSelection",
                    "Local V memory(VM)"));
            fRemoteDeviceButton = new JRadioButton(
                    Language.getString(
                            "panel.networkNodePanel.remoteDeviceSelection",
                            "Remote device"));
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
            fVMButton.setPreferredSize(new Dimension(216, 22));
            fRemoteDeviceButton.setPreferredSize(new Dimension(216, 22));
            connectionGroup.add(fVMButton);
            connectionGroup.add(fRemoteDeviceButton);
            fParameterTypePanel = new RasterGroupPanel("panel.networkNodePanel.writeValueTo", "Write value to");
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

    /**
     * On Logo8 the stored isForVM flag picks the button, and that button's listener also flips the
     * card. VM mode loads byte and bit into the spinners; otherwise the remote panel loads itself.
     */
    public void loadFieldContents() {
        if (fParameter.getBlock().getHardware() instanceof Logo8) {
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

    /**
     * Only the selected mode is validated. For example, with the bit range 0 to 7 set in
     * getVMPanel, a bit of 8 shows an error with 0 and 7 filled in and returns false. The VB limit
     * is checked the same way.
     */
    public boolean checkFieldContents() {
        if (fParameter.getBlock().getHardware() instanceof Logo8) {
            if (fRemoteDeviceButton.isSelected()) {
                if (!fRemoteDevicePanel.checkFieldContents()) {
                    return false;
                }
            }
            if (fVMButton.isSelected()) {
                if (fBitSpinner.getValue() > fBitSpinner.getMax() || fBitSpinner.getValue() < fBitSpinner.getMin()) {
                    Object[] info = {fBitSpinner.getMin(), fBitSpinner.getMax()};
                    new LogoError(null,
                            "tool.vmConfigure.wrongBit", "The \"Bit\" number must be between % and %", info, 0, 0).display();
                    return false;
                }
                if (fVBSpinner.getValue() > fVBSpinner.getMax() || fVBSpinner.getValue() < fVBSpinner.getMin()) {
                    Object[] info = {fVBSpinner.getMin(), fVBSpinner.getMax()};
                    new LogoError(null,
                            "tool.vmConfigure.wrongAddress", "The \"VB\" number must be between % and %", info, 0, 0).display();
                    return false;
                }
            }
        } else {
            if (!fRemoteDevicePanel.checkFieldContents()) {
                return false;
            }
        }

        // The button is null on hardware other than Logo8, so this block is skipped there. It runs
        // during validation, before storeFieldContents clears the forRemoteDevice flag, so the
        // parameter still points at its remote connection.
        if (fRemoteDeviceButton != null &&
            !fRemoteDeviceButton.isSelected() &&
            fParameter.isForRemoteDevice()) {
            // Switched away from the remote device: drop its network configuration
            NetworkBlockUtil.NetworkParameterWrapper wrapper =
                    NetworkBlockUtil.getWrapper(fParameter);
            // Inside a project the connection manager deletes the block's connection, the wrapper
            // drops its config and a parameter-set event is fired. Nothing happens when the
            // wrapper has no connection.
            if (fParameter.getBlock().getWiringDiagram().isInProject()) {
                NetworkConnectionManager ncm =
                        NetworkConnectionManager.getInstance();
                if (wrapper.getConnection() != null) {
                    ncm.deleteNetworkBlockConnection(wrapper.getConnection(),
                            fParameter);
                    wrapper.removeNetworkConfig();
                    fParameter.fireParameterSetEvent();
                }
            }
            else {
                // Outside a project on Logo8, only this block's VM transaction is removed. The
                // whole connection is deleted from the diagram's network info once it carries no
                // more transfers.
                if (fParameter.getBlock().getHardware() instanceof Logo8) {
                    EthernetConnection clientConn = wrapper.getConnection();
                    if (clientConn != null) {
                        clientConn.removeVMTransaction(
                                wrapper.getTransfer());
                        if (clientConn.isTransferEmpty()) {
                            fParameter.getBlock().getWiringDiagram().
                                getNetworkInfo().deleteConnection("",
                                clientConn.getID()
                                    );
                        }
                    }
                }
                else {
                    fParameter.getBlock().getWiringDiagram().verifyConnResource(
                            fParameter, "", -1, -1, true);
                }
            }
        }
        return true;
    }

    /**
     * On Logo8 the local VM mode reports a change on every call. The remote mode, and other
     * hardware, ask the remote panel instead.
     */
    public boolean checkChanged() {
        if (fParameter.getBlock().getHardware() instanceof Logo8) {
            if (fRemoteDeviceButton.isSelected()) {
                return fRemoteDevicePanel.checkChanged();
            }
            return true;
        } else {
            return fRemoteDevicePanel.checkChanged();
        }
    }

    /**
     * Both mode flags are written from the buttons. The VB and bit values are written only in VM
     * mode and the remote panel stores only in remote mode, so the side not in use keeps its old
     * values.
     */
    public void storeFieldContents() {
        if (fParameter.getBlock().getHardware() instanceof Logo8) {
            fParameter.setForVM(fVMButton.isSelected());
            fParameter.setForRemoteDevice(fRemoteDeviceButton.isSelected());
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

    /**
     * Builds the spinners once. VB ranges from 0 to the V memory size minus one, so a size of 400
     * gives 0 to 399, and the bit ranges from 0 to 7.
     */
    protected JPanel getVMPanel() {
        if (fVMPanel == null) {
            JLabel vbAddress = new JLabel(Language.getString("block.NetworkNode.vb", "VB"));
            fVBSpinner = new EditableNumericSpinner();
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
        // The background is set on every call, not only when the panel is created.
        fVMPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        return fVMPanel;
    }

    /**
     * The V memory size is read from the block's hardware property "vbAddress".
     */
    protected int getVMSize() {
        return fParameter.getBlock().getHardware().getIntProperty("vbAddress");
    }


    public NetworkParameter getNetworkParameter() {
        return fParameter;
    }
}
