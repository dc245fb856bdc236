package DE.allevel.ad.logo.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class contain and manage the ModemSetting.xml data. 
 */
public class LogoModemSetting {
	
	/**{@value} name of the xml file*/
	private String modemSettingProperties="ModemSetting.xml";	
	/**xml document */
	private Document document; 
	/**singleton instance*/
	private static LogoModemSetting singletonInstance;
	
	/**
	 * provide access to the singleton instance
	 * @return single LogoModemSetting instance
	 */
	public static LogoModemSetting getInstance(){
		if(singletonInstance==null){
			singletonInstance=new LogoModemSetting();
		}
		// The file is read again on every call, so the returned instance reflects the file as it
		// is now. Each change method writes the file at once.
		singletonInstance.refrehDocument();
		return singletonInstance;
	}
	/**
	 * read the file again to refresh the document
	 */
	private void  refrehDocument(){
		// Replaces the in-memory document, including anything not yet written.
		document=readXML();
	}
	/**
	 * the document is read by getInstance
	 */
	private  LogoModemSetting(){
	}	
	

	/**
	 * query the name of the modems from xml
	 * @param localOrRemote define get local or remote modem type
	 * @return modem type name 
	 */
	public List<String> getModemType(boolean localOrRemote){
		List<String> modemType=new ArrayList<String>();
		List allModemNodes=new ArrayList();
		if(localOrRemote==true){// Local
			allModemNodes=document.selectNodes("//Modem/LocalModem");
		}else{//remote
			allModemNodes=document.selectNodes("//Modem/RemoteModem");
		}
		
		Iterator localModemIterator=allModemNodes.iterator();
		while(localModemIterator.hasNext()){
			Element node=(Element) localModemIterator.next();
			// A missing name attribute yields "", so unnamed nodes are left out.
			String name=(String) node.valueOf("@name");
			if(!name.equals("")){
				modemType.add(name);
			}
			
		}		
		return modemType;
	}
	/**
	 * write docuemnt to xml
	 * @param document xml doc
	 */
	protected void writeXML(Document document){
		OutputFormat format = OutputFormat.createPrettyPrint();		
		format.setEncoding("UTF8");
		
		// An IOException is printed and passed on unchecked, so callers return false.
		try {
			XMLWriter writer = new XMLWriter(new FileOutputStream( getUserAddressBookFileName() ), format);			
			writer.write( document );			
			writer.close();			
		} catch (IOException e) {
			e.printStackTrace();			
			throw new RuntimeException(e);
		}	
	}
	/**
	 * read XML from file ModemSetting.xml
	 * @return Document
	 */
	protected Document readXML(){		
		SAXReader reader = new SAXReader();
		// do not resolve external entities
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		document=DocumentHelper.createDocument();
		try {
			document=reader.read(getUserAddressBookFileName());
		} catch (Exception e) {			
			try {
				document=reader.read("file:///"+getUserAddressBookFileName());				
			} catch (Exception e2) {	
				document = createNewXML();		
			}
		}
		return document;
	}
	
	/**
	 * if the xml file not exists, create one XML as follows:
	 * &lt;LOGO>
	 * &lt;Modem DefaultLocal='' DefaultRemote=''> &lt;/Modem>
	 * &lt;/LOGO>
	 * @return Document docuemnt
	 */
	protected Document createNewXML(){
		document=DocumentHelper.createDocument();
		Element rootTag=document.addElement("LOGO");
		Element dialingSet=rootTag.addElement("Modem");
		// Defaults start empty; the mutators below depend on this single <Modem> element.
		dialingSet.addAttribute("DefaultLocal","").addAttribute("DefaultRemote","");	
		try {
			writeXML(document);		
		} catch (RuntimeException e) {
			// the new document is still used in memory when the file cannot be written
		}
		return document;
	}
    /**
     * get user's file name
     * @return String full file name
     */
	protected String getUserAddressBookFileName() {
		// One file per application version, e.g. major 8 and minor 1 give
		// <user.home>/.<application file name>8.1/ModemSetting.xml.
		Version v = Version.getCurrentVersion();
		return System.getProperty("user.home", "")
						+ "/."
						+ v.getApplicationFileName()
						+ v.getMajorVersion()
						+ "."
						+ v.getMinorVersion()
						+ "/"
						+ modemSettingProperties;
	}	
	/**
	 * delete Modem accoring to the boolean <code>localOrRemote<code>,
	 * if the name of Modem is deleted is <code>Default<code>
	 * @param localOrRemote 
	 * @param modemTypeName name of modem
	 * @return true delete modem successfully,false fail to delete a modem
	 */
	public boolean deleteModem(boolean localOrRemote,String modemTypeName){
		List allModemNodes=new ArrayList();
		try {
			if(localOrRemote==true){// Local
				allModemNodes=document.selectNodes("//Modem/LocalModem");
			}else{//remote
				allModemNodes=document.selectNodes("//Modem/RemoteModem");
			}
			Iterator localModemIterator=allModemNodes.iterator();
			while(localModemIterator.hasNext()){
				Element node=(Element) localModemIterator.next();
				String name=(String) node.valueOf("@name");
				// Only the first node with that name is removed.
				if(name.equals(modemTypeName)){
					node.getParent().remove(node);
					allModemNodes.remove(node);
					break;
				}				
			}
			Element modemRoot=(Element) document.selectSingleNode("//Modem");
			String nextModem="";
			if(localOrRemote==true){
				// If the removed modem was the default, the next remaining modem of the same kind
				// becomes default, or "" if none is left. E.g. deleting default "A" from [A, B]
				// makes "B" the default.
				if(modemRoot.valueOf("@DefaultLocal").equals(modemTypeName)){
					Iterator i=allModemNodes.iterator();
					if(i.hasNext()){
						nextModem=((Element) i.next()).valueOf("@name");
					}
					modemRoot.addAttribute("DefaultLocal",nextModem );
				}
			}else{				
				if(modemRoot.valueOf("@DefaultRemote").equals(modemTypeName)){
					Iterator i=allModemNodes.iterator();
					if(i.hasNext()){
						nextModem=((Element) i.next()).valueOf("@name");
					}
					modemRoot.addAttribute("DefaultRemote",nextModem );
				}
			}
			writeXML(document);			
			return true;			
		}catch(Exception e){
			e.printStackTrace();
			return false;				
		}		
	}
	/**
	 * check modem name: if exists?
	 * @param localOrRemote
	 * @param modemTypeName name of modem
	 * @return true not exists,
	 * 		   false exists
	 */
	public boolean checkModemName(boolean localOrRemote,String modemTypeName){
		// Returns true when the name is still free within the chosen kind.
		List allModemNodes=new ArrayList();		
		if(localOrRemote==true){// Local
				allModemNodes=document.selectNodes("//Modem/LocalModem");
		}else{//remote
				allModemNodes=document.selectNodes("//Modem/RemoteModem");
		}
		Iterator localModemIterator=allModemNodes.iterator();
		while(localModemIterator.hasNext()){
			Element node=(Element) localModemIterator.next();
			String name=(String) node.valueOf("@name");
			if(name.equals(modemTypeName)){
				return false;
			}				
		}
		return true;
	}
	/**
	 * add new Modem setting
	 * @param localOrRemote 
	 * @param modemTypeName name of modem
	 * @param context at command and its setting
	 * @return true creat new successfully,
	 * 		   false creat new failed
	 */
	public boolean addNewModem(boolean localOrRemote,String modemTypeName,
												Hashtable context){
		// Names must be unique within local or within remote modems. A taken name returns false
		// and nothing changes.
		boolean creatNew=checkModemName(localOrRemote,modemTypeName);		
		if(creatNew==false){
			return false;
		}
		try {
			Element modemRoot=null;
			if(localOrRemote==true){
				//add new modem node to Modem Root
				modemRoot=((Element) this.document.selectSingleNode("//Modem")).addElement("LocalModem").addAttribute("name",modemTypeName);				
			}else{
				modemRoot=((Element) this.document.selectSingleNode("//Modem")).addElement("RemoteModem").addAttribute("name",modemTypeName);				
			}
			//add at command and its settings
			Enumeration i = context.keys();		
			while(i.hasMoreElements()) {
				String key = (String) i.nextElement();
				// Each key becomes a child element name, so keys must be valid XML names.
				// Hashtable order decides the child order.
				modemRoot.addElement(key).addText(context.get(key).toString());				
			}
			// A newly added modem always becomes the default of its kind.
			setDefaultModem(localOrRemote,modemTypeName);
			writeXML(document);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
	}
    /**
     * modify exist modem setting
     * @param localOrRemote true local modem setting
     * 						false remote modem setting
     * @param modemTypeName name of modem
     * @param context at command and its setting
     * @return true modify successfully,
     * 		   false modify unsuccessfully
     */
	public boolean modifyModemSetting(boolean localOrRemote,String modemTypeName,
											Hashtable context){
		try{
			List allModemNodes=new ArrayList();
			if(localOrRemote==true){// Local
				allModemNodes=document.selectNodes("//Modem/LocalModem");
			}else{//remote
				allModemNodes=document.selectNodes("//Modem/RemoteModem");
			}
			Iterator localModemIterator=allModemNodes.iterator();
			while(localModemIterator.hasNext()){
				Element node=(Element) localModemIterator.next();
				String name=(String) node.valueOf("@name");
				if(name.equals(modemTypeName)){
					Iterator childNodes=node.elementIterator();
					while(childNodes.hasNext()){
						Element child=(Element) childNodes.next();						
						// Every existing child needs a key in context; a missing one makes the
						// lookup throw, and false is returned. Children changed before that stay
						// changed in memory but are not written. Keys with no matching child are
						// ignored.
						child.setText(context.get(child.getName()).toString());							
					}//while
					break;
				}//if
			}//while
			// The name becomes the default even if no modem of that name was found.
			setDefaultModem(localOrRemote,modemTypeName);
			writeXML(document);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * query the modem setting
	 * @param localOrRemote true local modem setting
 						    false remote modem setting
 	 * @param modemTypeName name of modem
	 * @return Hashtable[AT,setting]
	 */
	public Hashtable getAtSetting(boolean localOrRemote,String modemTypeName){
		// Empty when no modem has that name; values are trimmed.
		Hashtable<String,String> atSetting=new Hashtable<String,String>();
		List allModemNodes=new ArrayList();
		if(localOrRemote==true){// Local
				allModemNodes=document.selectNodes("//Modem/LocalModem");
		}else{//remote
				allModemNodes=document.selectNodes("//Modem/RemoteModem");
		}	
		Iterator localModemIterator=allModemNodes.iterator();
		while(localModemIterator.hasNext()){
			Element node=(Element) localModemIterator.next();
			String name=(String) node.valueOf("@name");
			if(name.equals(modemTypeName)){
				Iterator childernNodes=node.elementIterator();
				while(childernNodes.hasNext()){
					Element child=(Element) childernNodes.next();						
					atSetting.put(child.getName(),child.getTextTrim());	
				}
				break;
			}
		}
		return atSetting;
	}
	
	/**
	 * query default settings name of different modems in xml
	 * @return Hashtable[atSetting,value]
	 */
	public Hashtable getDefaultSettingName(){
		Hashtable<String,String> defalutSetting=new Hashtable<String,String>();
		// Missing attributes give "". Without a <Modem> element the next line throws.
		Element modemRoot=(Element) document.selectSingleNode("//Modem");
		defalutSetting.put("DefaultLocal",modemRoot.valueOf("@DefaultLocal"));
		defalutSetting.put("DefaultRemote",modemRoot.valueOf("@DefaultRemote"));
		return defalutSetting;
	}
	/**
	 * set default modem
	 * only internal use
	 * @param localOrRemote true local modem setting
	 *						false remote modem setting
	 * @param modemTypeName name of modem
	 */
	private void setDefaultModem(boolean localOrRemote,String modemTypeName){
		Element modemRoot=(Element) document.selectSingleNode("//Modem");
		if(localOrRemote==true){
			modemRoot.addAttribute("DefaultLocal",modemTypeName );
		}else{
			modemRoot.addAttribute("DefaultRemote",modemTypeName );
		}
	} 
	/**
	 * set default telephone number and country code
	 * only internal use
	 * @param defaultInfo who are Default
	 */
	private void setDefaultTelephoneNumber(String defaultInfo){
		Element telRoot=(Element) document.selectSingleNode("//Telephone");
		telRoot.addAttribute("Default",defaultInfo);
	}
}
