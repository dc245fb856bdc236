/*
 * Persists user settings as one XML document with a "properties" root, kept in a ".properties"
 * file under the user application home. It holds UDF library paths, IP and DNS address entries
 * with a selected index each, a table of accessible logo rows, connect types keyed by IP, and a
 * city list with coordinates and time zones. Every store method edits the shared fDocument
 * inherited from LogoXMLHandler and then calls writeXML, while the getters only read the in-memory
 * tree. Callers get the single instance through getInstance, which refreshes the document first,
 * and readXML decides what the tree holds when the file is missing or unreadable.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.dialog.DnsSettingPanel.DNSConfig;
import DE.allevel.ad.logo.dialog.TCPSettingPanel.IPConfig;
import DE.allevel.ad.udf.UDFLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import javax.swing.JOptionPane;

/**
 * Each settings section lives under its own child of the root element, and the getters build new
 * collections on every call rather than returning parts of the tree.
 */
public final class LogoXMLProperties extends LogoXMLHandler{

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static LogoXMLProperties fSingletonInstance=null;
	
	public static LogoXMLProperties getInstance(){
		if(fSingletonInstance==null)
			fSingletonInstance=new LogoXMLProperties();
		// refrehDocument runs on every getInstance call, not only on creation, so each caller
		// starts from a freshly refreshed tree.
		fSingletonInstance.refrehDocument();
		return fSingletonInstance;
	}
	
	/**
	 * Builds a document with only an empty "properties" root and writes it at once, so a missing
	 * file exists on disk after the first read; readXML uses this when no file is found.
	 */
	protected Document createDocument() {
		Document doc = DocumentHelper.createDocument();
		doc.addElement("properties");
		writeXML(doc);
		return doc;
	}

	/**
	 * The file name starts with a dot and sits directly in the directory returned by
	 * LogoProperties.getUserAppHome.
	 */
	protected String getPath() {
		return LogoProperties.getUserAppHome()+File.separator+".properties";
	}

	/**
	 * Replaces the udflibpath section: the old element is removed first so entries never pile up
	 * across calls. Each list item becomes one udfpathentry with a path attribute, in list order
	 * and without deduplication; getLibraryProperties can filter on the way back.
	 */
	public void storeUDFLibrary (List<String> filePathList) {
		if (fDocument.getRootElement().element("udflibpath") != null)
			fDocument.getRootElement().remove(fDocument.getRootElement().element("udflibpath"));

		// A null or empty list leaves no udflibpath element at all, but the removal is still
		// written to disk.
		if (filePathList == null || filePathList.size() == 0) {
			writeXML(fDocument);
			return;
		}

		Element parent = fDocument.getRootElement().addElement("udflibpath");
		for (String filePath : filePathList){
			Element pathElement = parent.addElement("udfpathentry");
			pathElement.addAttribute("path", filePath);
		}

		writeXML(fDocument);
	}
	/**
	 * Same replace-then-write pattern as storeUDFLibrary; selectionIndex is stored as given and is
	 * not checked against the vector size.
	 */
	public void storeIPAddress(Vector<IPConfig> IPConfigs,int selectionIndex){
		if (fDocument.getRootElement().element("ipaddresses") != null)
			fDocument.getRootElement().remove(fDocument.getRootElement().element("ipaddresses"));

		// With no configs the selected index disappears too, so getSelectedIPIndex then returns
		// -1.
		if (IPConfigs == null || IPConfigs.size() == 0) {
			writeXML(fDocument);
			return;
		}

		Element parent = fDocument.getRootElement().addElement("ipaddresses");
		parent.addAttribute("selectedindex",String.valueOf(selectionIndex));
		for (IPConfig ipConfig : IPConfigs){
			Element pathElement = parent.addElement("ipaddressentry");
			pathElement.addAttribute("name", ipConfig.name);
			pathElement.addAttribute("ip", ipConfig.ip);
			// IPConfig.gateway is written under the attribute name "gate", which is the name
			// getIPAddress reads back.
			pathElement.addAttribute("mask", ipConfig.mask);
			pathElement.addAttribute("gate", ipConfig.gateway);
		}

		writeXML(fDocument);
	}
	/**
	 * Mirrors storeIPAddress for the dnsaddresses section, writing name, dnsaddress and port per
	 * entry; a null or empty vector removes the section together with its selected index.
	 */
	public void storeDNSAddress(Vector<DNSConfig> dnsConfigs,int selectionIndex){
		if (fDocument.getRootElement().element("dnsaddresses") != null)
			fDocument.getRootElement().remove(fDocument.getRootElement().element("dnsaddresses"));

		if (dnsConfigs == null || dnsConfigs.size() == 0) {
			writeXML(fDocument);
			return;
		}

		Element parent = fDocument.getRootElement().addElement("dnsaddresses");
		parent.addAttribute("selectedindex",String.valueOf(selectionIndex));
		for (DNSConfig dnsConfig : dnsConfigs){
			Element pathElement = parent.addElement("dnsaddressentry");
			pathElement.addAttribute("name", dnsConfig.name);
			pathElement.addAttribute("dnsaddress", dnsConfig.dnsAddress);
			pathElement.addAttribute("port", dnsConfig.port);
		}

		writeXML(fDocument);
	}

	/**
	 * Each row of datas needs at least five columns, taken as name, IP, mask, gateway and MAC in
	 * that order; a null cell is stored as an empty attribute.
	 */
	public void storeAccessibleLogos(Object[][] datas) {
		if (fDocument.getRootElement().element("accessibleLogos") != null)
			fDocument.getRootElement().remove(fDocument.getRootElement().element("accessibleLogos"));

		if (datas == null || datas.length == 0) {
			writeXML(fDocument);
			return;
		}

		Element parent = fDocument.getRootElement().addElement("accessibleLogos");
		// The row count is stored separately because getAccessibleLogos sizes its result array
		// from it before walking the entries.
		Element countElement = parent.addElement("accessibleLogoEntryCount");
		countElement.setText(""+datas.length);

		Element entriesElement = parent.addElement("accessibleLogoEntries");

		for(int i=0; i<datas.length; i++) {
			Element pathElement = entriesElement.addElement("accessibleLogoEntry");
			// ""+value goes through the cell's toString, so non-String cells come back as Strings;
			// e.g. a row {"Hall", null, ...} stores acc_name="Hall" and acc_ip="".
			pathElement.addAttribute("acc_name", (datas[i][0] == null ? "" : ""+datas[i][0]));
			pathElement.addAttribute("acc_ip", (datas[i][1] == null ? "" : ""+datas[i][1]));
			pathElement.addAttribute("acc_msk", (datas[i][2] == null ? "" : ""+datas[i][2]));
			pathElement.addAttribute("acc_gw", (datas[i][3] == null ? "" : ""+datas[i][3]));
			pathElement.addAttribute("acc_mac", (datas[i][4] == null ? "" : ""+datas[i][4]));
		}

		writeXML(fDocument);
	}

	/**
	 * Returns a zero-length array when the section is absent. Empty attributes are turned back
	 * into null, so a null cell and an empty string both read back as null; e.g. acc_ip="" gives
	 * datas[i][1] == null.
	 */
	public Object[][] getAccessibleLogos() {
		Object[][] datas = new Object[0][];
		Element accessibleLogosRoot = fDocument.getRootElement().element("accessibleLogos");
		if(accessibleLogosRoot != null) {
			Element countElement = accessibleLogosRoot.element("accessibleLogoEntryCount");
			// The array length comes from the stored count, not from counting entries, so count
			// and entries must agree as storeAccessibleLogos writes them.
			int count = Integer.parseInt(countElement.getText());
			datas = new Object[count][5];
			int index = 0;
			Element accessibleEntries = accessibleLogosRoot.element("accessibleLogoEntries");
			for (Iterator it = accessibleEntries.elementIterator("accessibleLogoEntry"); it.hasNext();)
			{
				Element accessibleLogoItem = (Element) it.next();
				String tmp = null;
				tmp = accessibleLogoItem.attributeValue("acc_name");
				datas[index][0] = (tmp.equals("") ? null : tmp);
				tmp = accessibleLogoItem.attributeValue("acc_ip");
				datas[index][1] = (tmp.equals("") ? null : tmp);
				tmp = accessibleLogoItem.attributeValue("acc_msk");
				datas[index][2] = (tmp.equals("") ? null : tmp);
				tmp = accessibleLogoItem.attributeValue("acc_gw");
				datas[index][3] = (tmp.equals("") ? null : tmp);
				tmp = accessibleLogoItem.attributeValue("acc_mac");
				datas[index][4] = (tmp.equals("") ? null : tmp);
				index ++;
			}
		}
		return datas;
	}

	/**
	 * Unlike the other store methods, the BMConnectTypes element itself is kept and only its
	 * BMTypeSetting children are removed; the element is created if it is missing.
	 */
	public void storeBMConnectTypes(LinkedHashMap<String, String> bmConnectTypes) {

		Element typeListElement = fDocument.getRootElement().element("BMConnectTypes");
		if(typeListElement != null) {
			for (Iterator it = typeListElement.elementIterator("BMTypeSetting"); it.hasNext();)
			{
				Element bmType = (Element) it.next();
				typeListElement.remove(bmType);
			}
		} else {
			typeListElement = fDocument.getRootElement().addElement("BMConnectTypes");
		}

		// An empty or null map leaves an empty BMConnectTypes element in the file.
		if (bmConnectTypes == null || bmConnectTypes.isEmpty()) {
			writeXML(fDocument);
			return;
		}

		// LinkedHashMap iterates in insertion order, so settings are written in the order the
		// caller added the keys.
		for (Map.Entry<String, String> entry : bmConnectTypes.entrySet()) {
			Element typeElement = typeListElement.addElement("BMTypeSetting");
			typeElement.addAttribute("ip", entry.getKey());
			typeElement.addAttribute("connectType", entry.getValue());
		}

		writeXML(fDocument);
	}


	/**
	 * With no ipaddresses section the result is an empty vector, never null; attributes missing
	 * from an entry come back as null fields.
	 */
	public Vector<IPConfig> getIPAddress(){
		Vector<IPConfig> IPconfigs = new Vector<IPConfig>();
		Element IPAddressRoot = fDocument.getRootElement().element("ipaddresses");
		if(IPAddressRoot!=null){
			Iterator IPaddressElements = IPAddressRoot.elementIterator("ipaddressentry");
			while(IPaddressElements.hasNext()){
				IPConfig IPconfig = new IPConfig();
				Element IPaddress = (Element) IPaddressElements.next();
				IPconfig.name = IPaddress.attributeValue("name");
				IPconfig.ip = IPaddress.attributeValue("ip");
				IPconfig.mask = IPaddress.attributeValue("mask");
				IPconfig.gateway = IPaddress.attributeValue("gate");
				IPconfigs.add(IPconfig);
			}
		}
		return IPconfigs;
	}

	public int getSelectedIPIndex(){
		int ret=-1;
		// "//ipaddresses" matches that element at any depth, whereas the store and get methods
		// look only directly under the root; in files written by storeIPAddress both find the same
		// element.
		Node ipRoot=fDocument.selectSingleNode("//ipaddresses");
		if(ipRoot!=null){
			try{
				// A missing attribute or non-numeric text makes Integer.valueOf throw
				// NumberFormatException, which maps to -1, the same value as an absent section.
				ret=Integer.valueOf(((Element)ipRoot).attributeValue("selectedindex"));
			}catch(Exception e){
				ret=-1;
			}
		}
		return ret;
	}
	/**
	 * Same lookup and -1 fallback as getSelectedIPIndex, applied to the dnsaddresses element.
	 */
	public int getSelectedDNSIndex(){
		int ret=-1;
		Node ipRoot=fDocument.selectSingleNode("//dnsaddresses");
		if(ipRoot!=null){
			try{
				ret=Integer.valueOf(((Element)ipRoot).attributeValue("selectedindex"));
			}catch(Exception e){
				ret=-1;
			}
		}
		return ret;
	}
	/**
	 * Returns an empty vector when the dnsaddresses section is missing.
	 */
	public Vector<DNSConfig> getDNSAddress(){
		Vector<DNSConfig> dnsConfigs = new Vector<DNSConfig>();
		Element dnsAddressRoot = fDocument.getRootElement().element("dnsaddresses");
		if(dnsAddressRoot!=null){
			Iterator dnsaddressElements = dnsAddressRoot.elementIterator("dnsaddressentry");
			while(dnsaddressElements.hasNext()){
				DNSConfig dnsConfig = new DNSConfig();
				Element ipaddress = (Element) dnsaddressElements.next();
				dnsConfig.name = ipaddress.attributeValue("name");
				dnsConfig.dnsAddress = ipaddress.attributeValue("dnsaddress");
				dnsConfig.port = ipaddress.attributeValue("port");
				dnsConfigs.add(dnsConfig);
			}
		}
		return dnsConfigs;
	}

	/**
	 * Document order is kept; if two settings share an ip, put keeps the first position but the
	 * later connectType.
	 */
	public LinkedHashMap<String, String> getBMConnectType() {
		LinkedHashMap<String, String> bmConnectTypes = new LinkedHashMap<String, String>();
		Element bmTypesRoot = fDocument.getRootElement().element("BMConnectTypes");
		if(bmTypesRoot != null) {
			for (Iterator it = bmTypesRoot.elementIterator("BMTypeSetting"); it.hasNext();)
			{
				Element bmType = (Element) it.next();
				String ip = bmType.attributeValue("ip");
				String connectType = bmType.attributeValue("connectType");
				bmConnectTypes.put(ip, connectType);
			}
		}
		return bmConnectTypes;
	}

	protected Document readXML() {
		SAXReader reader = new SAXReader();
		// Kept so that a parse failure on an existing file does not throw away settings already
		// loaded.
		Document previous = fDocument;
		fDocument = DocumentHelper.createDocument();
		try{
			fDocument=reader.read(getPath());
		}catch(Exception e){
			try{
				// The second attempt hands SAXReader a file URL, for when the bare path is not
				// accepted as a system id.
				fDocument=reader.read("file:///" + getPath());
	      	}catch(Exception dummy){
		      	if(new File(getPath()).exists()) {
		      		if(Global.debug)
		      			System.out.println(getPath()+" can't be read: "+dummy);
		      		if(previous != null && previous.getRootElement() != null)
		      			fDocument=previous;
		      		else {
		      			fDocument=DocumentHelper.createDocument();
		      			fDocument.addElement("properties");
		      		}
		      	} else {
			      	if(Global.debug)
			        	System.out.println(getPath()+" doesn't exist. Create new file.");
			      	// createDocument also writes the file, so the next refresh finds a real file
			      	// to read.
			      	fDocument=createDocument();
		      	}
	      	}
		}
		return fDocument;
	}

	/**
	 * Reads the XML file and extracts the file paths to the UDF library.
	 *
	 * @param getAllPaths if true, returns all paths found in the properties file
	 * 			else, avoids "duplicate" paths
	 * @return
	 * 			A List of the UDF library file paths.
	 *
	 */

	public List<String> getLibraryProperties(boolean getAllPaths) {
		List<String> pathList = new ArrayList<String>();
		if (fDocument.getRootElement().element("udflibpath") != null) {
			for (Iterator it = fDocument.getRootElement().element("udflibpath").elementIterator("udfpathentry"); it.hasNext();)
			{
				String path = ((Element) it.next()).attributeValue("path");

				// With getAllPaths false, isRepeat both filters the new path and may remove an
				// earlier one from pathList, so the result can be shorter than the file and in a
				// different order; e.g. file [A, B] with isFileIncluded(B, A) true yields [B].
				if(getAllPaths)
					pathList.add(path);
				else {
					if(!isRepeat(pathList, path)) // not repeat
						pathList.add(path);

				}
			}
		}

		return pathList;
	}

	/**
	 * Get city name list from configuration file.
	 * @return Vector<String>.
	 */
	public Vector getCityNameList()
	{
		// The default list is added and written to disk on first use, so later calls and
		// addCityInfo find a CityList element.
		if(fDocument.selectSingleNode("//CityList") == null) {
			// no city info found in the properties file
			createDefaultCityList();
		}
		// Index 0 is always the localized "User defined" label, so a city's position here is one
		// more than its position in CityList.
		Vector cityList = new Vector();
		// add item "User Defined"
		cityList.add(Language.getString("dialog.parameter.astronomical.city.userDefined", "User defined"));
		List list = fDocument.selectNodes("//CityList//City");
		Iterator cityIterator = list.iterator();
		Element node = null;
		while (cityIterator.hasNext()) {
			node = (Element)cityIterator.next();
			cityList.add(node.valueOf("@name"));
		}
		return cityList;
	}

	/**
	 * Get city info from configuration file.
	 * @param name the city name.
	 * @return Vector<String>.
	 */
	public Vector<String> getCityInfo(String name)
	{
		// Matching ignores case and stops at the first hit; the result holds longitude, latitude
		// and time zone text in that order, or is empty when no city matches.
		Vector cityInfo = new Vector(0);
		List list = fDocument.selectNodes("//CityList//City");
		Iterator cityIterator = list.iterator();
		Element node = null;
		while (cityIterator.hasNext()) {
			node = (Element)cityIterator.next();
			if(name.equalsIgnoreCase(node.valueOf("@name"))) {
				cityInfo.add(node.elementText("Longitude"));
				cityInfo.add(node.elementText("Latitude"));
				cityInfo.add(node.elementText("TimeZone"));
				break;
			}
		}
		return cityInfo;
	}

	/**
	 * Add or replace city info to configuration file.
	 * @param cityName the city name.
	 * @param cityInfo the city info.
	 * @return boolean.
	 * 			false, fail, invalid city name
	 */
	public boolean addCityInfo(String cityName, Vector<String> cityInfo)
	{
		// cityInfo must supply at least three values in the order longitude, latitude, time zone,
		// or the iterator throws NoSuchElementException. A new city also needs an existing
		// CityList element, which getCityNameList creates.
		Element tarCity = null;
		Element node = null;
		Iterator cityIterator = fDocument.selectNodes("//CityList//City").iterator();
		while (cityIterator.hasNext()) {
			node = (Element)cityIterator.next();
			if(node.valueOf("@name").equalsIgnoreCase(cityName)) {
				// A matching city with any default attribute, whatever its value, blocks the save
				// with an error dialog and returns false; isDefaultCity instead requires
				// default="true".
				if(node.attributeValue("default") != null) { //If the city name is used in Default City List, skip it.
					LogoError err = new LogoError(Language.getString("dialog.parameter.astronomical.city.nameExist", "This city name already exists."));
					err.display();
					return false;
				}
				// If several user cities match ignoring case, the last one in document order is
				// the one updated.
				tarCity = node;
			}
		}
		Iterator<String> it = cityInfo.iterator();
		// A new City is appended at the end of CityList with the name exactly as given.
		if(tarCity == null) {
			tarCity = ((Element)fDocument.selectSingleNode("//CityList")).addElement("City").addAttribute("name", cityName);
			tarCity.addElement("Longitude").setText(it.next());
			tarCity.addElement("Latitude").setText(it.next());
			tarCity.addElement("TimeZone").setText(it.next());
		}
		else {
			// Updating expects the existing City to have Longitude, Latitude and TimeZone
			// children, as cities created here and by createDefaultCityList do.
			tarCity.element("Longitude").setText(it.next());
			tarCity.element("Latitude").setText(it.next());
			tarCity.element("TimeZone").setText(it.next());
		}
		// The success dialog follows the write for both new and updated cities.
		writeXML(fDocument);
		LogoError err = new LogoError(null, "wizard.modem.saveConfiguration.success", "Save successfully.", JOptionPane.INFORMATION_MESSAGE);
		err.display();
		return true;
	}

	/**
	 * Remove city info from configuration file.
	 * @param cityName the city name.
	 */
	public void removeCityInfo(String cityName)
	{
		// Only the first case-insensitive match is removed, and the file is written only when
		// something was removed; default cities are not singled out here.
		List cityList = fDocument.selectNodes("//CityList//City");
		Iterator cityIterator = cityList.iterator();
		while (cityIterator.hasNext()) {
			Element node = (Element)cityIterator.next();
			if(node.valueOf("@name").equalsIgnoreCase(cityName)) {
				node.getParent().remove(node);
				writeXML(fDocument);
				break;
			}
		}
	}

	/**
	 * Check if udf file is already in the library.
	 * Needed when making a library of udfs.
	 *
	 * @param 	paths
	 * 				library's paths
	 *			newpath
	 *				a UDF file to check if already exists
	 * @return
	 * 			true if the UDF lib already contains the udf file
	 * 			false if it's a new udf file.
	 */
	private boolean isRepeat(List<String> paths, String newpath) {

		// An equal path, or one for which isFileIncluded(path, newpath) holds, makes newpath a
		// repeat. When isFileIncluded(newpath, path) holds instead, the older path is dropped and
		// false is returned so the caller appends newpath; e.g. kept [A] and new B with
		// isFileIncluded(B, A) true leaves [B].
		for(String path : paths) {

			if(path.equals(newpath)) {
				return true;
			}
			else if(UDFLibrary.isFileIncluded(path, newpath)) {
				return true;
			}
			else if(UDFLibrary.isFileIncluded(newpath, path)) {
				// Returning right after the removal keeps the for-each iterator from advancing
				// over the modified list, which would throw ConcurrentModificationException.
				paths.remove(path);
				return false;
			}


		}
		return false;
	}
	/**
	 * Check if city is default.
	 * @param cityName the city name
	 * @return boolean
	 */
	public boolean isDefaultCity(String cityName) {
		// The name and default="true" must both match, so cities added through addCityInfo, which
		// carry no default attribute, never count as default.
		List list = fDocument.selectNodes("//CityList//City");
		Iterator cityIterator = list.iterator();
		while (cityIterator.hasNext()) {
			Element node = (Element)cityIterator.next();
			if(node.valueOf("@default").equalsIgnoreCase("true") && node.valueOf("@name").equalsIgnoreCase(cityName)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Fill default city list.
	 */
	private void createDefaultCityList()
	{
		// Called only from getCityNameList when no CityList exists; it adds eleven built-in
		// cities, each marked default="true" and named through Language so the names follow the
		// current locale.
		Element root = fDocument.getRootElement().addElement("CityList");
		Element node = root.addElement("City");
		node.addAttribute("name", Language.getString("dialog.parameter.astronomical.city.berlin", "Berlin")).addAttribute("default", "true");
		// Coordinates are stored as degree-minute-second text with a hemisphere letter in front,
		// and time zones as whole-hour offsets; getCityInfo returns these strings unchanged.
		node.addElement("Longitude").addText("E13°24'41\"");
		node.addElement("Latitude").addText("N52°31'24\"");
		node.addElement("TimeZone").addText("1");
		node = root.addElement("City");
		node.addAttribute("name", Language.getString("dialog.parameter.astronomical.city.washington", "US - Washington")).addAttribute("default", "true");
		node.addElement("Longitude").addText("W77°02'10\"");
		node.addElement("Latitude").addText("N38°53'42\"");
		node.addElement("TimeZone").addText("-5");
		node = root.addElement("City");
		node.addAttribute("name", Language.getString("dialog.parameter.astronomical.city.london", "UK - London")).addAttribute("default", "true");
		node.addElement("Longitude").addText("W0°7'34\"");
		node.addElement("Latitude").addText("N51°30'01\"");
		node.addElement("TimeZone").addText("0");
		node = root.addElement("City");
		node.addAttribute("name", Language.getString("dialog.parameter.astronomical.city.paris", "Paris")).addAttribute("default", "true");
		node.addElement("Longitude").addText("E2°21'04\"");
		node.addElement("Latitude").addText("N48°51'24\"");
		node.addElement("TimeZone").addText("1");
		node = root.addElement("City");
		node.addAttribute("name", Language.getString("dialog.parameter.astronomical.city.moscow", "Moscow")).addAttribute("default", "true");
		node.addElement("Longitude").addText("E37°37'03\"");
		node.addElement("Latitude").addText("N55°45'21\"");
		node.addElement("TimeZone").addText("3");
		node = root.addElement("City");
		node.addAttribute("name", Language.getString("dialog.parameter.astronomical.city.amsterdam", "Amsterdam")).addAttribute("default", "true");
		node.addElement("Longitude").addText("E4°53'32\"");
		node.addElement("Latitude").addText("N52°22'23\"");
		node.addElement("TimeZone").addText("1");
		node = root.addElement("City");
		node.addAttribute("name", Language.getString("dialog.parameter.astronomical.city.beijing", "Beijing")).addAttribute("default", "true");
		node.addElement("Longitude").addText("E116°24'27\"");
		node.addElement("Latitude").addText("N39°54'15\"");
		node.addElement("TimeZone").addText("8");
		node = root.addElement("City");
		node.addAttribute("name", Language.getString("dialog.parameter.astronomical.city.tokyo", "Tokyo")).addAttribute("default", "true");
		node.addElement("Longitude").addText("E139°41'30\"");
		node.addElement("Latitude").addText("N35°41'22\"");
		node.addElement("TimeZone").addText("9");
		node = root.addElement("City");
		node.addAttribute("name", Language.getString("dialog.parameter.astronomical.city.ankara", "Ankara")).addAttribute("default", "true");
		node.addElement("Longitude").addText("E32°51'15\"");
		node.addElement("Latitude").addText("N39°55'15\"");
		node.addElement("TimeZone").addText("2");
		node = root.addElement("City");
		node.addAttribute("name", Language.getString("dialog.parameter.astronomical.city.rome", "Rome")).addAttribute("default", "true");
		node.addElement("Longitude").addText("E12°28'56\"");
		node.addElement("Latitude").addText("N41°53'44\"");
		node.addElement("TimeZone").addText("1");
		node = root.addElement("City");
		node.addAttribute("name", Language.getString("dialog.parameter.astronomical.city.madrid", "Spain - Madrid")).addAttribute("default", "true");
		node.addElement("Longitude").addText("W3°42'01\"");
		node.addElement("Latitude").addText("N40°25'00\"");
		node.addElement("TimeZone").addText("1");

		// A single write after all entries are built saves the whole default list at once.
		writeXML(fDocument);
	}
}
