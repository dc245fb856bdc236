/*
 * A block parameter that says where a network node block takes its digital value from: a local VM
 * bit, a diagnostic flag, or a remote device reached over an Ethernet connection, optionally as
 * slave. The selection flags choose the mode. getValue and getParameterText both branch on these
 * same flags. The connection and transfer are stored only as ids, and each call resolves them
 * again against the wiring diagram's network info; checkTransfer rejects a transfer that is bound
 * to another parameter. write and read must keep the same field order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.io.IOException;
import java.util.List;

public class NetworkNodeParameter extends BlockParameter implements
        NetworkParameter {

    private static final long serialVersionUID = -81260807389046685L;

    private boolean fSlaveSelected;

    private boolean fDiagnosticSelected;

    private int fVMAddress;

    private int fBitNumber;

    private String fIPAddress;

    private int fNumberType;

    private int fBlockNumber;

    /**
     * The default 255 lies outside the codes 0 to 5 that getDiagnosticTypeString maps, so the
     * diagnostic text stays empty until a type is set.
     */
    private int fDiagnosticType = 255;

    /**
     * Id of the EthernetConnection in the diagram's network info; getConnection resolves it again
     * on every call.
     */
    private int connId;

    private int fDeviceType;

    private boolean fVMSelected;

    private boolean fRemoteDeviceSelected;

    private int fDBAddress;

    /**
     * Id of the transfer inside the connection above; it only has meaning together with connId.
     */
    private int tranId;

    /**
     * Not serialized; init resets it, and getValue returns it in remote mode.
     */
    private transient boolean fOutput; // Digital

    /**
     * A new parameter starts in local VM mode, the same mode removeNetworkConfig returns to.
     */
    public NetworkNodeParameter() {
        super();
        setForVM(true);
    }

    public NetworkNodeParameter(Block aggregat) {
        super(aggregat);
        setForVM(true);
    }

    /**
     * There is no interpreter before init, so the result is false. Remote mode returns the last
     * value pushed by setDigitalOutput, and diagnostic mode gives false. Otherwise the value is
     * read at fVMAddress and bit fBitNumber is tested; for example, address 3 and bit 2 give the
     * bit shown as V3.2.
     */
    public boolean getValue() {
        if (fInterpreter == null)
            return false;
        if (isForRemoteDevice()) {
            return fOutput;
        } else if (isForDiagnostic())
            return false;

        int vmAdd = this.fVMAddress;
        int bitAdd = this.fBitNumber;
        return Util.getBit(this.fInterpreter.readVM(1, vmAdd), bitAdd) != 0;
    }

    /**
     * The text always begins with a newline. On Logo8 hardware the checks run in this order:
     * diagnostic, then VM, then remote; if none is selected the result is an empty string. On
     * other hardware slave comes first, then diagnostic, and the VM text is the fallback.
     */
    public String getParameterText() {
        StringBuffer buffer = new StringBuffer("\n");
        if (getBlock().getHardware() instanceof Logo8) {
            if (isForDiagnostic()) {
                buffer
                        .append("Diagnostic: \n"
                                + getDiagnosticTypeString());
            } else if (isForVM()) {
                buffer.append(getLocalVMText());
            } else if (isForRemoteDevice()) {
                EthernetConnection conn = getConnection();
                // IP text is shown when isIPSelected is true or the consistency check returns
                // false; otherwise the name of the device on the resolved connection is used.
                if (isIPSelected()
                        || !EthernetConnectionUtil.isNetworkParameterInConsistent(this)) {
                    if (isForSlave()) {
                        buffer.append("Slave: " + getIPAddress() + " \n");
                    } else {
                        buffer.append("IP: " + getIPAddress() + " \n");
                        if (conn != null) {
                            buffer.append("TSAP: " + conn.getLocalTsap() + ","
                                    + conn.getRemoteTsap() + " \n");
                        }
                    }
                    buffer.append(Global.getDeviceName(getDeviceType()) + " \n");
                } else {
                    if (isForSlave()) {
                        buffer.append(getRemoteDevice().getName() + " \n");
                    } else {
                        buffer.append(getRemoteDevice().getName() + "\n");
                        if (getDeviceType() == Global.S7_TYPE && conn != null) {
                            buffer.append("TSAP: " + conn.getLocalTsap() + ","
                                    + conn.getRemoteTsap() + " \n");
                        }
                    }
                }

                // The address suffix depends on the name of the configured block type, and output
                // value type 1 picks the word form. For example, "DB" with DB 1, VM 10 and bit 3
                // gives DB1.DBX10.3, or DB1.DBW10 for type 1.
                String name = Global
                        .getBlockTypeName(getConfiguredBlockType());
                if ("V".equals(name)) {
                    if (getBlock().getOutConnectorValueType() == 1)
                        buffer.append("VW" + getVMAddress());
                    else
                        buffer.append("V" + getVMAddress() + "."
                                + getBitAddress());
                } else if (isIQMinS7(name)) {
                    if (getBlock().getOutConnectorValueType() == 1)
                        buffer.append(name + "W" + getVMAddress());
                    else
                        buffer.append(name + getVMAddress() + "."
                                + getBitAddress());
                } else if ("DB".equals(name)) {
                    if (getBlock().getOutConnectorValueType() == 1)
                        buffer.append("DB" + getDBAddress() + ".DBW"
                                + getVMAddress());
                    else {
                        buffer.append("DB" + getDBAddress() + ".DBX"
                                + getVMAddress() + "." + getBitAddress());
                    }
                } else {
                    // Any other type name is printed with its configured block number, for example
                    // a name followed by 5.
                    buffer.append(Global.getBlockTypeName(getConfiguredBlockType())
                            + getConfiguredBlockNumber());
                }
            } else {
                return "";
            }
        } else if (isForSlave()) {
            if (isIPSelected()) {
                if (fIPAddress != null && !fIPAddress.equals(""))
                    buffer.append("Slave: " + fIPAddress + " \n");
                buffer.append(Global.getDeviceName(getDeviceType()) + " \n");
            } else {
                buffer.append(getRemoteDevice().getName() + " \n");
            }
            buffer.append(Global.getBlockTypeName(getConfiguredBlockType())
                    + getConfiguredBlockNumber());
        } else if (isForDiagnostic()) {
            buffer.append("Diagnostic: \n"
                    + getDiagnosticTypeString());
        } else {
            buffer.append(getLocalVMText());
        }

        return buffer.toString();
    }

    /**
     * Java gives && lower precedence than |, so this means S7 device and one of I, Q or M; any
     * other device type falls through to the other branches.
     */
    protected boolean isIQMinS7(String name) {
        return getDeviceType() == Global.S7_TYPE
                && "I".equals(name) | "Q".equals(name) | "M".equals(name);
    }

    public String getLocalVMText() {
        return "V" + getVMAddress() + "." + getBitAddress();
    }

    /**
     * Maps codes 0 to 5 to language keys. For some codes the key depends on whether the hardware
     * supports "supportDiagInfoV8". Any other code gives "".
     */
    private String getDiagnosticTypeString() {
        Hardware hw = getBlock().getHardware();
        String ret = "";
        if (fDiagnosticType == 0) {
            if (hw.supports("supportDiagInfoV8"))
                ret = Language.getString("panel.diagnostic.networkAccessErrV8");
            else
                ret = Language.getString("panel.diagnostic.networkAccessErr");
        } else if (fDiagnosticType == 1) {
            if (hw.supports("supportDiagInfoV8"))
                ret = Language.getString("panel.diagnostic.emBusErrV8");
            else
                ret = Language.getString("panel.diagnostic.emBusErr");
        } else if (fDiagnosticType == 2) {
            ret = Language.getString("panel.diagnostic.sdCardRWErr");
        } else if (fDiagnosticType == 3) {
            if (hw.supports("supportDiagInfoV8"))
                ret = Language.getString("panel.diagnostic.sdnotexist",
                        "SD card doesn't exist");
            else
                ret = Language.getString("panel.diagnostic.sdCardWriteProtectionErr");
        } else if (fDiagnosticType == 4) {
            ret = Language.getString("panel.diagnostic.sdfull", "SD card is full");
        } else if (fDiagnosticType == 5) {
            ret = Language.getString("panel.diagnostic.networkS7TcpErr",
                    "Network S7 Tcp error");
        }

        return ret;
       
    }

    /**
     * Field order must match read exactly. The IP goes through getIPAddress, so null is never
     * written.
     */
    @Override
    public void write(StorableOutput dw) {
        super.write(dw);

        dw.writeBoolean(fRemoteDeviceSelected);
        dw.writeBoolean(fSlaveSelected);
        dw.writeBoolean(isForDiagnostic());
        dw.writeBoolean(isForVM());
        dw.writeString(getIPAddress());
        dw.writeInt(getDeviceType());
        dw.writeInt(getConfiguredBlockType());
        dw.writeInt(getConfiguredBlockNumber());
        dw.writeInt(getDBAddress());
        dw.writeInt(getVMAddress());
        dw.writeInt(getBitAddress());
        dw.writeInt(getConfiguredDiagnosticType());
        dw.writeInt(connId);
        dw.writeInt(tranId);
    }

    @Override
    public void read(StorableInput dr) throws IOException {
        // The four flags are assigned directly, in the order write stored them; the remaining
        // values go through their setters.
        super.read(dr);
        fRemoteDeviceSelected = dr.readBoolean();
        fSlaveSelected = dr.readBoolean();
        fDiagnosticSelected = dr.readBoolean();
        fVMSelected = dr.readBoolean();
        this.setIPAddress(dr.readString());
        setDeviceType(dr.readInt());
        setConfiguredBlockType(dr.readInt());
        setConfiguredBlockNumber(dr.readInt());
        setDBAddress(dr.readInt());
        setVMAddress(dr.readInt());
        setBitAddress(dr.readInt());
        setConfiguredDiagnosticType(dr.readInt());
        connId = dr.readInt();
        tranId = dr.readInt();
    }

    public boolean isForSlave() {
        return fSlaveSelected;
    }

    public void setForSlave(boolean selected) {
        fSlaveSelected = selected;
    }

    public boolean isForVM() {
        return fVMSelected;
    }

    public void setForVM(boolean fVMSelected) {
        this.fVMSelected = fVMSelected;
    }

    /**
     * Clearing remote mode also clears slave mode, because isForRemoteDevice reports true when
     * either flag is set.
     */
    public void setForRemoteDevice(boolean fRemoteDeviceSelected) {
        this.fRemoteDeviceSelected = fRemoteDeviceSelected;
        if (fRemoteDeviceSelected == false) {
            fSlaveSelected = false;
        }
    }

    /**
     * Slave mode counts as remote mode, so getValue and isAvailable treat a slave the same as a
     * remote device.
     */
    public boolean isForRemoteDevice() {
        return fRemoteDeviceSelected || fSlaveSelected;
    }

    public boolean isForDiagnostic() {
        return fDiagnosticSelected;
    }

    public void setForDiagnostic(boolean selected) {
        fDiagnosticSelected = selected;
    }

    /**
     * Returns false only when the connection resolves, the diagram is in a project, and the remote
     * device exists and is not a NonProjectDevice. In every other case the remote side is
     * described by its IP text.
     */
    public boolean isIPSelected() {
        EthernetConnection conn = getConnection();
        if (conn != null && getBlock().getWiringDiagram().isInProject()
                && conn.getRemoteDevice() != null
                && !(conn.getRemoteDevice() instanceof NonProjectDevice)) {
            return false;
        }
        return true;
    }

    public int getBitAddress() {
        return fBitNumber;
    }

    public void setBitAddress(int bitNumber) {
        fBitNumber = bitNumber;
    }

    /**
     * A null address is replaced by "" and kept, so callers never receive null.
     */
    public String getIPAddress() {
        if (fIPAddress == null)
            fIPAddress = "";
        return fIPAddress;
    }

    public void setIPAddress(String address) {
        fIPAddress = address;
    }

    public int getVMAddress() {
        return fVMAddress;
    }

    public void setVMAddress(int address) {
        fVMAddress = address;
    }

    public int getConfiguredBlockNumber() {
        return fBlockNumber;
    }

    public void setConfiguredBlockNumber(int blockNumber) {
        fBlockNumber = blockNumber;
    }

    public int getConfiguredBlockType() {
        return fNumberType;
    }

    public void setConfiguredBlockType(int blockType) {
        fNumberType = blockType;
    }

    public void setConfiguredDiagnosticType(int diagnosticType) {
        this.fDiagnosticType = diagnosticType;
    }

    public int getConfiguredDiagnosticType() {
        return this.fDiagnosticType;
    }

    /**
     * Always true: this parameter reads data.
     */
    public boolean isReadOP() {
        return true;
    }

    /**
     * A null connection is ignored and leaves connId and the IP unchanged. Otherwise the IP is
     * copied from the connection's remote IP.
     */
    public void setConnection(EthernetConnection connection) {
        if (connection != null) {
            this.connId = connection.getID();
            fIPAddress = connection.getRemoteIP();
        }
    }

    /**
     * A client connection is returned only if its transfer passes checkTransfer for the local
     * device. For a server connection outside a project, the connection is returned as it is.
     * Inside a project it must be double-direction, and the remote device either has no matching
     * parameter, or that parameter's transfer passes checkTransfer on the matched client
     * connection.
     */
    public EthernetConnection getConnection() {
        EthernetConnection conn = null;
        if (getBlock().getWiringDiagram() != null) {
            conn = getBlock().getWiringDiagram().getNetworkInfo()
                    .getConnectionById(connId);
        }
        if (conn != null) {
            EthernetConnection.Transfer tran = conn.getTransferById(tranId);
            if (conn.isClient()) {
                if (checkTransfer(getLocalDevice(), conn, tran)) {
                    return conn;
                }
            } else {
                if (!getBlock().getWiringDiagram().isInProject()) {
                    return conn;
                }
                IEthernetDevice remoteDevice = conn.getRemoteDevice();
                NetworkParameter remotePara = getRemoteNetworkParamterByDevice(remoteDevice);
                EthernetConnection clientConn = EthernetConnectionUtil
                        .getMatchedConnection(remoteDevice, getLocalDevice(),
                                conn);
                if (conn.IsDoubleDirection()
                        && (remotePara == null || checkTransfer(remoteDevice,
                                clientConn, remotePara.getTransfer()))) {
                    return conn;
                }
            }
        }
        return null;
    }

    public int getConnectionId() {
        return connId;
    }

    public void setConnectionId(int connId) {
        this.connId = connId;
    }

    /**
     * Copies the number type and block number from the remote parameter's block; null sets both to
     * -1.
     */
    public void setRemoteNetworkParameter(NetworkParameter networkParameter) {
        if (networkParameter != null) {
            fNumberType = networkParameter.getBlock().getNumberType();
            fBlockNumber = networkParameter.getBlock().fBlockNumber;
        } else {
            fNumberType = -1;
            fBlockNumber = -1;
        }
    }

    public NetworkParameter getRemoteNetworkParamter() {
        IEthernetDevice remoteDevice = getRemoteDevice();
        return getRemoteNetworkParamterByDevice(remoteDevice);
    }

    /**
     * Only a LogoDevice can hold a network parameter; any other device, including null, gives
     * null.
     */
    private NetworkParameter getRemoteNetworkParamterByDevice(
            IEthernetDevice remoteDevice) {
        if (remoteDevice instanceof LogoDevice)
            return EthernetConnectionLineUtil
                    .getNetworkParameter((LogoDevice) remoteDevice,
                            EthernetConnectionLineUtil
                                    .getRemoteAddress(this));
        else
            return null;
    }

    /**
     * Puts the parameter back into local VM mode at V0.0 with device type -1. The block type and
     * number end at 0 after the -1 from setRemoteNetworkParameter. The event fires last, so
     * listeners see the final state.
     */
    public void removeNetworkConfig() {
        setForRemoteDevice(false);
        setConnection(null);
        setRemoteNetworkParameter(null);
        setIPAddress(null);
        setForSlave(false);
        setConfiguredBlockType(0);
        setConfiguredBlockNumber(0);
        setDeviceType(-1);
        setForVM(true);
        setVMAddress(0);
        setBitAddress(0);

        fireParameterSetEvent();
    }

    /**
     * Changes nothing; it only fires the event so listeners refresh.
     */
    public void transferNetworkConfig() {
        fireParameterSetEvent();
    }

    public int getDBAddress() {
        return fDBAddress;
    }

    public void setDBAddress(int fRemoteDBAddress) {
        this.fDBAddress = fRemoteDBAddress;
    }

    /**
     * Null when the block has no wiring diagram.
     */
    public IEthernetDevice getLocalDevice() {
        if (getBlock().getWiringDiagram() != null) {
            return getBlock().getWiringDiagram().getNetworkInfo().getDevice();
        } else {
            return null;
        }
    }

    public IEthernetDevice getRemoteDevice() {
        EthernetConnection conn = getConnection();
        if (conn != null)
            return conn.getRemoteDevice();
        else
            return null;
    }

    public int getDeviceType() {
        return fDeviceType;
    }

    public void setDeviceType(int fDeviceType) {
        this.fDeviceType = fDeviceType;
    }

    /**
     * A null transfer is ignored and keeps the previous tranId.
     */
    public void setTransfer(EthernetConnection.Transfer transfer) {
        if (transfer != null) {
            tranId = transfer.id;
        }
    }

    public int getTransferID() {
        return tranId;
    }

    public void setTransferID(int tranId) {
        this.tranId = tranId;
    }

    /**
     * Returns the stored transfer only if it passes checkTransfer for the local device. A missing
     * connection or unknown transfer id gives null.
     */
    public EthernetConnection.Transfer getTransfer() {
        EthernetConnection conn = getConnection();
        if (conn != null) {
            EthernetConnection.Transfer tran = conn.getTransferById(tranId);
            if (tran == null || checkTransfer(getLocalDevice(), conn, tran)) {
                return tran;
            }
        }
        return null;
    }

    /**
     * Passes when the transfer on a client connection is unowned in the device's diagram, or owned
     * by this parameter or by its remote counterpart. On a client connection with a non-null
     * device, the device must be a LogoDevice, because it is cast. Server connections always pass.
     */
    private boolean checkTransfer(IEthernetDevice device,
            EthernetConnection conn, EthernetConnection.Transfer tran) {
        if (conn == null || tran == null)
            return false;
        else {
            if (conn.isClient() && device != null) {
                NetworkParameter np = EthernetConnectionLineUtil
                        .getNetworkParameter(
                                ((LogoDevice) device).getWiringDiagram(), conn
                                        .getID(), tran.id);
                return np == null || np == this
                        || np == getRemoteNetworkParamterByDevice(device);
            } else {
                return true;
            }
        }
    }

    /**
     * Checking a Logo8 block against other hardware rejects remote mode unless the device type is
     * LOGO7SLAVE_TYPE, and adds an error entry to the list. Every other case defers to the
     * superclass check.
     */
    public boolean isAvailable(Hardware hardware, List errorList) {
        if (!(hardware instanceof Logo8) && getBlock().getHardware() instanceof Logo8) {
            if (isForRemoteDevice() && getDeviceType() != Global.LOGO7SLAVE_TYPE) {
                errorList.add(new ErrorInfo(this,
                        "block.AnalogNetworkNode.unSupportedDevice", hardware));
                return false;
            }
        }
        return super.isAvailable(hardware, errorList);
    }

    /**
     * Stores the value that getValue returns while in remote mode.
     */
    public void setDigitalOutput(boolean out) {
        this.fOutput = out;
    }

    /**
     * Analog output isn't supported here, so this call always throws IllegalAccessError.
     */
    public void setAnalogOutput(double out) {
        throw new IllegalAccessError();
    }

    /**
     * Clears the pushed output so a new run does not start with the last value from the previous
     * run.
     */
    @Override
    public void init(Interpreter interpreter, boolean forceReset) {
        super.init(interpreter, forceReset);
        fOutput = false;
    }
}
