/*
 * Holds one controller's Ethernet settings (IP address, subnet mask, gateway, MAC address and a
 * list of EthernetConnection entries) and moves data along those connections during simulation.
 * executeTransfer is the simulation entry point: it checks that this configuration belongs to the
 * given interpreter, picks each client connection whose partner is simulated and reachable, and
 * hands its transfers to executeDataTransfer. That method copies VM bytes or bits, or passes
 * network-block values through readValue and writeValue. In the project model, the setters and
 * setEthernetConnections notify the network event manager and DeviceIpAddrUtil. The settings
 * persist through the Storable read and write methods, which deepCopy also uses, and compareTo
 * reports differences to a DifferenceTableModel.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.comp.EthernetConfigurePanel;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.device.DevicePropertyChangeEvent;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.simulation.NetworkSimulationManager;
import DE.allevel.ad.pdraw.simulation.SimulationManager;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Only the connections and the four address strings are written by write. fHardware is not
 * written, and the transient fDeviceId links to a device in NetworkProject by its ID, so both must
 * be set again after reading or deep copying.
 */
public class NetworkConfiguration implements Serializable, Storable {

    private static final long serialVersionUID = 1L;

    /** Connection vector. */
    private Vector<EthernetConnection> fEthernetConnections = new Vector<EthernetConnection>();

    /** IP address, e.g. 192.168.0.2 . */
    private String fIPAddress = "";

    /** Subnet mask, e.g. 255.255.255.0. */
    private String fSubnetMask = "";

    /** Gate Way address, e.g. 0.0.0.0. */
    private String fGateWay = "";

    /** MAC address of this device. */
    private transient String fMACAddress = "";

    /** Hardware this configuration belongs to. */
    private Hardware fHardware;

    /** The device id of device network configuration. */
    private transient String fDeviceId;

    public NetworkConfiguration() {
        super();
    }

    /**
     * @param hw
     */
    public NetworkConfiguration(Hardware hw) {
        this();
        fHardware = hw;
    }

    /**
     * The hardware is taken from the device's wiring diagram only for a LogoDevice. For other
     * devices fHardware stays null, and getFreeConnectionID reads a property from it, so set it
     * before calling that method.
     */
    public NetworkConfiguration(IEthernetDevice device) {
        this();
        if (device instanceof LogoDevice) {
            fHardware = ((LogoDevice) device).getWiringDiagram()
                    .getHardware();
        }
        setDevice(device);
    }

    public IEthernetDevice getDevice() {
        // Looks the device up by its stored ID on every call rather than keeping a reference, so
        // the result follows whatever NetworkProject currently holds for that ID.
        return NetworkProject.getInstance().findDeviceByID(fDeviceId);
    }

    public void setDevice(IEthernetDevice device) {
        // Only the ID is kept. Passing null unlinks the configuration, after which setIPAddress
        // and setGateWay no longer report changes.
        if (device != null) {
            fDeviceId = device.getID();
        } else {
            fDeviceId = null;
        }
    }

    /**
     * @return the fHardware
     */
    public Hardware getHardware() {
        return fHardware;
    }

    /**
     * @param hardware
     *            the fHardware to set
     */
    public void setHardware(Hardware hardware) {
        fHardware = hardware;
    }

    public Vector<EthernetConnection> getEthernetConnections() {
        // Returns the live vector, not a copy, so callers that add or remove entries change this
        // configuration directly; addConnection relies on this.
        return fEthernetConnections;
    }

    public void setEthernetConnections(Vector newVector) {

        // if the device of current NetworkConfigure is in the project model. we
        // will remove all the old connection first.
        if (Application.getInstance().isProjectModel()) {
            // remove all connections in Project.
            ArrayList<EthernetConnection> conns = new ArrayList<EthernetConnection>(
                    fEthernetConnections);

            // Iterates over a snapshot of the old list, so the loop is not disturbed if event
            // processing changes fEthernetConnections. For each old connection, the partner entry
            // on the remote device is looked up and a CONNECTION_REMOVE event is sent with that
            // remote device as source.
            for (EthernetConnection conn : conns) {
                EthernetConnection remoteConn = EthernetConnectionUtil
                        .getMatchedConnection(conn.getRemoteDevice(),
                                getDevice(), conn);
                // An old connection with no counterpart on the remote side sends no event.
                if (remoteConn != null) {
                    DefaultNetworkEventManager
                            .getInstance()
                            .processNetworkEvent(
                                    new EthernetConnectionEvent(conn
                                            .getRemoteDevice(),
                                            NetworkEventType.CONNECTION_REMOVE,
                                            remoteConn));
                }
            }
        }

        // The new vector is stored as is. In the project model, each of its entries is then
        // announced with a CONNECTION_ADD event whose source is this configuration's device.
        this.fEthernetConnections = newVector;
        if (Application.getInstance().isProjectModel()) {
            // add the new one to the current device and the remote device.
            for (EthernetConnection conn : fEthernetConnections) {
                DefaultNetworkEventManager.getInstance().processNetworkEvent(
                        new EthernetConnectionEvent(getDevice(),
                                NetworkEventType.CONNECTION_ADD, conn));
            }
        }
    }

    /**
     * @return Returns the iPAddress.
     */
    public String getIPAddress() {
        // A null field is turned into the empty string on read, so callers can call equals on the
        // result; getGateWay and getSubnetMask do the same.
        if (fIPAddress == null) {
            fIPAddress = "";
        }
        return fIPAddress;
    }

    /**
     * assign default address
     */
    public void assignDefaultAddress() {
        // if project model then the address is from project device config
        // data
        if (!Application.getInstance().isProjectModel()) {
            String address = "";
            Collection views = Application.getInstance()
                    .getMDIManager("Diagrams").getViews();

            for (int i = 2; i < 255; i++) {
                address = "192.168." + "0" + "." + i;
                boolean isUsed = false;
                // Views in the Diagrams MDI manager that are not LogoDrawingViews are skipped. If
                // the diagram holding this configuration is open, its own current address also
                // counts as used.
                for (Object view : views) {
                    if (!(view instanceof LogoDrawingView)) {
                        continue;
                    }

                    // get the network configuration info of the Diagram
                    LogoDrawing drawing = ((LogoDrawingView) view).drawing();

                    if (address.equals(drawing.getWiringDiagram()
                            .getNetworkInfo().getIPAddress())) {
                        isUsed = true;
                        break;
                    }
                }
                if (!isUsed) {
                    break;
                }
            }
            fIPAddress = address;
            // Mask and gateway are fixed values set by plain field assignments, so no change
            // events or DeviceIpAddrUtil updates happen here.
            fSubnetMask = "255.255.255.0";
            fGateWay = "192.168.0.1";
        }
    }

    /**
     * get connection by id
     * 
     * @param id
     */
    public EthernetConnection getConnectionById(int id) {
        // Linear search that returns the first connection with the ID, or null; compareTo uses it
        // to pair connections across two configurations.
        for (EthernetConnection conn : fEthernetConnections) {
            if (conn.getID() == id) {
                return conn;
            }
        }
        return null;
    }

    /**
     * @param ethernetAddress
     *            The iPAddress to set.
     */
    public void setIPAddress(String ethernetAddress) {
        // The old value is kept to detect a real change and to remove its DeviceIpAddrUtil entry.
        // Assigning the same address again only stores it.
        String oldAddr = fIPAddress;
        fIPAddress = ethernetAddress;

        if (fDeviceId != null && !oldAddr.equals(fIPAddress)) {
            // log IP address and gateway for network manager project
            IEthernetDevice device = getDevice();
            boolean isExistingDevice = device != null;
            // The registry update is limited to devices that NetworkProject counts as project
            // devices: the old address is removed, then the new one is added with the current
            // gateway. The "IP" property change is fired for any device found by ID.
            if (isExistingDevice && NetworkProject.getInstance().isProjectDevice(device)) {
                DeviceIpAddrUtil.removeDeviceIpInfo(oldAddr);
                DeviceIpAddrUtil.addDeviceIpInfo(fIPAddress, fGateWay);
            }
            if (isExistingDevice) {
                device
                        .fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(
                                device, "IP"));
            }
        }
    }

    /**
     * @return Returns the gateWay.
     */
    public String getGateWay() {
        if (fGateWay == null) {
            fGateWay = "";
        }
        return fGateWay;
    }

    /**
     * @param gateWay
     *            The gateWay to set.
     */
    public void setGateWay(String gateWay) {
        String oldGateway = fGateWay;
        fGateWay = gateWay;

        // The gateway is re-registered under the current IP address by removing and re-adding that
        // entry. Unlike setIPAddress, this step needs only a device ID, not a device found in the
        // project.
        if (fDeviceId != null && !oldGateway.equals(fGateWay)) {
            // log IP address and gateway for network manager project
            DeviceIpAddrUtil.removeDeviceIpInfo(fIPAddress);
            DeviceIpAddrUtil.addDeviceIpInfo(fIPAddress, fGateWay);
        }
    }

    /**
     * @return Returns the subnetMask.
     */
    public String getSubnetMask() {
        if (fSubnetMask == null) {
            fSubnetMask = "";
        }
        return fSubnetMask;
    }

    /**
     * @param subnetMask
     *            The subnetMask to set.
     */
    public void setSubnetMask(String subnetMask) {
        // Stores the mask without change events or DeviceIpAddrUtil updates.
        this.fSubnetMask = subnetMask;
    }

    /**
     * Gets the fMACAddress.
     * 
     * @return fMACAddress the MAC address
     */
    public String getMACAddress() {
        return fMACAddress;
    }

    /**
     * Sets the fMACAddress.
     * 
     * @param fMACAddress
     *            the MAC address to set.
     */
    public void setMACAddress(String fMACAddress) {
        // The MAC address is transient for Java serialization but is still written and read by the
        // Storable methods.
        this.fMACAddress = fMACAddress;
    }

    /**
     * Executes transfer at this specific Interpreter.
     * 
     * @param interpreter
     *            the local interpreter
     */

    public void executeTransfer(Interpreter interpreter) {

        /*
         * Set targetInterpreter
         */
        SimulationManager targetSimulationManager = NetworkSimulationManager
                .getInstance().getSimulationManager(getIPAddress());
        // Transfers run only from the interpreter that owns this configuration. The configuration
        // needs an IP address, and the simulation manager registered under that IP must simulate
        // the same wiring diagram as the interpreter.
        if (getIPAddress().equals("")
                || targetSimulationManager == null
                || targetSimulationManager.getWiringDiagram() != interpreter
                        .getLogoDrawing().getWiringDiagram()) {
            return;
        }

        /*
         * Get all connections
         */
        Iterator<EthernetConnection> connectionIT = getEthernetConnections()
                .iterator();

        // we can get the connection info (variable area information)
        while (connectionIT.hasNext()) {
            EthernetConnection localCon = connectionIT.next();
            // Only client connections not marked for a slave start transfers. The peer's
            // simulation manager is found by the connection's remote IP, and connections whose
            // peer is not simulated or offers no matching server channel are skipped.
            if (localCon.isClient() && !localCon.isForSlave()) {
                targetSimulationManager = NetworkSimulationManager
                        .getInstance().getSimulationManager(
                                localCon.getRemoteIP());
                if (targetSimulationManager == null
                        || !isCommunicateChannelAvailable(localCon,
                                targetSimulationManager)) {
                    continue;
                }
                Interpreter targetInterpreter = targetSimulationManager
                        .getInterpreter();
                Iterator<EthernetConnection.Transfer> transfers = localCon
                        .getVMTransactions().iterator();
                // The transfers run with this interpreter as the local side and the peer's
                // interpreter as the remote side.
                executeDataTransfer(transfers, interpreter, targetInterpreter);
            }
        }
    }

    private boolean isCommunicateChannelAvailable(EthernetConnection localCon,
            SimulationManager targetSimulationManager) {
        // A connection to the dynamic connection TSAP is accepted without checking the remote
        // side.
        if (localCon.getRemoteTsap().equals(
                NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP)) {

            return true;
        }
        Iterator<EthernetConnection> remoteConnections = targetSimulationManager
                .getWiringDiagram().getNetworkInfo().getEthernetConnections()
                .iterator();

        while (remoteConnections.hasNext()) {
            EthernetConnection remoteCon = remoteConnections.next();
            // Only server entries on the remote diagram can accept this client, so client entries
            // there are skipped.
            if (remoteCon.isClient()) {
                continue;
            }
            String acceptedIP = remoteCon.getAcceptedIP();
            // A server entry accepts any partner when its accepted IP is empty, otherwise only
            // this configuration's IP address.
            if (!(acceptedIP.equals("") || acceptedIP
                    .equals(getIPAddress()))) {
                continue;
            }
            // The TSAPs must cross over: this side's remote TSAP equals the server's local TSAP,
            // and this side's local TSAP equals the server's remote TSAP.
            if (localCon.getRemoteTsap().equals(remoteCon.getLocalTsap())
                    && localCon.getLocalTsap().equals(remoteCon.getRemoteTsap())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return Returns if the address information is empty.
     */
    public boolean isEmpty() {
        // The MAC address is not considered, so a configuration holding only a MAC address still
        // counts as empty.
        if (fGateWay.equals("") && fIPAddress.equals("")
                && fSubnetMask.equals("")
                && fEthernetConnections.size() == 0) {
            return true;
        }
        return false;
    }

    public int getFreeConnectionID() {
       // Delegates to EthernetConfigurePanel with this configuration's connections and the
       // hardware's maximumConnections property.
       return  EthernetConfigurePanel.getFreeConnectionID(
                fEthernetConnections, fHardware
                        .getIntProperty("maximumConnections"));
    }

    /**
     * Finds the lowest free normal connection id.
     * @param maximumConnNumber the highest allowed id
     * @return the free id, or -1 if none is left
     */
    public int getFreeNormalConnectionID(int maximumConnNumber) {

        // Scans the list for i and, after each hit, restarts the scan with i+1, so ids are found
        // in any list order. For ids {1, 2, 4} and a maximum of 8, the passes try 1, 2 and 3, and
        // 3 is returned. When ids 1 up to the maximum are all used, i ends at maximum+1 and -1 is
        // returned. With a maximum of 0, even a free id 1 gives -1, because the bound check
        // follows the scan.
        int i = 1;
        boolean avilable = true;

        do {
            avilable = true;
            for (EthernetConnection conn : fEthernetConnections) {
                if (conn.getID() == i) {
                    i++;
                    avilable = false;
                    break;
                }
            }

            if (i > maximumConnNumber) {
                return -1;
            }
        } while (!avilable);

        return i;
    }
    
    public int getFreeServerConnectionID(int maximumConnNumber) {

        // Server connection ids exist only for Logo8 hardware; any other hardware, including null,
        // gets -1.
        if (!(getHardware() instanceof Logo8)) {
            return -1;
        }
        
        // Same search as getFreeNormalConnectionID, shifted by DYNAMIC_SERVER_CONNECTION_ID_START:
        // candidates run from START+1 to START+maximumConnNumber. If START+1 and START+2 are taken
        // and the maximum is at least 3, START+3 is returned.
        int i = NetworkConnectionManager.DYNAMIC_SERVER_CONNECTION_ID_START + 1;
        boolean avilable = true;

        do {
            avilable = true;
            for (EthernetConnection conn : fEthernetConnections) {
                if (conn.getID() == i) {
                    i++;
                    avilable = false;
                    break;
                }
            }

            if (i > maximumConnNumber + NetworkConnectionManager.DYNAMIC_SERVER_CONNECTION_ID_START) {
                return -1;
            }
        } while (!avilable);
        return i;
    }
    
    /**
     * Get VM address with the VM start address
     * 
     * @param dataType
     *            The VM data type
     * @param offset
     *            The VM offset
     * @param hw
     *            The hardware in one wiring diagram
     * @return the address of the data with the VM start address
     */
    public static int getVMAddress(int dataType, int offset, Logo7 hw) {

        // The data type is mapped to a block type, and that block type's VM start address in the
        // hardware is the base. For a start address of 100 and an offset of 5 the result is 105; a
        // start address of 0 or below yields the offset alone, 5.
        int blockType = Global.getBlockTypeByRange(dataType);
        int address = hw.getVMStartAddress(blockType);
        if (address > 0) {
            address += offset;
        } else {
            address = offset;
        }
        return address;
    }

    /**
     * Copies the data of the given transfers between the two interpreters.
     * 
     * @param transfers
     * @param interpreter
     * @param targetInterpreter
     */
    private void executeDataTransfer(
            Iterator<EthernetConnection.Transfer> transfers,
            Interpreter interpreter, Interpreter targetInterpreter) {
        while (transfers.hasNext()) {
            EthernetConnection.Transfer transfer = transfers.next();
            // Operate code 0 reads from the remote interpreter into this one; any other code
            // writes from this interpreter to the remote one.
            int op = transfer.fOperateCode;

            // Transfers whose remote data block type is 1 are skipped and move no data.
            if (transfer.fRemoteDataBlockType == 1) {
                continue;
            }

            // Transfers without a network block copy raw VM memory. Both addresses become absolute
            // VM addresses using each side's own hardware, which the cast requires to be a Logo7.
            if (!transfer.isForNetworkBlock()) {
                // VM
                int localAddress = getVMAddress(transfer.fLocalDataBlockType,
                        transfer.fLocalAddress, (Logo7) interpreter.fWiringDiagram.getHardware());
                int remoteAddress = getVMAddress(transfer.fRemoteDataBlockType,
                        transfer.fRemoteAddress, (Logo7) targetInterpreter.fWiringDiagram.getHardware());


                Interpreter reader, writer;
                int readAddress, writeAddress;
                int writeBlockType;
                // The direction picks reader, writer and the block type on the writer's side, and
                // that block type alone decides between bit-wise and byte-wise copying.
                if (op == 0) {
                    reader = targetInterpreter;
                    writer = interpreter;
                    readAddress =  remoteAddress;
                    writeAddress = localAddress;
                    writeBlockType = Global
                            .getBlockTypeByRange(transfer.fLocalDataBlockType);
                } else {
                    reader = interpreter;
                    writer = targetInterpreter;
                    readAddress = localAddress;
                    writeAddress = remoteAddress;
                    writeBlockType = Global
                            .getBlockTypeByRange(transfer.fRemoteDataBlockType);
                }

                // For VM-backed block types, each byte is copied bit by bit. A bit is written only
                // when the writer's diagram has no block with that number, so bits belonging to an
                // existing block are not overwritten.
                if(isIQMBlock(writeBlockType)) {
                    for (int i = 0; i < transfer.fLength; i++) {
                        for (int num = 0; num < 8; num++) {
                            // The block number comes from the byte's address (the transfer's start
                            // address plus i), eight bits per byte, numbered from 1: byte address 2
                            // and bit 3 give block 8*2+3+1 = 20.
                            int blockNumber = 8* ((writer == interpreter?transfer.fLocalAddress:transfer.fRemoteAddress) + i)+num + 1;
                            Block targetBlock = writer.fWiringDiagram
                                    .getBlockByNumberExt(
                                            writeBlockType,
                                            blockNumber);
                            if (targetBlock == null) {
                                // only bits without a block in the diagram are copied
                                writer.writeVMBit(writeAddress + i, num, reader.readVMBit(readAddress + i, num));
                                    
                            }
                        }
                    }
                }
                else {
                    
                    // Other block types copy fLength whole bytes of width 1, from readAddress+i to
                    // writeAddress+i.
                    for (int i = 0; i < transfer.fLength; i++) {
                        writer.writeVM(1, writeAddress + i, reader.readVM(1, readAddress + i));
                    }
                }
            } else { // for networkParameter
                // Network-block transfers move one value through readValue and writeValue. In both
                // directions the local data block type is passed as the local range, so it alone
                // decides whether the value is digital or analog. On a read, the local side's own
                // range is also the target range for the write.
                if (op == 0) {
                    // read
                    double value = readValue(transfer.fLocalDataBlockType,
                            transfer.fRemoteDataBlockType,
                            transfer.fRemoteAddress, transfer.fRemoteBitAddress,
                            targetInterpreter);

                    //write
                    writeValue(value, transfer.fLocalDataBlockType,
                            transfer.fLocalDataBlockType,
                            transfer.fLocalAddress, transfer.fLocalBitAddress,
                            interpreter);
                } else {
                    // read
                    double value = readValue(transfer.fLocalDataBlockType,
                            transfer.fLocalDataBlockType,
                            transfer.fLocalAddress, transfer.fLocalBitAddress,
                            interpreter);

                    // write
                    writeValue(value, transfer.fLocalDataBlockType,
                            transfer.fRemoteDataBlockType,
                            transfer.fRemoteAddress, transfer.fRemoteBitAddress,
                            targetInterpreter);
                }
            }
        }
    }

    /**
     * @param value
     * @param localRange
     * @param targetRange
     * @param targetByte
     * @param targetBit
     * @param remoteInterpreter
     */
    public static void writeValue(double value, int localRange, int targetRange,
            int targetByte, int targetBit, Interpreter remoteInterpreter) {
        // The value is digital unless the local range is 21 or 22; in those two cases it is
        // written as an analog word.
        int blockType = -1;
        int blockNumber = -1;

        // the local range decides whether the value is digital or analog
        boolean isDigital = true;
        if (localRange == 22 || localRange == 21) {
            isDigital = false;
        } 

        // is VM
        if (targetRange == 0) {
            // Target range 0 addresses the VM directly. A digital value sets one bit of byte
            // targetByte, and an analog value is truncated to int and written with width 2 at
            // targetByte.
            if (isDigital) {
                remoteInterpreter.writeVMBit(targetByte, targetBit, (int) value);
            } else {
                remoteInterpreter
                        .writeVM(2, targetByte, (int) value);
            }
            return;
        }

        // Block numbers start at 1. A digital target counts eight blocks per byte, so byte 1 bit 2
        // gives block 11. An analog target counts one block per two bytes, so bytes 4 and 5 both
        // give block 3.
        blockType = Global.getBlockTypeByRange(targetRange);

        if (isDigital) {
            blockNumber = targetByte * 8 + targetBit + 1;
        } else {
            blockNumber = targetByte / 2 + 1;
        }

        Block targetBlock = remoteInterpreter.fWiringDiagram
                .getBlockByNumberExt(blockType, blockNumber);
        // A block with a NetworkParameter receives the value as its output, with any nonzero value
        // meaning true for digital. A VM-backed block type with no block in the diagram has the
        // value written into VM at the address from getVMAddress instead. In every other case
        // nothing is written.
        if (targetBlock != null
                && targetBlock.getParameter() instanceof NetworkParameter) {
            NetworkParameter targetParameter = (NetworkParameter) targetBlock
                    .getParameter();
            if (isDigital) {
                targetParameter.setDigitalOutput(value == 0 ? false : true);
            } else {
                targetParameter.setAnalogOutput(value);
            }
        } else if(isIQMBlock(blockType) && targetBlock == null) {
            int localAddress = getVMAddress(targetRange,
                    targetByte, (Logo7) remoteInterpreter.fWiringDiagram.getHardware());
            if(!isDigital) {
                remoteInterpreter.writeVM(2, localAddress, (int) value);
            }
            else {
                remoteInterpreter.writeVMBit(localAddress, targetBit, (int) value);
            }
        } 
    }

    /**
     * @param blockType
     * @return true if the block type is backed by the VM
     */
    public static boolean isIQMBlock(int blockType) {
        // Lists the six block types whose data is kept in the VM; readValue maps ranges 2, 3, 4,
        // 18, 19 and 20 onto exactly these types.
        switch (blockType) {
        case 6:
        case 7:
        case 10:
        case 11:
        case 13:
        case 16:
            return true;
        default:
            return false;
        }
    }

    /**
     * @param localRange
     * @param targetRange
     * @param targetByte
     * @param targetBit
     * @param remoteInterpreter
     */
    private double readValue(int localRange, int targetRange, int targetByte,
            int targetBit, Interpreter remoteInterpreter) {
        int blockType = -1;
        int blockNumber = -1;
        boolean isDigital = true;
        WiringDiagram wd = remoteInterpreter.fWiringDiagram;

        // Range 0 reads the VM directly, and the local range decides the width. An analog read
        // takes the width-2 word at targetByte. A digital read takes one byte and shifts out the
        // bit, so a byte value of 10 with bit 3 gives (10 >> 3) & 1 = 1.
        if (targetRange == 0) {
            
            //for read variable, the data type depends on the local range
            if (localRange == 22 || localRange == 21) {
                return remoteInterpreter
                        .readVM(2, targetByte);
            } else {
                return ((remoteInterpreter.readVM(1, targetByte) >> (targetBit)) & 1);
            }
        }

        // Each other supported range maps to one fixed block type. Ranges 2, 3, 4, 16 and 17 are
        // digital and number blocks eight per byte from 1 (byte 0 bit 5 gives block 6). Ranges 18
        // to 22 are analog and number one block per two bytes (byte 6 gives block 4). Any other
        // range throws IllegalAccessError.
        if (targetRange == 2) {
            blockType = 6;
            blockNumber = targetByte * 8 + targetBit + 1;
        } else if (targetRange == 3) {
            blockType = 7;
            blockNumber = targetByte * 8 + targetBit + 1;
        } else if (targetRange == 4) {
            blockType = 10;
            blockNumber = targetByte * 8 + targetBit + 1;
        } else if (targetRange == 16) {
            blockType = 22;
            blockNumber = targetByte * 8 + targetBit + 1;
        } else if (targetRange == 17) {
            blockType = 27;
            blockNumber = targetByte * 8 + targetBit + 1;
        } else if (targetRange == 18) {
            blockType = 11;
            blockNumber = targetByte / 2 + 1;
            isDigital = false;
        } else if (targetRange == 19) {
            blockType = 13;
            blockNumber = targetByte / 2 + 1;
            isDigital = false;
        } else if (targetRange == 20) {
            blockType = 16;
            blockNumber = targetByte / 2 + 1;
            isDigital = false;
        } else if (targetRange == 21) {
            blockType = 23;
            blockNumber = targetByte / 2 + 1;
            isDigital = false;
        } else if (targetRange == 22) {
            blockType = 28;
            blockNumber = targetByte / 2 + 1;
            isDigital = false;
        } else {
            throw new IllegalAccessError();
        }

        // A missing block reads as 0; an existing block gives 1 or 0 from its binary value, or
        // else its analog value.
        Block targetBlock = wd.getBlockByNumberExt(blockType, blockNumber);
        if (targetBlock != null) {
            if (isDigital) {
                return targetBlock.calculateBinaryValue() ? 1 : 0;
            } else {
                return targetBlock.calculateAnalogValue();
            }
        }
        return 0;
    }

    /**
     * Compares this network configuration with another and marks the
     * difference to the given differences.
     * 
     * @param other
     *            the other NetworkConfiguration
     * @param differences
     *            the differences table
     * @return return true if the two Network configuration are same.
     */
    public boolean compareTo(NetworkConfiguration other,
            DifferenceTableModel differences) {
        // diff stays true while nothing differs. The three buffers form the label, this-side and
        // other-side columns of one table row for all address fields, and each buffer gets the
        // same line breaks so the columns line up.
        boolean diff = true;
        StringBuffer diffStr1 = new StringBuffer("");
        StringBuffer diffStr2 = new StringBuffer("");
        StringBuffer diffStr3 = new StringBuffer("");

        String ethernetStr = Language.getString(
                "extra.ethernet.connections", "Ethernet Connections");
        String notFoundStr = Language.getString("compare.notFound",
                "Not found");

        // address settings
        if (Util.isObjectEqual(fIPAddress, other.getIPAddress()) == false) {
            // The first differing field puts the section heading on its own line, so the value
            // columns start with a newline to stay level with the field label below the heading.
            diffStr1.append(Language.getString(
                    "ethernet.ethernetConfigurePanel.addressPanel",
                    "Module Address"));
            diffStr1.append(":\n");
            diffStr1.append("    ");
            diffStr1.append(Language.getString(
                    "ethernet.ethernetConfigurePanel.ipAddressPanel",
                    "IP Address"));
            diffStr2.append("\n");
            diffStr2.append(fIPAddress);
            diffStr3.append("\n");
            diffStr3.append(other.getIPAddress());
            diff = false;
        }
        if (Util.isObjectEqual(fSubnetMask, other.getSubnetMask()) == false) {
            // Only the first differing field adds the heading; later fields start a new line in
            // all three columns instead.
            if (diff) {
                diffStr1.append(Language.getString(
                        "ethernet.ethernetConfigurePanel.addressPanel",
                        "Module Address"));
                diffStr1.append(":\n");
            } else {
                diffStr1.append("\n");
                diffStr2.append("\n");
                diffStr3.append("\n");
            }
            diffStr1.append("    ");
            diffStr1.append(Language.getString(
                    "ethernet.tcpSettingPanel.columnSubnetmask",
                    "Subnet Mask"));
            diffStr2.append(fSubnetMask);
            diffStr3.append(other.getSubnetMask());
            diff = false;
        }
        if (Util.isObjectEqual(fGateWay, other.getGateWay()) == false) {
            if (diff) {
                diffStr1.append(Language.getString(
                        "ethernet.ethernetConfigurePanel.addressPanel",
                        "Module Address"));
                diffStr1.append(":\n");
            } else {
                diffStr1.append("\n");
                diffStr2.append("\n");
                diffStr3.append("\n");
            }
            diffStr1.append("    ");
            diffStr1.append(Language.getString(
                    "ethernet.tcpSettingPanel.columnGateway", "Gateway"));
            diffStr2.append(fGateWay);
            diffStr3.append(other.getGateWay());
            diff = false;
        }
        // All address differences go into a single row, which is added only if at least one field
        // differs.
        if (!diff) {
            differences.add(diffStr1.toString(), diffStr2.toString(), diffStr3
                    .toString());
        }

        // Connections
        for (int i = 0; i < this.getEthernetConnections().size(); i++) {
            EthernetConnection conn = (EthernetConnection) this
                    .getEthernetConnections().get(i);
            EthernetConnection otherConn = other
                    .getConnectionById(conn.getID());
            if (otherConn == null) {
                differences
                        .add(ethernetStr
                                + " - "
                                + Language
                                        .getString("dialog.options.color.connection",
                                                "Connection") + conn.getID(),
                                "", notFoundStr);
                diff = false;
            } else if (!conn.compareTo(otherConn, differences)) {
                diff = false;
            }
        }
        // This pass only looks for IDs that exist just on the other side and reports them with the
        // not-found text in this side's column; pairs were already compared above.
        for (int j = 0; j < other.getEthernetConnections().size(); j++) {
            EthernetConnection otherConn = (EthernetConnection) other
                    .getEthernetConnections().get(j);
            EthernetConnection conn = this.getConnectionById(otherConn.getID());
            if (conn == null) {
                differences
                        .add(ethernetStr
                                + " - "
                                + Language
                                        .getString("dialog.options.color.connection",
                                                "Connection")
                                + otherConn.getID(), notFoundStr, "");
                diff = false;
            }
        }

        // True only when no address field and no connection differs.
        return diff;
    }

    /**
     * Searches the given vector, not this configuration's list, for the first entry with the ID,
     * and returns null when none matches.
     */
    public EthernetConnection indexOf(Vector<EthernetConnection> conn, int id) {
        EthernetConnection conRet = null;

        for (EthernetConnection each : conn) {
            if (id == each.getID()) {
                return each;
            }
        }
        return conRet;
    }

    /*
     * Deep-copies this NetworkConfiguration
     */
    public NetworkConfiguration deepCopy(Hardware hw) {
        // Copies by writing this configuration to a byte buffer and reading it back through the
        // Storable methods. Only what write stores is copied: connections, addresses and MAC, but
        // not the device ID. The hardware is then set from the argument. On an exception the stack
        // trace is printed, and null is returned if the failure comes before the read finishes.
        NetworkConfiguration config = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(200);
            StorableOutput so = new StorableOutput(outputStream);
            so.writeStorable(this);
            so.close();
            byte[] clipboard = outputStream.toByteArray();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                    clipboard);
            StorableInput si = new StorableInput(inputStream);
            config = (NetworkConfiguration) si.readStorable();
            config.setHardware(hw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /*
     * (non-Javadoc)
     * 
     * @see CH.ifa.draw.util.Storable#read(CH.ifa.draw.util.StorableInput)
     */
    public void read(StorableInput dr) throws IOException {
        // Reads in the exact order write uses: connection count, the connections, IP, mask,
        // gateway, MAC. A count of zero keeps the current vector instead of replacing it.
        int connCnt = dr.readInt();
        // ethernetConnections
        if (connCnt > 0) {
            fEthernetConnections = new Vector<EthernetConnection>(connCnt);
            for (int i = 0; i < connCnt; i++) {
                fEthernetConnections.add(((EthernetConnection) dr
                        .readStorable()));
            }
        }
        fIPAddress = dr.readString();
        fSubnetMask = dr.readString();
        fGateWay = dr.readString();
        fMACAddress = dr.readString();

    }

    /*
     * (non-Javadoc)
     * 
     * @see CH.ifa.draw.util.Storable#write(CH.ifa.draw.util.StorableOutput)
     */
    public void write(StorableOutput dw) {
        // A null vector is written as a count of 0, so read always finds a count.
        if (fEthernetConnections != null) {
            dw.writeInt(fEthernetConnections.size());
            for (EthernetConnection each : fEthernetConnections) {
                dw.writeStorable(each);
            }
        } else {
            dw.writeInt(0);
        }

        dw.writeString(fIPAddress);
        dw.writeString(fSubnetMask);
        dw.writeString(fGateWay);
        dw.writeString(fMACAddress);
    }

    /**
     * add connection to the vector.
     * 
     * @param ethernetConnection
     */
    public void addConnection(EthernetConnection ethernetConnection) {
        // Appends without checking for a duplicate ID.
        this.getEthernetConnections().add(ethernetConnection);
    }

    /**
     * update the connection
     * 
     * @param ethernetConnection
     */
    public void updateConnection(EthernetConnection ethernetConnection) {
        // An entry is replaced only when both its remote IP and its ID match. The replacement goes
        // to the end of the vector, not to the old position. A null remote IP changes nothing.
        String remoteIPAddress = ethernetConnection.getRemoteIP();
        int connectionId = ethernetConnection.getID();
        if (remoteIPAddress != null) {
            Iterator connIterator = fEthernetConnections.iterator();

            while (connIterator.hasNext()) {
                EthernetConnection connection = (EthernetConnection) connIterator
                        .next();
                if (remoteIPAddress.equals(connection.getRemoteIP())
                        && connection.getID() == connectionId) {
                    // The loop stops right after changing the vector, because continuing the
                    // iterator after a structural change would throw
                    // ConcurrentModificationException.
                    fEthernetConnections.removeElement(connection);
                    fEthernetConnections.addElement(ethernetConnection);
                    break;
                }
            }
        }
    }

    /**
     * delete connection from vector
     * 
     * @param remoteIP
     * @param conncectionID
     */
    public void deleteConnection(String remoteIP, int conncectionID) {

        for (EthernetConnection connection : fEthernetConnections) {
            if (remoteIP.equals(connection.getRemoteIP())
                    && connection.getID() == conncectionID) {
                // Removes only the first entry matching both remote IP and ID; the break ends
                // iteration right after the removal for the same reason as in updateConnection.
                fEthernetConnections.removeElement(connection);
                break;
            }
        }
    }

    public WiringDiagram getWiringDiagram() {
        // The cast requires any linked device to be a LogoDevice. Without a linked device, the
        // open views are searched for the diagram whose network info is this very object
        // (identity, not equality), and null is returned if none is open.
        LogoDevice device = (LogoDevice) getDevice();
        if (device != null) {
            return device.getWiringDiagram();
        }
        // else get the corresponding diagram
        Collection views = Application.getInstance().getMdiManager().getViews();
        for (Object viewObj : views) {
            if (viewObj instanceof LogoDrawingView) {
                LogoDrawingView view = (LogoDrawingView) viewObj;
                WiringDiagram wd = view.drawing().getWiringDiagram();
                if (wd.getNetworkInfo() == this) {
                    return wd;
                }
            }
        }
        return null;
    }

    /**
     * Checks that the local addresses of transfers without a network block
     * fit into the ranges of the given hardware.
     * 
     * @param hardware
     * @return true if all addresses are in range
     */
    public boolean checkRangeByHd(Hardware hardware) {
        Vector<EthernetConnection>  ethernetConns = getEthernetConnections();
        Iterator<EthernetConnection>  it = ethernetConns.iterator();
        List<EthernetConnection.Transfer> transfers = new ArrayList<EthernetConnection.Transfer>();
        // Only transfers with no NetworkParameter bound to their connection ID and transfer id are
        // collected for the check.
        WiringDiagram wd = this.getWiringDiagram();
        while(it.hasNext()){
            EthernetConnection ethernetConn = it.next();
            for(EthernetConnection.Transfer trans: ethernetConn.getVMTransactions()){
                NetworkParameter np = EthernetConnectionLineUtil.getNetworkParameter(wd, ethernetConn.getID(), trans.id);
                if(np == null){
                    transfers.add(trans);
                }
            }
        }
        if(transfers.isEmpty()){
            return true;
        }
        // If a property lookup throws, that limit and the ones after it stay 0, and every local
        // address of those types then fails the check.
        int vbLen = 0, mbLen = 0, ibLen = 0, qbLen = 0;
        try {
            vbLen = hardware.getIntProperty("vbAddress");
            mbLen = hardware.getIntProperty("mbAddress");
            ibLen = hardware.getIntProperty("ibAddress");
            qbLen = hardware.getIntProperty("qbAddress");
        }
        catch (Exception e) {

        }
        
        Iterator<EthernetConnection.Transfer> itTrans = transfers.iterator();
        while(itTrans.hasNext()){
            EthernetConnection.Transfer transfer = itTrans.next();
            int address = ((EthernetConnection.Transfer)transfer).fLocalAddress;
            int addressType = ((EthernetConnection.Transfer)transfer).fLocalDataBlockType;
            // Only local data block types 0, 2, 3 and 4 are checked, and the address must be below
            // the matching limit: with a limit of 850, address 849 passes and 850 fails. Other
            // types always pass.
            if(addressType == 0 && address >= vbLen){
                return false;
            }
            if(addressType == 2 && address >= ibLen){
                return false;
            }
            if(addressType == 3 && address >= qbLen){
                return false;
            }
            if(addressType == 4 && address >= mbLen){
                return false;
            }
        }
        return true;
    }

}
