/*
 * Picks the XML handler for a network project by version string and forwards load and store calls
 * to it. The last version loaded or stored is kept in a static field shared by all instances, so a
 * later save without an explicit version writes in that format. Loading reads the project XML,
 * takes the version from the root element's lscVersion attribute and rejects versions it does not
 * know.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.persistence.LSC81ProjectXMLHandler;

import java.io.File;
import java.io.FileInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class NetworkProjectXMLHandlerProxy
{
  
  /**
   * Shared by every proxy; starts as "ProjectV8.1" and is overwritten after each successful store
   * and each load of a known version.
   */
  private static String LSCVersion = "ProjectV8.1";
  
  public void storeNetworkProject(NetworkDrawingEditor netProject, String projectVersion, String projectXmlFileName) throws Exception
  {
    String saveVersion = getProjectSaveVersion(projectVersion);
    
    INetworkProjectXMLHandler projectXMLHandler = getSaveProjectXMLHandler(saveVersion);
    projectXMLHandler.storeNetworkProject(netProject, projectXmlFileName);
    
    // Updated only after the handler has written the file, so a store that throws leaves the
    // previous version in place.
    LSCVersion = saveVersion;
  }
  
  public NetworkModel loadNetworkProject(File projectFile, NetworkDrawingEditor comfortNet, ProgressListener progressListener) throws Exception
  {
    Document document = loadDocument(projectFile);
    String projectVersion = getProjectVersion(document);
    
    INetworkProjectXMLHandler projectXMLHandler = this.getLoadProjectXMLHandler(projectVersion);
    if (projectXMLHandler == null)
    {
      // A missing lscVersion attribute gives null, which matches neither known version and also
      // ends here.
      throw new Exception("Unsupported project version: " + projectVersion);
    }
    return projectXMLHandler.loadNetworkProject(document, comfortNet, progressListener);
  }
  
  private INetworkProjectXMLHandler getSaveProjectXMLHandler(String saveVersion)
  {
    INetworkProjectXMLHandler XMLHandler = null;
    if ("Logo8".equals(saveVersion))
    {
      XMLHandler = new OBA8NetworkProjectXMLHandler();
    }
    else if ("ProjectV8.1".equals(saveVersion))
    {
      XMLHandler = new LSC81ProjectXMLHandler();
    }
    
    return XMLHandler;
  }
  
  private String getProjectSaveVersion(String projectVersion)
  {
    // A null version falls back to the last version used; e.g. after loading a "Logo8" project,
    // saving with null writes "Logo8".
    String version = LSCVersion;
    if (projectVersion != null)
    {
      version = projectVersion;
    }
    return version;
  }
  
  private INetworkProjectXMLHandler getLoadProjectXMLHandler(String projectVersion)
  {
    INetworkProjectXMLHandler XMLHandler = null;
    if ("Logo8".equals(projectVersion))
    {
      XMLHandler = new OBA8NetworkProjectXMLHandler();
    }
    else if ("ProjectV8.1".equals(projectVersion))
    {
      XMLHandler = new LSC81ProjectXMLHandler();
    }
    
    // Set only for a known version, so a later save without a version reuses it.
    if (XMLHandler != null)
    {
      LSCVersion = projectVersion;
    }
    return XMLHandler;
  }
  
  private Document loadDocument(File projectFile)
  {
    File xmlFile = null;
    // For a directory, the first entry whose extension is ".xml" is used; File.listFiles gives no
    // guaranteed order, so with several XML files the choice is not fixed.
    if (projectFile.isDirectory())
    {
      File[] projectFiles = projectFile.listFiles();
      for (File file : projectFiles)
      {
        String fileExtension = Util.getFileExtension(file.getName());
        if (fileExtension.equals(".xml"))
        {
          xmlFile = file;
          break;
        }
      }
    }
    
    String path = xmlFile.getAbsolutePath();
    SAXReader reader = new SAXReader();
    // do not resolve external entities or DTDs from project files
    try
    {
      // Each feature is set on its own; a parser that does not support one throws SAXException,
      // which is printed, and loading continues.
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (SAXException e)
    {
      e.printStackTrace();
    }
    Document document = DocumentHelper.createDocument();
    try
    {
      FileInputStream in = new FileInputStream(xmlFile);
      document = reader.read(in);
      // The absolute path is stored as the document name; the template handler later cuts the
      // project directory out of it.
      document.setName(path);
    }
    catch (Exception exp)
    {
      exp.printStackTrace();
      Log.println(Language.getString("error.loadNetwork.loadDocument"));
      try
      {
        // If reading from the stream fails, the same file is read again through a file URL; if
        // that also fails, the empty document created above is returned.
        document = reader.read("file:///" + path);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    return document;
  }
  
  private String getProjectVersion(Document document)
  {
    String projectVersion = null;
    Element root = document.getRootElement();
    // Null when the root element has no lscVersion attribute.
    projectVersion = root.attributeValue("lscVersion");
    return projectVersion;
  }
}
