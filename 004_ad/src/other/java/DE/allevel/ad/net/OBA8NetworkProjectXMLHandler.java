/*
 * Writes a network project into a dom4j XML tree and rebuilds a project from one: devices with
 * their network settings, non-LOGO Ethernet connections and their data transfers, device figure
 * positions, the zoom, and the net and bus lines between figures. The store methods fill elements
 * handed in by the base template, reading devices from the project and figures from the drawing.
 * Loading runs in dependent stages. Devices are created and keyed by ID, and their connection
 * elements are set aside to be resolved against the full device map. Device figures are then
 * placed before lines, so that line connectors and non-project figures can find the figures they
 * attach to.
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
import DE.allevel.ad.net.model.device.Logo7SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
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
 * The OBA8 network project XML file handler class.
 */
public class OBA8NetworkProjectXMLHandler extends NetworkProjectXMLHandlerTemplate {
    /**
     * Frame color given to every bus line built by createBusConnectionLine; it is a public final
     * instance field rather than a static constant.
     */
    public final Color BUS_LINE_COLOR = new Color(0x00, 0x96, 0x3F);

    /**
     * Collects the devices to save: project devices except UnknownDevice instances, then all
     * non-project devices. A null or empty list from either source adds nothing, so the result may
     * be empty but is a new list on every call.
     */
    @Override
    protected List<EthernetDevice> getAllDevices(WiringDiagramNet networkProject) {
        List<EthernetDevice> allDevices = new ArrayList<EthernetDevice>();
        List<EthernetDevice> projectDevices = networkProject.getInProjectDeviceList();
        if (projectDevices != null && !projectDevices.isEmpty()) {
            for (EthernetDevice device : projectDevices) {
                if (!(device instanceof UnknownDevice)) {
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
     * Fills the properties element with name, author, creation time, last change, customer and
     * comment. A fresh DrawingHistoryEntry is appended to the project's drawing history before
     * getCreated and getChanged are read, so each save extends that history. loadProjectProperties
     * reads the same six children back by name.
     */
    @Override
    protected void storeProjectPoperties(Element propertiesElement, String projectName, WiringDiagramNet networkProject) {
        // The pattern follows the layout of Date.toString (weekday, month, day, time, zone, year)
        // with English names, so loadProjectProperties can parse it back with the same pattern
        // whatever the default locale is.
        SimpleDateFormat SDF = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);

        DrawingProperties projectProps = networkProject.getDrawingProperties();
    	projectProps.getDrawingHistory().add(new DrawingHistoryEntry());

        // A null or empty stored project name falls back to the name passed in by the caller.
        String projName = projectProps.getProjectname();
        if (projName == null || projName.equals("")) {
            projName = projectName;
        }
        String author = projectProps.getCreator();
        String creationTime = SDF.format(projectProps.getCreated());
        String lastChange = SDF.format(projectProps.getChanged());
        String customer = projectProps.getCustomer();
        String comment = projectProps.getComment();

        // Order of these children does not matter on load, because loadProjectProperties looks
        // each one up by element name.
        propertiesElement.addElement("name").setText(projName);
        propertiesElement.addElement("author").setText(author);
        propertiesElement.addElement("CreationTime").setText(creationTime);
        propertiesElement.addElement("LastChange").setText(lastChange);
        propertiesElement.addElement("customer").setText(customer);
        propertiesElement.addElement("comment").setText(comment);
    }

    /**
     * Saves the view's current zoom as a Zoom child of a new properties element;
     * loadFiguresProperties applies it to the view again on load.
     */
    @Override
    protected void storeFiguresProperties(Element figuresElement, LogoComfortNet netProject) {
        int zoomValue = 100;
        LogoDrawingViewNet netView = netProject.view();
        zoomValue = netView.getZoomManager().getZoom();

        Element figuresProperites = figuresElement.addElement("properties");
        figuresProperites.addElement("Zoom").setText(String.valueOf(zoomValue));
    }

    /**
     * Writes one Device element with id, name and numeric type code, a dynamic connection count
     * for a Logo8Device, and a NetworkInfo child with IP, subnet and gateway. A LOGO device then
     * gets only a diagram attribute naming its diagram file. Every other device gets its Ethernet
     * connections, and a NonLogoDevice also gets a Program element. loadDevice rebuilds the device
     * from these same names.
     */
    @Override
    protected void storeDevice(EthernetDevice device, Element devicesElement) {
        Element deviceElement = devicesElement.addElement("Device");

        deviceElement.addAttribute("id", device.getID());
        deviceElement.addAttribute("name", device.getName());
        deviceElement.addAttribute("type", String.valueOf(device.getTypeCode()));
        
        // Handled before NetworkInfo is added, and the count is put on the Device element itself;
        // loadDevice reads it only for the TYPE_CODE_LOGO8 type code.
        if(device instanceof Logo8Device){
        	storeDynamicNum((Logo8Device)device, deviceElement);
        }
        
        Element networkInfoElement = deviceElement.addElement("NetworkInfo");
        networkInfoElement.addElement("IP").setText(device.getNetworkConfiguration().getIPAddress());
        networkInfoElement.addElement("Subnet").setText(device.getNetworkConfiguration().getSubnetMask());
        networkInfoElement.addElement("Gateway").setText(device.getNetworkConfiguration().getGateWay());
        // Store the diagram file name of LOGO devices, or the connections and program of other devices
        if (device instanceof LogoDevice) {
            String fileName = "";
            // With a diagram link the name comes from the open model's file. Otherwise it comes
            // from the stored path, cut after its last platform separator, so a path a/b/c.x
            // yields c.x.
            if (((LogoDevice)device).isDiagramLinkInitialed()) {
                File diagramFile = ((LogoDevice)device).getDiagramLink().getModel().getFile();
                fileName = diagramFile.getName();
                if (diagramFile instanceof UntitledFile) {
                    // For untitled diagram file, there is no extension in the file name
                    String ext = ((LogoDevice)device).getDiagramLink().getEditor().getEditorInfo().getDefaultFileType().getExtension();
                    // Appends the editor's default extension, so the stored name carries an
                    // extension like the name of a titled file does.
                    fileName = fileName.concat("." + ext);
                }
            } else {
                String filePath = ((LogoDevice)device).getDiagramFileName();
                fileName = filePath.substring(filePath.lastIndexOf(File.separator)+ 1);
            }
            // Only the bare file name is stored; loadDevice rebuilds the full path as projectPath,
            // then the device ID as a sub-folder, then this name.
            deviceElement.addAttribute("diagram", fileName);
        } else {
            this.storeNonLogoDevices(device, deviceElement, networkInfoElement);
        }
    }
    
    /**
     * store dynamic connection number of device
     * 
     * @param device
     *            Logo8Device instance
     * @param deviceElement
     *            xml element of device element
     */
    private void storeDynamicNum(Logo8Device device, Element deviceElement) {
    	// call loadDiagram method to update dynamicConnectionNumber
    	if(!device.isDiagramLinkInitialed()){
    		// Runs only when no diagram link exists yet, so a device whose diagram is already open
    		// is not reloaded before its count is read.
    		device.loadDiagram(true);
    	}
    	deviceElement.addAttribute("dynamicConnectionNumber", String.valueOf(device.getNumberDynamicConnection()));
    }

    /**
     * Writes what only non-LOGO devices carry. Their Ethernet connections go inside NetworkInfo,
     * and a NonLogoDevice also gets a Program element with its tool link and diagram path as
     * attributes. A null or empty connection list writes no EthernetConnections element, so
     * loadNetworkInfo records nothing for the device.
     */
    private void storeNonLogoDevices(EthernetDevice device, Element deviceElement, Element networkInfoElement) {
        // Store the Ethernet connections of non-LOGO device
        Vector<EthernetConnection> connections = device.getNetworkConfiguration().getEthernetConnections();
        if (connections != null && !connections.isEmpty()) {
            Element connectionElements = networkInfoElement.addElement("EthernetConnections");
            for (EthernetConnection connection : connections) {
                storeNonLogoConnection(connection, connectionElements);
            }
        }
        // Store engineering tool link and diagram file path
        if (device instanceof NonLogoDevice) {
            Element nonLogoPrg = deviceElement.addElement("Program");
            nonLogoPrg.addAttribute("toolPath", ((NonLogoDevice)device).getEngineeringToolLink());
            nonLogoPrg.addAttribute("diagramPath", ((NonLogoDevice)device).getDiagramPath());
        }
    }

    /**
     * Writes one EthernetConnection element whose children createEthernetConnection reads back by
     * name. A null string field still produces an empty child element, so every connection has the
     * same set of children. Booleans and integers are written with String.valueOf.
     */
    private void storeNonLogoConnection(EthernetConnection connection, Element connectionElements) {
        Element connectionElement = connectionElements.addElement("EthernetConnection");
        connectionElement.addElement("connectionID").setText(String.valueOf(connection.getID()));
        connectionElement.addElement("isClient").setText(String.valueOf(connection.isClient()));
        String remoteIp = connection.getRemoteIP();
        if (remoteIp != null) {
            connectionElement.addElement("remoteIP").setText(remoteIp);
        } else {
            connectionElement.addElement("remoteIP");
        }
        connectionElement.addElement("stationID").setText(String.valueOf(connection.getStationID()));
        String acceptedIp = connection.getAcceptedIP();
        if (acceptedIp != null) {
            connectionElement.addElement("acceptedIP").setText(acceptedIp);
        } else {
            connectionElement.addElement("acceptedIP");
        }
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
        String remoteDeviceId = connection.getRemoteDeviceId();
        if (remoteDeviceId != null) {
            connectionElement.addElement("remoteDeviceID").setText(remoteDeviceId);
        } else {
            connectionElement.addElement("remoteDeviceID");
        }
        connectionElement.addElement("remoteConnectionID").setText(String.valueOf(connection.getRemoteConnectionID()));
        connectionElement.addElement("isSingleDirection").setText(String.valueOf(connection.IsSingleDirection()));
        connectionElement.addElement("isDoubleDirection").setText(String.valueOf(connection.IsDoubleDirection()));
        
        // Only the client end of a connection stores its transfers; a server-side connection never
        // gets dataTransfer children, even if it holds transactions.
        if (connection.isClient()) {
        	this.storeDataTransferOfNonLogoDevice(connection, connectionElement);
        }
    }
    
    /**
     * Stores the data transfers of the non-logo device.
     * 
     * @param connection the Ethernet connection of the non-logo device.
     * @param connectionElement the XML element of the Ethernet connection.
     */
    private void storeDataTransferOfNonLogoDevice(EthernetConnection connection, Element connectionElement) {
    	// The list is used without a null check, so getVMTransactions must return a list, which
    	// may be empty, for every client connection.
    	List<EthernetConnection.Transfer> allTransfers = connection.getVMTransactions();
		//Stores the data transfer only if they exist.
        if (!allTransfers.isEmpty()) {
        	for (EthernetConnection.Transfer transfer : allTransfers) {
        		// Each transfer becomes its own dataTransfer child with every field written as a
        		// decimal attribute. loadDataTransfer matches attributes by name, so the order in
        		// which they are written does not matter.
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
        		transferElement.addAttribute("localDataBlockType", String.valueOf(localDataBlockType));
        		transferElement.addAttribute("remoteDataBlockType", String.valueOf(remoteDataBlockType));
        		// Set value for local and remote bit addresses.
                transferElement.addAttribute("localBitAddress", String.valueOf(localBitAddress));
                transferElement.addAttribute("remoteBitAddress", String.valueOf(remoteBitAddress));
        	}
        }
    }
    
    /**
     * Writes a device figure as the device's own type code, its ID and an x,y position string.
     * loadFigures uses the type code to sort figures: 100 and up are device figures, except 1000,
     * which loadDevice also maps to NonProjectDevice and which is placed later.
     */
    @Override
    protected void storeDeviceFigure(Element figuresElement, LogoDrawingNet netDrawing, EthernetDevice device) {
        Element figureElement = figuresElement.addElement("Figure");
        figureElement.addAttribute("type", String.valueOf(device.getTypeCode()));
        figureElement.addAttribute("deviceId", device.getID());
        
        String positionValue = this.getPositionValueOfDevice(netDrawing, device);
        figureElement.addAttribute("position", positionValue);
    }
    
    /**
     * Gets the position value of the device.
     * 
     * @param netDrawing the LOGO! Net drawing view.
     * @param device the specified device.
     * @return the caculated position value.
     */
    private String getPositionValueOfDevice(LogoDrawingNet netDrawing, EthernetDevice device) {
    	String positionValue = null;
    	if (device instanceof NonProjectDevice) {
    		// If the device is non-project device, then get the position value of its
    		// terminal figure.
    		positionValue = this.getPositionValueOfTerminalDevice(netDrawing, device);
    	} else {
    		positionValue = this.getPositionValueOfEthernetDevice(netDrawing, device);
    	}
    	return positionValue;
    }
    
    /**
     * Gets the position value of the Ethernet device.
     * 
     * @param netDrawing the LOGO! Net drawing view.
     * @param device the specified device.
     * @return the calculated value.
     */
    private String getPositionValueOfEthernetDevice(LogoDrawingNet netDrawing, EthernetDevice device) {
    	// Takes the top-left corner of the figure's display box and formats it as x,y, so a box at
    	// (120, 45) gives 120,45. If the figure lookup or box access throws, the error is printed
    	// and logged with the device ID, and an empty string is returned.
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
    
    
    /**
     * Gets position value of the terminal device.
     * 
     * @param netDrawing the LOGO! Net drawing view.
     * @param device the specified device.
     * @return the calculated value.
     */
    private String getPositionValueOfTerminalDevice(LogoDrawingNet netDrawing, EthernetDevice device) {
    	// Uses the terminal figure's location point instead of a display box, in the same x,y
    	// format. On failure it returns the same empty string and logs the same message.
    	StringBuffer positionValue = new StringBuffer("");
    	try {
    		NonProjectDeviceFigure terminalFigure = netDrawing.getNonProjectDeviceFigure(device);
    		java.awt.Point point = terminalFigure.getLocation();
    		int x = point.x;
    		int y = point.y;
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
     * Walks every figure in the drawing and writes only the two kinds of connection line. A
     * FixedElbowConnectionNet is written as type 51 with a lineType of 1 when editable and 0 when
     * not. A FixedElbowConnectionBus is written as type 52. Any other figure is passed over here.
     */
    @Override
    protected void storeConnectionLines(LogoDrawingNet netDrawing, Element figuresElement) {
    	FigureEnumeration figuresEnum = netDrawing.figures();
    	while (figuresEnum.hasMoreElements()) {
    		Figure figure = figuresEnum.nextFigure(); 
    		Element figureElement = null;
    		if (figure instanceof FixedElbowConnectionNet) {
    			figureElement = figuresElement.addElement("Figure");
    			// Loads any unloaded LOGO diagrams at the line's ends before the line's editable
    			// state is read and written.
    			this.getUnloadedConnectionLine((FixedElbowConnectionNet)figure);
                boolean isEditable= ((FixedElbowConnectionNet)figure).isEditable();
                figureElement.addAttribute("type", "51");
                int lineType = 1;
                // On load, isLineEditable maps 0 back to read-only and any other value, including
                // a missing attribute, to editable.
                if (!isEditable) {
                	lineType = 0;
                }
                figureElement.addAttribute("lineType", String.valueOf(lineType));
    			this.storeConnectionLine((LineConnection)figure, figureElement);
    		} else if (figure instanceof FixedElbowConnectionBus) {
    	    	// Bus lines run between EthernetPortFigure owners. When either end belongs to an
    	    	// UnknownDevice the line is skipped, which matches getAllDevices, since that
    	    	// method does not save unknown project devices.
    	    	IEthernetDevice startDevice = ((EthernetPortFigure)((LineConnection)figure).start().owner()).getDevice();
    	    	IEthernetDevice endDevice = ((EthernetPortFigure)((LineConnection)figure).end().owner()).getDevice();
    			if (startDevice instanceof UnknownDevice || endDevice instanceof UnknownDevice) {
    				continue;
    			}
    			figureElement = figuresElement.addElement("Figure");
                figureElement.addAttribute("type", "52");
    			this.storeConnectionLine((LineConnection)figure, figureElement);
    		}
    	}
    }
    
    /**
     * Loads the diagram of a LOGO device at either end of a net line when its diagram link is not
     * initialised. The end device is left alone when it is a SlaveDevice, while the start device
     * is checked only for LogoDevice. Both line ends must be owned by DeviceIfcFigure instances,
     * or the casts throw.
     */
    private void getUnloadedConnectionLine(FixedElbowConnectionNet connectionLine) {
    	DeviceConnector startConnector = ((DeviceIfcFigure)connectionLine.start().owner()).getDeviceConnector();
    	DeviceConnector endConnector = ((DeviceIfcFigure)connectionLine.end().owner()).getDeviceConnector();
    	EthernetDevice startDevice = (EthernetDevice)startConnector.getOwner();
    	EthernetDevice endDevice = (EthernetDevice)endConnector.getOwner();
    	if (startDevice instanceof LogoDevice) {
    		if (!((LogoDevice)startDevice).isDiagramLinkInitialed()) {
    			((LogoDevice)startDevice).loadDiagram(true);
    		}
    	}
    	if (endDevice instanceof LogoDevice && !(endDevice instanceof SlaveDevice)) {
    		if (!((LogoDevice)endDevice).isDiagramLinkInitialed()) {
    			((LogoDevice)endDevice).loadDiagram(true);
    		}
    	}
    	
    }
    
    /**
     * Writes a Connector for the start, then one for the end, then the bend points. For a bus line
     * a PC end writes no Connector, which is why loadBusLine takes the last Connector as the
     * device end. Any exception is printed and logged, and the Figure element may then be only
     * partly filled.
     */
    private void storeConnectionLine(LineConnection connectionFigure, Element figureElement) {
		try {
			Figure startOwner = connectionFigure.start().owner();
			this.storeLineConector(startOwner, figureElement);
			
			Figure endOwner = connectionFigure.end().owner();
			this.storeLineConector(endOwner, figureElement);
			
			Enumeration<Point> pointsEnum = connectionFigure.points();
			this.storeLinePoints(pointsEnum, figureElement);
		} catch (Exception exp) {
			exp.printStackTrace();
			Log.println(Language.getString("error.saveNetwork.connectionLine"));
		}
    }
    
    /**
     * A net line end (DeviceIfcFigure) is written with device ID and connector index. A bus line
     * end (EthernetPortFigure) is written with the device ID only. A PC end writes nothing, since
     * loadBusLine takes the start from DeviceFigure.getPCDeviceFigure.
     */
    private void storeLineConector(Figure owner, Element figureElement) {
    	if (owner instanceof DeviceIfcFigure) {
			DeviceConnector startConnector = ((DeviceIfcFigure)owner).getDeviceConnector();
			this.storeLineConnector(startConnector, figureElement);
		} else if (owner instanceof EthernetPortFigure) {
			IEthernetDevice device = ((EthernetPortFigure)owner).getDevice();
			if (device instanceof PCDevice) {
				return;
			}
			Element connectorElement = figureElement.addElement("Connector");
			connectorElement.addAttribute("deviceId", device.getID());
		}
    }
    
    /**
     * The index is the connector's position within its device, as given by
     * getDeviceConnectorIndex. loadNetLine passes that same number to
     * getDeiveIfcFigureBaseOnConnectionId as a connection ID to find the interface figure again.
     */
    private void storeLineConnector(DeviceConnector connector, Element figureElement) {
    	EthernetDevice device = (EthernetDevice)connector.getOwner();
    	String deviceID = device.getID();
    	int connectorIndex = device.getDeviceConnectorIndex(connector);
    	
    	Element connectorElement = figureElement.addElement("Connector");
		connectorElement.addAttribute("deviceId", deviceID);
		connectorElement.addAttribute("index", String.valueOf(connectorIndex));
    }
    
    /**
     * A null enumeration writes no Points element, and parseLinePoints then returns an empty list.
     * A non-null empty enumeration writes an empty Points element.
     */
    private void storeLinePoints(Enumeration<Point> pointsEnum, Element figureElement) {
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
     * Reads the six property children written by storeProjectPoperties. Missing text fields become
     * empty strings, and a missing date becomes the current time in Date.toString form. The
     * strings go to the drawing properties, and the two dates replace the whole drawing history
     * with exactly two entries: creation first, last change second.
     */
    @Override
    protected void loadProjectProperties(Element projectPropsElement, LogoDrawingNet netDrawing) {
        SimpleDateFormat SDF = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy",Locale.ENGLISH);
        Date date = new Date();

        String projName = "";
        String author = "";
        String customer = "";
        String comment = "";
        // Date.toString uses the same layout as the pattern above, so these defaults parse just
        // like saved values.
        String creationTime = date.toString();
        String lastChange = date.toString();

        Element projNameElement = projectPropsElement.element("name");
        Element authorElement = projectPropsElement.element("author");
        Element customerElement = projectPropsElement.element("customer");
        Element commentElement = projectPropsElement.element("comment");
        Element createionTimeElement = projectPropsElement.element("CreationTime");
        Element lastChangeElement = projectPropsElement.element("LastChange");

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

        WiringDiagramNet wdNet = netDrawing.getWiringDiagramNet();
        DrawingProperties wdNetDrawingProps = wdNet.getDrawingProperties();
        wdNetDrawingProps.setProjectname(projName);
        wdNetDrawingProps.setCreator(author);
        wdNetDrawingProps.setCustomer(customer);
        wdNetDrawingProps.setComment(comment);
        DrawingHistoryEntry firstHistoryProps = new DrawingHistoryEntry();
        DrawingHistoryEntry secondHistoryProps = new DrawingHistoryEntry();
        // Both dates are parsed before the history is cleared, so a ParseException in either
        // leaves the existing history untouched. The name, author, customer and comment set above
        // are kept either way.
        try {
            firstHistoryProps.setChangeDate(SDF.parse(creationTime));
            secondHistoryProps.setChangeDate(SDF.parse(lastChange));
            // Clear and add the first two entries
            wdNetDrawingProps.getDrawingHistory().clear();
            wdNetDrawingProps.getDrawingHistory().add(0, firstHistoryProps);
            wdNetDrawingProps.getDrawingHistory().add(1, secondHistoryProps);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the zoom only when a figures properties element exists; without one the view keeps
     * its current zoom. When the element exists it must contain a Zoom child holding an integer,
     * or the lookup or Integer.valueOf throws.
     */
    @Override
    protected void loadFiguresProperties(Element figuresPropsElement, LogoComfortNet comfortNet) {
        if (figuresPropsElement != null) {

            String zoomValue = "100";
            zoomValue = figuresPropsElement.element("Zoom").getText();
            LogoDrawingViewNet netView = comfortNet.view();
            netView.getZoomManager().setZoom(Integer.valueOf(zoomValue));
        }
    }

    /**
     * Creates one device from a Device element. Type codes below 1000 go through
     * EthernetDevice.createDevice with the project's hardware, and 1000 becomes a
     * NonProjectDevice. For a LOGO device the diagram path is built as
     * projectPath/deviceID/diagram and is accepted only when deviceID/diagram stays within the
     * project folder. Network info is read next, which collects non-LOGO connection elements for
     * later. Any exception is printed and logged, and the device built so far, possibly null, is
     * returned.
     */
    @Override
    protected EthernetDevice loadDevice(Element deviceElement, WiringDiagramNet wdNet, String projectPath, Map<String, Element> ethernetConnectionsElements, ProgressListener progressListener) {
        EthernetDevice device = null;
        // Create the devices
        try {
            int deviceType = Integer.valueOf(deviceElement.attributeValue("type"));
            if (deviceType < 1000) {
                device = EthernetDevice.createDevice(deviceType, wdNet.getHardware());
            } else if (deviceType == 1000) {
                device = new NonProjectDevice();
            }
            // Checked after the generic creation, so a slave type code always yields a
            // Logo7SlaveDevice or Logo8SlaveDevice, whatever createDevice produced for it.
            if ( deviceType == IEthernetDevice.TYPE_CODE_LOGO7_SLAVE){
                device = new Logo7SlaveDevice();
            }else if(deviceType == IEthernetDevice.TYPE_CODE_LOGO8_SLAVE){
                device = new Logo8SlaveDevice();
            }
            // The dynamic connection number of a LOGO 8 device is read from
            // an optional attribute
            else if ( deviceType == IEthernetDevice.TYPE_CODE_LOGO8 ){
                // Without the attribute, the count set when the device was created is kept. A
                // non-numeric value throws NumberFormatException and ends loading of this device.
                String dynamicNumStr = deviceElement.attributeValue("dynamicConnectionNumber");
            	if (dynamicNumStr != null){
                	((LogoDevice)device).setNumberDynamicConnection(Integer.parseInt(dynamicNumStr));
                }
            }
            // The ID must be set before the diagram path is built, because the path uses it as the
            // device's sub-folder.
            device.setID(deviceElement.attributeValue("id"));
            String deviceName = deviceElement.attributeValue("name");
            device.setName(deviceName);
            if (device instanceof LogoDevice) {
                String diagramName = deviceElement.attributeValue("diagram");
                // The diagram name is shown as the progress note while this device loads.
                progressListener.setNote(diagramName);
                String diagramFileName = projectPath.concat(File.separator).concat(device.getID()).concat(File.separator).concat(diagramName);
                // Only the part below projectPath is checked. With ID 3, a diagram of ../../x
                // normalises to ../x and is rejected, while a/../b normalises to 3/b and is
                // accepted. The exception is caught below, so the device comes back with ID and
                // name but with no diagram file name and no network settings.
                if (!isInsideProjectFolder(device.getID().concat(File.separator).concat(diagramName))) {
                    throw new IllegalArgumentException("Diagram file is not inside the project folder: " + diagramFileName);
                }
                ((LogoDevice)device).setDiagramFileName(diagramFileName);
            }
            // Load the network configuration of the devices
            Element networkInfoElement = deviceElement.element("NetworkInfo");
            this.loadNetworkInfo(device, networkInfoElement, ethernetConnectionsElements);
            if (device instanceof NonLogoDevice) {
                Element toolInfoElement = deviceElement.element("Program");
                this.loadEngineerToolInfo((NonLogoDevice)device, toolInfoElement);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            Log.println(Language.getString("error.loadNetwork.device"));
        }

        return device;
    }

    /**
     * Normalises the path and accepts it only when it is relative, has no root and does not begin
     * with a .. element. Path.startsWith compares whole name elements, so a first element such as
     * ..x is not treated as .. and is accepted.
     */
    private static boolean isInsideProjectFolder(String relativePath) {
        Path path = Paths.get(relativePath).normalize();
        return !path.isAbsolute() && path.getRoot() == null && !path.startsWith("..");
    }

    /**
     * Copies IP, gateway and subnet into the device's existing NetworkConfiguration; all three
     * children must exist or this throws. For a non-LOGO device the EthernetConnections element is
     * only stored in the map under the device ID. Its connections name remote devices by ID, and
     * loadEthernetConnections resolves them against a device map. A repeated device ID replaces
     * the earlier entry.
     */
    private void loadNetworkInfo(EthernetDevice device, Element networkInfoElement, Map<String, Element> ethernetConnectionsElements) {
        String subnet = networkInfoElement.element("Subnet").getText();
        String gate = networkInfoElement.element("Gateway").getText();
        String ip = networkInfoElement.element("IP").getText();
        NetworkConfiguration networkInfo = device.getNetworkConfiguration();
        networkInfo.setIPAddress(ip);
        networkInfo.setGateWay(gate);
        networkInfo.setSubnetMask(subnet);

        // If the device is not LOGO device, ethernet connection data is saved in the
        // network information.
        if (!(device instanceof LogoDevice)) {
            Element connectionsElement = networkInfoElement.element("EthernetConnections");
            if (connectionsElement != null) {
                ethernetConnectionsElements.put(device.getID(), connectionsElement);
            }
        }
    }
    
    /**
     * Applies the toolPath and diagramPath attributes of the Program element. Attributes with
     * other names are ignored, and a missing attribute leaves the device's current value. The
     * Program element itself must exist, or the attributes call throws.
     */
    private void loadEngineerToolInfo(NonLogoDevice nonLogoDevice, Element toolInfoElement) {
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
     * Loads each EthernetConnection child for one device. A connection that fails is logged and
     * skipped by loadEthernetConnection without stopping the rest.
     */
    @Override
    protected void loadEthernetConnections(Element ethernetConnectionsElement, String deviceId, Map<String, EthernetDevice> devicesMap) {
        Iterator ethernetConnectionElementIt = ethernetConnectionsElement.elementIterator("EthernetConnection");
        while (ethernetConnectionElementIt.hasNext()) {
            Element ethernetConnectionElement = (Element)ethernetConnectionElementIt.next();
            this.loadEthernetConnection(ethernetConnectionElement, deviceId, devicesMap);
        }
    }

    /**
     * deviceId must be present in devicesMap. Otherwise the addConnection step throws and is
     * caught and logged like any other connection error.
     */
    private void loadEthernetConnection(Element ethernetConnectionElement, String deviceId, Map<String, EthernetDevice> devicesMap) {
        try {
            EthernetDevice device = devicesMap.get(deviceId);
            EthernetConnection ethernetConnection = this.createEthernetConnection(ethernetConnectionElement, device, devicesMap);
            device.getNetworkConfiguration().addConnection(ethernetConnection);
        } catch (Exception exp) {
            exp.printStackTrace();
            Log.println(Language.getString("error.loadNetwork.connection"));
        }
    }

    /**
     * Builds a connection by matching child names to setters. Unknown children are ignored, and
     * missing ones leave the connection's defaults. remoteDeviceID is resolved through devicesMap,
     * so an ID not in the map sets a null remote device. A numeric child whose text is not an
     * integer throws NumberFormatException, and loadEthernetConnection then drops the whole
     * connection.
     */
    private EthernetConnection createEthernetConnection(Element ethernetConnectionElement, EthernetDevice nonLogoDevice, Map<String, EthernetDevice> devicesMap) {
        EthernetConnection ethernetConnection = new EthernetConnection();
        Iterator connectionElementIt = ethernetConnectionElement.elementIterator();
        EthernetDevice remoteDevice = null;
        while (connectionElementIt.hasNext()) {
            Element connectionElement = (Element)connectionElementIt.next();
            String nodeName = connectionElement.getName();
            String nodeValue = connectionElement.getTextTrim();
            if (nodeValue != null) {
                if ("connectionID".equals(nodeName)) {
                    ethernetConnection.setID(Integer.valueOf(nodeValue));
                } else if ("isClient".equals(nodeName)) {
                    ethernetConnection.setClient(Boolean.valueOf(nodeValue));
                } else if ("remoteIP".equals(nodeName)) {
                    ethernetConnection.setRemoteIP(nodeValue);
                } else if ("stationID".equals(nodeName)) {
                    ethernetConnection.setStationID(Integer.valueOf(nodeValue));
                } else if ("acceptedIP".equals(nodeName)) {
                    ethernetConnection.setAcceptedIP(nodeValue);
                } else if ("localTSAP".equals(nodeName)) {
                    ethernetConnection.setLocalTsap(nodeValue);
                } else if ("remoteTSAP".equals(nodeName)) {
                    ethernetConnection.setRemoteTsap(nodeValue);
                } else if ("remoteDeviceID".equals(nodeName)) {
                    // The remote device is looked up by ID here, which is why connections can only
                    // be built once devicesMap holds every device.
                    remoteDevice = devicesMap.get(nodeValue);
                    ethernetConnection.setRemoteDevice(remoteDevice);
                } else if ("remoteConnectionID".equals(nodeName)) {
                    int remoteConnectionId = Integer.valueOf(nodeValue);
                    ethernetConnection.setRemoteConnectionID(remoteConnectionId);
                } else if ("isSingleDirection".equals(nodeName)) {
                    ethernetConnection.setSingleDirection(Boolean.valueOf(nodeValue));
                } else if ("isDoubleDirection".equals(nodeName)) {
                    ethernetConnection.setDoubleDirection(Boolean.valueOf(nodeValue));
                }
            }
        }
        
        // Transfers are read after the other children and appended to the connection in document
        // order.
        Iterator dataTransfersElementIt = ethernetConnectionElement.elementIterator("dataTransfer");
        while (dataTransfersElementIt.hasNext()) {
            Element dataTransferElement = (Element)dataTransfersElementIt.next();
            loadDataTransfer(ethernetConnection, dataTransferElement);
        }
        return ethernetConnection;
    }
    
    /**
     * Loads data transfer.
     * @param ethernetConnection ethernet connection
     * @param dataTransferElement the XML element of the data transfer
     */
    private void loadDataTransfer(EthernetConnection ethernetConnection, Element dataTransferElement) {
    	List<Attribute> attributes = dataTransferElement.attributes();
		// Missing numeric attributes default to -1, except the two bit addresses, which default to
		// 0. A present but non-numeric value throws NumberFormatException out of this method.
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
        		}
			}
		}
		// The constructor takes the ID, the local fields, an empty string with no XML counterpart,
		// then the remote fields and the length. Its argument order differs from the order in
		// which storeDataTransferOfNonLogoDevice writes attributes, so match the two by name when
		// changing either.
		EthernetConnection.Transfer transfer = new EthernetConnection.Transfer(id, operateCode, dataUnit, 
				                                                               localAddress, localBitAddress, 
				                                                               localDataBlockType, "", 
				                                                               remoteAddress, blockAddress, 
				                                                               blockByteAddress, remoteBitAddress, 
				                                                               remoteDataBlockType, length);
		ethernetConnection.addVMTransaction(transfer);
    }

    /**
     * Rebuilds figures in three passes over the Figure elements. Types of 100 and above other than
     * 1000 become device figures at once. Type 1000 (non-project figures) and anything lower, such
     * as the line types 51 and 52, are set aside. Non-project figures go second because they
     * attach to an interface figure of an already placed device. Lines go last because their
     * connectors look devices up in deviceFiguresMap.
     */
    @Override
    protected void loadFigures(LogoDrawingNet netDrawing, Map<String, EthernetDevice> devicesMap, Element figuresElement) {
        if (figuresElement != null) {
            Iterator figureElementIt = figuresElement.elementIterator("Figure");
            List<Element> lineFigureElements = new ArrayList<Element>();
            List<Element> terminalElements = new ArrayList<Element>();
            Map<String,Figure> deviceFiguresMap = new HashMap<String, Figure>();
            
            // Iterate the Figure element to add all device figure first and get all line figure elements
            while (figureElementIt.hasNext()) {
                Element figureElement = (Element)figureElementIt.next();
                // Every Figure element needs a numeric type attribute. A missing or non-numeric
                // one throws out of this method, which has no catch of its own.
                int figureType = Integer.valueOf(figureElement.attributeValue("type"));
                // Load device figures
                // Note that here device type constants are reused as figure type constants
                if (figureType >= 100 && figureType != 1000) {
                	loadDeviceFigure(figureElement, devicesMap, netDrawing, deviceFiguresMap);
                } else if (figureType == 1000) {
                	// The device figures of the non-project devices will be added after all
                	// other device figures.
                	terminalElements.add(figureElement);
                } else {
                    lineFigureElements.add(figureElement);
                }
            }
            
            // Add the device figures of the non-project devices.
            for (Element terminalElement : terminalElements) {
            	this.loadDeviceFigure(terminalElement, devicesMap, netDrawing, deviceFiguresMap);
            }
            
            // Iterate the line figure elements and add the line figure to net drawing
            for (Element lineFigureElement : lineFigureElements) {
            	String figureType = lineFigureElement.attributeValue("type");
            	loadLineFigure(lineFigureElement, deviceFiguresMap, netDrawing,figureType);
            }
        }
    }

    /**
     * Reads deviceId and position, builds the figure, registers it in deviceFiguresMap, inserts
     * its constraint and adds it to the drawing. An element lacking either attribute is skipped
     * and null is returned. Any exception, such as one from an unknown device ID, is printed and
     * logged, and the figure is returned if it was already created, otherwise null.
     */
    private AbstractFigure loadDeviceFigure(Element figureElement, Map<String, EthernetDevice> devicesMap, LogoDrawingNet netDrawing, Map<String, Figure> deviceFiguresMap) {
        AbstractFigure deviceFigure = null;
        try {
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
                EthernetDevice device = (EthernetDevice)devicesMap.get(deviceId);
                deviceFigure = this.createDeviceFigure(device, positionValue, deviceFiguresMap);
                // The constraint is inserted into the drawing before the figure itself is added,
                // the same order used for net and bus lines.
                deviceFigure.getConstraint().insert(netDrawing);
                netDrawing.add(deviceFigure);
                netDrawing.forceUpdate();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            Log.println(Language.getString("error.loadNetwork.deviceFigure"));
        }
        return deviceFigure;
    }

    /**
     * The position is parsed for every device, so a malformed position string fails even for a
     * non-project device. A non-project figure is built from the interface figure it attaches to,
     * not from the position; every other device gets a DeviceFigure at the parsed point. The new
     * figure replaces any earlier map entry with the same device ID.
     */
    private AbstractFigure createDeviceFigure(EthernetDevice device, String positionValue, 
    		                                  Map<String, Figure> deviceFiguresMap) {
    	java.awt.Point devicePosition = this.parseDevicePosition(positionValue);
    	AbstractFigure deviceFigure = null;
    	if (device instanceof NonProjectDevice) {
    		DeviceIfcFigure ifcFigure = getIfcFigureOfNonProjectDeviceFigure((NonProjectDevice)device, deviceFiguresMap);
    		deviceFigure = new NonProjectDeviceFigure((NonProjectDevice)device, ifcFigure);
    	} else {
    		deviceFigure = new DeviceFigure(device, devicePosition);
    	}
        deviceFiguresMap.put(device.getID(), deviceFigure);
        
        return deviceFigure;
    }
    
    /**
     * Gets the DeviceIfcFigure instance of a NonProjectDeviceFigure instance.
     * 
     * @param nonProjectDevice the specified NonProjectDevice instance.
     * @param deviceFiguresMap the map that stores all Ethernet device figures information.
     * @return the DeviceIfcFigure instance corresponding to the NonProjectDeviceFigure instance.
     */
    private DeviceIfcFigure getIfcFigureOfNonProjectDeviceFigure(NonProjectDevice nonProjectDevice, 
    		                                                     Map<String, Figure> deviceFiguresMap) {
    	// Only the first Ethernet connection of the non-project device is used; its remote device
    	// ID and remote connection ID choose the interface figure. The device needs at least one
    	// connection, and the remote device's figure must already be in the map, which loadFigures
    	// arranges by placing non-project figures after the others.
    	EthernetConnection connection = 
    		(EthernetConnection)nonProjectDevice.getNetworkConfiguration().getEthernetConnections().get(0);
        String remoteDeviceId = connection.getRemoteDeviceId();
    	int remoteConnId = connection.getRemoteConnectionID();
    	return this.getDeiveIfcFigureBaseOnConnectionId((DeviceFigure)deviceFiguresMap.get(remoteDeviceId), remoteConnId);
    }
    
    /**
     * Splits at the first comma and parses both halves as integers, so 120,45 gives (120, 45). A
     * string without a comma, or with a non-numeric part, throws.
     */
    private java.awt.Point parseDevicePosition(String positionValue) {
    	int divisionIndex = positionValue.indexOf(",");
    	String strX = positionValue.substring(0, divisionIndex);
    	String strY = positionValue.substring(divisionIndex + 1);
    	int x = Integer.valueOf(strX);
    	int y = Integer.valueOf(strY);
    	return new java.awt.Point(x, y);
    }

    /**
     * Parses the connectors and bend points, then acts on the saved type. Type 51 builds a net
     * line using the optional lineType, and 52 builds a bus line. Any other type is parsed but
     * never added to the drawing.
     */
    private void loadLineFigure(Element figureElement, Map<String, Figure> deviceFiguresMap, LogoDrawingNet netDrawing, String type) {
    	List<XMLConnector> xmlConnectors = this.parseXMLConnectors(figureElement);
    	List<Point> linePoints = this.parseLinePoints(figureElement);
    	
    	if ("51".equals(type)) {
            String lineType = figureElement.attributeValue("lineType");
            this.loadNetLine(deviceFiguresMap, netDrawing, xmlConnectors, linePoints, lineType);
    	} else if ("52".equals(type)) {
    		this.loadBusLine(netDrawing, linePoints, xmlConnectors, deviceFiguresMap);
    	}
    }
    
    /**
     * Returns one XMLConnector per Connector child in document order. A missing deviceId or index
     * stays null in the connector, which is normal for bus lines because they store no index.
     */
    private List<XMLConnector> parseXMLConnectors(Element figureElement) {
    	List<XMLConnector> xmlConnectors = new ArrayList<XMLConnector>();
    	Iterator connectorElementIt = figureElement.elementIterator("Connector");
    	while (connectorElementIt.hasNext()) {
    		Element connectorElement = (Element)connectorElementIt.next();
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
            XMLConnector connector = new XMLConnector(deviceId, index);
            xmlConnectors.add(connector);
    	}
    	return xmlConnectors;
    }
    
    /**
     * Points missing x or y are skipped, and a non-numeric coordinate throws out of this method.
     * Without a Points element the list is empty, so no bend points are added to the line.
     */
    private List<Point> parseLinePoints(Element figureElement) {
        List<Point> linePoints = new ArrayList<Point>();
        Element pointsElement = figureElement.element("Points");
        if (pointsElement == null) {
        	return linePoints;
        }
        Iterator pointElementIt = pointsElement.elementIterator("Point");
        while (pointElementIt.hasNext()) {
            Element pointElement = (Element)pointElementIt.next();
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
            if (pointX != null && pointY != null) {
                Point point = new Point(Integer.valueOf(pointX).intValue(), Integer.valueOf(pointY).intValue());
                linePoints.add(point);
            }
        }
        return linePoints;
    }
    
    /**
     * The first connector gives the start and the last gives the end. With one connector both ends
     * are the same, and with more than two the middle ones are ignored. Each stored index is used
     * as a connection ID to pick an interface figure. Any failure, including an empty connector
     * list or a missing index, is printed and logged, and the line is not added.
     */
    private void loadNetLine(Map<String, Figure> deviceFiguresMap, LogoDrawingNet netDrawing, 
    		                 List<XMLConnector> xmlConnectors, List<Point> linePoints, String lineType) {
    	int i = 0;
    	DeviceFigure fromDeviceFigure = null;
    	int fromConnectionId = -1;
    	DeviceFigure toDeviceFigure = null;
    	int toConnectionId = -1;
    	try {
    		for (XMLConnector xmlConnector : xmlConnectors) {
        		if (i == 0) {
        			fromDeviceFigure = (DeviceFigure)deviceFiguresMap.get(xmlConnector.getDeviceId());
        			fromConnectionId = Integer.valueOf(xmlConnector.getIndex());
        		} 
        		toDeviceFigure = (DeviceFigure)deviceFiguresMap.get(xmlConnector.getDeviceId());
        		toConnectionId = Integer.valueOf(xmlConnector.getIndex());
        		i++;
        	}
        	DeviceIfcFigure fromIfcFigure = this.getDeiveIfcFigureBaseOnConnectionId(fromDeviceFigure, fromConnectionId);
        	DeviceIfcFigure toIfcFigure = this.getDeiveIfcFigureBaseOnConnectionId(toDeviceFigure, toConnectionId);
        	boolean editable = isLineEditable(lineType);
        	LineConnection connectionFigure = this.createNetConnectionLine(fromIfcFigure, toIfcFigure, 
        			                                                       linePoints, editable);
        	connectionFigure.getConstraint().insert(netDrawing);
        	connectionFigure.changed();
        	netDrawing.add(connectionFigure);
        	netDrawing.forceUpdate();
		} catch (Exception exp) {
			exp.printStackTrace();
			Log.println(Language.getString("error.loadNetwork.connectionLine"));
		}
    }
    
    /**
     * Only the exact string 0 means read-only; null, 1 or any other value gives an editable line.
     */
    private boolean isLineEditable(String lineType) {
    	boolean editable = true;
    	if (lineType != null) {
    		if ("0".equals(lineType)) {
    			editable = false;
    		}
        }
    	return editable;
    }
    
    /**
     * Marks the from connector as the start and the to connector as not the start, then connects
     * both ends. The line gets DEFAULT_COLOR when editable and gray when read-only. Saved bend
     * points are appended to the line's own point vector in order, after any points it already
     * holds.
     */
    private LineConnection createNetConnectionLine(DeviceIfcFigure fromIfcFigure, DeviceIfcFigure toIfcFigure, 
    		                                       List<Point> points, boolean editable) {
    	FixedElbowConnectionNet connectionFigure = new FixedElbowConnectionNet();
		fromIfcFigure.getDeviceConnector().setStartConnectorFlag(true);
		toIfcFigure.getDeviceConnector().setStartConnectorFlag(false);
		connectionFigure.connectStart(fromIfcFigure.getConnector());
		connectionFigure.connectEnd(toIfcFigure.getConnector());
		connectionFigure.setFrameColor( 
				editable ? FixedElbowConnectionNet.DEFAULT_COLOR: Color.GRAY);
		Vector<Point> linePoints = connectionFigure.getPoints();
		for (Point point : points) {
			linePoints.add(point);
		}
    	return connectionFigure;
    }
    
    /**
     * A bus line starts at the single PC device figure and ends at the device named by the last
     * Connector, since a PC end writes no Connector on save. Both ends use the first
     * EthernetPortFigure of their device figure. After the line is added, the target device figure
     * is recorded in the PC device's linked-device list. A failure, such as an empty connector
     * list making the index -1, is printed and logged, and the line is skipped.
     */
    private void loadBusLine(LogoDrawingNet netDrawing, List<Point> linePoints, List<XMLConnector> xmlConnectors, Map<String, Figure> deviceFiguresMap) {
    	DeviceFigure pcDeviceFigure = DeviceFigure.getPCDeviceFigure();
    	DeviceFigure deviceFigure = null;
    	int index = xmlConnectors.size() -1;
    	try	{
			XMLConnector xmlConnector = xmlConnectors.get(index);
			deviceFigure = (DeviceFigure)deviceFiguresMap.get(xmlConnector.getDeviceId());
			List<Figure> pcEthernetPortFigures = pcDeviceFigure.getFigure(EthernetPortFigure.class);
			EthernetPortFigure pcEthernetPortFigure = (EthernetPortFigure)pcEthernetPortFigures.get(0);
			List<Figure> deviceEthernetPortFigures = deviceFigure.getFigure(EthernetPortFigure.class);
			EthernetPortFigure deviceEthernetPortFigure = (EthernetPortFigure)deviceEthernetPortFigures.get(0);
			LineConnection connectionFigure = this.createBusConnectionLine(pcEthernetPortFigure, 
					                                                       deviceEthernetPortFigure, linePoints);
			connectionFigure.getConstraint().insert(netDrawing);
			connectionFigure.changed();
			netDrawing.add(connectionFigure);
			((PCDevice)pcDeviceFigure.getEthernetDevice()).addToLinkedDeviceList(deviceFigure);
			netDrawing.forceUpdate();
		} catch (Exception exp) {
			exp.printStackTrace();
			Log.println(Language.getString("error.loadNetwork.busLine"));
		}
    }
    
    /**
     * Both ends attach to the connector each port figure returns for point (0, 0). The device port
     * is also recorded on the line and marked connected, and the line takes BUS_LINE_COLOR.
     */
    private LineConnection createBusConnectionLine(EthernetPortFigure pcEthernetPortFigure, 
    		                                       EthernetPortFigure deviceEthernetPortFigure, 
    		                                       List<Point> points) {
    	FixedElbowConnectionBus connectionFigure = new FixedElbowConnectionBus();
		Connector startConnector = (Connector)pcEthernetPortFigure.connectorAt(0, 0);
		Connector endConnector = (Connector)deviceEthernetPortFigure.connectorAt(0, 0);
		connectionFigure.connectStart(startConnector);
		connectionFigure.connectEnd(endConnector);
		connectionFigure.setEthernetPortFigure(deviceEthernetPortFigure);
		deviceEthernetPortFigure.setConnected(true);
		connectionFigure.setFrameColor(this.BUS_LINE_COLOR);
		Vector<Point> linePoints = connectionFigure.getPoints();
    	for (Point point : points) {
			linePoints.add(point);
		}
    	return connectionFigure;
    }
    
    /**
     * Picks the interface figure that a net line end or a non-project figure attaches to. IDs at
     * or above the dynamic start skip the port lookup and take list index 0. A port number outside
     * the interface figure list throws IndexOutOfBoundsException, which each caller's catch logs.
     */
    private DeviceIfcFigure getDeiveIfcFigureBaseOnConnectionId(DeviceFigure deviceFigure, int connId) {
    	IEthernetDevice device = deviceFigure.getEthernetDevice();
    	if (connId >= NetworkConnectionManager.DYNAMIC_SERVER_CONNECTION_ID_START) { //all dynamic connections use one port
    		return (DeviceIfcFigure)deviceFigure.getIfcFigures().get(0);
    	} else {
    		// get the index of the ifc figure based on it's connection id.
    		int portNum = EthernetConnectionUtil.getPortNumberBaseOnConnectionId((EthernetDevice)device, connId);
    		return (DeviceIfcFigure)deviceFigure.getIfcFigures().get(portNum);
    	}
    }

    /**
     * Splits the loaded devices into two groups. LOGO, non-LOGO and both slave types form the
     * project device list, set in one call. Every other device is cast to NonProjectDevice and
     * added on its own. The device list follows the map's key iteration order, so its order
     * depends on the map the caller supplies. A null or empty map leaves the project unchanged.
     */
    @Override
    protected void updateNetProject(WiringDiagramNet wdNet,Map<String, EthernetDevice> devicesMap) {
        if ( devicesMap!=null &&!devicesMap.isEmpty()) {
        	List<EthernetDevice> deviceList = new ArrayList<EthernetDevice>();
            for (String deviceId : devicesMap.keySet()) {
                EthernetDevice device = devicesMap.get(deviceId);
                if ((device instanceof LogoDevice) || (device instanceof NonLogoDevice) 
                		|| (device instanceof Logo7SlaveDevice) || (device instanceof Logo8SlaveDevice)) {
                	deviceList.add(device);
                } else {
                    wdNet.addEthernetDevice((NonProjectDevice)device);
                }
            }
            wdNet.setDeviceList( deviceList );
        }
    }
    
    /**
     * Holds one saved Connector's device ID and index as raw strings until its line is rebuilt;
     * the index stays null for bus line connectors.
     */
    private class XMLConnector {
    	private String deviceId;
        private String index;
        
        public XMLConnector() {}
        
        public XMLConnector(String deviceId, String index) {
        	this.deviceId = deviceId;
            this.index = index;
        }
        
        public String getDeviceId() {
        	return this.deviceId;
        }
        
        public String getIndex() {
        	return this.index;
        }
    }
}
