package DE.allevel.ad.logo.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Use to stored the modem name, and attribute setting.
 * This class is a singleton class. Don't call
 *  refrehDocument() method when using getInstance.
 */
public class LogoModemSetting extends LogoXMLHandler {
	/**
	 * Created on first use and never replaced, so every caller shares one document.
	 */
	private static LogoModemSetting singletonInstance = null;
	
	public static LogoModemSetting getInstance(){
		if(singletonInstance == null){
			singletonInstance = new LogoModemSetting();
		}
		// Runs on every call, not only on creation, so each getInstance reloads the settings.
		singletonInstance.refrehDocument();
		return singletonInstance;
	}
	private LogoModemSetting(){
		
	}
	/**
	 * Get all modem type
	 * @param isLocal true return local modem, false return remote modem
	 * @return a list of the non-empty modem names
	 */
	public List<String> getModemType(boolean isLocal){
		List modemType = new ArrayList();
		
		List modemList = new ArrayList();
		if(isLocal){
			modemList = fDocument.selectNodes("//Modem/LocalModem");
		} else {
			modemList = fDocument.selectNodes("//Modem/RemoteModem");
		}
		Iterator localModemIterator = modemList.iterator();
		while(localModemIterator.hasNext()){
			Element node = (Element) localModemIterator.next();
			// valueOf returns "" when the name attribute is missing, so such nodes are skipped
			// below.
			String name = node.valueOf("@name");
			if(!name.equals("")){
				modemType.add(name);
			}
		}
		return modemType;
	}
	/**
	 *  Create the modem setting
	 */
	protected Document createDocument() {
		Document document = DocumentHelper.createDocument();

		Element root = document.addElement("LOGO");
		Element node = root.addElement("Modem");
		// Both defaults start empty, meaning no default modem is chosen yet.
		node.addAttribute("DefaultLocal", "").addAttribute("DefaultRemote", "");

		// Writes the new file at once, so the next read finds it instead of creating it again.
		writeXML(document);
		return document;
	}

	protected String getPath() {
		return LogoProperties.getUserAppHome() + File.separator
				+ "ModemSetting.xml";
	}
	/**
	 * Delete the modem type from the xml file
	 * @param isLocal true=local modem value
	 * @param modemName the modem need to be deleted
	 * @return true=delete success, false=delete failed
	 * Set the another modem as default.
	 */
	public boolean deleteModem(boolean isLocal, String modemName){
		try{
			List modemList = new ArrayList();
			if (isLocal) {													//get all local modem name
				modemList = fDocument.selectNodes("//Modem/LocalModem");
			} else {
				modemList = fDocument.selectNodes("//Modem/RemoteModem");
			}														
			// Removes only the first node with a matching name.
			Iterator localModemIterator = modemList.iterator();				//for each modemName
			while (localModemIterator.hasNext()) {
				Element node = (Element) localModemIterator.next();
				String name = node.valueOf("@name");
				if (name.equals(modemName)) {								//if this modemName same with the modem need to delete,
					node.getParent().remove(node);							//delete this node
					// Also dropped from the list so it cannot be picked as the new default below;
					// the break follows so the iterator is not used after the list changed.
					modemList.remove(node);
					break;
				}
			}
			// The default is checked even if no node matched, so a default naming an unknown modem
			// is still replaced.
			Element modemRoot = (Element) fDocument.selectSingleNode("//Modem");
			String nextModem = "";
			if(isLocal){													//if this is local modem, 
				// The replacement is the first remaining modem in document order, not the one
				// after the deleted one. For example, with A, B, C and default B, deleting B makes
				// A the default; deleting the last modem sets the default to "".
				if (modemRoot.valueOf("@DefaultLocal").equals(modemName)) {		//if this modem is default, set the first modem as default.
					Iterator i = modemList.iterator();
					if (i.hasNext()){
						nextModem=((Element)(i.next())).valueOf("@name");
					}
					modemRoot.addAttribute("DefaultLocal", nextModem);
				}
			} else {
				if (modemRoot.valueOf("@DefaultRemote").equals(modemName)) {
					Iterator i = modemList.iterator();
					if (i.hasNext()){
						nextModem=((Element)(i.next())).valueOf("@name");
					}				
					modemRoot.addAttribute("DefaultRemote", nextModem);
				}				
			}

			writeXML(fDocument);
			return true;
		}     
	    catch (Exception e) { 
	       e.printStackTrace(); 
	       return false; 
	    } 
	}
	/**
	 * Check is the name is exist in the moden list, if not reutrn true, if exist return false
	 * @param isLocal true=check for local modem type, false=check for remote modem type
	 * @param modemName name of modem need to be checked
	 * @return true=the name is valide, false=the name is invalide
	 */
	public boolean checkModemName(boolean isLocal, String modemName){
		List modemList = new ArrayList();
		if(isLocal){
			modemList = fDocument.selectNodes("//Modem/LocalModem");
		} else {
			modemList = fDocument.selectNodes("//Modem/RemoteModem");
		}
		Iterator localModemIterator = modemList.iterator();
		while(localModemIterator.hasNext()){
			Element node = (Element) localModemIterator.next();
			String name = node.valueOf("@name");
			// The match is exact and case-sensitive, so "Modem" and "modem" count as different
			// names.
			if(name.equals(modemName)){
		 		if(Global.debug){
					System.out.println("The modem name already exists.");
				}
				return false;
			}
		}
		return true;
	}
	/**
	 * Add new modem into the xml file.
	 * If saving the new modem successfully, set this modem as default modem.
	 * @param isLocal true=add local modem, false=add remote modem
	 * @param modemName name of the new modem
	 * @param atSetting AT setting setting of the modem type
	 * @return true=add success, false=add error.
	 */
	public boolean addNewModem(boolean isLocal, String modemName, Hashtable atSetting){ 
		// A duplicate name returns false before the document is touched.
		if(!checkModemName(isLocal,modemName)) {
			return false;
		}
		
	    try { 
	    	Element modemRoot = null;
	    	if (isLocal){
	    		modemRoot =((Element)fDocument.selectSingleNode("//Modem")).addElement("LocalModem").addAttribute("name", modemName);
	    	} else{
	    		modemRoot =((Element)fDocument.selectSingleNode("//Modem")).addElement("RemoteModem").addAttribute("name", modemName);
	    	}
	    	// Each key must be a String and becomes a child element. Hashtable order is not
	    	// insertion order, so the child order in the file can differ from how the settings
	    	// were put in.
	    	Enumeration atSettingEnum = atSetting.keys();
	    	while(atSettingEnum.hasMoreElements()){
				String key = (String) atSettingEnum.nextElement();
				modemRoot.addElement(key).addText(atSetting.get(key).toString());
	    	}
	    	// Set before writeXML so the new default is saved in the same write.
	    	setDefaultModem(isLocal, modemName);
	    	writeXML(fDocument);
	    	
	    	return true; 
	    } 
	    catch (Exception e) { 
	       e.printStackTrace(); 
	       return false; 
	    } 
	 } 
	/**
	 * Modify the old modem with a new ATsetting
	 * When saving successfully, set the modem as default modem.
	 * @param isLocal true=local modem, false=remote modem
	 * @param modemName name of the modem which is being modified
	 * @param atSetting attribute setting 
	 * @return true=modify success, false=modify failed
	 */
	public boolean modifyModemSetting(boolean isLocal, String modemName, Hashtable atSetting){
		try {
			List modemList = new ArrayList();
			if(isLocal){
				modemList = fDocument.selectNodes("//Modem/LocalModem");
			} else {
				modemList = fDocument.selectNodes("//Modem/RemoteModem");
			}
			Iterator localModemIterator = modemList.iterator();
			while(localModemIterator.hasNext()){
				Element node = (Element) localModemIterator.next();
				String name = node.valueOf("@name");
				// Every existing child name must be a key in atSetting; a missing key throws and
				// the method returns false without writing. Keys with no child element are
				// ignored.
				if(name.equals(modemName)){
					Iterator childNodes = node.elementIterator();
					while(childNodes.hasNext()){
						Element child = (Element) childNodes.next();
						child.setText(atSetting.get(child.getName()).toString());
					}
					break;
				}
			}
	    	// Runs even when no modem matched, so an unknown name still becomes the default.
	    	setDefaultModem(isLocal, modemName);

	    	writeXML(fDocument);
	    	return true;
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	/**
	 *  Get the AT setting of the modemName
	 * @param isLocal true=get the local modem attribute, false=get the remote modem attribute
	 * @param modemName name of thie modem which attribute is required.
	 * @return the at setting
	 */
	public Hashtable getAtSetting(boolean isLocal, String modemName){
		// An unknown modem name returns an empty table.
		Hashtable atSetting = new Hashtable();
		List modemList = new ArrayList();
		if (isLocal){
			modemList = fDocument.selectNodes("//Modem/LocalModem");
		} else {
			modemList = fDocument.selectNodes("//Modem/RemoteModem");
		}
		Iterator localModemIterator = modemList.iterator();
		while(localModemIterator.hasNext()){
			Element node = (Element) localModemIterator.next();
			String name = node.valueOf("@name");
			if(name.equals(modemName)){
				Iterator childernNodes =node.elementIterator();
				while(childernNodes.hasNext()){
					Element child = (Element) childernNodes.next();
					// Text is trimmed, so whitespace around a value in the file is lost.
					atSetting.put(child.getName(), child.getTextTrim());
				}
				break;
			}
		}
		return atSetting;		
	}
	/**
	 * Get the default modem name, local and remote type
	 * @return the default modem name, the 'DefaultLocal' stands for local, 'DefaultRemote' remote
	 */
	public Hashtable getDefaultSettingName(){
		Hashtable defalutSetting = new Hashtable();
		Element modemRoot = (Element) fDocument.selectSingleNode("//Modem");
		// Each value is "" when its attribute is missing.
		defalutSetting.put("DefaultLocal", modemRoot.valueOf("@DefaultLocal"));
		defalutSetting.put("DefaultRemote",modemRoot.valueOf("@DefaultRemote"));
		
		return defalutSetting;
	}
	/**
	 * Set the modem name as the default modem
	 * @param isLocal true=set the local modem name, false=set the remote modem name
	 * @param name the modem name
	 */
	private void setDefaultModem(boolean isLocal, String name){
    	Element modemRoot =(Element)fDocument.selectSingleNode("//Modem");
    	if(isLocal) {
    		// addAttribute replaces an existing attribute of the same name, so the old default is
    		// overwritten.
    		modemRoot.addAttribute("DefaultLocal", name);
    	} else{
    		modemRoot.addAttribute("DefaultRemote", name);
    	}
	}

	protected Document readXML(){
		SAXReader reader = new SAXReader(); 
		try {
			// do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// If the parser rejects either feature, reading goes ahead with its own defaults.
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support these features
		}
		fDocument = DocumentHelper.createDocument();
		
		try { 
	        // The plain path is tried first; if it fails, the same path is retried as a file URL.
	        fDocument = reader.read(getPath()); 
	    }   
	    catch (Exception apppointthan) {  
	    	try {
				fDocument = reader.read("file:///" + getPath());
			}
			catch (Exception e) {
				if(Global.debug){
					System.out.println(getPath() + " doesn't exist. Create new file.");
				}
				// Any failure of both reads is treated as a missing file and replaced by a fresh,
				// written document.
				fDocument = createDocument();
			}
	    }
	    return fDocument;
	}
}
