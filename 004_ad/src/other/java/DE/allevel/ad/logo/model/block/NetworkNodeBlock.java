/*
 * Models a binary network input block whose value comes from a network node parameter, and keeps
 * that parameter tied to the project's network configuration. The parameter is not held in a field
 * of its own: it is reached through the single input connector, whose kind depends on whether the
 * hardware is Logo8, so getParameter returns null until initInConnectors has run. Setting the
 * wiring diagram, deleting the block and changing hardware each keep the network state in step by
 * unregistering and re-registering event listeners, removing connections or transfers, and
 * rewriting TSAP values on both ends of a slave connection.
 */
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
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.util.List;

public class NetworkNodeBlock extends ConstantBlock implements INetworkBlock {

    private static final long serialVersionUID = -1000372279559524047L;

    public NetworkNodeBlock() {
        // Delegates with a null diagram, so the project check in the other constructor does not
        // register a network listener for a block created this way.
        this(null);
    }

    public NetworkNodeBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
        // Network events are only listened to when the block sits in a diagram that belongs to a
        // project; blocks in a standalone diagram get no listener.
        if (this.getWiringDiagram() != null && this.getWiringDiagram().isInProject()) {
            NetworkBlockResource.getBlockResource(this).registerNetworkEventListener();
        }
    }

    @Override
    public void setWiringDiagram(WiringDiagram newWiringDiagram) {
        // Unregisters from the resource tied to the current diagram before switching, so a block
        // moved between diagrams does not stay registered twice; the null check lets this run when
        // no resource is returned for the block.
        NetworkBlockResource res = NetworkBlockResource.getBlockResource(this);
        if (res != null) {
            res.unRegisterNetworkEventListener();
        }
        super.setWiringDiagram(newWiringDiagram);
        // Registration happens after the super call so that it is based on the new diagram, under
        // the same project condition as in the constructor.
        if (this.getWiringDiagram() != null && this.getWiringDiagram().isInProject()) {
            NetworkBlockResource.getBlockResource(this).registerNetworkEventListener();
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getNumberPrefix() {
        return "NI";
    }

    @Override
    public int getNumberType() {
        // The number type doubles as the slot index in getMemoryResources, so each network node
        // block uses one unit of resource 22.
        return 22;
    }

    @Override
    public int getResourceIndex() {
        return 22;
    }

    @Override
    protected boolean calculateBinaryValue() {
        // The block has no binary inputs; its value is taken entirely from the parameter.
        return ((NetworkNodeParameter) getParameter()).getValue();
    }

    /**
     * @see Block#initInConnectors()
     */
    @Override
    public void initInConnectors() {
        // The current parameter is read before the connector array is replaced, because
        // getParameter fetches it from fInConnectors[0]. On a re-run the existing parameter is
        // attached to the new connector; on the first run the array is still null, so blockParam
        // is null and the new connector keeps what it sets up from pcName.
        BlockParameter blockParam = getParameter();
        fInConnectors = new InBlockConnector[1];
        String pcName = "DE.allevel.ad.logo.model.NetworkNodeParameter";
        // Logo8 gets a network connector labelled "Net", other hardware a plain parameter
        // connector labelled "Par"; both name the same parameter class.
        if (this.getHardware() instanceof Logo8) {
            fInConnectors[0] = new NetworkInBlockConnector(this, pcName, "Net");
        } else {
            fInConnectors[0] = new ParameterInBlockConnector(this, pcName, "Par");
        }
        if (blockParam != null) {
            fInConnectors[0].setParameter(blockParam);
        }
    }

    /**
     * Initializes the single output, keeping an already existing output connector so that its connections are
     * preserved.
     * 
     * @see Block#initOutConnectors()
     */
    @Override
    public void initOutConnectors() {
        // Reusing the existing output connector object keeps the wires attached to it when the
        // connectors are initialised again.
        OutBlockConnector oldOutConnector = null;
        if (fOutConnectors != null && fOutConnectors.length > 0) {
            oldOutConnector = fOutConnectors[0];
        }
        fOutConnectors = new OutBlockConnector[1];
        if (oldOutConnector != null) {
            fOutConnectors[0] = oldOutConnector;
        } else {
            fOutConnectors[0] = new BinaryOutBlockConnector(this);
        }
    }

    @Override
    protected int getDefaultOrder() {
        return 10100;
    }

    @Override
    public int[] getMemoryResources(Hardware hardware) {
        // The array has one entry per hardware resource name, all zero except one unit at the
        // block's number type.
        int[] result = new int[HardwareFactory.getInstance().getResourceNames().length];
        result[getNumberType()] = 1;
        return result;
    }

    /**
     * Returns a localized string to be used as the type of this block.
     * 
     * The network node block uses the string "Network" (no need for i18n).
     * 
     * @return "Network".
     * @see Block#getType()
     */
    @Override
    public String getType() {
        return "Network";
    }

    /**
     * Returns true: The network node block is a left terminal block.
     * 
     * @see Block#isLeftTerminal()
     */
    @Override
    public boolean isLeftTerminal() {
        return true;
    }

    /**
     * Returns a string representing the block's number: the prefix followed by the block number, or the prefix
     * alone if the number is not positive.
     * 
     * @param blockNumber
     *            the block number.
     * @return NI&lt;blockNumber&gt;, e.g. NI1
     */
    @Override
    public String getNumberString(int blockNumber) {
        String string;
        // For example, block number 3 gives "NI3", while 0 or a negative number gives just "NI".
        if (blockNumber > 0) {
            string = getNumberPrefix() + Integer.toString(blockNumber);
        } else {
            string = getNumberPrefix();
        }
        return string;
    } // getNumberString(int)

    /**
     * Delegates this call to the block's parameter.
     * 
     * @param interpreter
     *            the interpreter to use while looking up block references, this can be null.
     * @see Block#init(Interpreter,boolean)
     * @param forceReset
     */
    @Override
    public void init(Interpreter interpreter, boolean forceReset) {
        // Only the parameter is initialised here, and nothing happens while the connectors, and so
        // the parameter, do not exist yet.
        BlockParameter param = getParameter();
        if (param != null)
            param.init(interpreter, forceReset);
    }

    @Override
    public BlockParameter getParameter() {
        // The parameter lives in the first input connector, so any replacement of fInConnectors
        // also changes what this returns.
        if (fInConnectors != null && fInConnectors.length > 0) {
            return fInConnectors[0].getLinkedParameter();
        }
        return null;
    }

    @Override
    public boolean compareTo(Block otherBlock, DifferenceTableModel differences) {
        // Base properties are compared first; then the parameter texts are compared, and a
        // mismatch adds one row with a label, both texts and both blocks, and returns false.
        if (!super.compareTo(otherBlock, differences)) {
            return false;
        } // if
        NetworkNodeParameter srcParameter = (NetworkNodeParameter) getParameter();
        NetworkNodeParameter tarParameter = (NetworkNodeParameter) otherBlock.getParameter();
        String blockID = getNumberString() + " - ";
        String arcString = srcParameter.getParameterText();
        String tarString = tarParameter.getParameterText();
        if (!arcString.equals(tarString)) {
            String[] str = new String[] { blockID + Language.getString("comp.measurement.parameterBorder", "Parameter"), arcString, tarString };
            Object[] o = new Object[] { this, otherBlock };
            differences.add(str, o);
            return false;
        } // if
        return true;
    } // compareTo(Block,DifferenceTableModel)

    /**
     * Removes the network configuration of the block's parameter.
     */
    public void removeNetworkConfig() {
        if (getParameter() != null) {
            ((NetworkNodeParameter) getParameter()).removeNetworkConfig();
        }
    }

    /**
     * Transfers the network configuration of the block's parameter.
     */
    public void transferNetworkConfig() {
        if (getParameter() != null) {
            ((NetworkNodeParameter) getParameter()).transferNetworkConfig();
        }
    }

    @Override
    public boolean postDelete(WiringDiagram wd) {
        NetworkParameter p = (NetworkParameter) getParameter();
        EthernetConnection clientConn = p.getConnection();

        // In the project model, when EthernetConnectionUtil.isNetworkParameterInConsistent accepts
        // the parameter and the remote device still exists, the whole connection is deleted
        // through the manager as either single- or double-direction.
        if ((clientConn != null) && Application.getInstance().isProjectModel() && EthernetConnectionUtil.isNetworkParameterInConsistent(p)) {
            if (NetworkProject.getInstance().findDeviceByID(clientConn.getRemoteDeviceId()) != null) {
                if (clientConn.IsSingleDirection()) {
                    NetworkConnectionManager.getInstance().deleteSingleConnection(p);
                } else if (clientConn.IsDoubleDirection()) {
                    NetworkConnectionManager.getInstance().deleteDoubleConnection(p);
                }
            }
        } else if (clientConn != null && this.fHardware instanceof Logo8) {
            clientConn.removeVMTransaction(clientConn.getTransferById(p.getTransferID()));
            if (clientConn.isTransferEmpty()) {
                p.getBlock().getWiringDiagram().getNetworkInfo().getEthernetConnections().remove(clientConn);
            }
        }
        // Both IDs are set to -1 so the parameter no longer refers to a transfer or connection,
        // and the listener is removed before the base cleanup runs.
        p.setTransferID(-1);
        p.setConnectionId(-1);
        NetworkBlockResource.getBlockResource(this).unRegisterNetworkEventListener();
        return super.postDelete(wd);
    }

    public NetworkNodeParameter getNetworkParameter() {
        return (NetworkNodeParameter) getParameter();
    }

    /**
     * Network Block exchange between Logo8 and LOGO7 .In this case will handle the TSAP number.
     */
    @Override
    public void setHardware(Hardware hardware) {
        // The TSAP handling must run before super.setHardware, because it compares getHardware()
        // as the old hardware with the new one; afterwards both would be the same. Moving from
        // non-Logo8 to Logo8 also sets the device type to LOGO7SLAVE_TYPE.
        handleSlaveTsapNumber(hardware);
        if (!(this.getHardware() instanceof Logo8) && (hardware instanceof Logo8)) {
            ((NetworkParameter) getParameter()).setDeviceType(Global.LOGO7SLAVE_TYPE);
        }
        super.setHardware(hardware);
    }

    private void handleSlaveTsapNumber(Hardware hardware) {
        NetworkParameter par = (NetworkParameter) getParameter();
        EthernetConnection conn = par.getConnection();

        // Only slave parameters that already have a connection are affected.
        if ((par.isForSlave()) && (conn != null)) {
            EthernetConnection remoteConn = null;
            // remote tsap must be modified also.
            if (Application.getInstance().isProjectModel()) {
                IEthernetDevice remoteDev = par.getRemoteDevice();
                if (remoteDev != null) {
                    remoteConn = NetworkConnectionManager.getInstance().getConnectionById(remoteDev, par.getLocalDevice(), conn.getRemoteConnectionID());
                }
            }

            Hardware oldHw = this.getHardware();
            // Logo8 to Logo7 with a LOGO7SLAVE_TYPE device sets one fixed remote TSAP, Logo7 to
            // Logo8 sets the other; any other hardware change leaves it untouched.
            if (oldHw instanceof Logo8 && !(hardware instanceof Logo8) && hardware instanceof Logo7 && par.getDeviceType() == Global.LOGO7SLAVE_TYPE) {
                conn.setRemoteTsap("19.FF");
            } else if (hardware instanceof Logo8 && !(oldHw instanceof Logo8) && oldHw instanceof Logo7) {
                conn.setRemoteTsap("03.01");
            }

            if (remoteConn != null) {
                remoteConn.setLocalTsap(conn.getRemoteTsap());
            }

        }
    }

    /**
     * Diagnostic types from 3 on cannot be kept when converting between LOGO8 and other hardware.
     */
    @Override
    public boolean isAvailable(Hardware hw, List errorList) {
        boolean available = super.isAvailable(hw, errorList);
        NetworkNodeParameter nnParam = (NetworkNodeParameter) this.getParameter();
        // The check is only made when the base check passes, the block is not an
        // AnalogNetworkNodeBlock and its parameter is for diagnostics. It applies only when the
        // conversion crosses the Logo8 boundary in either direction, compared by exact class.
        // Example: diagnostic type 3 moving from Logo8 to another class adds the error and returns
        // false, while type 2 passes.
        if ((available == true) && !(this instanceof AnalogNetworkNodeBlock) && nnParam.isForDiagnostic()
                && nnParam.getConfiguredDiagnosticType() >= 3
                && ((((hw.getClass() != Logo8.class) && (this.getHardware().getClass() == Logo8.class)) || ((hw.getClass() == Logo8.class) && (this
                        .getHardware().getClass() != Logo8.class))))) {
            errorList.add(new ErrorInfo(this, "error.convert.diagnosticNotSupport", hw));
            available = false;
        }
        return available;
    }

    @Override
    public String getToolTipText() {

        // In the project model, a parameter bound to a remote device that fails the consistency
        // check shows the localized explanation, with English text as the default; all other cases
        // use the inherited tooltip.
        if (Application.getInstance().isProjectModel() && (((NetworkParameter) getParameter()).isForRemoteDevice())
                && !EthernetConnectionUtil.isNetworkParameterInConsistent(getNetworkParameter())) {
            return Language.getString("msg.network.inconsistant.toolTip",
                    "<html>The network block isn't consistant with current configuration, this may be caused by:" + "<ul><li>The binding connection isn't no longer existing ."
                            + "<li>The binding data transfer isn't no longer existing." + "<li>The remote device isn't loaded if you're configuring to a remote LOGO! device."
                            + "<li>The remote device isn't existing if you're configuring to a remote non-LOGO! device.</ul></html>");
        } else {
            return super.getToolTipText();
        }
    }
}
