/*
 * Loads and saves network project XML by choosing a handler for each project version. Saving uses
 * the requested version, or the one held in the shared static LSCVersion when none is given,
 * builds the matching handler, and records that version once the store returns. Loading first
 * reads the XML from a project directory and collects its device type codes and the lscVersion
 * root attribute. It rejects the project if any type code is unknown, and only then chooses a
 * handler, which also records the version, and passes it the parsed document.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.ProjectFileType;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.persistence.LSC81ProjectXMLHandler;
import DE.allevel.ad.net.persistence.LSC83ProjectXMLHandler;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class NetworkProjectXMLHandlerProxy {
	/**
	 * Because this is static, the version last saved or loaded is shared by every proxy instance
	 * and becomes the default for a later save that names no version.
	 */
	private static String LSCVersion = ProjectFileType.LATEST_PROJECT_VERSION;
	public void storeNetworkProject( NetworkDrawingEditor netProject, String projectVersion, String projectXmlFileName ) throws Exception{
		String saveVersion = getProjectSaveVersion( projectVersion );
		INetworkProjectXMLHandler projectXMLHandler = getSaveProjectXMLHandler( saveVersion );
		projectXMLHandler.storeNetworkProject( netProject, projectXmlFileName );
		// Reached only when the store did not throw, so a failed save leaves the remembered
		// version unchanged.
		LSCVersion = saveVersion;
	}
	
	public NetworkModel loadNetworkProject( File projectFile, NetworkDrawingEditor comfortNet, ProgressListener progressListener ) throws Exception{
		Document document=loadDocument( projectFile );
		Set<Integer> allDeviceTypeCodes=getAllDeviceTypes( document );
		String projectVersion=getProjectVersion( document );
		// Checked before a handler is chosen, so a rejected project does not change the remembered
		// version.
		if( ! isSupportAllDevice(allDeviceTypeCodes) ){
			LoadProjectException exception = new LoadProjectException( -1, projectVersion );
			throw exception;
		}
		INetworkProjectXMLHandler projectXMLHandler=getLoadProjectXMLHandler( projectVersion );
		return projectXMLHandler.loadNetworkProject( document, comfortNet, progressListener );
	}
	
	private INetworkProjectXMLHandler getSaveProjectXMLHandler( String saveVersion ) {
		INetworkProjectXMLHandler XMLHandler = null;
		// Exact names are matched first, and any other string is parsed as a numbered version by
		// getProjectXMLHandlerAfter83.
		if( "Logo8".equals( saveVersion ) ) {
			XMLHandler = new OBA8NetworkProjectXMLHandler();
		} else if( "ProjectV8.1".equals( saveVersion ) ) {
			XMLHandler = new LSC81ProjectXMLHandler();
		} else {
			XMLHandler = getProjectXMLHandlerAfter83( saveVersion );
		}
		return XMLHandler;
	}
	
	private String getProjectSaveVersion( String projectVersion ) {
		String version = LSCVersion;
		if( projectVersion != null )
			version = projectVersion;
		return version;
	}

	private INetworkProjectXMLHandler getLoadProjectXMLHandler( String projectVersion ) {
		INetworkProjectXMLHandler XMLHandler = null;
		if( "Logo8".equals( projectVersion ) ) {
			XMLHandler = new OBA8NetworkProjectXMLHandler();
		} else if ("ProjectV8.1".equals( projectVersion )) {
			XMLHandler = new LSC81ProjectXMLHandler();
		} else {
			XMLHandler = getProjectXMLHandlerAfter83( projectVersion );
		}
		// A version with a handler is remembered here, before the handler has read the document.
		if( XMLHandler != null )
			LSCVersion = projectVersion;
		return XMLHandler;
	}
	
	private INetworkProjectXMLHandler getProjectXMLHandlerAfter83( String projectVersion ){
		INetworkProjectXMLHandler XMLHandler = null;
		// Skips "Project" plus one more character: "ProjectV8.3.0" gives "8.3.0", which is split
		// into 8, 3 and 0.
		String version = projectVersion.substring( "Project".length() + 1 );
		String[] versions = version.split( "\\." );// split by "."
		// Accepts a major above 8 with any non-negative minor, or major 8 with a minor of 3 or
		// more, in both cases with a non-negative third part. For example 8.3.0 and 9.0.0 pass,
		// while 8.2.5 does not and leaves the handler null.
		if( ( Integer.parseInt( versions[0] ) > 8 && Integer.parseInt( versions[1] ) >= 0 ||
			Integer.parseInt( versions[0] ) == 8 && Integer.parseInt( versions[1] ) >= 3 ) && 
			Integer.parseInt( versions[2] ) >= 0 ) {
			XMLHandler = new LSC83ProjectXMLHandler();
		}
		return XMLHandler;
	}
	
	/**
	 * <p>Description:Load the project XML document.</p>
	 * 
	 * @param projectFile            the project directory
	 * @return                       the project document
	 * 
	 */
	private Document loadDocument( File projectFile ) {
		File xmlFile=null;
		// Takes the first file with an .xml extension, in the order the directory listing returns
		// them.
		if( projectFile.isDirectory( )){
			File[] dirFiles=projectFile.listFiles( );
			for ( File file : dirFiles) {
				if( Util.getFileExtension( file.getName( )).equals( ".xml" )) {
					xmlFile=file;
					break;
				}
			}
		}
		String path = xmlFile.getAbsolutePath( );
		SAXReader reader = new SAXReader( );
		// do not resolve external entities or DTDs
		try {
			reader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			reader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			reader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		}
		catch( SAXException e ) {
			e.printStackTrace( );
		}
		// If both reads below fail, this empty document is returned, so callers get a document
		// with no root element rather than an exception.
		Document document = DocumentHelper.createDocument( );
		try ( FileInputStream in = new FileInputStream( xmlFile ) ) {
			document = reader.read( in );
			document.setName( path );
		}
		catch( Exception exp ) {
			exp.printStackTrace( );
			Log.println( Language.getString( "error.loadNetwork.loadDocument" ));
			try {
				// After the stream read fails, a second attempt reads the same path as a file URL.
				document = reader.read( "file:///" + path );
			}
			catch( Exception ex ) {
				ex.printStackTrace( );
			}
		}
		return document;
	}
	
	private String getProjectVersion( Document document ) {
		String projectVersion = null;
		Element root=document.getRootElement( );
		// Null when the root element has no lscVersion attribute.
		projectVersion = root.attributeValue( "lscVersion" );
		return projectVersion;
	}
	
	/**
	 * <p>Description:Check whether all the device types are supported.</p>
	 * 
	 * @param deviceTypeCodes       the device type codes found in the document
	 * @return                      if support all true, else false
	 * 
	 */
	private boolean isSupportAllDevice (Set<Integer> deviceTypeCodes )
    {
		boolean result = true;
		List<Integer> allSupportedDeviceTypeCodes = Arrays.asList( IEthernetDevice.ALL_TYPE_CODES );
		// An empty set, such as one from a document without a Devices element, passes.
		for( int deviceTypeCode : deviceTypeCodes ){
			if( !allSupportedDeviceTypeCodes.contains( deviceTypeCode ) ){
				result = false;
				break;
			}
		}
		return result;
    }
	
	private Set<Integer> getAllDeviceTypes( Document document ){
		Set<Integer> allDeviceTypes = new HashSet<Integer>( );
		Element root = document.getRootElement( );
		// Only Device elements directly under the root's Devices element are read, and repeated
		// type codes collapse in the set.
		Element devicesElement = root.element( "Devices" );
		if( devicesElement != null ){
			Iterator < Element > deviceElements = devicesElement.elementIterator( "Device" );
			while( deviceElements.hasNext( ) ){
				Element deviceElement = deviceElements.next( );
				// A missing or non-numeric type attribute makes this throw NumberFormatException,
				// which aborts the load.
				int deviceType = Integer.valueOf( deviceElement.attributeValue( "type" ) );
				allDeviceTypes.add( deviceType );
			}
		}
		return allDeviceTypes;
	}
	
}
