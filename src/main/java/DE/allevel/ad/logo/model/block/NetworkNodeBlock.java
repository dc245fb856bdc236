package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.NetworkInBlockConnector;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.block.NetworkBlockResource;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.util.List;

/** The Logo! block for network input. */
public class NetworkNodeBlock extends ConstantBlock implements INetworkBlock {
    /** Used for serialization. */
    private static final long serialVersionUID = -1000372279559524047L;

    /** Creates new instance of NetworkNodeBlock. */
    public NetworkNodeBlock() {
        // With no diagram, no network listener is registered until setWiringDiagram supplies one.
        this(null);
    }

    /**
     * Creates new instance of NetworkNodeBlock.
     *
     * @param wiringDiagram WiringDiagram of the Block.
     */
    public NetworkNodeBlock(final WiringDiagram wiringDiagram) {
        super(wiringDiagram);
        if ((getWiringDiagram() != null) && (getWiringDiagram().isInProject())) {
            NetworkBlockResource.getBlockResource(this).registerNetworkEventListener();
        }
    }

    @Override
    public void setWiringDiagram(final WiringDiagram newWiringDiagram) {
        // The old registration is removed before the diagram changes. A block without a resource
        // yet is skipped.
        final NetworkBlockResource res = NetworkBlockResource.getBlockResource(this);
        if (res != null) {
            res.unRegisterNetworkEventListener();
        }
        super.setWiringDiagram(newWiringDiagram);
        // It is re-registered only for a diagram that belongs to a project.
        if ((getWiringDiagram() != null) && (getWiringDiagram().isInProject())) {
            NetworkBlockResource.getBlockResource(this).registerNetworkEventListener();
        }
    }

    /**
     * Creates clone of this NetworkNodeBlock.
     *
     * @return Clone of this NetworkNodeBlock
     *
     * @throws CloneNotSupportedException
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Prefix of block (NI for NetworkNodeBlock).
     *
     * @return Prefix of block number.
     */
    @Override
    public String getNumberPrefix() {
        return "NI";
    }

    /**
     * Return block number type. This information is needed for limiting block numbers to one type (D, C, A, I, M, Q, NG...).
     *
     * @return block number type
     */
    @Override
    public int getNumberType() {
        return 22;
    }

    @Override
    public int getResourceIndex() {
        return 22;
    }

    /**
     * Returns the binary value of this block, taken from its network parameter.
     *
     * @return TRUE or FALSE
     */
    @Override
    protected boolean calculateBinaryValue() {
        return ((NetworkNodeParameter) getParameter()).getValue();
    }

    /** Creates the InConnectors. */
    @Override
    public void initInConnectors() {
        final BlockParameter blockParam = getParameter();
        fInConnectors = new InBlockConnector[1];
        final String name = "DE.allevel.ad.logo.model.NetworkNodeParameter"; //$NON-NLS-1$
        // The connector kind depends on the hardware at the time of the call: Logo8 gets a network
        // connector, all other hardware a parameter connector.
        if (this.getHardware() instanceof Logo8) {
            fInConnectors[0] = new NetworkInBlockConnector(this, name, "Net"); //$NON-NLS-1$
        } else {
            fInConnectors[0] = new ParameterInBlockConnector(this, name, "Par"); //$NON-NLS-1$
        }
        // An existing parameter is carried over into the new connector. On first creation the
        // connector starts without one.
        if (blockParam != null) {
            fInConnectors[0].setParameter(blockParam);
        }
    }

    /** Creates the OutConnectors. */
    @Override
    public void initOutConnectors() {
        OutBlockConnector oldOutConnector = null;
        // The existing output connector object is reused, so anything already referring to it
        // still sees this block's output.
        if ((fOutConnectors != null) && (fOutConnectors.length > 0)) {
            oldOutConnector = fOutConnectors[0];
        }
        fOutConnectors = new OutBlockConnector[1];
        if (oldOutConnector != null) {
            fOutConnectors[0] = oldOutConnector;
        } else {
            fOutConnectors[0] = new BinaryOutBlockConnector(this);
        }
    }

    /**
     * Gets the preferred (default) execution order number for this block. Used in sequential mode.
     *
     * @return Preferred or default execution order.
     */
    @Override
    protected int getDefaultOrder() {
        return 10100;
    }

    /**
     * Gets the number of memory places the block needs for the given hardware: one place of its own number type.
     *
     * @param hardware
     *
     * @return Number of memory places
     */
    @Override
    public int[] getMemoryResources(final Hardware hardware) {
        // The array has one slot per resource name and is indexed by getNumberType(), so the
        // number type must stay below that count.
        final int[] result = new int[HardwareFactory.getInstance().getResourceNames().length];
        result[getNumberType()] = 1;
        return result;
    }

    /**
     * Returns String with type of this block.
     *
     * @return String with type
     */
    @Override
    public String getType() {
        return "Network";
    }

    /**
     * Is this block placed in the left terminal or in one of the others.
     *
     * @return TRUE if in left terminal, else FALSE
     */
    @Override
    public boolean isLeftTerminal() {
        return true;
    }

    /**
     * Get string representation of a NetworkNodeBlock.
     *
     * @param blockNumber Number of the block
     *
     * @return String representation.
     */
    @SuppressWarnings("boxing")
    @Override
    public String getNumberString(final int blockNumber) {
        final String string;
        // Zero or negative numbers give the bare prefix "NI", while 3 gives "NI3". No postfix is
        // added.
        if (blockNumber > 0) {
            string = getNumberPrefix() + Integer.toString(blockNumber);
        } else {
            string = getNumberPrefix();
        }
        return string;
    }

    /**
     * Inits parameter for new block execution.
     *
     * @param interpreter interpreter passed to the parameter
     * @param forceReset passed to the parameter
     */
    @Override
    public void init(final Interpreter interpreter, final boolean forceReset) {
        final BlockParameter param = getParameter();
        if (param != null) {
            param.init(interpreter, forceReset);
        }
    }

    /**
     * Get parameter of this block (stored in InConnector[0]).
     *
     * @return Parameter of the block or null
     */
    @Override
    public BlockParameter getParameter() {
        // The parameter lives on input connector 0, so it is null until initInConnectors has run.
        if ((fInConnectors != null) && (fInConnectors.length > 0)) {
            return fInConnectors[0].getLinkedParameter();
        }
        return null;
    }

    /**
     * Compares the block to the given block for the printout. If there are relevant differences table model is filled with
     * information and method returns FALSE.
     *
     * @param otherBlock Block to check for equality
     * @param differences Table model to fill with differences
     *
     * @return TRUE if equal (in regard of function, FALSE in case of differences)
     */
    @Override
    public boolean compareTo(final Block otherBlock, final DifferenceTableModel differences) {
        boolean result = true;

        // Parameter texts are compared only when the base comparison found no difference. Both
        // blocks are cast to NetworkNodeParameter.
        if (!super.compareTo(otherBlock, differences)) {
            result = false;
        } else {
            final NetworkNodeParameter srcParameter = (NetworkNodeParameter) getParameter();
            final NetworkNodeParameter tarParameter = (NetworkNodeParameter) otherBlock.getParameter();

            final String blockID = getNumberString() + " - ";

            // Compare Parameter
            final String arcString = srcParameter.getParameterText();
            final String tarString = tarParameter.getParameterText();
            if (!arcString.equals(tarString)) {
                // Each difference row holds the label, this block's text and the other block's
                // text.
                final String[] parts = {
                blockID + Language.getString("comp.measurement.parameterBorder", "Parameter"), arcString,
                    tarString
                };
                final Object[] blocks = {
                    this, otherBlock
                };
                differences.add(parts, blocks);
                result = false;
            }
        }

        return result;
    }

    /** Transfers the network config of the parameter. */
    public void transferNetworkConfig() {
        if (getParameter() != null) {
            ((NetworkNodeParameter) getParameter()).transferNetworkConfig();
        }
    }

    @Override
    public boolean postDelete(final WiringDiagram wd) {
        final NetworkParameter p = (NetworkParameter) getParameter();
        final NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(p);
        final EthernetConnection clientConn = wrapper.getConnection();
        // In the project model the connection is deleted through the manager, but only while the
        // remote device still exists. Otherwise, on Logo8, only this block's transfer is removed,
        // and the connection goes once no transfers remain.
        if ((clientConn != null) && Application.getInstance().isProjectModel()
            && NetworkBlockUtil.isNetworkParameterInConsistent(p)) {
            if (NetworkProject.getInstance().findDeviceByID(clientConn.getRemoteDeviceId()) != null) {
                NetworkConnectionManager.getInstance().deleteNetworkBlockConnection(clientConn, p);
            }
        } else if ((clientConn != null) && (fHardware instanceof Logo8)) {
            clientConn.removeVMTransaction(wrapper.getTransfer());
            if (clientConn.isTransferEmpty()) {
                p.getBlock().getWiringDiagram().getNetworkInfo().deleteConnection("", clientConn.getID());
            }
        }

        // The IDs are cleared only after the wrapper has used them above. The listener is dropped
        // before the base delete runs.
        p.setTransferID(-1);
        p.setConnectionId(-1);
        NetworkBlockResource.getBlockResource(this).unRegisterNetworkEventListener();
        return super.postDelete(wd);
    }

    @Override
    public NetworkNodeParameter getNetworkParameter() {
        return (NetworkNodeParameter) getParameter();
    }

    @Override
    public void setHardware(final Hardware hardware) {
        if (getWiringDiagram() != null) {
            final NetworkParameter par = (NetworkParameter) this.getParameter();
            final EthernetConnection conn =
                this.getWiringDiagram().getNetworkInfo().getConnectionById(par.getConnectionId());
            if ((conn != null) && (conn.getRemoteDevice() instanceof LogoDevice)
                && !((LogoDevice) conn.getRemoteDevice()).isDrawingSet()) {
                // If the remote LOGO! diagram cannot be loaded, the method returns early and the
                // block keeps its old hardware, TSAPs and device type.
                if (!((LogoDevice) conn.getRemoteDevice()).loadDiagram(false)) {
                    return;
                }
            }
        }

        // Must run before super.setHardware, because it compares the still current hardware with
        // the new one; afterwards both would be equal and no TSAP change would happen.
        handleSlaveTsapNumber(hardware);
        // Converting to Logo8
        if (!(this.getHardware() instanceof Logo8) && (hardware instanceof Logo8)) {
            ((NetworkParameter) this.getParameter()).setDeviceType(Global.LOGO7SLAVE_TYPE);
        }

        super.setHardware(hardware);
    }

    private void handleSlaveTsapNumber(final Hardware hardware) {
        final NetworkParameter par = (NetworkParameter) this.getParameter();
        final NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(par);
        final EthernetConnection conn = wrapper.getConnection();

        if (par.isForSlave() && (conn != null)) {
            EthernetConnection remoteConn = null;
            // The remote connection is only looked up in the project model; otherwise only the
            // local connection is updated.
            if (Application.getInstance().isProjectModel()) {
                final IEthernetDevice remoteDev = wrapper.getRemoteDevice();
                if (remoteDev != null) {
                    remoteConn = NetworkConnectionManager.getInstance().getConnectionById(remoteDev,
                        wrapper.getLocalDevice(), conn.getRemoteConnectionID());
                }
            }

            final Hardware oldHw = this.getHardware();
            // Logo8 -> Logo7: update remote tsap of current connection
            if ((oldHw instanceof Logo8) && !(hardware instanceof Logo8) && (hardware instanceof Logo7)) {
                if (par.getDeviceType() == Global.LOGO7SLAVE_TYPE) {
                    conn.setRemoteTsap("19.FF");
                }
            } else if (hardware instanceof Logo8 && !(oldHw instanceof Logo8) && (oldHw instanceof Logo7)) {
                // Logo7 -> Logo8
                conn.setRemoteTsap("03.01");
            }

            // synchronise the remote connection
            if (remoteConn != null) {
                // The remote side's local TSAP is copied even when neither branch changed
                // anything, so both ends always finish with matching values.
                remoteConn.setLocalTsap(conn.getRemoteTsap());
            }
        }
    }

    @Override
    public boolean isAvailable(final Hardware hw, final List errorList) {
        boolean available = super.isAvailable(hw, errorList);

        final NetworkNodeParameter nnParam = (NetworkNodeParameter) this.getParameter();
        // Analog network blocks are excluded. Only diagnostic types 3 and above are checked, in
        // either conversion direction.
        if (available && !(this instanceof AnalogNetworkNodeBlock) && nnParam.isForDiagnostic()
            && (nnParam.getDiagnosticType() >= 3)) {
            // Diagnostic types from 3 on can't be converted between LOGO8 and other hardware
            if (!(hw instanceof Logo8) && (this.getHardware() instanceof Logo8) || (hw instanceof Logo8)
                && !(this.getHardware() instanceof Logo8)) {
                errorList.add(new ErrorInfo(this, "error.convert.diagnosticNotSupport", hw));
                available = false;
            }
        }
        return available;
    }

    @Override
    public String getToolTipText() {
        // The inconsistency tooltip appears only in the project model, for remote-device
        // parameters, when isNetworkParameterInConsistent returns false.
        if (Application.getInstance().isProjectModel()
            && ((NetworkParameter) this.getParameter()).isForRemoteDevice()
            && !NetworkBlockUtil.isNetworkParameterInConsistent(this.getNetworkParameter())) {
            return Language
                .getString(
                    "msg.network.inconsistant.toolTip",
                    "<html>The network block isn't consistant with current configuration, this may be caused by:"
                        + "<ul><li>The binding connection isn't no longer existing ."
                        + "<li>The binding data transfer isn't no longer existing."
                        + "<li>The remote device isn't loaded if you're configuring to a remote LOGO! device."
                        + "<li>The remote device isn't existing if you're configuring to a remote non-LOGO! device.</ul></html>");
        } else {
            return super.getToolTipText();
        }
    }

}
