/*
 * Writes a network project into dom4j elements and rebuilds it from the same elements: project
 * properties, devices with their network settings and Ethernet connections, the zoom level, and
 * the figures and connection lines on the drawing. Each store method appends children under a
 * parent element its caller supplies. The matching load method reads the same element and
 * attribute names back, so a name changed on one side must change on the other. Loading is staged:
 * devices come first, and their raw "EthernetConnections" elements are kept in a map by device ID
 * so they can be resolved later against a device map. Figures load in the order device, then
 * terminal, then line, because each later stage looks up figures registered by an earlier one. Two
 * abstract hooks let subclasses write the line type and pick line colours.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.LineConnection;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.AbstractFigure;

import DE.allevel.ad.logo.model.DrawingHistoryEntry;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * This is the base class to create XMLHandler
 * 
 */
public abstract class AbstractNetworkProjectXMLHandler extends NetworkProjectXMLHandlerTemplate
{
    /** The bus line color */
    protected final Color BUS_LINE_COLOR =  new Color(0, 150, 63);


    /**
     * Store project properties to XML file
     * 
     * @param propertiesElement
     *            The parent XML element
     * @param projectName
     *            The current project name
     * @param networkProject
     *            The network project to store
     */
    @Override
    protected void storeProjectPoperties(Element propertiesElement, String projectName,
            NetworkModel networkProject)
    {
        // English locale keeps day and month names in one fixed language whatever the machine's
        // locale is. The pattern matches the layout of Date.toString(), and loadProjectProperties
        // parses with the same pattern, so the two must change together.
        SimpleDateFormat SDF = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        DrawingProperties projectProps = networkProject.getDrawingProperties();

        // Every store appends one history entry, so saving changes the in-memory model as a side
        // effect. The entry is added before the created and changed dates are read.
        projectProps.getDrawingHistory().add(new DrawingHistoryEntry());

        String projName = projectProps.getProjectname();

        // A missing or empty stored name falls back to the caller's name, so "" becomes
        // projectName and "Plant" stays "Plant".
        if (projName == null || projName.equals(""))
        {
            projName = projectName;
        }

        String author = projectProps.getCreator();
        String creationTime = SDF.format(projectProps.getCreated());
        String lastChange = SDF.format(projectProps.getChanged());
        String customer = projectProps.getCustomer();
        String comment = projectProps.getComment();

        // loadProjectProperties looks these children up by exactly these names, including the
        // capitalised "CreationTime" and "LastChange".
        propertiesElement.addElement("name").setText(projName);
        propertiesElement.addElement("author").setText(author);
        propertiesElement.addElement("CreationTime").setText(creationTime);
        propertiesElement.addElement("LastChange").setText(lastChange);
        propertiesElement.addElement("customer").setText(customer);
        propertiesElement.addElement("comment").setText(comment);
    }

    /**
     * Get all the devices on the drawing, excluding unknown devices
     * 
     * @param networkProject the network project
     * @return all the devices list
     * @throws Exception
     */
    @Override
    protected List<EthernetDevice> getAllDevices(NetworkModel networkProject) throws Exception
    {
        // The result holds the in-project devices first, in list order, and then every non-project
        // device.
        List<EthernetDevice> allDevices = new ArrayList<EthernetDevice>();

        List<EthernetDevice> projectDevices = networkProject.getInProjectDeviceList();
        // A null or empty list is skipped, so the result may be empty but is never null.
        if (projectDevices != null && !projectDevices.isEmpty()) {
            for (EthernetDevice device : projectDevices) {
                // Unknown devices are left out. storeConnectionLines skips bus lines that touch
                // them for the same reason, so no written line refers to a device that was not
                // written.
                if (!(device instanceof IUnknownDevice)) {
                    allDevices.add(device);
                }
            }
        }

        List<NonProjectDevice> nonProjectDevices = networkProject.getNonProjectDeviceList();
        if (nonProjectDevices != null && !nonProjectDevices.isEmpty()) {
            allDevices.addAll(nonProjectDevices);
        }

        return allDevices;
    }

    /**
     * Store the figures properties to the XML file
     * 
     * @param figuresElement
     *            The figures parent XML node
     * @param netProject
     *            The network project to be stored
     */
    @Override
    protected void storeFiguresProperties(Element figuresElement, NetworkDrawingEditor netProject)
    {
        int zoomValue = 100;
        NetworkDrawingView netView = netProject.view();
        zoomValue = netView.getZoomManager().getZoom();
        // loadFiguresProperties reads this "properties/Zoom" text back with Integer.valueOf, so it
        // must stay a plain decimal number such as "100".
        Element figuresProperites = figuresElement.addElement("properties");
        figuresProperites.addElement("Zoom").setText(String.valueOf(zoomValue));
    }

    /**
     * Store network device to file
     * 
     * @param device
     *            The network device to be stored
     * @param devicesElement
     *            The devices XML node
     */
    @Override
    protected void storeDevice(EthernetDevice device, Element devicesElement)
    {
        // The "type" attribute decides which object loadDevice creates: codes below 1000 go to the
        // device factory, and exactly 1000 makes a NonProjectDevice.
        Element deviceElement = devicesElement.addElement("Device");

        deviceElement.addAttribute("id", device.getID());
        deviceElement.addAttribute("name", device.getName());
        deviceElement.addAttribute("type", String.valueOf(device.getTypeCode()));

        // The extra attribute is read back only when the stored type equals
        // IEthernetDevice.TYPE_CODE_LOGO8.
        if (device instanceof Logo8Device) {
            storeDynamicNum((Logo8Device) device, deviceElement);
        }

        // NetworkInfo is written for every device because loadNetworkInfo reads IP, Subnet and
        // Gateway without checking that they exist.
        Element networkInfoElement = deviceElement.addElement("NetworkInfo");
        networkInfoElement.addElement("IP").setText(device.getNetworkConfiguration().getIPAddress());
        networkInfoElement.addElement("Subnet").setText(
                device.getNetworkConfiguration().getSubnetMask());
        networkInfoElement.addElement("Gateway").setText(
                device.getNetworkConfiguration().getGateWay());

        // The three branches exclude each other. A LogoDevice stores only a diagram file name, a
        // LogoTDEDevice stores its own settings, and every other device stores its connections
        // and, if it is a NonLogoDevice, its tool link.
        if (device instanceof LogoDevice) {
            String fileName = "";

            // If a drawing is open, the name comes from its file. If not, it comes from the path
            // recorded when the diagram was last saved.
            if (((LogoDevice) device).isDrawingSet()) {
                File diagramFile = ((LogoDevice) device).getDrawing().getFile();
                fileName = diagramFile.getName();
                // Check whether the diagram file is untitled
                if (diagramFile instanceof UntitledFile) {
                    // Get the default extension name
                    String ext = ((LogoDevice) device).getDrawingView().getEditor().getEditorInfo()
                            .getDefaultFileType().getExtension();
                    // An untitled file's name has no extension yet, so the editor's default one is
                    // added: a name "N" with extension "e" is stored as "N.e".
                    fileName = fileName.concat("." + ext);
                }
            } else {
                // Get the saved diagram file path
                String filePath = ((LogoDevice) device).getDiagramFileName();
                // Only the last path segment is kept. With "/" as separator, "/p/D1/a.e" gives
                // "a.e". A path with no separator gives lastIndexOf -1, +1 is 0, and the whole
                // string is kept.
                fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            }

            // Only the bare file name is stored. loadDevice rebuilds the full path as project
            // folder, device ID, file name.
            deviceElement.addAttribute("diagram", fileName);
        } else if (device instanceof LogoTDEDevice) {
            storeTDEDevice((LogoTDEDevice) device, deviceElement);
        } else {
            storeNonLogoDevices(device, deviceElement, networkInfoElement);
        }
    }

    /*
     * Store LogoTDE Device
     */
    private void storeTDEDevice(LogoTDEDevice logoDevice, Element deviceElement) {
        // Each host IP gets its own "hostip" child, and loadTDEDevice appends them back to the
        // list in the same order.
        Element hostIPSettingElement = deviceElement.addElement("hostipsetting");
        for (String strIP : logoDevice.getHostIPSetting().getAvailableHostIPList()) {
            Element hostIPelement =  hostIPSettingElement.addElement("hostip");
            hostIPelement.setText(strIP);
        }

        deviceElement.addElement("charset").setText(Integer.toString(logoDevice.getCharset()));
        deviceElement.addElement("useBMPowerOnScreenSetting").setText(Boolean.toString(logoDevice.isUseBMPowerOnScreenSetting()));
        // The memory array is written as comma-separated decimals, for example {1,2,3} as "1,2,3",
        // and convertToIntArray turns it back into an array.
        deviceElement.addElement("poweronscreen").setText(convertToString(logoDevice.getPowerOnScreenMemory().asArray()));
    }

    private int[] convertToIntArray(String strArray) {
        // This reverses convertToString: "4,5" splits into {"4","5"} and becomes {4,5}. A token
        // that is not an integer, including one with spaces around it, makes parseInt throw
        // NumberFormatException to the caller.
        String[] strs = strArray.split(",");
        int[] result = new int[strs.length];
        for(int i = 0;i<strs.length;i++){
          result[i] = Integer.parseInt(strs[i]);
        }
        return result;
    }

    private String convertToString(int[] array) {
        // The result holds the elements joined by commas, with no comma at the end. An empty array
        // gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]);
            // A comma is added after every element except the last, so {7} gives "7" and {7,8}
            // gives "7,8".
            if (i != (array.length - 1)) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /*
     * Store device having dynamic number
     */
    private void storeDynamicNum(Logo8Device device, Element deviceElement) {
        // Written as a decimal string. loadDevice parses it back with parseInt only for the LOGO8
        // type code.
        deviceElement.addAttribute("dynamicConnectionNumber",
                String.valueOf(device.getNumberDynamicConnection()));
    }

    /*
     * Store Non-Logo Devices
     */
    private void storeNonLogoDevices(EthernetDevice device, Element deviceElement,
            Element networkInfoElement)
    {
        // The connections go under NetworkInfo, not under Device, because loadNetworkInfo looks
        // for "EthernetConnections" there.
        Vector<EthernetConnection> connections = device.getNetworkConfiguration()
                .getEthernetConnections();
        // With no connections, the wrapper element is left out, and the loader treats a missing
        // wrapper as no connections.
        if (connections != null && !connections.isEmpty()) {
            Element connectionElements = networkInfoElement.addElement("EthernetConnections");

            for (EthernetConnection connection : connections) {
                storeNonLogoConnection(connection, connectionElements);
            }
        }

        // Engineering Tool link
        if (device instanceof NonLogoDevice) {
            // Only NonLogoDevice gets a Program element, and loadDevice reads it back only for the
            // same class.
            Element nonLogoPrg = deviceElement.addElement("Program");
            nonLogoPrg
                    .addAttribute("toolPath", ((NonLogoDevice) device).getEngineeringToolLink());
            nonLogoPrg.addAttribute("diagramPath", ((NonLogoDevice) device).getDiagramPath());
        }
    }

    /*
     * Store a connection of non-logo device
     */
    protected void storeNonLogoConnection(EthernetConnection connection, Element connectionElements)
    {
        // The children are written in a fixed order, but createEthernetConnection dispatches on
        // element name, so their order in the file does not matter on load.
        Element connectionElement = connectionElements.addElement("EthernetConnection");

        connectionElement.addElement("connectionID")
                .setText(String.valueOf(connection.getID()));
        connectionElement.addElement("isClient").setText(String.valueOf(connection.isClient()));

        String remoteIp = connection.getRemoteIP();
        // A null value is written as an empty element, not left out. On load an empty element's
        // trimmed text is "", so null comes back as an empty string.
        if (remoteIp != null) {
            connectionElement.addElement("remoteIP").setText(remoteIp);
        } else {
            connectionElement.addElement("remoteIP");
        }
        connectionElement.addElement("stationID").setText(
                String.valueOf(connection.getStationID()));

        String acceptedIp = connection.getAcceptedIP();
        if (acceptedIp != null) {
            connectionElement.addElement("acceptedIP").setText(acceptedIp);
        } else {
            connectionElement.addElement("acceptedIP");
        }

        String remoteDeviceId = connection.getRemoteDeviceId();
        if (remoteDeviceId != null) {
            connectionElement.addElement("remoteDeviceID").setText(remoteDeviceId);
        } else {
            connectionElement.addElement("remoteDeviceID");
        }

        connectionElement.addElement("remoteConnectionID").setText(
                String.valueOf(connection.getRemoteConnectionID()));

        connectionElement.addElement("isSingleDirection").setText(
                String.valueOf(connection.IsSingleDirection()));
        connectionElement.addElement("isDoubleDirection").setText(
                String.valueOf(connection.IsDoubleDirection()));

        // Subclasses can override this to write more child elements. Any name that
        // createEthernetConnection does not recognise is passed to loadAdditionalConnectionProps,
        // so the two hooks must be overridden together.
        storeAdditionalNonLogoConProps(connection, connectionElement);

        // Client connections also store their data transfer info
        if (connection.isClient()) {
            storeDataTransferOfNonLogoDevice(connection, connectionElement);
        }
    }

    /**
     * Store additional connection properties
     * 
     * @param connection
     *            The connection to be stored
     * @param connectionElement
     *            The connection XML node
     */
    protected void storeAdditionalNonLogoConProps(EthernetConnection connection, Element connectionElement)
    {
        // Like the other connection strings, a null TSAP is written as an empty element.
        String localTsap = connection.getLocalTsap();
        if (localTsap != null) {
            connectionElement.addElement("localTSAP").setText(localTsap);
        } else {
            connectionElement.addElement("localTSAP");
        }

        String remoteTsap = connection.getRemoteTsap();
        if (remoteTsap != null) {
            connectionElement.addElement("remoteTSAP").setText(remoteTsap);
        } else {
            connectionElement.addElement("remoteTSAP");
        }
    }

    /**
     * Store unloaded device data transfer information
     * 
     * @param connection
     *            The connection associated with the device
     * @param connectionElement
     *            The connection XML node
     */
    protected void storeDataTransferOfNonLogoDevice(EthernetConnection connection, Element connectionElement)
    {
        // Each transfer becomes one "dataTransfer" child of the connection element, with every
        // field as an attribute. loadDataTransfer matches the attributes by name, so their order
        // is free.
        List<EthernetConnection.Transfer> allTransfers = connection.getVMTransactions();

        if (!allTransfers.isEmpty()) {
            for (EthernetConnection.Transfer transfer : allTransfers) {
                // createEthernetConnection also sees these children in its general pass and passes
                // the name "dataTransfer" to loadAdditionalConnectionProps. The default version
                // ignores that name, and the transfers are read in a separate loop.
                Element transferElement = connectionElement.addElement("dataTransfer");

                int id = transfer.id;
                int operateCode = transfer.fOperateCode;
                int dataUnit = transfer.fDataUnit;
                int localAddress = transfer.fLocalAddress;
                int remoteAddress = transfer.fRemoteAddress;
                int blockAddress = transfer.fBlockAddress;
                int blockByteAddress = transfer.fBlockByteAddress;
                int length = transfer.fLength;
                int localDataBlockType = transfer.fLocalDataBlockType;
                int remoteDataBlockType = transfer.fRemoteDataBlockType;
                int localBitAddress = transfer.fLocalBitAddress;
                int remoteBitAddress = transfer.fRemoteBitAddress;

                transferElement.addAttribute("transferID", String.valueOf(id));
                transferElement.addAttribute("operateCode", String.valueOf(operateCode));
                transferElement.addAttribute("dataUnit", String.valueOf(dataUnit));
                transferElement.addAttribute("localAddress", String.valueOf(localAddress));
                transferElement.addAttribute("remoteAddress", String.valueOf(remoteAddress));
                transferElement.addAttribute("blockAddress", String.valueOf(blockAddress));
                transferElement.addAttribute("blockByteAddress", String.valueOf(blockByteAddress));
                transferElement.addAttribute("length", String.valueOf(length));
                transferElement
                        .addAttribute("localDataBlockType", String.valueOf(localDataBlockType));
                transferElement.addAttribute("remoteDataBlockType",
                        String.valueOf(remoteDataBlockType));
                transferElement.addAttribute("localBitAddress", String.valueOf(localBitAddress));
                transferElement.addAttribute("remoteBitAddress", String.valueOf(remoteBitAddress));

                // remoteUnitId is written only for ModBus connections, and loadDataTransfer
                // accepts it only when the connection being rebuilt reports ModBus at that moment.
                if (connection.isModBusConnection()) {
                    int remoteUnitId = transfer.remoteUnitId;
                    transferElement.addAttribute("remoteUnitId", String.valueOf(remoteUnitId));
                }
            }
        }
    }

    /**
     * Store the device figure to the XML file
     * 
     * @param figuresElement
     *            The figures XML root tag
     * @param netDrawing
     *            The network drawing
     * @param device
     *            The device whose figure is stored
     */
    @Override
    protected void storeDeviceFigure(Element figuresElement, NetworkDrawing netDrawing,
            EthernetDevice device)
    {
        // loadFigures sorts figures by this "type": 1000 is a terminal figure, other values of 100
        // or more are device figures, and anything below 100 is treated as a line.
        Element figureElement = figuresElement.addElement("Figure");
        figureElement.addAttribute("type", String.valueOf(device.getTypeCode()));
        figureElement.addAttribute("deviceId", device.getID());
        String positionValue = getPositionValueOfDevice(netDrawing, device);
        figureElement.addAttribute("position", positionValue);
    }

    private String getPositionValueOfDevice(NetworkDrawing netDrawing, EthernetDevice device)
    {
        String positionValue = null;
        // Non-project devices are found through a separate drawing lookup, and their position
        // comes from the figure's location, not from a display box.
        if (device instanceof NonProjectDevice) {
            positionValue = getPositionValueOfTerminalDevice(netDrawing, device);
        } else {
            positionValue = getPositionValueOfEthernetDevice(netDrawing, device);
        }
        return positionValue;
    }

    private String getPositionValueOfEthernetDevice(NetworkDrawing netDrawing, EthernetDevice device)
    {
        // The text is only appended after both lookups succeed, so the result is either "x,y" or
        // "" on failure. For a box at (120,40) it is "120,40". An empty position later makes
        // parseDevicePosition throw, and loadDeviceFigure logs that and skips the figure.
        StringBuffer positionValue = new StringBuffer("");
        try {
            DeviceFigure deviceFigure = netDrawing.getDeviceFigure(device);
            Rectangle displayBox = deviceFigure.getDisplayBox();

            int x = displayBox.x;
            int y = displayBox.y;

            positionValue.append(String.valueOf(x));
            positionValue.append(",");
            positionValue.append(String.valueOf(y));
        } catch (Exception exp) {
            exp.printStackTrace();
            Log.println(Language.getString("error.saveNetwork.position",
                    "Get position value of device failed.", device.getID()));
        }
        return positionValue.toString();
    }

    private String getPositionValueOfTerminalDevice(NetworkDrawing netDrawing,
            EthernetDevice device)
    {
        StringBuffer positionValue = new StringBuffer("");
        try {
            NonProjectDeviceFigure terminalFigure = netDrawing
                    .getNonProjectDeviceFigure(device);
            // The figure's location gives the same "x,y" form as device figures, so
            // parseDevicePosition reads both kinds the same way.
            Point p = terminalFigure.getLocation();
            int x = p.x;
            int y = p.y;
            positionValue.append(String.valueOf(x));
            positionValue.append(",");
            positionValue.append(String.valueOf(y));
        } catch (Exception exp) {
            exp.printStackTrace();
            Log.println(Language.getString("error.saveNetwork.position",
                    "Get position value of device failed.", device.getID()));
        }
        return positionValue.toString();
    }

    /**
     * Store connection lines to the XML file
     * 
     * @param netDrawing
     *            The network drawing
     * @param figuresElement
     *            The figures XML root tag
     */
    @Override
    protected void storeConnectionLines(NetworkDrawing netDrawing, Element figuresElement)
    {
        // This walks every figure in the drawing. Only the two connection classes below are
        // written, and all other figures are passed over here.
        FigureEnumeration figuresEnum = netDrawing.figures();

        while (figuresEnum.hasMoreElements()) {
            Figure figure = figuresEnum.nextFigure();
            Element figureElement = null;

            if (figure instanceof FixedElbowConnectionNet) {
                figureElement = figuresElement.addElement("Figure");
                boolean isEditable = ((FixedElbowConnectionNet) figure).isEditable();
                // This branch does not set the "type" attribute. loadFigures parses "type" on
                // every Figure element, and loadLineFigure rebuilds a net line only for 51, 53, 54
                // or 55, so the hook has to supply one of those for the line to come back.
                storeConnectionLineType(figureElement, (FixedElbowConnectionNet) figure);

                // Editable lines are stored with line type 1, non-editable ones with 0
                int lineType = 1;
                if (!isEditable) {
                    lineType = 0;
                }

                // isLineEditable reads this back: only "0" means not editable, and any other value
                // or a missing attribute means editable.
                figureElement.addAttribute("lineType", String.valueOf(lineType));
                storeConnectionLine((LineConnection) figure, figureElement);

            } else if (figure instanceof FixedElbowConnectionBus) {
                // Both ends of a bus line are cast to EthernetPortFigure to reach their devices,
                // for the unknown-device check below.
                IEthernetDevice startDevice = ((EthernetPortFigure) ((LineConnection) figure)
                        .start().owner()).getDevice();
                IEthernetDevice endDevice = ((EthernetPortFigure) ((LineConnection) figure)
                        .end().owner()).getDevice();

                // A bus line that touches an unknown device is not written, matching
                // getAllDevices, which leaves such devices out.
                if (!(startDevice instanceof IUnknownDevice) && !(endDevice instanceof IUnknownDevice)) {
                    figureElement = figuresElement.addElement("Figure");
                    // "52" is the code that loadLineFigure sends to loadBusLine.
                    figureElement.addAttribute("type", "52");
                    storeConnectionLine((LineConnection) figure, figureElement);
                }
            }
        }
    }


    /**
     * Store connection line type value.
     * @param figureElement the figure element
     * @param connectionLine connection line
     */
    protected abstract void storeConnectionLineType(Element figureElement,
            FixedElbowConnectionNet connectionLine);

    private boolean getUnloadedConnectionLine(FixedElbowConnectionNet connectionLine)
    {
        DeviceConnector startConnector = ((DeviceIfcFigure) connectionLine.start().owner())
                .getDeviceConnector();
        DeviceConnector endConnector = ((DeviceIfcFigure) connectionLine.end().owner())
                .getDeviceConnector();
        EthernetDevice startDevice = startConnector.getOwner();
        EthernetDevice endDevice = endConnector.getOwner();

        return true;
    }

    private void storeConnectionLine(LineConnection connectionFigure, Element figureElement)
    {
        try {
            // The start end's connector is written before the end's. loadNetLine takes the first
            // Connector as the "from" end and the last as the "to" end, so this order sets the
            // line's direction.
            Figure startOwner = connectionFigure.start().owner();
            storeLineConector(startOwner, figureElement);

            Figure endOwner = connectionFigure.end().owner();
            storeLineConector(endOwner, figureElement);

            // Bend points are written in path order, and loadNetLine and loadBusLine add them back
            // in that order.
            Enumeration<Point> pointsEnum = connectionFigure.points();
            storeLinePoints(pointsEnum, figureElement);
        } catch (Exception exp) {
            // A failure part way through is logged. Any Connector or Points elements already added
            // stay in the figure element.
            exp.printStackTrace();
            Log.println(Language.getString("error.saveNetwork.connectionLine"));
        }
    }

    private void storeLineConector(Figure owner, Element figureElement)
    {
        // An interface end writes device ID and connector index. A port end writes only the device
        // ID, and writes nothing when the device is a PCDevice. So a bus line from the PC gets a
        // single Connector, for the other device, and loadBusLine reads it as the last connector.
        if (owner instanceof DeviceIfcFigure) {
            DeviceConnector startConnector = ((DeviceIfcFigure) owner).getDeviceConnector();
            storeLineConnector(startConnector, figureElement);
        } else if (owner instanceof EthernetPortFigure) {
            IEthernetDevice device = ((EthernetPortFigure) owner).getDevice();

            if (!(device instanceof PCDevice)) {
                Element connectorElement = figureElement.addElement("Connector");
                connectorElement.addAttribute("deviceId", device.getID());
            }
        }
    }

    private void storeLineConnector(DeviceConnector connector, Element figureElement)
    {
        EthernetDevice device = connector.getOwner();
        String deviceID = device.getID();
        // The connector's position within its device is written as "index". On load, loadNetLine
        // parses it as a connection ID and passes it to getDeiveIfcFigureBaseOnConnectionId.
        int connectorIndex = device.getDeviceConnectorIndex(connector);

        Element connectorElement = figureElement.addElement("Connector");
        connectorElement.addAttribute("deviceId", deviceID);
        connectorElement.addAttribute("index", String.valueOf(connectorIndex));
    }

    private void storeLinePoints(Enumeration<Point> pointsEnum, Element figureElement)
    {
        // A null enumeration writes no Points element at all. parseLinePoints then returns an
        // empty list.
        if (pointsEnum != null) {
            Element pointsElement = figureElement.addElement("Points");

            while (pointsEnum.hasMoreElements()) {
                Point point = pointsEnum.nextElement();

                Element pointElement = pointsElement.addElement("Point");
                pointElement.addAttribute("x", String.valueOf(point.x));
                pointElement.addAttribute("y", String.valueOf(point.y));
            }
        }
    }

    /**
     * Load the network project properties from the XML file
     * 
     * @param projectPropsElement
     *            The project properties XML parent node
     * @param netDrawing
     *            The network drawing to loadNetworkDrawing
     */
    @Override
    protected void loadProjectProperties(Element projectPropsElement, NetworkDrawing netDrawing)
    {
        // Must use the same pattern and locale as storeProjectPoperties, or dates written there
        // will not parse here.
        SimpleDateFormat SDF = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        Date date = new Date();
        String projName = "";
        String author = "";
        String customer = "";
        String comment = "";
        // Both times default to the current time in Date.toString() form, which this pattern can
        // parse. A file without these elements therefore gets "now" for both dates.
        String creationTime = date.toString();
        String lastChange = date.toString();

        Element projNameElement = projectPropsElement.element("name");
        Element authorElement = projectPropsElement.element("author");
        Element customerElement = projectPropsElement.element("customer");
        Element commentElement = projectPropsElement.element("comment");
        Element createionTimeElement = projectPropsElement.element("CreationTime");
        Element lastChangeElement = projectPropsElement.element("LastChange");

        // Each missing element leaves its field at the default, "" for the text fields.
        if (projNameElement != null) {
            projName = projNameElement.getText();
        }
        if (authorElement != null) {
            author = authorElement.getText();
        }
        if (customerElement != null) {
            customer = customerElement.getText();
        }
        if (commentElement != null) {
            comment = commentElement.getText();
        }

        if (createionTimeElement != null) {
            creationTime = createionTimeElement.getText();
        }

        if (lastChangeElement != null) {
            lastChange = lastChangeElement.getText();
        }

        NetworkModel wdNet = netDrawing.getNetworkModel();
        DrawingProperties wdNetDrawingProps = wdNet.getDrawingProperties();

        wdNetDrawingProps.setProjectname(projName);
        wdNetDrawingProps.setCreator(author);
        wdNetDrawingProps.setCustomer(customer);
        wdNetDrawingProps.setComment(comment);

        // The history is rebuilt with exactly two entries: index 0 holds the creation time and
        // index 1 the last change.
        DrawingHistoryEntry firstHistoryProps = new DrawingHistoryEntry();
        DrawingHistoryEntry secondHistoryProps = new DrawingHistoryEntry();

        // The history is cleared only after both dates have parsed. If either one throws
        // ParseException, the existing history is left as it was and only the stack trace is
        // printed.
        try {
            firstHistoryProps.setChangeDate(SDF.parse(creationTime));
            secondHistoryProps.setChangeDate(SDF.parse(lastChange));
            wdNetDrawingProps.getDrawingHistory().clear();
            wdNetDrawingProps.getDrawingHistory().add(0, firstHistoryProps);
            wdNetDrawingProps.getDrawingHistory().add(1, secondHistoryProps);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load the network figures properties from the XML file
     * 
     * @param figuresPropsElement
     *            The figures properties XML parent node
     * @param comfortNet
     *            The network drawing editor to loading
     */
    @Override
    protected void loadFiguresProperties(Element figuresPropsElement, NetworkDrawingEditor comfortNet)
    {
        // A null properties element leaves the view's zoom unchanged.
        if (figuresPropsElement != null) {
            String zoomValue = "100";
            zoomValue = figuresPropsElement.element("Zoom").getText();
            NetworkDrawingView netView = comfortNet.view();
            // The text must be a decimal integer. Anything else makes Integer.valueOf throw
            // NumberFormatException to the caller.
            netView.getZoomManager().setZoom(Integer.valueOf(zoomValue));
        }
    }

    /**
     * Load a single device from the devices XML root.
     * 
     * @param deviceElement
     *            The device XML node
     * @param wdNet
     *            The network model to create the device
     * @param projectPath
     *            The current project file path
     */
    @Override
    protected EthernetDevice loadDevice(Element deviceElement, NetworkModel wdNet,
            String projectPath, Map<String, Element> ethernetConnectionsElements,
            ProgressListener progressListener)
    {
        EthernetDevice device = null;
        try {
            // Codes below 1000 go to the factory, and 1000 makes a NonProjectDevice. Any larger
            // code leaves device null, so the next dereference throws inside this try; the error
            // is logged and null is returned.
            int deviceType = (int) Integer.valueOf(deviceElement.attributeValue("type"));
            if (deviceType < 1000) {
                device = EthernetDevice.createDevice(deviceType);
            }  else if (deviceType == 1000) {
                device = new NonProjectDevice();
            }

            // The cast assumes the LOGO8 type code creates a LogoDevice. The count is set only
            // when the attribute exists.
            if (deviceType == IEthernetDevice.TYPE_CODE_LOGO8) {
                String dynamicNumStr = deviceElement.attributeValue("dynamicConnectionNumber");
                if (dynamicNumStr != null) {
                    ((LogoDevice) device).setNumberDynamicConnection(Integer
                            .parseInt(dynamicNumStr));
                }
            }

            device.setID(deviceElement.attributeValue("id"));
            String deviceName = deviceElement.attributeValue("name");
            device.setName(deviceName);

            if (device instanceof LogoDevice) {
                String diagramName = deviceElement.attributeValue("diagram");
                progressListener.setNote(diagramName);

                // The path is rebuilt from parts. With "/" as separator, projectPath "/p", ID "D1"
                // and diagram "a.e" give "/p/D1/a.e".
                String projectFolder = projectPath.concat(File.separator);
                String diagramFileName = projectFolder
                        .concat(device.getID()).concat(File.separator).concat(diagramName);

                // The stored name is joined to the folder without checks, so a name such as
                // "../../x" could point elsewhere. A path that does not resolve under the project
                // folder raises IOException. The catch below logs it, and the device is returned
                // without a diagram path or network settings.
                if (!isInsideFolder(projectFolder, diagramFileName)) {
                    throw new IOException("Diagram file is outside the project folder: "
                            + diagramFileName);
                }

                ((LogoDevice) device).setDiagramFileName(diagramFileName);
            } else if (device instanceof LogoTDEDevice) {
                loadTDEDevice((LogoTDEDevice) device, deviceElement);
            }

            // NetworkInfo is treated as required. A missing element fails inside loadNetworkInfo
            // and is caught and logged below.
            Element networkInfoElement = deviceElement.element("NetworkInfo");
            loadNetworkInfo(device, networkInfoElement, ethernetConnectionsElements);

            if (device instanceof NonLogoDevice) {
                Element toolInfoElement = deviceElement.element("Program");
                loadEngineerToolInfo((NonLogoDevice) device, toolInfoElement);
            }
        } catch (Exception exp) {
            // Any failure is logged and the device is returned as far as it was built. It may be
            // null, or a device with only some fields set.
            exp.printStackTrace();
            Log.println(Language.getString("error.loadNetwork.device"));
        }
        return device;
    }

    /*
     * Check whether the file path lies inside the given folder
     */
    private static boolean isInsideFolder(String folderPath, String filePath) throws IOException
    {
        // getCanonicalPath resolves "." and ".." segments and can throw IOException, which the
        // caller's try catches.
        String base = new File(folderPath).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        // A trailing separator is added so that a sibling folder sharing a prefix does not match:
        // base "/proj" becomes "/proj/", and "/proj2/x" is rejected. The folder itself is not
        // inside itself.
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(basePrefix);
    }

    /*
     * Load Logo TDE Device
     */
    private void loadTDEDevice(LogoTDEDevice logoDevice, Element deviceElement) {
        // Each of these elements is optional, and a missing one leaves the device's current value.
        Element hostIPSettingElement = deviceElement.element("hostipsetting");
        if (hostIPSettingElement != null) {
            Iterator hostIPelementIt = hostIPSettingElement.elements("hostip").iterator();
            Element hostIPelement;
            while (hostIPelementIt.hasNext()) {
                hostIPelement = (Element) hostIPelementIt.next();
                if (hostIPelement.getText() != null && hostIPelement.getText() != "") {
                    // Host IPs are added to the device's existing list without clearing it first,
                    // and duplicates are kept.
                    logoDevice.getHostIPSetting().getAvailableHostIPList().add(hostIPelement.getText());
                }
            }
        }
        Element charSetElement = deviceElement.element("charset");
        if (charSetElement != null && charSetElement.getText() != null && charSetElement.getText()!="") {
            logoDevice.setCharset(Integer.parseInt(charSetElement.getText()));
        }
        Element useBMElement = deviceElement.element("useBMPowerOnScreenSetting");
        if (useBMElement != null && useBMElement.getText() != null && useBMElement.getText()!="") {
            logoDevice.setUseBMPowerOnScreenSetting(Boolean.parseBoolean(useBMElement.getText()));
        }
        Element powerOnScreenElement = deviceElement.element("poweronscreen");
        if (powerOnScreenElement != null && powerOnScreenElement.getText() != null && powerOnScreenElement.getText() !="") {
            // Parsed with convertToIntArray. A bad token throws, and loadDevice catches and logs
            // it.
            int[] memData = convertToIntArray(powerOnScreenElement.getText());
            logoDevice.getPowerOnScreenMemory().put(memData);
        }
    }

    /*
     * Load the network information of device
     */
    private void loadNetworkInfo(EthernetDevice device, Element networkInfoElement,
            Map<String, Element> ethernetConnectionsElements)
    {
        // All three children are read without null checks, so each must exist.
        String subnet = networkInfoElement.element("Subnet").getText();
        String gate = networkInfoElement.element("Gateway").getText();
        String ip = networkInfoElement.element("IP").getText();

        NetworkConfiguration networkInfo = device.getNetworkConfiguration();
        networkInfo.setIPAddress(ip);
        networkInfo.setGateWay(gate);
        networkInfo.setSubnetMask(subnet);

        // A LogoDevice's connections are never taken from the file. For other devices the raw
        // element is stored under the device ID for loadEthernetConnections. A second device with
        // the same ID replaces the earlier entry.
        if (!(device instanceof LogoDevice)) {
            Element connectionsElement = networkInfoElement.element("EthernetConnections");
            if (connectionsElement != null) {
                ethernetConnectionsElements.put(device.getID(), connectionsElement);
            }
        }
    }

    /*
     * Load the engineering tool link
     */
    private void loadEngineerToolInfo(NonLogoDevice nonLogoDevice, Element toolInfoElement)
    {
        // Only "toolPath" and "diagramPath" are read. Other attributes are ignored, and a missing
        // one leaves the device's value as it was.
        List<Attribute> attributes = toolInfoElement.attributes();

        for (Attribute attribute : attributes) {
            String attributeName = attribute.getName();

            if ("toolPath".equals(attributeName)) {
                String toolPath = attribute.getValue();
                if (toolPath != null) {
                    nonLogoDevice.setEngineeringToolLink(toolPath);
                }
            } else if ("diagramPath".equals(attributeName)) {
                String diagramPath = attribute.getValue();
                if (diagramPath != null) {
                    nonLogoDevice.setDiagramPath(diagramPath);
                }
            }
        }
    }

    /**
     * Load ethernet connections
     * 
     * @param ethernetConnectionsElement
     *            The ethernet connections XML node
     * @param deviceId
     *            The device Id
     */
    @Override
    protected  void loadEthernetConnections(Element ethernetConnectionsElement, String deviceId,
            Map<String, EthernetDevice> devicesMap) 
    {
        // Each connection is loaded on its own. One that fails is logged inside
        // loadEthernetConnection, and the rest still load.
        Iterator ethernetConnectionElementIt = ethernetConnectionsElement
                .elementIterator("EthernetConnection");
        while (ethernetConnectionElementIt.hasNext()) {
            Element ethernetConnectionElement = (Element) ethernetConnectionElementIt.next();
            loadEthernetConnection(ethernetConnectionElement, deviceId, devicesMap);
        }
    }

    /*
     * Load ethernet connection
     */
    private void loadEthernetConnection(Element ethernetConnectionElement, String deviceId,
            Map<String, EthernetDevice> devicesMap)
    {
        try {
            // If deviceId is not in the map, device is null and the addConnection call throws.
            // That error is caught, logged, and the connection is dropped.
            EthernetDevice device = devicesMap.get(deviceId);

            EthernetConnection ethernetConnection = createEthernetConnection(
                    ethernetConnectionElement, device, devicesMap);

            // The connection is added to the device only after it is fully built, so a failed
            // parse adds nothing.
            device.getNetworkConfiguration().addConnection(ethernetConnection);
        } catch (Exception exp) {
            exp.printStackTrace();
            Log.println(Language.getString("error.loadNetwork.connection"));
        }
    }

    /*
     * Create connection base on the connection element
     */
    private EthernetConnection createEthernetConnection(Element ethernetConnectionElement,
            EthernetDevice nonLogoDevice, Map<String, EthernetDevice> devicesMap)
    {
        EthernetConnection ethernetConnection = new EthernetConnection();

        // Every child element is visited in file order and dispatched by name. Names not matched
        // here go to loadAdditionalConnectionProps, so subclasses can read their own fields.
        Iterator connectionElementIt = ethernetConnectionElement.elementIterator();
        EthernetDevice remoteDevice = null;
        while (connectionElementIt.hasNext()) {
            Element connectionElement = (Element) connectionElementIt.next();
            String nodeName = connectionElement.getName();
            String nodeValue = connectionElement.getTextTrim();

            if (nodeValue != null) {
                if ("connectionID".equals(nodeName)) {
                    // Integer.valueOf on an empty or non-numeric text throws
                    // NumberFormatException. The whole connection is then dropped by
                    // loadEthernetConnection's catch.
                    ethernetConnection.setID(Integer.valueOf(nodeValue));
                } else if ("isClient".equals(nodeName)) {
                    ethernetConnection.setClient(Boolean.valueOf(nodeValue));
                } else if ("remoteIP".equals(nodeName)) {
                    ethernetConnection.setRemoteIP(nodeValue);
                } else if ("stationID".equals(nodeName)) {
                    ethernetConnection.setStationID(Integer.valueOf(nodeValue));
                } else if ("acceptedIP".equals(nodeName)) {
                    ethernetConnection.setAcceptedIP(nodeValue);
                } else if ("remoteDeviceID".equals(nodeName)) {
                    // The remote device is looked up by ID in the same map. An unknown or empty ID
                    // gives null, and null is stored as the remote device.
                    remoteDevice = devicesMap.get(nodeValue);
                    ethernetConnection.setRemoteDevice(remoteDevice);
                } else if ("remoteConnectionID".equals(nodeName)) {
                    int remoteConnectionId = Integer.valueOf(nodeValue);
                    ethernetConnection.setRemoteConnectionID(remoteConnectionId);
                } else if ("isSingleDirection".equals(nodeName)) {
                    ethernetConnection.setSingleDirection(Boolean.valueOf(nodeValue));
                } else if ("isDoubleDirection".equals(nodeName)) {
                    ethernetConnection.setDoubleDirection(Boolean.valueOf(nodeValue));
                } else {
                    loadAdditionalConnectionProps(ethernetConnection, nodeName, nodeValue);
                }
            }
        }

        // Data transfer
        Iterator dataTransfersElementIt = ethernetConnectionElement.elementIterator("dataTransfer");
        // Transfers are read after the scalar fields, so isClient and the other fields are already
        // set when loadDataTransfer runs.
        while (dataTransfersElementIt.hasNext()) {
            Element dataTransferElement = (Element) dataTransfersElementIt.next();
            loadDataTransfer(ethernetConnection, dataTransferElement);
        }

        return ethernetConnection;
    }

    /**
     * Load additional connection properties
     * 
     * @param ethernetConnection
     *            The connection to be loaded
     * @param nodeName
     *            The property key
     * @param nodeValue
     *            The property value
     */
    protected void loadAdditionalConnectionProps(EthernetConnection ethernetConnection,
            String nodeName, String nodeValue)
    {
        if ("localTSAP".equals(nodeName)) {
            ethernetConnection.setLocalTsap(nodeValue);
        } else if ("remoteTSAP".equals(nodeName)) {
            ethernetConnection.setRemoteTsap(nodeValue);
        }
    }

    /*
     * Load data transfer
     */
    private void loadDataTransfer(EthernetConnection ethernetConnection, Element dataTransferElement)
    {
        List<Attribute> attributes = dataTransferElement.attributes();
        // Any attribute left out keeps a default: -1 for the numeric fields, and 0 for the two bit
        // addresses.
        int operateCode = -1;
        int dataUnit = -1;
        int localAddress = -1;
        int remoteAddress = -1;
        int localDataBlockType = -1;
        int blockAddress = -1;
        int remoteDataBlockType = -1;
        int blockByteAddress = -1;
        int length = -1;
        int localBitAddress = 0;
        int remoteBitAddress = 0;

        int id = -1;
        int remoteUnitId = -1;

        for (Attribute attribute : attributes) {
            String attributeName = attribute.getName();
            String attributeValue = attribute.getValue();

            if (attributeValue != null) {
                if ("operateCode".equals(attributeName)) {
                    operateCode = Integer.valueOf(attributeValue);
                } else if ("dataUnit".equals(attributeName)) {
                    dataUnit = Integer.valueOf(attributeValue);
                } else if ("localAddress".equals(attributeName)) {
                    localAddress = Integer.valueOf(attributeValue);
                } else if ("remoteAddress".equals(attributeName)) {
                    remoteAddress = Integer.valueOf(attributeValue);
                } else if ("localDataBlockType".equals(attributeName)) {
                    localDataBlockType = Integer.valueOf(attributeValue);
                } else if ("blockAddress".equals(attributeName)) {
                    blockAddress = Integer.valueOf(attributeValue);
                } else if ("remoteDataBlockType".equals(attributeName)) {
                    remoteDataBlockType = Integer.valueOf(attributeValue);
                } else if ("blockByteAddress".equals(attributeName)) {
                    blockByteAddress = Integer.valueOf(attributeValue);
                } else if ("length".equals(attributeName)) {
                    length = Integer.valueOf(attributeValue);
                } else if ("localBitAddress".equals(attributeName)) {
                    localBitAddress = Integer.valueOf(attributeValue);
                } else if ("remoteBitAddress".equals(attributeName)) {
                    remoteBitAddress = Integer.valueOf(attributeValue);
                } else if ("transferID".equals(attributeName)) {
                    id = Integer.valueOf(attributeValue);
                } else if ("remoteUnitId".equals(attributeName)
                        && ethernetConnection.isModBusConnection()) {
                    remoteUnitId = Integer.valueOf(attributeValue);
                }
            }
        }

        // The constructor takes its values by position in a different order from the attributes:
        // id, operateCode, dataUnit, localAddress, localBitAddress, localDataBlockType, an empty
        // string, remoteAddress, blockAddress, blockByteAddress, remoteBitAddress,
        // remoteDataBlockType, length. Reordering the arguments would silently mix up fields.
        EthernetConnection.Transfer transfer = new EthernetConnection.Transfer(id, operateCode, dataUnit,
                localAddress, localBitAddress, localDataBlockType, "", remoteAddress, blockAddress,
                blockByteAddress, remoteBitAddress, remoteDataBlockType, length);

        // -1 marks "not read". A stored value of -1 also leaves the transfer's own remoteUnitId
        // untouched.
        if (remoteUnitId != -1) {
            transfer.remoteUnitId = remoteUnitId;
        }

        ethernetConnection.addVMTransaction(transfer);
    }

    /**
     * Load figures to network drawing.
     * @param netDrawing The specific network drawing
     * @param devicesMap  The devices
     * @param figuresElement  The XML nodes
     */
    @Override
    protected void loadFigures(NetworkDrawing netDrawing, Map<String, EthernetDevice> devicesMap,
            Element figuresElement)
    {
        if (figuresElement != null) {
            // One pass sorts the elements by type. Only device figures are created right away;
            // terminals and lines are kept for later passes.
            Iterator figureElementIt = figuresElement.elementIterator("Figure");

            List<Element> lineFigureElements = new ArrayList<Element>();
            List<Element> terminalElements = new ArrayList<Element>();
            Map<String, Figure> deviceFiguresMap = new HashMap<String, Figure>();

           // Load device figures
            while (figureElementIt.hasNext()) {
                Element figureElement = (Element) figureElementIt.next();
                // Every Figure element must have a numeric "type". A missing or bad one throws out
                // of this method, since the loop has no try.
                int figureType = Integer.valueOf(figureElement.attributeValue("type"));

                // For example, type 1000 is held back as a terminal, a line code such as 52 goes
                // to the line list, and any other value of 100 or more is loaded now.
                if (figureType >= 100 && figureType != 1000) {
                    loadDeviceFigure(figureElement, devicesMap, netDrawing, deviceFiguresMap);
                }  else if (figureType == 1000) {
                    terminalElements.add(figureElement);
                } else {
                    lineFigureElements.add(figureElement);
                }
            }

            // Load terminal devices
            for (Element terminalElement : terminalElements) {
                // Terminals load after all device figures because each one is attached to an
                // interface of its remote device's figure, found in deviceFiguresMap.
                loadDeviceFigure(terminalElement, devicesMap, netDrawing, deviceFiguresMap);
            }

            // Load line figures
            for (Element lineFigureElement : lineFigureElements) {
                String figureType = lineFigureElement.attributeValue("type");
                // Lines load last because both of their ends look up figures already in
                // deviceFiguresMap.
                loadLineFigure(lineFigureElement, deviceFiguresMap, netDrawing, figureType);
            }
        }
    }

    /*
     * Load a single device figure
     */
    private AbstractFigure loadDeviceFigure(Element figureElement,
            Map<String, EthernetDevice> devicesMap, NetworkDrawing netDrawing,
            Map<String, Figure> deviceFiguresMap)
    {
        AbstractFigure deviceFigure = null;
        try {
            // The attributes are found by name. If deviceId or position is missing, no figure is
            // made and null is returned.
            List<Attribute> attributes = figureElement.attributes();
            String deviceId = null;
            String positionValue = null;
            for (Attribute attribute : attributes) {
                String attributeName = attribute.getName();

                if ("deviceId".equals(attributeName)) {
                    deviceId = attribute.getValue();
                } else if ("position".equals(attributeName)) {
                    positionValue = attribute.getValue();
                }
            }

            if (deviceId != null && positionValue != null) {
                EthernetDevice device = devicesMap.get(deviceId);
                deviceFigure = createDeviceFigure(device, positionValue, deviceFiguresMap);
                // Each figure is inserted through its constraint, and the drawing is refreshed
                // after every figure, not once at the end.
                deviceFigure.getConstraint().insert(netDrawing);
                netDrawing.forceUpdate();
            }

        } catch (Exception exp) {
            // A failure logs one message and returns null, and the other figures keep loading.
            exp.printStackTrace();
            Log.println(Language.getString("error.loadNetwork.deviceFigure"));
        }

        return deviceFigure;
    }

    /*
     * Create a device figure
     */
    private AbstractFigure createDeviceFigure(EthernetDevice device, String positionValue,
            Map<String, Figure> deviceFiguresMap)
    {
        // The parsed position is used only for DeviceFigure. NonProjectDeviceFigure is built from
        // its remote interface figure instead.
        Point devicePosition = parseDevicePosition(positionValue);
        AbstractFigure deviceFigure = null;
        if (device instanceof NonProjectDevice) {
            DeviceIfcFigure ifcFigure = getIfcFigureOfNonProjectDeviceFigure(
                    (NonProjectDevice) device, deviceFiguresMap);
            deviceFigure = new NonProjectDeviceFigure((NonProjectDevice) device, ifcFigure);
        } else {
            deviceFigure = new DeviceFigure(device, devicePosition);
        }
        // The figure is registered under its device ID so that terminals and lines can find it
        // later. An existing entry with the same ID is replaced.
        deviceFiguresMap.put(device.getID(), deviceFigure);

        return deviceFigure;
    }

    /*
     * Get the device interface figure of non-project device
     */
    private DeviceIfcFigure getIfcFigureOfNonProjectDeviceFigure(NonProjectDevice nonProjectDevice,
            Map<String, Figure> deviceFiguresMap)
    {
        // Only the first connection is used. The device must have had its connections loaded
        // already, and an empty list throws, which loadDeviceFigure logs.
        EthernetConnection connection = nonProjectDevice.getNetworkConfiguration()
                .getEthernetConnections().get(0);
        String remoteDeviceId = connection.getRemoteDeviceId();
        int remoteConnId = connection.getRemoteConnectionID();

        // The remote device's figure must already be in the map. That is why terminal figures wait
        // for the device pass in loadFigures.
        return getDeiveIfcFigureBaseOnConnectionId(
                (DeviceFigure) deviceFiguresMap.get(remoteDeviceId), remoteConnId);
    }

    /*
     * Parse device position
     */
    private Point parseDevicePosition(String positionValue)
    {
        // Splits at the first comma: "120,40" gives (120,40). With no comma, indexOf returns -1
        // and substring throws; the caller catches and logs it.
        int divisionIndex = positionValue.indexOf(",");
        String strX = positionValue.substring(0, divisionIndex);
        String strY = positionValue.substring(divisionIndex + 1);

        int x = Integer.valueOf(strX);
        int y = Integer.valueOf(strY);
        return new Point(x, y);
    }

    /*
     * Load line figure
     */
    private void loadLineFigure(Element figureElement, Map<String, Figure> deviceFiguresMap,
            NetworkDrawing netDrawing, String type)
    {
        List<XMLConnector> xmlConnectors = parseXMLConnectors(figureElement);
        List<Point> linePoints = parseLinePoints(figureElement);

        // Types 51, 53, 54 and 55 become net lines, and 52 a bus line. Any other line type is
        // skipped without a message.
        if ("51".equals(type) || "53".equals(type) || "54".equals(type) || "55".equals(type)) {
            String isEditable = figureElement.attributeValue("lineType");
            loadNetLine(deviceFiguresMap, netDrawing, xmlConnectors, linePoints, type, isEditable);
        } else if ("52".equals(type)) {
            loadBusLine(netDrawing, linePoints, xmlConnectors, deviceFiguresMap);
        }
    }

    /*
     * Parse the XML connectors
     */
    private List<XMLConnector> parseXMLConnectors(Element figureElement)
    {
        List<XMLConnector> xmlConnectors = new ArrayList<XMLConnector>();

        Iterator connectorElementIt = figureElement.elementIterator("Connector");
        while (connectorElementIt.hasNext()) {
            Element connectorElement = (Element) connectorElementIt.next();
            List<Attribute> attributes = connectorElement.attributes();
            String deviceId = null;
            String index = null;
            for (Attribute attribute : attributes) {
                String attributeName = attribute.getName();

                if ("deviceId".equals(attributeName)) {
                    deviceId = attribute.getValue();
                } else if ("index".equals(attributeName)) {
                    index = attribute.getValue();
                }
            }

            // A connector with no deviceId or index keeps null there. loadNetLine then fails to
            // parse it and logs an error.
            XMLConnector connector = new XMLConnector(deviceId, index);
            xmlConnectors.add(connector);
        }

        return xmlConnectors;
    }

    /*
     * Parse the line points
     */
    private List<Point> parseLinePoints(Element figureElement)
    {
        List<Point> linePoints = new ArrayList<Point>();

        Element pointsElement = figureElement.element("Points");

        // A line without a Points element gets an empty list, so it has no bend points.
        if (pointsElement == null) {
            return linePoints;
        }

        Iterator pointElementIt = pointsElement.elementIterator("Point");

        while (pointElementIt.hasNext()) {
            Element pointElement = (Element) pointElementIt.next();
            List<Attribute> attributes = pointElement.attributes();
            String pointX = null;
            String pointY = null;
            for (Attribute attribute : attributes) {
                String attributeName = attribute.getName();

                if ("x".equals(attributeName)) {
                    pointX = attribute.getValue();
                } else if ("y".equals(attributeName)) {
                    pointY = attribute.getValue();
                }
            }

            // A point missing x or y is dropped without a message. Non-numeric values throw
            // NumberFormatException to the caller.
            if (pointX != null && pointY != null) {
                Point point = new Point(Integer.valueOf(pointX).intValue(),
                        Integer.valueOf(pointY).intValue());
                linePoints.add(point);
            }
        }

        return linePoints;
    }

    /*
     * Load net line
     */
    private void loadNetLine(Map<String, Figure> deviceFiguresMap, NetworkDrawing netDrawing,
            List<XMLConnector> xmlConnectors, List<Point> linePoints, String lineType, String isEditable)
    {
        int i = 0;
        DeviceFigure fromDeviceFigure = null;
        int fromConnectionId = -1;
        DeviceFigure toDeviceFigure = null;
        int toConnectionId = -1;

        try {
            // The first connector becomes the start and the last the end. Connectors in between
            // are ignored. With a single connector both ends are the same figure. With none, both
            // figures stay null and the lookup below throws, which is caught and logged.
            for (XMLConnector xmlConnector : xmlConnectors) {
                if (i == 0) {
                    fromDeviceFigure = (DeviceFigure) deviceFiguresMap.get(xmlConnector
                            .getDeviceId());
                    fromConnectionId = Integer.valueOf(xmlConnector.getIndex());
                }

                toDeviceFigure = (DeviceFigure) deviceFiguresMap.get(xmlConnector.getDeviceId());
                toConnectionId = Integer.valueOf(xmlConnector.getIndex());

                i++;
            }

            DeviceIfcFigure fromIfcFigure = getDeiveIfcFigureBaseOnConnectionId(
                    fromDeviceFigure, fromConnectionId);
            DeviceIfcFigure toIfcFigure = getDeiveIfcFigureBaseOnConnectionId(toDeviceFigure,
                    toConnectionId);

            // Reads the saved "lineType" attribute: only "0" makes the line non-editable.
            boolean editable = isLineEditable(isEditable);

            LineConnection connectionFigure = createNetConnectionLine(fromIfcFigure, toIfcFigure,
                    linePoints, lineType, editable);

            // The colour is chosen by the subclass after the line is built, so it can depend on
            // both the type and editability.
            loadNetLineColor(connectionFigure, lineType, editable);

            // Insert node
            connectionFigure.getConstraint().insert(netDrawing);
            connectionFigure.changed();
            // The line is added to the drawing after its constraint insert and change notice, and
            // the view is refreshed after each line.
            netDrawing.add(connectionFigure);

            netDrawing.forceUpdate();
        } catch (Exception exp) {
            exp.printStackTrace();
            Log.println(Language.getString("error.loadNetwork.connectionLine"));
        }
    }

    /*
     * Check whether the line is editable
     */
    private boolean isLineEditable(String lineType)
    {
        boolean editable = true;

        // Only the exact text "0" turns editing off. null, "1" or any other value keeps it on.
        if (lineType != null && "0".equals(lineType)) {
            editable = false;
        }
        return editable;
    }

    /*
     * Create connection line between device interfaces and devices
     */
    private LineConnection createNetConnectionLine(DeviceIfcFigure fromIfcFigure,
            DeviceIfcFigure toIfcFigure, List<Point> points,String lineType, boolean editable)
    {
        FixedElbowConnectionNet connectionFigure = new FixedElbowConnectionNet();

        // The start flag is set on both connectors before the line is attached, marking which
        // interface is the start.
        fromIfcFigure.getDeviceConnector().setStartConnectorFlag(true);
        toIfcFigure.getDeviceConnector().setStartConnectorFlag(false);
        connectionFigure.connectStart(fromIfcFigure.getConnector());
        connectionFigure.connectEnd(toIfcFigure.getConnector());

        connectionFigure.setConnectionType(getConnectionType(lineType));
        connectionFigure.setEditable(editable);
        // The saved points are added to the figure's own point vector, after any points it already
        // holds.
        Vector<Point> linePoints = connectionFigure.getPoints();
        for (Point point : points) {
            linePoints.add(point);
        }

        return connectionFigure;
    }

    /*
     * Map the stored line type to the connection type
     */
    private int getConnectionType(String lineType) {
        int conType = 0;
        // For example, "53" maps to 1 and "55" to 3. Any code without a case falls back to 0, the
        // same as "51".
        switch (lineType) {
        case "51":
            conType = 0;
            break;
        case "54":
            conType = 2;
            break;
        case "53":
            conType = 1;
            break;
        case "55":
            conType = 3;
            break;
        default:
            break;
        }
        return conType;
    }

    /**
     * Load net line color
     * @param connectionFigure  the connection figure
     * @param lineType  line type
     * @param editable  editable
     */
    protected abstract void loadNetLineColor(LineConnection connectionFigure, String lineType,
            boolean editable);

    /*
     * Load bus line
     */
    private void loadBusLine(NetworkDrawing netDrawing, List<Point> linePoints,
            List<XMLConnector> xmlConnectors, Map<String, Figure> deviceFiguresMap)
    {
        // The PC figure comes from a static accessor, not from the map, so every bus line starts
        // at the PC.
        DeviceFigure pcDeviceFigure = DeviceFigure.getPCDeviceFigure();
        DeviceFigure deviceFigure = null;
        // The device end is taken from the last connector. An empty list makes index -1, and get
        // throws; the error is caught and logged.
        int index = xmlConnectors.size() - 1;

        try {
            XMLConnector xmlConnector = xmlConnectors.get(index);
            deviceFigure = (DeviceFigure) deviceFiguresMap.get(xmlConnector.getDeviceId());

            List<Figure> pcEthernetPortFigures = pcDeviceFigure
                    .getFigure(EthernetPortFigure.class);
            // Both ends use the first Ethernet port figure of their device figure. A device figure
            // without one throws here.
            EthernetPortFigure pcEthernetPortFigure = (EthernetPortFigure) pcEthernetPortFigures
                    .get(0);

            List<Figure> deviceEthernetPortFigures = deviceFigure
                    .getFigure(EthernetPortFigure.class);
            EthernetPortFigure deviceEthernetPortFigure = (EthernetPortFigure) deviceEthernetPortFigures
                    .get(0);

            LineConnection connectionFigure = createBusConnectionLine(pcEthernetPortFigure,
                    deviceEthernetPortFigure, linePoints);

            // Insert node
            connectionFigure.getConstraint().insert(netDrawing);
            connectionFigure.changed();
            netDrawing.add(connectionFigure);

            // Register the device as linked to the PC device
            ((PCDevice) pcDeviceFigure.getEthernetDevice())
                    .addToLinkedDeviceList(deviceFigure);

            netDrawing.forceUpdate();
        } catch (Exception exp) {
            exp.printStackTrace();
            Log.println(Language.getString("error.loadNetwork.busLine"));
        }
    }

    /*
     * Create connection line between devices and network bus
     */
    private LineConnection createBusConnectionLine(EthernetPortFigure pcEthernetPortFigure,
            EthernetPortFigure deviceEthernetPortFigure, List<Point> points)
    {
        FixedElbowConnectionBus connectionFigure = new FixedElbowConnectionBus();

        // Both ends connect through the connector each port returns for (0,0).
        Connector startConnector = pcEthernetPortFigure.connectorAt(0, 0);
        Connector endConnector = deviceEthernetPortFigure.connectorAt(0, 0);
        connectionFigure.connectStart(startConnector);
        connectionFigure.connectEnd(endConnector);

        connectionFigure.setEthernetPortFigure(deviceEthernetPortFigure);
        // The device's port is linked to this line and marked as connected.
        deviceEthernetPortFigure.setConnected(true);

        connectionFigure.setFrameColor(BUS_LINE_COLOR); // set line color

        // The saved bend points are added after any points the new figure already holds.
        Vector<Point> linePoints = connectionFigure.getPoints();
        for (Point point : points) {
            linePoints.add(point);
        }

        return connectionFigure;
    }

    /*
     * Get the device interface figure base on the connection ID
     */
    private DeviceIfcFigure getDeiveIfcFigureBaseOnConnectionId(DeviceFigure deviceFigure,
            int connId)
    {
        IEthernetDevice device = deviceFigure.getEthernetDevice();
        // Connection IDs at or above DYNAMIC_SERVER_CONNECTION_ID_START all map to the first
        // interface figure.
        if (connId >= NetworkConnectionManager.DYNAMIC_SERVER_CONNECTION_ID_START) {

            return (DeviceIfcFigure) deviceFigure.getIfcFigures().get(0);
        } else {

            // A lower ID is turned into a port number by EthernetConnectionUtil and used as an
            // index into the interface figures. An out-of-range index throws to the caller.
            return (DeviceIfcFigure) deviceFigure.getIfcFigures().get(
                    EthernetConnectionUtil.getPortNumberBaseOnConnectionId(
                            (EthernetDevice) device, connId));
        }
    }

    /**
     * Here the method does nothing, so the model and the device map are left as loaded.
     */
    @Override
    protected void updateNetProject(NetworkModel wdNet,
            Map<String, EthernetDevice> devicesMap)
    {
        /* Override in sub-class */
    }

    /*
     * Holds the device Id and connector index of a line end read from XML
     */
    private class XMLConnector
    {
        private String deviceId;
        /**
         * Kept as text. loadNetLine parses it as a connection ID, so it must be a decimal integer.
         */
        private String index;

        /**
         * Leaves both fields null.
         */
        public XMLConnector()
        {
            ;
        }

        public XMLConnector(String deviceId, String index)
        {
            this.deviceId = deviceId;
            this.index = index;
        }

        public String getDeviceId()
        {
            return this.deviceId;
        }

        public String getIndex()
        {
            return this.index;
        }
    }
}
