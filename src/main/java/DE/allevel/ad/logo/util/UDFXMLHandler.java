package DE.allevel.ad.logo.util;

import DE.allevel.ad.udf.UDFFactory;

import java.io.FileOutputStream;
import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class UDFXMLHandler extends LogoXMLHandler
{
  private UDFXMLHandler()
  {
  }

  /**
   * Feature-setting failures are rethrown unchecked, so callers get either a reader with all three
   * features set or an exception.
   */
  private static SAXReader createReader()
  {
    SAXReader reader = new SAXReader();
    try
    {
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (SAXException e)
    {
      throw new IllegalStateException(e);
    }
    return reader;
  }

  public static Document loadDocument(String filename)
  {
    SAXReader reader = createReader();
    // This empty document is always replaced, either by a read result or by null.
    Document document = DocumentHelper.createDocument();

    try
    {
      document = reader.read(filename);

    }
    catch (Exception ex)
    {
      try
      {
        document = reader.read("file:///"+filename);
      }
      catch (Exception exc)
      {
        UDFFactory.instance().addErrorUdfFilePath(filename);
        exc.printStackTrace();
        // Callers must check for null, which marks a file that could not be read either way.
        document = null;
      }
    }

    return document;
  }

  public static void storeDocument(String filename, Document document)
  {
    OutputFormat format = OutputFormat.createPrettyPrint();
    // Text is written as it is, without trimming its whitespace.
    format.setTrimText(false);
    format.setEncoding("UTF8");

    // Write errors are rethrown unchecked, so callers learn that the file was not written.
    try
    {
      XMLWriter writer = new XMLWriter(new FileOutputStream(filename), format);
      writer.write(document);
      writer.close();
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }

  }


  public static Document createDocument(String hardware)
  {
    Document document = DocumentHelper.createDocument();
    document.addElement("LOGO").addAttribute("hardware", hardware);
    return document;
  }


  protected Document createDocument()
  {
    throw new javax.help.UnsupportedOperationException();
  }


  protected String getPath()
  {
    throw new javax.help.UnsupportedOperationException();
  }
}
