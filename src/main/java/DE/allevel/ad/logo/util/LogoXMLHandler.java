/*
 * Subclasses supply the file path and a default document, and fDocument is the state that readXML
 * fills and refrehDocument replaces. A read tries the path as given, then the same path as a file
 * URL, and then falls back to createDocument, so reading never throws. writeXML writes the
 * document it is given and leaves fDocument as it is.
 */
package DE.allevel.ad.logo.util;

import java.io.FileOutputStream;
import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Base of the settings kept in an XML file: the document is read from getPath(), created by
 * createDocument() when the file cannot be read, and written back with writeXML.
 */
public abstract class LogoXMLHandler {

	/** The document of the settings file, as last read. */
	protected Document fDocument;

	/**
	 * Creates a new document for a settings file that does not exist yet.
	 */
	protected abstract Document createDocument();

	/**
	 * @return the path of the settings file
	 */
	protected abstract String getPath();

	/**
	 * Reads the document again from the file, dropping changes not yet written.
	 */
	protected void refrehDocument() {
		fDocument = readXML();
	}

	/**
	 * Reads the settings file; if it cannot be read, a new document is created.
	 */
	protected Document readXML() {
		SAXReader reader = new SAXReader();
		try {
			// The plain path is passed to SAXReader as a system id first; a path it cannot take
			// that way gets a second try below as a file URL.
			fDocument = reader.read(getPath());
		} catch (Exception e) {
			try {
				fDocument = reader.read("file:///" + getPath());
			} catch (Exception ex) {
				// Every failure ends here, whether the file is missing or its XML is malformed;
				// the new document reaches the disk only when writeXML is called.
				fDocument = createDocument();
			}
		}
		return fDocument;
	}

	/**
	 * Writes the document to the settings file. A write error is printed only.
	 */
	protected void writeXML(Document document) {
		OutputFormat format = OutputFormat.createPrettyPrint();
		// The writer uses this encoding name and writes it into the XML declaration.
		format.setEncoding("UTF8");
		try {
			// Creates the file or truncates the existing one, then writes the whole document.
			XMLWriter writer = new XMLWriter(new FileOutputStream(getPath()), format);
			writer.write(document);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
