/*
 * Holds the addressing settings for a block output that goes either to a local VM address or to a
 * remote device, slave, Modbus or S7 peer, and turns them into a label, file data and hardware
 * checks. getParameterText reads the flags and addresses that the setters fill, plus connection
 * and transfer data looked up through NetworkBlockUtil, to build a multi-line label. read and
 * write persist every field in one fixed order. readObject upgrades Java-serialized data by
 * inferring the slave flag. isAvailable rejects combinations the target hardware cannot handle
 * before deferring to the parent class.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class SOutputParameter extends OutputParameter implements NetworkParameter {
    private static final long         serialVersionUID  = -6944098975499523179L;
    /**
     * Backs getIPAddress and setIPAddress; the getter replaces null with an empty string.
     */
    protected String                  fSlaveAddress;
    protected int                     fBlockNumber;
    private boolean                   fRemoteDeviceSelected;
    private int                       fDeviceType;
    /**
     * Stored apart from fRemoteDeviceSelected, but isForRemoteDevice treats a selected slave as a
     * remote device too.
     */
    private boolean                   fSlaveSelected;
    private boolean                   fVMSelected;
    private int                       fVMAddress;
    private int                       fBitNumber;
    private int                       fDBAddress;
    private int                       connId;
    /**
     * Backs getBlockType and setBlockType; the value 0 makes getLocalVMText use the prefix "V".
     */
    private int                       fNumberType;
    private int                       tranId;
    private int                       fModbusAddress;
    private String                    fModbusAddressType;
    private String                    remoteTsapNumber;
    private String                    localTsapNumber;
    private int                       remoteModbusPort;
    private int                       remoteUnitID;

    public int getVMAddress() {
        return fVMAddress;
    }

    public void setVMAddress(int address) {
        fVMAddress = address;
    }

    public int getBitAddress() {
        return fBitNumber;
    }

    public void setBitAddress(int address) {
        fBitNumber = address;
    }

    public int getDBAddress() {
        return fDBAddress;
    }

    public void setDBAddress(int address) {
        fDBAddress = address;
    }

    /**
     * True when either the remote-device flag or the slave flag is set, so setForSlave(true) alone
     * already makes this true.
     */
    public boolean isForRemoteDevice() {
        return fRemoteDeviceSelected || fSlaveSelected;
    }

    /**
     * Clearing also clears the slave flag, because otherwise isForRemoteDevice would stay true.
     * Setting true leaves the slave flag unchanged.
     */
    public void setForRemoteDevice(boolean value) {
        fRemoteDeviceSelected = value;
        if (!value) {
            fSlaveSelected = false;
        }
    }

    public int getDeviceType() {
        return fDeviceType;
    }

    public void setDeviceType(int type) {
        fDeviceType = type;
    }

    /**
     * Without an owner the parameter defaults to VM output.
     */
    public SOutputParameter() {
        super(null);
        setForVM(true);
    }

    /**
     * The owner must be non-null; VM output is preselected only when the owner's hardware is a
     * Logo8.
     */
    public SOutputParameter(Block owner) {
        super(owner);
        if (owner.getHardware() instanceof Logo8) {
            setForVM(true);
        } else {
            setForVM(false);
        }
    }

    /**
     * Lazily replaces a null address with an empty string, so write and other callers never get
     * null from here.
     */
    public String getIPAddress() {
        if (fSlaveAddress == null) {
            fSlaveAddress = "";
        }
        return fSlaveAddress;
    }

    public void setIPAddress(String address) {
        fSlaveAddress = address;
    }

    public int getBlockNumber() {
        return fBlockNumber;
    }

    public void setBlockNumber(int nr) {
        fBlockNumber = nr;
    }

    /**
     * Every label that is not empty starts with a blank line. On Logo8 hardware the text is either
     * the local VM text or, for a remote target, the device lines followed by the remote address.
     * A parameter that is neither VM nor remote gives an empty string. On other hardware only
     * slave parameters add lines, so the others return just the leading blank line.
     */
    public String getParameterText() {
        NetworkBlockUtil.NetworkParameterWrapper conWrapper = NetworkBlockUtil.getWrapper(this);
        StringBuffer labelText = new StringBuffer(" \n"); // $NON-NLS

        if (getBlock().getHardware() instanceof Logo8) {
            EthernetConnection con = conWrapper.getConnection();
            EthernetConnection.Transfer trasfer = conWrapper.getTransfer();
            if (isForVM()) {
                labelText.append(getLocalVMText());
            } else {
                if (isForRemoteDevice()) {
                    // Modbus targets return early with the IP or device name, port, device, unit
                    // ID and, for example, "Coil: 12". They skip the block address below.
                    if (this.isForModbus()) {
                        if (conWrapper.isIPSelected()) {
                            labelText.append("IP: " + getIPAddress() + " \n"); // $NON-NLS
                        } else {
                            labelText.append(conWrapper.getRemoteDevice().getName() + " \n");
                        }
                        if (con != null) {
                            labelText.append("PORT: " + con.getRemotePortNr() + "\n");
                        }
                        labelText.append(Global.getDeviceName(getDeviceType()) + " \n");
                        if (trasfer != null) {
                            labelText.append("Unit ID: ").append(trasfer.remoteUnitId).append("\n");
                        }
                        labelText.append(getModbusAddressType() + ": " + getModbusAddress() + " \n");
                        return labelText.toString();
                    }
                    // The IP is shown when IP is selected or when NetworkBlockUtil does not report
                    // the parameter inconsistent. Otherwise the wrapper's remote device name is
                    // used instead.
                    if (conWrapper.isIPSelected() || !NetworkBlockUtil.isNetworkParameterInConsistent(this)) {
                        if (isForSlave()) {
                            labelText.append("Slave: " + getIPAddress() + " \n");
                        } else {
                            labelText.append("IP: " + getIPAddress() + " \n");
                            if (con != null) {
                                // Shows the local TSAP, then the remote one, and only when a
                                // connection was found.
                                labelText.append("TSAP: " + con.getLocalTsap() + "," + con.getRemoteTsap() + " \n");
                            }
                        }
                        labelText.append(Global.getDeviceName(getDeviceType()) + " \n");
                    } else {
                        if (this.isForSlave()) {
                            labelText.append(conWrapper.getRemoteDevice().getName() + " \n");
                        } else {
                            labelText.append(conWrapper.getRemoteDevice().getName() + "\n");
                            if (NetworkBlockUtil.isS7ConnectionModel(getDeviceType())) {
                                if (con != null) {
                                    labelText.append("TSAP: " + con.getLocalTsap() + "," + con.getRemoteTsap() + " \n");
                                }
                            }
                        }

                    }
                } else {
                    return ""; //$NON-NLS-1$
                }
                // Formats the remote address from the block type name and the output value type:
                // value type 1 gives a word form and any other value gives a bit form. For
                // example, name "V" with VM address 10 and bit 3 gives "VW10" or "V10.3". "DB"
                // with DB address 2 gives "DB2.DBW10" or "DB2.DBX10.3". Any other name gives the
                // name plus the block number.
                String blockName = Global.getBlockTypeName(getBlockType());
                if ("V".equals(blockName) || "VX".equals(blockName) || "VR".equals(blockName)) {
                    if (getBlock().getOutConnectorValueType() == 1) {
                        labelText.append(blockName + "W" + getVMAddress()); // $NON-NLS
                    } else {
                        labelText.append(blockName + getVMAddress() + "." + getBitAddress()); // $NON-NLS
                    }

                } else if (isIQMinS7(blockName)) {
                    if (getBlock().getOutConnectorValueType() == 1) {
                        labelText.append(blockName + "W" + getVMAddress()); // $NON-NLS
                    } else {
                        labelText.append(blockName + getVMAddress() + "." + getBitAddress()); // $NON-NLS
                    }
                } else if ("DB".equals(blockName)) {
                    if (getBlock().getOutConnectorValueType() == 1) {
                        labelText.append("DB" + getDBAddress() + ".DBW" + getVMAddress()); // $NON-NLS
                    } else {
                        labelText.append("DB" + getDBAddress() + ".DBX" + getVMAddress() + "." + getBitAddress()); // $NON-NLS
                    }
                } else {
                    labelText.append(Global.getBlockTypeName(getBlockType()) + getBlockNumber());
                }
            }
        } else {
            if (isForSlave()) {
                if (conWrapper.isIPSelected()) {
                    // The Slave line is skipped when the address is null or empty, but the device
                    // name is still appended.
                    if (fSlaveAddress != null && !fSlaveAddress.equals("")) //$NON-NLS
                        labelText.append("Slave: " + getIPAddress() + " \n");
                    labelText.append(Global.getDeviceName(getDeviceType()) + " \n");
                } else {
                    labelText.append(conWrapper.getRemoteDevice().getName() + " \n");
                }
                labelText.append(Global.getBlockTypeName(getBlockType()) + getBlockNumber());
            }
        }
        return labelText.toString();
    }

    /**
     * Bit-addressed form; for example, block type 0, VM address 5 and bit 2 give "V5.2".
     */
    public String getLocalVMText() {
        String vmName = "V"; // $NON-NLS
        if (fNumberType != 0) {
            vmName = Global.getBlockTypeName(fNumberType);
        }
        return vmName + getVMAddress() + "." + getBitAddress();
    }

    /**
     * True only for S7 connection device types with block name I, Q or M, which getParameterText
     * then formats like V addresses.
     */
    protected boolean isIQMinS7(String blockName) {

        return (NetworkBlockUtil.isS7ConnectionModel(getDeviceType()))
                && ("I".equals(blockName) | "Q".equals(blockName) | "M".equals(blockName));
    };

    /**
     * Reads the fields in exactly the order write emits them, after the parent's data; changing
     * the order or count on either side breaks existing files. The three flags are assigned
     * directly, so setter side effects such as setForRemoteDevice clearing the slave flag do not
     * apply.
     */
    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        fRemoteDeviceSelected = dr.readBoolean();
        fSlaveSelected = dr.readBoolean();
        fVMSelected = dr.readBoolean();

        setIPAddress(dr.readString());
        setDeviceType(dr.readInt());
        setBlockType(dr.readInt());
        setBlockNumber(dr.readInt());
        setDBAddress(dr.readInt());
        setVMAddress(dr.readInt());
        setBitAddress(dr.readInt());

        connId = dr.readInt();
        tranId = dr.readInt();
        setModbusAddress(dr.readInt());
        setModbusAddressType(dr.readString());
        remoteModbusPort = dr.readInt();
        remoteUnitID = dr.readInt();
        remoteTsapNumber = dr.readString();
        localTsapNumber = dr.readString();
    }

    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeBoolean(fRemoteDeviceSelected);
        dw.writeBoolean(fSlaveSelected);
        dw.writeBoolean(isForVM());

        dw.writeString(getIPAddress());
        dw.writeInt(getDeviceType());
        dw.writeInt(getBlockType());
        dw.writeInt(getBlockNumber());
        dw.writeInt(getDBAddress());
        dw.writeInt(getVMAddress());
        dw.writeInt(getBitAddress());

        dw.writeInt(connId);
        dw.writeInt(tranId);
        dw.writeInt(fModbusAddress);
        dw.writeString(fModbusAddressType);
        dw.writeInt(remoteModbusPort);
        dw.writeInt(remoteUnitID);
        dw.writeString(remoteTsapNumber);
        dw.writeString(localTsapNumber);
    }

    public boolean isForSlave() {
        return this.fSlaveSelected;
    }

    public boolean isReadOP() {
        return false;
    }

    public int getBlockType() {
        return fNumberType;
    }

    public void setBlockType(int type) {
        fNumberType = type;

    }

    public void setForSlave(boolean value) {
        fSlaveSelected = value;
    }

    public int getConnectionId() {
        return this.connId;
    }

    public void setConnectionId(int value) {
        connId = value;
    }

    public void transferNetworkConfig() {
        fireParameterSetEvent();
    }

    public boolean isForDiagnostic() {
        return false;
    }

    public void setForDiagnostic(boolean value) {

    }

    public int getTransferID() {
        return tranId;
    }

    public void setTransferID(int value) {
        tranId = value;
    }

    public boolean isForVM() {
        return fVMSelected;
    }

    public void setForVM(boolean fVMSelect) {
        this.fVMSelected = fVMSelect;
    }

    /**
     * Adds at most one ErrorInfo and returns false at the first failed check, so the parent's
     * checks run only when both checks pass. For example, a block owned by Logo8 hardware that
     * targets a remote device whose type is not LOGO7SLAVE_TYPE fails on non-Logo8 target
     * hardware. A VM-selected parameter fails on any non-Logo8 target.
     */
    public boolean isAvailable(Hardware hardware, List errorList) {
        if (!(hardware instanceof Logo8) && getBlock().getHardware() instanceof Logo8 && isForRemoteDevice()
                && getDeviceType() != Global.LOGO7SLAVE_TYPE) {
            ErrorInfo error = new ErrorInfo(this, "block.AnalogNetworkNode.unSupportedDevice", hardware);
            errorList.add(error);
            return false;
        }
        if (fVMSelected && !(hardware instanceof Logo8)) {
            ErrorInfo error = new ErrorInfo(this, "block.AnalogNetworkNode.dontSupportVM", hardware);
            errorList.add(error);
            return false;
        }
        return super.isAvailable(hardware, errorList);
    }

    /**
     * Both output setters always throw IllegalAccessError.
     */
    public void setDigitalOutput(boolean b) {
        throw new IllegalAccessError();
    }

    public void setAnalogOutput(double f) {
        throw new IllegalAccessError();
    }

    public int getModbusAddress() {
        return fModbusAddress;
    }

    public void setModbusAddress(int address) {
        fModbusAddress = address;
    }

    /**
     * Modbus is decided solely by the device type, so the Modbus branch of getParameterText
     * follows setDeviceType.
     */
    public boolean isForModbus() {
        return fDeviceType == Global.MODBUS_TYPE;
    }

    /**
     * Runs while Java deserializes this class's fields. Data with neither VM nor remote selected
     * is treated as slave, and any slave parameter gets block type 7. A subclass readObject runs
     * afterwards and may change this.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        boolean isSlaveSelectedFor0BA7 = (!this.fVMSelected && !this.fRemoteDeviceSelected);
        fSlaveSelected = isSlaveSelectedFor0BA7 | this.fSlaveSelected;
        if (this.fSlaveSelected) {
            fNumberType = 7;
        }
    }

    /**
     * A null or empty type is defaulted to "Coil" and stored, so later uses of the field see that
     * default.
     */
    public String getModbusAddressType() {
        if (fModbusAddressType == null || fModbusAddressType.equals("")) {
            fModbusAddressType = "Coil";
        }
        return fModbusAddressType;
    }

    public void setModbusAddressType(String modbusAddress) {
        fModbusAddressType = modbusAddress;
    }

    public String getRemoteTsapNumber() {
        return remoteTsapNumber;
    }

    public void setRemoteTsapNumber(String tsapNumber) {
        this.remoteTsapNumber = tsapNumber;
    }

    public int getRemoteModbusPort() {
        return remoteModbusPort;
    }

    public void setRemoteModbusPort(int remoteModbusPort) {
        this.remoteModbusPort = remoteModbusPort;
    }

    public int getRemoteUnitID() {
        return remoteUnitID;
    }

    public void setRemoteUnitID(int remoteUnitID) {
        this.remoteUnitID = remoteUnitID;
    }

    public String getLocalTsapNumber() {
        return localTsapNumber;
    }

    public void setLocalTsapNumber(String localTsapNumber) {
        this.localTsapNumber = localTsapNumber;
    }
}
