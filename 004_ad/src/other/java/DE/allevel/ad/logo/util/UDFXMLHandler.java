/*
 * Loads and saves dom4j XML documents for the UDF data and builds a new document with a LOGO root
 * element. The class has only static entry points because its constructor is private. The two
 * inherited instance hooks throw instead of returning anything.
 */
package DE.allevel.ad.logo.util;

import java.io.FileOutputStream;
import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * Beinhaltet die lesbaren XML-Methoden für die UDF-Klasse
 */
public class UDFXMLHandler extends LogoXMLHandler {
  // ~ Konstruktoren
  // ----------------------------------------------
  private UDFXMLHandler() {
    super();
  }

  // ~ Methoden
  // --------------------------------------------------------
  public static Document loadDocument(String filename) {
    SAXReader reader = new SAXReader();
    // externe Entitäten nicht auflösen
    try {
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (SAXException e) {
      e.printStackTrace();
    }
    // Starting from an empty document means that if both read attempts fail, the caller gets an
    // empty document rather than null.
    Document document = DocumentHelper.createDocument();
    try {
      document = reader.read(filename);
    } catch (Exception e) { // XMLFile mit absoluter Pfadangabe
      try {
        // If this second read also fails, the error is only printed and the empty document is
        // returned.
        document = reader.read("file:///" + filename);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
    return document;
  }

  public static void storeDocument(String filename, Document document) {
    OutputFormat format = OutputFormat.createPrettyPrint();

    // Whitespace inside text nodes is kept rather than trimmed by the pretty-print format, so
    // stored text values are written back unchanged.
    format.setTrimText(false);
    format.setEncoding("UTF8");

    try {
      XMLWriter writer = new XMLWriter(new FileOutputStream(filename),
          format);
      writer.write(document);
      writer.close();
    } catch (IOException e) {
      // The checked IOException is rethrown unchecked, so a failed write reaches the caller
      // instead of being swallowed.
      throw new IllegalStateException(e);
    }
  }

  public static Document createDocument(String hwName) {
    Document document = DocumentHelper.createDocument();
    // Example: createDocument("X") yields the root element LOGO with hardware="X" and no children.
    document.addElement("LOGO").addAttribute("hardware", hwName);
    return document;
  }

  @Override
  protected Document createDocument() {
    throw new javax.help.UnsupportedOperationException();
  }

  @Override
  protected String getPath() {
    throw new javax.help.UnsupportedOperationException();
  }
}
