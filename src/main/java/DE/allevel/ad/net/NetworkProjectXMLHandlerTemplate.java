/*
 * Gives the store and load skeleton for network project XML, leaving each format-specific step to
 * a subclass through abstract hooks. Storing builds a document with a "Project" root, then writes
 * the version, properties, devices, figures and connection lines in a fixed order, and
 * pretty-prints the result to the file. Loading sets the project name and loads properties and
 * figure properties. It then reads devices into a map keyed by ID, resolves Ethernet connections
 * and figures against that map, and hands the map to updateNetProject.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.ProgressListener;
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
import org.dom4j.io.XMLWriter;

public abstract class NetworkProjectXMLHandlerTemplate implements INetworkProjectXMLHandler
{

  @Override
  public void storeNetworkProject(NetworkDrawingEditor netProject, String projectXmlFileName) throws Exception
  {
    // create doc object
    Document document = this.createDocument();

    // The project name is the file name without directory or extension, cut from after the last
    // separator to the last dot; e.g. "/data/nets/Plant.xml" with separator "/" gives "Plant".
    String projectName = projectXmlFileName.substring(projectXmlFileName
        .lastIndexOf(File.separator) + 1, projectXmlFileName.lastIndexOf("."));

    this.storeProjectXML(netProject, projectName, document);
    // save document
    this.storeDocument(projectXmlFileName, document);

  }

  protected Document createDocument()
  {
    Document document = DocumentHelper.createDocument();
    document.addElement("Project");
    return document;
  }

  /**
   * Store all information from NetworkDrawing
   * 
   * @param netProject
   * @param document
   * @throws Exception
   */
  protected void storeProjectXML(NetworkDrawingEditor netProject, String xmlFileName, Document document) throws Exception
  {

    NetworkDrawing netDrawing = netProject.drawing();

    NetworkModel networkProject = netDrawing.getNetworkModel();
    // When the drawing has no model, only the empty "Project" root stays in the document, and
    // storeNetworkProject still writes it to the file.
    if (networkProject == null)
    {
      return;
    }
    // get all devices
    List<EthernetDevice> devices = this.getAllDevices(networkProject);
    Element networkProjectRoot = document.getRootElement();
    storeProjectVersion(networkProjectRoot);

    // projectName
    String projectName = xmlFileName;
    Element properites = networkProjectRoot.addElement("properties");
    storeProjectPoperties(properites, projectName, networkProject);

    // create devices element
    Element devicesElement = networkProjectRoot.addElement("Devices");
    // create figures element
    Element figuresElement = networkProjectRoot.addElement("Figures");
    // save figures properties
    storeFiguresProperties(figuresElement, netProject);
    // collect all devices
    if (devices != null && devices.size() > 0)
    {
      // Each device writes its element under "Devices" and its figure under "Figures" in the same
      // pass, so both follow the device list's order.
      for (EthernetDevice device : devices)
      {
        // store each device elements
        this.storeDevice(device, devicesElement);
        // store each device's figures properties
        this.storeDeviceFigure(figuresElement, netDrawing, device);
      }
    }
    // store connection lines
    this.storeConnectionLines(netDrawing, figuresElement);

  }

  protected abstract void storeProjectVersion(Element networkProjectRoot);

  protected abstract List<EthernetDevice> getAllDevices(NetworkModel networkProject) throws Exception;

  protected abstract void storeProjectPoperties(Element propertiesElement, String projectName,
      NetworkModel networkProject);

  protected abstract void storeFiguresProperties(Element figuresElement, NetworkDrawingEditor netProject);

  protected abstract void storeDevice(EthernetDevice device, Element devicesElement);

  protected abstract void storeDeviceFigure(Element figuresElement, NetworkDrawing netDrawing,
      EthernetDevice device);

  protected abstract void storeConnectionLines(NetworkDrawing netDrawing, Element figuresElement);

  protected void storeDocument(String path, Document document) throws IOException
  {
    OutputFormat format = OutputFormat.createPrettyPrint();
    // Indentation is added but text content is kept as written, not trimmed.
    format.setTrimText(false);
    format.setEncoding("UTF8");
    try
    {
      XMLWriter writer = new XMLWriter(new FileOutputStream(path), format);
      writer.write(document);
      writer.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      Log.println(Language.getString("error.saveNetwork.storeDocument"));
      // Logged and rethrown so the caller sees that the save failed.
      throw e;
    }

  }

  /**
   * Network project read from document,every element must as same as NetworkProject
   * 
   * @param document
   * @param comfortNet
   * @throws Exception
   */
  @Override
  public NetworkModel loadNetworkProject(Document document, NetworkDrawingEditor comfortNet,
      ProgressListener progressListener) throws Exception 
  {
    
    NetworkDrawing netDrawing = comfortNet.drawing();
    NetworkModel wdNet = netDrawing.getNetworkModel();
    Element root = document.getRootElement();
    // element properties
    Element propNode = root.element("properties");
    // The name comes from properties/name, so both the properties element and its name child must
    // exist in the document.
    wdNet.setProjectName(propNode.element("name").getText());

    String documentName = document.getName();
    // The document name is taken as the XML file's path, as the proxy sets it on load; e.g.
    // "/data/nets/Plant.xml" with separator "/" gives the project path "/data/nets".
    String projectPath = documentName.substring(0, documentName
        .lastIndexOf(File.separator));

    Map<String, EthernetDevice> devicesMap = this.loadProjectXML(projectPath, comfortNet, root, progressListener);

    updateNetProject(wdNet, devicesMap);
    return wdNet;
  }

  protected Map<String, EthernetDevice> loadProjectXML(String projectPath, NetworkDrawingEditor comfortNet,
      Element root, ProgressListener progressListener)
  {
    NetworkDrawing netDrawing = comfortNet.drawing();

    // load project properties element
    Element projectPropsElement = root.element("properties");
    this.loadProjectProperties(projectPropsElement, netDrawing);

    // 2. create all devices
    SortedMap<String, EthernetDevice> devicesMap = null;
    // 2.1 read figures properties element
    Element figuresElement = root.element("Figures");
    if (figuresElement != null)
    {
      Element figuresPropsElement = figuresElement.element("properties");
      this.loadFiguresProperties(figuresPropsElement, comfortNet);
    }
    // 2.2 read devices
    Element devicesElement = root.element("Devices");
    if (devicesElement != null)
    {
      // A TreeMap keeps devices sorted by ID, so later steps visit them in ID order rather than
      // file order.
      devicesMap = new TreeMap<String, EthernetDevice>();
      Map<String, Element> ethernetConnectionsElements = new HashMap<String, Element>();
      for (Iterator deviceElements = devicesElement.elementIterator("Device"); deviceElements
          .hasNext();)
      {
        Element deviceElement = (Element) deviceElements.next();
        EthernetDevice device = this.loadDevice(deviceElement, netDrawing.getNetworkModel(), projectPath,
            ethernetConnectionsElements, progressListener);
        // Devices the subclass could not build come back as null and are left out of the map.
        if (device != null)
        {
          devicesMap.put(device.getID(), device);
        }
      }
      // load ethernet connections
      for (String deviceId : ethernetConnectionsElements.keySet())
      {
        // Connections are only gathered while devices load and are resolved once every device is
        // in the map, so each is looked up against the full set, whatever the order in the file.
        Element ethernetConnectionsElement = ethernetConnectionsElements.get(deviceId);
        this.loadEthernetConnections(ethernetConnectionsElement, deviceId, devicesMap);
      }

      // load figures
      this.loadFigures(netDrawing, devicesMap, figuresElement);
    }
    // Without a "Devices" element no figures are loaded and null is returned, which
    // updateNetProject then receives.
    return devicesMap;
  }

  protected abstract void loadProjectProperties(Element projectPropsElement, NetworkDrawing netDrawing);

  protected abstract void loadFiguresProperties(Element figuresPropsElement, NetworkDrawingEditor comfortNet);

  protected abstract EthernetDevice loadDevice(Element deviceElement, NetworkModel networkModel,
      String projectPath, Map<String, Element> ethernetConnectionsElements, ProgressListener progressListener);

  protected abstract void loadEthernetConnections(Element ethernetConnectionsElement, String deviceId,
      Map<String, EthernetDevice> devicesMap);

  protected abstract void loadFigures(NetworkDrawing netDrawing, Map<String, EthernetDevice> devicesMap,
      Element figuresElement);

  /**
   * Called last, after devices, connections and figures are loaded, with the map from
   * loadProjectXML, which may be null.
   */
  protected abstract void updateNetProject(NetworkModel wdNet, Map<String, EthernetDevice> devicesMap);

}
