/*
 * Saves a network project to XML and loads it back using dom4j, leaving the format-specific parts
 * to subclasses. Saving creates a document with a Project root and writes the hardware name as
 * lscVersion. It then adds properties, Devices and Figures elements, filled by the abstract hooks,
 * and pretty-prints the document to the file. Loading finds the first .xml file in the project
 * directory, restores hardware and project name into the net's existing WiringDiagramNet, and
 * rebuilds devices before connections and figures. Finally it hands the device map to
 * updateNetProject.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.EthernetDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public abstract class NetworkProjectXMLHandlerTemplate implements
		INetworkProjectXMLHandler {

	/**
	 * The project name is the text between the last separator and the last dot. For example,
	 * "/a/b/Net1.xml" gives "Net1". A path whose last dot comes before the last separator makes
	 * substring throw.
	 */
	public void storeNetworkProject(LogoComfortNet net, String prjFilePath)
			throws Exception {
		Document doc = createDocument();
		String projectName = prjFilePath.substring(prjFilePath
				.lastIndexOf(File.separator) + 1, prjFilePath.lastIndexOf("."));
		storeProjectXML(net, projectName, doc);
		storeDocument(prjFilePath, doc);
	}

	protected Document createDocument() {
		Document doc = DocumentHelper.createDocument();
		doc.addElement("Project");
		return doc;
	}

	/**
	 * When there is no WiringDiagramNet, only the bare Project root is left, and
	 * storeNetworkProject still writes it out.
	 */
	protected void storeProjectXML(LogoComfortNet net, String path,
			Document document) {
		LogoDrawingNet logoNet = net.drawing();
		WiringDiagramNet wdNet = logoNet.getWiringDiagramNet();
		if (wdNet == null)
			return;
		List<EthernetDevice> devices = getAllDevices(wdNet);
		Element root = document.getRootElement();
		// loadNetworkProject reads this attribute back and passes it to HardwareFactory to
		// recreate the hardware.
		root.addAttribute("lscVersion", wdNet.getHardware().getName());
		String pjName = path;
		// store project property
		Element prop = root.addElement("properties");
		storeProjectPoperties(prop, pjName, wdNet);
		// store registered devices
		Element devicesElement = root.addElement("Devices");
		// store registered figures
		Element figuresElement = root.addElement("Figures");
		// store figure properties
		this.storeFiguresProperties(figuresElement, net);
		// With a null or empty list, Devices stays empty, but figure properties and connection
		// lines are still stored.
		if (devices != null && devices.size() > 0) {
			for (EthernetDevice eDevice : devices) {
				storeDevice(eDevice, devicesElement);
				storeDeviceFigure(figuresElement, logoNet, eDevice);
			}
		}
		storeConnectionLines(logoNet, figuresElement);
	}

	protected abstract List<EthernetDevice> getAllDevices(
			WiringDiagramNet wdNet);

	protected abstract void storeProjectPoperties(Element prop,
			String pjName, WiringDiagramNet wdNet);

	protected abstract void storeFiguresProperties(Element figuresElement,
			LogoComfortNet net);

	protected abstract void storeDevice(EthernetDevice eDevice, Element devicesElement);

	protected abstract void storeDeviceFigure(Element figuresElement,
			LogoDrawingNet logoNet, EthernetDevice eDevice);

	protected abstract void storeConnectionLines(LogoDrawingNet logoNet, Element figuresElement);

	/**
	 * Text is not trimmed, so whitespace inside text content survives pretty printing. IO errors
	 * are logged and rethrown, so the caller can tell that the save failed.
	 */
	protected void storeDocument(String prjFilePath, Document document) throws IOException {
		try {
			OutputFormat formater = OutputFormat.createPrettyPrint();
			formater.setTrimText(false);
			// dom4j uses this name both in the XML declaration and for encoding the written bytes.
			formater.setEncoding("UTF8");
			XMLWriter writer = new XMLWriter(new FileOutputStream(prjFilePath),
					formater);
			writer.write(document);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.println(Language.getString("error.saveNetwork.storeDocument"));
			throw e;
		}
	}

	/**
	 * Fills and returns the WiringDiagramNet already held by net rather than a new one. The
	 * hardware created from lscVersion must be a Logo8 or the cast fails. A missing properties or
	 * name element causes a NullPointerException.
	 */
	public WiringDiagramNet loadNetworkProject(File prjRootDirectory,
			LogoComfortNet net, ProgressListener listener) throws Exception {
		LogoDrawingNet logoNet = net.drawing();
		WiringDiagramNet wdNet = logoNet.getWiringDiagramNet();
		Document document = loadDocument(prjRootDirectory);
		Element root = document.getRootElement();
		// get hardware
		String lscVersion = root.attributeValue("lscVersion");
		wdNet.setHardware((Logo8) HardwareFactory.getInstance().createInstance(
				lscVersion));
		// get the project name
		Element propNode = root.element("properties");
		wdNet.setProjectName(propNode.element("name").getText());
		String comfortProjectPath = prjRootDirectory.getAbsolutePath();
		// process properties, devices and figures
		Map<String, EthernetDevice> devicesMap = loadProjectXML(
				comfortProjectPath, net, root, listener);
		updateNetProject(wdNet, devicesMap);
		return wdNet;
	}

	protected Document loadDocument(File prjRootDirectory) {
		// get the project xml file from project root directory
		File xmlFile = null;
		if (prjRootDirectory.isDirectory()) {
			for (File file : prjRootDirectory.listFiles()) {
				if (Util.getFileExtension(file.getName()).equals(".xml")) {
					xmlFile = file;
					break;
				}
			}
		}
		String xmlPath = xmlFile.getAbsolutePath();
		SAXReader reader = new SAXReader();
		// do not resolve external entities or DTDs
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		Document document = DocumentHelper.createDocument();
		try {
			document = reader.read(xmlPath);
		} catch (Exception e) {
			Log.println(Language.getString("error.loadNetwork.loadDocument"));
			try {
				document = reader.read("file:///" + xmlPath);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return document;
	}

	/**
	 * Returns null when there is no Devices element; otherwise it returns a map sorted by device
	 * ID. Figure properties are loaded before any device.
	 */
	protected Map<String, EthernetDevice> loadProjectXML(String comfortProjectPath,
			LogoComfortNet net, Element root, ProgressListener listener) {
		LogoDrawingNet logoNet = net.drawing();
		Element prop = root.element("properties");
		this.loadProjectProperties(prop, logoNet);
		//get devices, ethernetconnections and figures
		SortedMap<String, EthernetDevice> devicesMap = null;
		Element devicesPropsElement = root.element("Devices");
		Element figuresElement = root.element("Figures");
		if (figuresElement != null) {
			Element propsElement = figuresElement.element("properties");
			this.loadFiguresProperties(propsElement, net);
		}
		if (devicesPropsElement != null) {
			devicesMap = new TreeMap<String, EthernetDevice>();
			Map<String, Element> figuresMap = new HashMap<String, Element>();
			// get the devices
			Iterator deviceIterator = devicesPropsElement
					.elementIterator("Device");
			Element deviceElement;
			while (deviceIterator.hasNext()) {
				deviceElement = (Element) deviceIterator.next();
				// loadDevice is the only code given figuresMap, so any connection elements keyed
				// by device ID must be put there by it.
				EthernetDevice device = loadDevice(deviceElement, logoNet.getWiringDiagramNet(), comfortProjectPath, figuresMap, listener);
				// Null results are dropped, and a later device with an ID already present replaces
				// the earlier one.
				if (device != null)					
					devicesMap.put(device.getID(), device);
			}
			// Connections are resolved only after every device is in devicesMap, so a connection
			// can refer to a device listed later in the file.
			for (String deviceId : figuresMap.keySet()) {
				Element elConnections = figuresMap.get(deviceId);
				loadEthernetConnections(elConnections, deviceId, devicesMap);
			}
			// This is reached even when the Figures element is absent, in which case
			// figuresElement is null.
			loadFigures(logoNet, devicesMap, figuresElement);
		}
		return devicesMap;
	}

	protected abstract void loadProjectProperties(Element prop,
			LogoDrawingNet logoNet);

	protected abstract void loadFiguresProperties(Element propsElement, LogoComfortNet net);

	/**
	 * May return null to skip a device.
	 */
	protected abstract EthernetDevice loadDevice(Element deviceElement,
			WiringDiagramNet wdNet, String comfortProjectPath, Map<String, Element> figuresMap,
			ProgressListener listener);

	protected abstract void loadEthernetConnections(Element elConnections,
			String deviceId, Map<String, EthernetDevice> devicesMap);

	protected abstract void loadFigures(LogoDrawingNet logoNet,	Map<String, EthernetDevice> devicesMap, Element figuresElement);

	/**
	 * devicesMap is null when the document had no Devices element.
	 */
	protected abstract void updateNetProject(WiringDiagramNet wdNet,
			Map<String, EthernetDevice> devicesMap);
	
	
}
