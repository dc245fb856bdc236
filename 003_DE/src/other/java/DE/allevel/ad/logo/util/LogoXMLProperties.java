/*
 * Keeps a per-user XML properties document and exposes parts of it as typed settings: user-defined
 * function (UDF) library paths, saved IP address entries with a selected index, and a list of
 * cities with longitude, latitude and time zone text. Every method works on the inherited
 * fDocument tree. Each method that stores or edits data changes the tree and then calls writeXML
 * to write the whole document back. getInstance hands out one shared object and calls
 * refrehDocument before each return. The city list is created with built-in entries the first time
 * getCityNameList finds none.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.dialog.CommunicationSettingPanel;
import DE.allevel.ad.logo.dialog.CommunicationSettingPanel.IPConfig;
import DE.allevel.ad.udf.UDFLibrary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public final class LogoXMLProperties extends LogoXMLHandler {

  private static LogoXMLProperties fSingletonInstance = null;

  /**
   * The instance is created on first use, and refrehDocument runs on every call, not only the
   * first.
   */
  public static LogoXMLProperties getInstance() {
    if (fSingletonInstance == null) {
      fSingletonInstance = new LogoXMLProperties();
    }
    fSingletonInstance.refrehDocument();
    return fSingletonInstance;
  }

  @Override
  protected Document createDocument() {
    Document document = DocumentHelper.createDocument();
    document.addElement("properties");
    writeXML(document);
    return document;
  }

  @Override
  protected String getPath() {
    // Builds the path from the user home, a dot, the application file name and major.minor
    // version, then a fixed file name; for home /h, name app, version 8.3 the result is
    // /h/.app8.3/.properties.
    Version v = Version.getCurrentVersion();
    return System.getProperty("user.home", "") + "/." + v.getApplicationFileName() + v.getMajorVersion()
        + "." + v.getMinorVersion() + "/" + ".properties";
  }

  /**
   * Replaces any existing udflibpath section as a whole. A null or empty list only removes the
   * section before writing. Entries keep list order, and duplicates are stored as given.
   */
  public void storeUDFLibrary(List<String> filePathList) {
    if (fDocument.getRootElement().element("udflibpath") != null) {
      fDocument.getRootElement().remove(fDocument.getRootElement().element("udflibpath"));
    }
    if (filePathList == null || filePathList.size() == 0) {
      writeXML(fDocument);
      return;
    }
    Element parent = fDocument.getRootElement().addElement("udflibpath");
    Element pathElement;
    for (String filePath : filePathList) {
      pathElement = parent.addElement("udfpathentry");
      pathElement.addAttribute("path", filePath);
    }
    writeXML(fDocument);
  }

  /**
   * Uses the same replace-then-write pattern as storeUDFLibrary. Each IPConfig must hold at least
   * four values: positions 0 to 3 become the name, ip, mask and gate attributes.
   */
  public void storeIPAddress(final Vector<IPConfig> ipConfigs, final int selectionIndex) {
    if (fDocument.getRootElement().element("ipaddresses") != null) {
      fDocument.getRootElement().remove(fDocument.getRootElement().element("ipaddresses"));
    }
    if (ipConfigs == null || ipConfigs.size() == 0) {
      writeXML(fDocument);
      return;
    }
    Element parent = fDocument.getRootElement().addElement("ipaddresses");
    parent.addAttribute("selectedindex", String.valueOf(selectionIndex));
    Element pathElement = null;
    Iterator<IPConfig> it = ipConfigs.iterator();
    while (it.hasNext()) {
      IPConfig ipConfig = it.next();
      pathElement = parent.addElement("ipaddressentry");
      pathElement.addAttribute("name", ipConfig.values[0]);
      pathElement.addAttribute("ip", ipConfig.values[1]);
      pathElement.addAttribute("mask", ipConfig.values[2]);
      pathElement.addAttribute("gate", ipConfig.values[3]);
    }
    writeXML(fDocument);
  }

  /**
   * selectionIndex is an out-parameter: element 0 receives the stored index, and it is left
   * untouched when there is no ipaddresses section. A section without selectedindex makes
   * Integer.valueOf throw NumberFormatException.
   */
  public Vector<IPConfig> getIPAddress(final int[] selectionIndex) {
    Vector<IPConfig> ipConfigs = new Vector<IPConfig>();

    Element ipAddressRoot = fDocument.getRootElement().element("ipaddresses");
    if (ipAddressRoot != null) {
      selectionIndex[0] = Integer.valueOf(ipAddressRoot.attributeValue("selectedindex"));

      Iterator ipaddressElements = ipAddressRoot.elementIterator("ipaddressentry");
      IPConfig ipConfig = null;
      Element ipaddress = null;
      while (ipaddressElements.hasNext()) {
        ipConfig = new CommunicationSettingPanel.IPConfig();
        ipaddress = (Element) ipaddressElements.next();
        ipConfig.values[0] = ipaddress.attributeValue("name");
        ipConfig.values[1] = ipaddress.attributeValue("ip");
        ipConfig.values[2] = ipaddress.attributeValue("mask");
        ipConfig.values[3] = ipaddress.attributeValue("gate");
        ipConfigs.add(ipConfig);
      }
    }
    return ipConfigs;
  }

  @Override
  protected Document readXML() {
    SAXReader reader = new SAXReader();
    fDocument = DocumentHelper.createDocument();
    try {
      fDocument = reader.read(getPath());
    } catch (Exception e) {
      try {
        fDocument = reader.read("file:///" + getPath());
      } catch (Exception ex) {
        fDocument = createDocument();
      }
    }
    return fDocument;
  }

  /**
   * With getAllPaths set, every entry is returned in file order. Otherwise isRepeat filters the
   * entries, and it may also drop a path kept earlier.
   */
  public List<String> getLibraryProperties(final boolean getAllPaths) {
    List<String> pathList = new ArrayList<String>();
    if (fDocument.getRootElement().element("udflibpath") != null) {
      Iterator paths = fDocument.getRootElement().element("udflibpath").elementIterator(
          "udfpathentry");
      while (paths.hasNext()) {
        String path = ((Element) paths.next()).attributeValue("path");
        // Example: pathList is [a] and the new path is b; if UDFLibrary.isFileIncluded(b, a) is
        // true, isRepeat removes a and returns false, so the list becomes [b].
        if (getAllPaths || !isRepeat(pathList, path)) {
          pathList.add(path);
        }
      }
    }
    return pathList;
  }

  /**
   * Index 0 is the localized user-defined label, so real city names start at index 1 and line up
   * with the document order of City elements.
   */
  public Vector getCityNameList() {
    if (fDocument.selectSingleNode("//CityList") == null) {
      this.createDefaultCityList();
    }

    Vector cityList = new Vector();
    cityList.add(Language.getString("dialog.parameter.astronomical.city.userDefined", "User defined"));
    List list = fDocument.selectNodes("//CityList//City");
    Iterator cityIterator = list.iterator();
    Element node = null;
    while (cityIterator.hasNext()) {
      node = (Element) cityIterator.next();
      cityList.add(node.valueOf("@Name"));
    }
    return cityList;
  }

  /**
   * Returns an empty vector when no name matches. Otherwise it returns exactly three strings
   * (longitude, latitude, time zone) from the first case-insensitive match.
   */
  public Vector<String> getCityInfo(String name) {
    Vector cityInfo = new Vector(0);
    List list = fDocument.selectNodes("//CityList//City");
    Iterator cityIterator = list.iterator();
    Element node = null;
    while (cityIterator.hasNext()) {
      node = (Element) cityIterator.next();
      if (name.equalsIgnoreCase(node.valueOf("@Name"))) {
        cityInfo.add(node.elementText("Longitude"));
        cityInfo.add(node.elementText("Latitude"));
        cityInfo.add(node.elementText("TimeZone"));
        break;
      }
    }
    return cityInfo;
  }

  /**
   * Matches names without regard to case. A match with any Default attribute, whatever its value,
   * shows an error and saves nothing. A match without one is overwritten in place; if several
   * match, the last one wins. cityInfo must yield at least three values, read in the order
   * longitude, latitude, time zone.
   */
  public boolean addCityInfo(String cityName, Vector<String> cityInfo) {
    Element tarCity = null;
    Element node = null;
    Iterator cityIterator = fDocument.selectNodes("//CityList//City").iterator();
    while (cityIterator.hasNext()) {
      node = (Element) cityIterator.next();
      if (node.valueOf("@Name").equalsIgnoreCase(cityName)) {
        if (node.attributeValue("Default") != null) {
          new LogoError(Language.getString(
              "dialog.parameter.astronomical.city.nameExist",
              "This city name already exists."))
              .display();
          return false;
        } else {
          tarCity = node;
        }
      }
    }
    Iterator<String> it = cityInfo.iterator();
    if (tarCity == null) {
      // Needs a CityList element; getCityNameList creates one with the default cities when it is
      // absent.
      tarCity = ((Element) fDocument.selectSingleNode("//CityList")).addElement("City")
          .addAttribute("Name", cityName);
      tarCity.addElement("Longitude").setText(it.next());
      tarCity.addElement("Latitude").setText(it.next());
      tarCity.addElement("TimeZone").setText(it.next());
    } else {
      tarCity.element("Longitude").setText(it.next());
      tarCity.element("Latitude").setText(it.next());
      tarCity.element("TimeZone").setText(it.next());
    }
    writeXML(fDocument);
    // The success message is shown only after the document has been written.
    new LogoError(null, "wizard.modem.saveConfiguration.success", "Save successfully.",
        1).display();

    return true;
  }

  /**
   * Removes only the first case-insensitive match and writes only in that case. There is no
   * Default check, so built-in cities can be removed too.
   */
  public void removeCityInfo(String cityName) {
    List cityList = fDocument.selectNodes("//CityList//City");
    Iterator cityIterator = cityList.iterator();
    while (cityIterator.hasNext()) {
      Element node = (Element) cityIterator.next();
      if (node.valueOf("@Name").equalsIgnoreCase(cityName)) {
        node.getParent().remove(node);
        writeXML(fDocument);
        return;
      }
    }
  }

  /**
   * Stops at the first stored path that decides the outcome. Removing from paths and then
   * returning at once means the iterator is never advanced after the change.
   */
  private boolean isRepeat(List<String> paths, String newpath) {
    Iterator<String> it = paths.iterator();
    String path;
    while (it.hasNext()) {
      path = it.next();
      // Exact duplicates and paths for which isFileIncluded(existing, new) holds count as repeats;
      // the reverse inclusion swaps the existing path out for the new one.
      if (path.equals(newpath)) {
        return true;
      } else if (UDFLibrary.isFileIncluded(path, newpath)) {
        return true;
      } else if (UDFLibrary.isFileIncluded(newpath, path)) {
        paths.remove(path);
        return false;
      }
    }

    return false;
  }

  /**
   * Stricter than addCityInfo, which reacts to any Default attribute: this returns true only when
   * Default equals "true" ignoring case and the name matches ignoring case.
   */
  public boolean isDefaultCity(String cityName) {
    List list = fDocument.selectNodes("//CityList//City");
    Iterator cityIterator = list.iterator();
    while (cityIterator.hasNext()) {
      Element node = (Element) cityIterator.next();
      if (node.valueOf("@Default").equalsIgnoreCase("true")
          && node.valueOf("@Name").equalsIgnoreCase(cityName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Appends a CityList with eleven cities to the root, each marked Default="true". Names come from
   * Language with English fallbacks. Coordinates are stored as text with a hemisphere letter
   * followed by degrees, minutes and seconds.
   */
  private void createDefaultCityList() {
    Element root = fDocument.getRootElement().addElement("CityList");
    Element node = root.addElement("City");
    node.addAttribute("Name", Language.getString("dialog.parameter.astronomical.city.berlin", "Berlin"))
      .addAttribute("Default", "true");
    node.addElement("Longitude").addText("E13\u00B024'41\""); //$NON-NLS-1$
    node.addElement("Latitude").addText("N52\u00B031'24\""); //$NON-NLS-1$
    node.addElement("TimeZone").addText("1");

    node = root.addElement("City");
    node.addAttribute("Name",
        Language.getString(
            "dialog.parameter.astronomical.city.washington", "US - Washington"))
      .addAttribute("Default", "true");
    node.addElement("Longitude").addText("W77\u00B002'10\"");
    node.addElement("Latitude").addText("N38\u00B053'42\"");
    node.addElement("TimeZone").addText("-5");

    node = root.addElement("City");
    node.addAttribute("Name", Language.getString("dialog.parameter.astronomical.city.london", "UK - London"))
      .addAttribute("Default", "true");
    node.addElement("Longitude").addText("W0\u00B07'34\"");
    node.addElement("Latitude").addText("N51\u00B030'01\""); //$NON-NLS-1$
    node.addElement("TimeZone").addText("0");

    node = root.addElement("City");
    node.addAttribute("Name", Language.getString("dialog.parameter.astronomical.city.paris", "Paris"))
      .addAttribute("Default", "true");
    node.addElement("Longitude").addText("E2\u00B021'04\""); //$NON-NLS-1$
    node.addElement("Latitude").addText("N48\u00B051'24\""); //$NON-NLS-1$
    node.addElement("TimeZone").addText("1");

    node = root.addElement("City");
    node.addAttribute("Name", Language.getString("dialog.parameter.astronomical.city.moscow", "Moscow"))
      .addAttribute("Default", "true");
    node.addElement("Longitude").addText("E37\u00B037'03\"");
    node.addElement("Latitude").addText("N55\u00B045'21\"");
    node.addElement("TimeZone").addText("3");

    node = root.addElement("City");
    node.addAttribute("Name",
        Language.getString("dialog.parameter.astronomical.city.amsterdam",
            "Amsterdam"))
      .addAttribute("Default", "true");
    node.addElement("Longitude").addText("E4\u00B053'32\"");
    node.addElement("Latitude").addText("N52\u00B022'23\""); //$NON-NLS-1$
    node.addElement("TimeZone").addText("1");

    node = root.addElement("City");
    node.addAttribute("Name", Language.getString("dialog.parameter.astronomical.city.beijing", "Beijing"))
      .addAttribute("Default", "true");
    node.addElement("Longitude").addText("E116\u00B024'27\""); //$NON-NLS-1$
    node.addElement("Latitude").addText("N39\u00B054'15\""); //$NON-NLS-1$
    node.addElement("TimeZone").addText("8");

    node = root.addElement("City");
    node.addAttribute("Name", Language.getString("dialog.parameter.astronomical.city.tokyo", "Tokyo"))
      .addAttribute("Default", "true");
    node.addElement("Longitude").addText("E139\u00B041'30\"");
    node.addElement("Latitude").addText("N35\u00B041'22\""); //$NON-NLS-1$
    node.addElement("TimeZone").addText("9");

    node = root.addElement("City");
    node.addAttribute("Name", Language.getString("dialog.parameter.astronomical.city.ankara", "Ankara"))
      .addAttribute("Default", "true");
    node.addElement("Longitude").addText("E32\u00B051'15\""); //$NON-NLS-1$
    node.addElement("Latitude").addText("N39\u00B055'15\""); //$NON-NLS-1$
    node.addElement("TimeZone").addText("2");

    node = root.addElement("City");
    node.addAttribute("Name", Language.getString("dialog.parameter.astronomical.city.rome", "Rome"))
      .addAttribute("Default", "true");
    node.addElement("Longitude").addText("E12\u00B028'56\"");
    node.addElement("Latitude").addText("N41\u00B053'44\"");
    node.addElement("TimeZone").addText("1");

    node = root.addElement("City");
    node.addAttribute("Name", Language.getString("dialog.parameter.astronomical.city.madrid", "Spain - Madrid"))
      .addAttribute("Default", "true");
    node.addElement("Longitude").addText("W3\u00B042'01\""); //$NON-NLS-1$
    node.addElement("Latitude").addText("N40\u00B025'00\""); //$NON-NLS-1$
    node.addElement("TimeZone").addText("1");
    // One write after all cities are added, so the file receives the complete default list at
    // once.
    writeXML(fDocument);
  }
}
