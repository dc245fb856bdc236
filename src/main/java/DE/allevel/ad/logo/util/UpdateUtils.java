package DE.allevel.ad.logo.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Common utils for updating the cloud.
 */
public class UpdateUtils {

	public static final String UPDATE_PROPERTY_FILE = "upgrade.properties";

	/**
	 * The cloud package to be updated.
	 */
	public static final String KEY_CLOUD_PACKAGE_NAME = "cloud.package.name";
	
	/**
	 * The dependency folders of the cloud package.
	 * The string is comma-separated
	 */
	public static final String KEY_DEPENDENCY_FOLDERS = "cloud.package.dependency.folders";
	
	/**
	 * The cloud-panel instance this client could connect.
	 */
	public static final String KEY_CLOUD_INSTANCE = "cloud.panel.instance";
	
	/**
	 * The corresponding version of the new cloud
	 */
	public static final String KEY_CLOUD_VERSION = "cloud.version";
	
	public static final String KEY_LAX_CLASS_PATH = "lax.class.path";
	
	public static final String PATH_LIB = "lib";
	
	public static final String PREFIX_LSC_CLOUD = "lsc_cloud";
	
	public static final String KEY_START_LAX = "Start.lax";
	
	public static final String KEY_START_LAX_LINUX = "LOGOComfort.lax";
	
	public static final String DEPENDENCY_FOLDER_SEPARATOR = ",";
	
	public static final String fileSeparator = System.getProperty("file.separator", "\\");
	
	public static final String MAC_APP_FOLDER = "LOGOComfort.app";
	
	public static final String MAC_CONFIG_PATH = MAC_APP_FOLDER + fileSeparator + "Contents"+ fileSeparator + "Info.plist";
	
	public static final String KEY_LAX_SEPARATOR = ";";
	
	public static final String KEY_LAX_SEPARATOR_LINUX = ":";
	
	/**
	 * Flag telling whether the cloud needs to be cleaned up.
	 */
	public static final String KEY_CLOUD_CLEAN_NEEDED = "cloud.clean.needed";
	
	/**
	 * Mac installs take the class path to keep from Info.plist, and all others take it from a lax
	 * file.
	 */
	public static boolean cleanUpCloud() {
		boolean cleaned = false;
		if (Global.isMacOS()) {
			cleaned = cleanUpCloudGarbageMac();
		} else {
			cleaned = cleanUpCloudGarbage();
		}
		
		// reset the flag, whatever the result of the clean up
		LogoProperties.instance().setBooleanProperty(KEY_CLOUD_CLEAN_NEEDED, Boolean.FALSE);
		return cleaned;
	}
	
	/**
	 * Deletes all jar files under lib that are not referred in the lax class path,
	 *  and removes empty folders.
	 */
	public static boolean cleanUpCloudGarbage() {
		
		boolean cleaned = false;
		String userDir = System.getProperty("user.dir");
		Path libPath = Paths.get(userDir, PATH_LIB);
		
		// Only an os.name containing "linux" switches to LOGOComfort.lax with ':' between entries.
		// Every other system uses Start.lax with ';'.
		String os = System.getProperty("os.name").toLowerCase();
		String laxName = KEY_START_LAX;
		String sep = KEY_LAX_SEPARATOR;
		// means it's linux os, then need to change .lax name and separater
		if(os.indexOf("linux") != -1) {
			laxName = KEY_START_LAX_LINUX;
			sep = KEY_LAX_SEPARATOR_LINUX;
		}

		// Any failure ends in false, including a missing lax file or a missing lax.class.path
		// entry. Jars deleted before the failure stay deleted.
		try(InputStream laxInputStream = Files.newInputStream(Paths.get(userDir, laxName), StandardOpenOption.READ)) {
			
			Properties laxProperties = new Properties();
			laxProperties.load(laxInputStream);

			String laxClassPath = laxProperties.getProperty(KEY_LAX_CLASS_PATH);
			String[] laxClassPaths = laxClassPath.split(sep);
			
			Files.walkFileTree(libPath, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs)
						throws IOException {

					File file = filePath.toFile();
					if (file.getName().endsWith("jar")) {
						
						// if not referred in lax.class.path item
						boolean isNotRef = Arrays.stream(laxClassPaths).filter(lax -> lax.endsWith("jar")).noneMatch(lax -> {
							String path = lax;
							if (path.startsWith(".")) {
								path = path.substring(1);
							}
							return filePath.toString().endsWith(path);
						});

						if (isNotRef) {
							Files.delete(filePath);
						}
					}
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {

					// all folders are processed; an empty one
					// contains no sub folders or files and is deleted directly
					if (dir.toFile().list().length == 0) {
						Files.delete(dir);
					}
					return FileVisitResult.CONTINUE;
				}
			});
			
			cleaned = true;
		} catch (Exception e) {
			// do nothing, just return false
		}
		
		return cleaned;
	}
	
	/**
	 * Deletes all jar files under lib that are not referred in Info.plist,
	 *  and removes empty folders.
	 */
	public static boolean cleanUpCloudGarbageMac() {
		
		boolean cleaned = false;
		String userDir = System.getProperty("user.dir");
		Path libPath = Paths.get(userDir, PATH_LIB);
		
		// FIXME: better to check the values of line before the line <key>CFBundleJVMOptions</key> 
		// as same as KEY_LAX_CLASS_PATH
		try(InputStream configInputStream = Files.newInputStream(Paths.get(userDir, MAC_CONFIG_PATH), StandardOpenOption.READ)) {
			
			// create a DOM tree representing the XML
            SAXReader reader = new SAXReader();
            // These are the same parser settings as in UDFXMLHandler, so no external entity or DTD
            // is loaded while reading the plist.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = reader.read(configInputStream);

            Element rootElement = document.getRootElement();
           
            // Only the first node at this path is used, and the trimmed text of each child element
            // is one class path entry. If the node is absent, the failure happens before the walk
            // starts, so nothing is deleted and false is returned.
            Element pathArrayElement = (Element) (rootElement.selectSingleNode("/plist/dict/dict/array"));
            
            List<Element> classPaths = pathArrayElement.elements();
            
			Files.walkFileTree(libPath, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs)
						throws IOException {

					File file = filePath.toFile();
					if (file.getName().endsWith("jar")) {

						// if not referred in the class path array
						boolean isNotRef = classPaths.stream().filter(path -> path.getTextTrim().endsWith("jar")).noneMatch(lax -> {
							String path = lax.getTextTrim();
							if (path.startsWith(".")) {
								path = path.substring(1);
							}
							return filePath.toString().endsWith(path);
						});

						if (isNotRef) {
							Files.delete(filePath);
						}
					}
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {

					// if there are no files inside, delete the folder
					if (dir.toFile().list().length == 0) {
						Files.delete(dir);
					}
					return FileVisitResult.CONTINUE;
				}
			});
			
			cleaned = true;
		} catch (Exception e) {
			// do nothing, just return false
		}
		
		return cleaned;
	}
	
}
