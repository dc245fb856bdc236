/*
 * Models an output block whose connectors depend on the hardware. On Logo8 hardware it has one
 * binary input and a network output that carries the block parameter; on other hardware it has a
 * binary input, a parameter input and a binary output. The parameter is cached in fParameter,
 * taken lazily from whichever connector holds it, and then used for comparison, simulation,
 * network cleanup, tooltips and serialization. Network event listeners are registered while the
 * block belongs to a diagram that is in a project, and unregistered when the diagram changes or
 * the block is deleted. read and write must keep the same field order.
 */
package DE.allevel.ad.logo.model.block;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.NetworkOutBlockConnector;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.event.network.block.NetworkBlockResource;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.io.IOException;

public class SOutputBlock extends OutputBlock implements INetworkBlock {
    private static final long serialVersionUID = 5699525378239862453L;
    /**
     * Cached parameter, filled by the constructor, by read or lazily by getParameter; write stores
     * this field as it is, not the result of getParameter.
     */
    private BlockParameter fParameter;

    public SOutputBlock() {
        super();
    }

    public SOutputBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
        // Once this cache is non-null, getParameter no longer looks at the connectors.
        fParameter = getParameter();
        // Only a diagram that is part of a project gets network event registration.
        if (getWiringDiagram() != null && getWiringDiagram().isInProject()) {
            NetworkBlockResource.getBlockResource(this).registerNetworkEventListener();
        }
    }

    @Override
    public void setWiringDiagram(WiringDiagram newWiringDiagram) {
        // Unregisters from the old diagram before switching; the null check covers a missing
        // resource here, while the re-registration below uses the returned resource directly.
        NetworkBlockResource res = NetworkBlockResource.getBlockResource(this);
        if (res != null) {
            res.unRegisterNetworkEventListener();
        }
        super.setWiringDiagram(newWiringDiagram);
        if (getWiringDiagram() != null && getWiringDiagram().isInProject()) {
            NetworkBlockResource.getBlockResource(this).registerNetworkEventListener();
        }
    }

    @Override
    public int getNumberType() {
        return 27;
    }

    @Override
    public int getResourceIndex() {
        return 27;
    }

    @Override
    public void initInConnectors() {
        InBlockConnector oldInConnector = null;
        // Keeps the existing binary input so its links survive a hardware change that rebuilds the
        // connectors.
        if (fInConnectors != null && fInConnectors.length > 0) {
            oldInConnector = fInConnectors[0];
        }
        // On Logo8 hardware there is no parameter input, because the parameter is carried by the
        // network output connector instead.
        if (getHardware() instanceof Logo8) {
            fInConnectors = new InBlockConnector[1];
            if (oldInConnector == null) {
                fInConnectors[0] = new BinaryInBlockConnector(this, false, "1");
            } else {
                fInConnectors[0] = oldInConnector;
            }
        } else {
            fInConnectors = new InBlockConnector[2];
            if (oldInConnector == null) {
                fInConnectors[0] = new BinaryInBlockConnector(this, false, "1");
            } else {
                fInConnectors[0] = oldInConnector;
            }
            String name = "DE.allevel.ad.logo.model.SOutputParameter";
            // The parameter connector receives the same parameter object that compareTo and
            // calculateBinaryValue use.
            fInConnectors[1] = new ParameterInBlockConnector(this, name, "Par");
            fInConnectors[1].setParameter(getParameter());
        }
    }

    @Override
    public void initOutConnectors() {
        // Unlike the input, the output connector is always created fresh: a network output with
        // the parameter on Logo8 hardware, otherwise a plain binary output.
        if (getHardware() instanceof Logo8) {
            fOutConnectors = new OutBlockConnector[1];
            String name = "DE.allevel.ad.logo.model.SOutputParameter";
            fOutConnectors[0] = new NetworkOutBlockConnector(this, name, "Net");
            ((NetworkOutBlockConnector) fOutConnectors[0]).setParameter(getParameter());
        } else {
            fOutConnectors = new OutBlockConnector[1];
            fOutConnectors[0] = new BinaryOutBlockConnector(this);
        }
    }

    @Override
    public String getNumberPrefix() {
        return "NQ";
    }

    @Override
    protected int getDefaultOrder() {
        return 10400;
    }

    @Override
    public BlockParameter getParameter() {
        // The lookup runs only while the cache is null, so a null result is tried again on the
        // next call.
        if (fParameter == null) {
            fParameter = getParameterFromConnector();
        }
        return fParameter;
    }

    /**
     * Searches the inputs before the outputs and returns the linked parameter of the first
     * ParameterInBlockConnector or NetworkOutBlockConnector found; returns null when neither kind
     * is present.
     */
    private BlockParameter getParameterFromConnector() {
        if (fInConnectors != null) {
            for (InBlockConnector connector : fInConnectors) {
                if (connector instanceof ParameterInBlockConnector) {
                    return ((ParameterInBlockConnector) connector).getLinkedParameter();
                }
            }
        }
        if (fOutConnectors != null) {
            for (OutBlockConnector connector : fOutConnectors) {
                if (connector instanceof NetworkOutBlockConnector) {
                    return ((NetworkOutBlockConnector) connector).getLinkedParameter();
                }
            }
        }
        return null;
    }

    @Override
    public boolean compareTo(Block otherBlock, DifferenceTableModel differences) {
        // The superclass comparison must pass first; only then are the parameter texts compared,
        // with both parameters cast to SOutputParameter.
        if (!super.compareTo(otherBlock, differences)) {
            return false;
        }
        SOutputParameter srcParameter = (SOutputParameter) getParameter();
        SOutputParameter tarParameter = (SOutputParameter) otherBlock.getParameter();
        String blockID = getNumberString() + " - ";
        // create parameter description Strings to represent this
        // block and to be put in the
        // difference table
        String arcString = srcParameter.getParameterText();
        String tarString = tarParameter.getParameterText();
        // A text mismatch adds one difference row holding the label, this block's text and the
        // other block's text, with both blocks as the row objects.
        if (!arcString.equals(tarString)) {
            String[] differenceStrings = {blockID + Language.getString("comp.measurement.parameterBorder", "Parameter"),
                    arcString, tarString};
            Object[] differenceObjects = {this, otherBlock};
            differences.add(differenceStrings, differenceObjects);
            return false;
        }
        return true;
    }

    @Override
    public boolean calculateBinaryValue() {
        // Input 0 is binary under both connector layouts, so the cast holds for either kind of
        // hardware.
        fValue = ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
        fProcessImageValue = fValue;
        
        // Hardware that supports "supportNetwork" also gets the digital value synced to the VM.
        if(getHardware().supports("supportNetwork")){
            synDigitalValueToVM(fProcessImageValue);
        }
        
        SOutputParameter parm = (SOutputParameter) getParameter();
        // Writing into the VM byte needs both a parameter aimed at the VM and an attached
        // interpreter.
        if (parm.isForVM() && fInterpreter != null) {
            int address = parm.getVMAddress();
            int bitAdd = parm.getBitAddress();
            int vmValue = fInterpreter.readVM(1, address);
            String biString = Integer.toBinaryString(vmValue);
            // Left-pads the value to eight binary digits, for example 5 becomes "101" and then
            // "00000101"; the padding assumes the VM byte has at most eight binary digits.
            StringBuffer sb = new StringBuffer("00000000".substring(0, 8-biString.length()) + biString);
            
            // Bits are counted from the right. With bitAdd 1 the character at index 6 is replaced,
            // so "00000101" becomes "00000111", which is written back as 7 when the value is true.
            sb.replace(8 - bitAdd - 1, 8 - bitAdd, fProcessImageValue ? "1" : "0");
            fInterpreter.writeVM(1, address, Integer.parseInt(sb.toString(), 2));
        }
        return fProcessImageValue;
    }

    @Override
    public void endCalculation() {
        throw new javax.help.UnsupportedOperationException();
    }

    /**
     * Does nothing while no parameter can be resolved.
     */
    public void transferNetworkConfig() {
        if (getParameter() != null) {
            ((SOutputParameter) getParameter()).transferNetworkConfig();
        }
    }

    @Override
    public boolean postDelete(WiringDiagram wiringDiagram) {
        NetworkParameter p = (NetworkParameter) getParameter();
        NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(p);
        EthernetConnection clientConn = wrapper.getConnection();
        // In the project model the connection is removed through the connection manager, and only
        // when isNetworkParameterInConsistent holds. Outside it, on Logo8 hardware, only this
        // block's VM transaction is removed from the connection.
        if (clientConn != null && Application.getInstance().isProjectModel()) {
            if (clientConn != null && Application.getInstance().isProjectModel() && NetworkBlockUtil.isNetworkParameterInConsistent(p)) {
                NetworkConnectionManager.getInstance().deleteNetworkBlockConnection(clientConn, p);
            }
        } else if (clientConn != null && fHardware instanceof Logo8) {
            clientConn.removeVMTransaction(wrapper.getTransfer());
            // drop the connection once it has no transfers left
            if (clientConn.isTransferEmpty()) {
                // The connection is deleted by its ID, with an empty string as the first argument.
                p.getBlock().getWiringDiagram().getNetworkInfo().deleteConnection("", clientConn.getID());
            }
        }
        // Transfer and connection IDs are reset to -1 on every path, then the listener is
        // unregistered before the superclass delete runs.
        p.setTransferID(-1);
        p.setConnectionId(-1);
        NetworkBlockResource.getBlockResource(this).unRegisterNetworkEventListener();
        return super.postDelete(wiringDiagram);
    }

    @Override
    public NetworkParameter getNetworkParameter() {
        return (NetworkParameter) getParameter();
    }


    @Override
    public void read(StorableInput input) throws IOException {
        String hwName = input.readString();
        // The literal "null" written by write stands for missing hardware.
        fHardware = hwName.equals("null") ? null : HardwareFactory.getInstance().createInstance(hwName);

        fBlockNumber = input.readInt();
        fBlockNumberPrefix = input.readString();

        // read connectors.
        int count = input.readInt();
        // A count of 0 leaves the current connector array as it is instead of clearing it.
        if (count > 0) {
            fOutConnectors = new OutBlockConnector[count];
            for (int i = 0; i < count; i++) {
                fOutConnectors[i] = (OutBlockConnector) input.readStorable();
            }
        }

        count = input.readInt();
        if (count > 0) {
            fInConnectors = new InBlockConnector[count];
            for (int i = 0; i < count; i++) {
                fInConnectors[i] = (InBlockConnector) input.readStorable();
            }
        }

        // Name and parameter come last, matching the order in write.
        fUserDefinedName = input.readString();

        fParameter = (BlockParameter) input.readStorable();
    }

    @Override
    public void write(StorableOutput output) {
        // write id of the hardware
        if (fHardware != null) {
            // Order written: hardware name, block number, prefix, outputs, inputs, user name,
            // parameter; read expects exactly this order.
            output.writeString(fHardware.getName());
        } else {
            output.writeString("null");
        }

        output.writeInt(fBlockNumber);
        // write numbertype instead of a constant
        output.writeString(getNumberPrefix());

        // write connectors
        if (fOutConnectors != null) {
            output.writeInt(fOutConnectors.length);
            for (int i = 0; i < fOutConnectors.length; i++) {
                output.writeStorable(fOutConnectors[i]);
            }
        } else {
            output.writeInt(0);
        }
        if (fInConnectors != null) {
            output.writeInt(fInConnectors.length);
            for (int i = 0; i < fInConnectors.length; i++) {
                output.writeStorable(fInConnectors[i]);
            }
        } else {
            output.writeInt(0);
        }

        if (fUserDefinedName == null) {
            // A null name is replaced by an empty string in the field itself, so read always gets
            // a string back.
            fUserDefinedName = "";
        }
        output.writeString(fUserDefinedName);
        output.writeStorable(fParameter);
    }

    @Override
    public String preInsert(WiringDiagram wiringDiagram) {
        // On Logo8 hardware the superclass insert check is skipped and null is returned directly.
        if (getHardware() instanceof Logo8) {
            return null;
        }
        return super.preInsert(wiringDiagram);
    }

    @Override
    public void setHardware(Hardware hardware) {

        // If the connection's remote device is a LogoDevice whose drawing is not yet set, it is
        // loaded first; if loading fails, the hardware stays unchanged.
        EthernetConnection conn = null;
        if (getWiringDiagram() != null) {
            NetworkParameter par = (NetworkParameter) getParameter();
            conn = getWiringDiagram().getNetworkInfo().getConnectionById(par.getConnectionId());
            if (conn != null && conn.getRemoteDevice() instanceof LogoDevice) {
                if (!((LogoDevice) conn.getRemoteDevice()).isDrawingSet()) {
                    if (!((LogoDevice) conn.getRemoteDevice()).loadDiagram(false)) {
                        return;
                    }
                }
            }
        }

        // Must run before super.setHardware, because the TSAP logic compares against the current
        // hardware.
        handleSlaveTsapNumber(hardware);
        // Changing from non-Logo8 to Logo8 hardware sets the slave device type, and turns on forVM
        // when no connection was found.
        if (!(getHardware() instanceof Logo8) && hardware instanceof Logo8) {
            ((NetworkParameter) getParameter()).setDeviceType(Global.LOGO7SLAVE_TYPE);
            if (conn == null) {
                ((NetworkParameter) getParameter()).setForVM(true);
            }
        }
        super.setHardware(hardware);
    }

    /**
     * Acts only for a slave parameter with a connection. Logo8 to Logo7 sets the remote TSAP to
     * "19.FF", but only for LOGO7SLAVE_TYPE; Logo7 to Logo8 sets "03.01". The resulting remote
     * TSAP is copied to the peer connection's local TSAP, which is looked up only in the project
     * model.
     */
    private void handleSlaveTsapNumber(Hardware hardware) {
        NetworkParameter par = (NetworkParameter) getParameter();
        NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(par);
        EthernetConnection conn = wrapper.getConnection();
        if (par.isForSlave() && conn != null) {
            EthernetConnection remoteConn = null;
            if (Application.getInstance().isProjectModel()) {
                IEthernetDevice remoteDev = wrapper.getRemoteDevice();
                if (remoteDev != null) {
                    remoteConn = NetworkConnectionManager.getInstance().getConnectionById(remoteDev, wrapper.getLocalDevice(),
                            conn.getRemoteConnectionID());
                }
            }
            Hardware oldHw = getHardware();
            if (oldHw instanceof Logo8 && !(hardware instanceof Logo8) && hardware instanceof Logo7) {
                if (par.getDeviceType() == Global.LOGO7SLAVE_TYPE) {
                    conn.setRemoteTsap("19.FF");
                }
            } else if (hardware instanceof Logo8 && !(oldHw instanceof Logo8) && oldHw instanceof Logo7) {
                conn.setRemoteTsap("03.01");
            }
            if (remoteConn != null) {
                remoteConn.setLocalTsap(conn.getRemoteTsap());
            }
        }
    }

    @Override
    public String getToolTipText() {
        // The warning text is returned only in the project model, for a parameter aimed at a
        // remote device, when isNetworkParameterInConsistent returns false; every other case falls
        // back to the superclass tooltip.
        if (Application.getInstance().isProjectModel() && ((NetworkParameter) getParameter()).isForRemoteDevice()
                && !NetworkBlockUtil.isNetworkParameterInConsistent(getNetworkParameter())) {
            return Language
                    .getString("msg.network.inconsistant.toolTip",
                            "<html>The network block isn't consistant with current configuration, this may be caused by:"
                                    + "<ul><li>The binding connection isn't no longer existing ."
                                    + "<li>The binding data transfer isn't no longer existing."
                                    + "<li>The remote device isn't loaded if you're configuring to a remote LOGO! device."
                                    + "<li>The remote device isn't existing if you're configuring to a remote non-LOGO! device.</ul></html>");

        }
        return super.getToolTipText();
    }
}
