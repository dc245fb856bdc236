/*
 * Overrides updateClassPath to read the plist at user.dir plus UpdateUtils.MAC_CONFIG_PATH with
 * dom4j. It takes the string entries of the array at /plist/dict/dict/array as the class path,
 * passes them through replaceCloudEntry, and writes the result back in place of the old entries.
 * The whole document is then written back over the same file.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.util.UpdateUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * The cloud update on macOS, where the class path of the application is the array of strings in
 * the bundle's Info.plist instead of a lax file.
 */
public class SelectCloudUpdateDirectoryMacModel extends SelectCloudUpdateDirectoryModel {

    public SelectCloudUpdateDirectoryMacModel(WizardModel wizardModel) {
        super(wizardModel);
    }

    protected void updateClassPath() throws IOException {
        // Resolved against the working directory, not against the location of the class files.
        Path configPath = Paths.get(System.getProperty("user.dir"), UpdateUtils.MAC_CONFIG_PATH);
        Document document;
        try (InputStream in = Files.newInputStream(configPath)) {
            SAXReader reader = new SAXReader();
            // External general entities, external parameter entities and external DTDs are not
            // loaded. If the parser does not support one of these features, setFeature throws a
            // SAXException, which becomes an IOException below.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            document = reader.read(in);
        } catch (SAXException | DocumentException e) {
            throw new IOException(e);
        }
        // Only the first matching array is used, and since the path is absolute the root element
        // must be plist.
        Element array = (Element) document.getRootElement().selectSingleNode("/plist/dict/dict/array");
        // A copy, since the element list is backed by the array element.
        List<Element> strings = new ArrayList<Element>(array.elements());
        String[] classPath = new String[strings.size()];
        for (int i = 0; i < classPath.length; i++) {
            // The text is trimmed, so whitespace around each entry in the file is dropped.
            classPath[i] = strings.get(i).getTextTrim();
        }
        for (Element element : strings) {
            array.remove(element);
        }
        // The order of replaceCloudEntry's result becomes the order of the new string elements.
        for (String entry : replaceCloudEntry(classPath)) {
            array.addElement("string").setText(entry);
        }
        try (OutputStream out = new FileOutputStream(configPath.toFile())) {
            XMLWriter writer = new XMLWriter(out);
            writer.write(document);
            // Flushes the writer's buffered output before try-with-resources closes the stream.
            writer.flush();
        }
    }
}
