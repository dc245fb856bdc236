/*
 * Registers system info for this hardware under the key "Unknown" when the class loads, built from
 * Logo4's info with clockOneProtection set to false, and supplies an icon name and a sort order of
 * 10000. Two static helpers collect fully qualified class names from the block package, one from a
 * class directory and one from a jar.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.util.Global;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;
import java.util.Dictionary;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class Unknown extends Logo4 {

	static final long serialVersionUID = 1;
	private int unknownSerializedDataVersion = 1;
		
static {
	cSystemInfoDict.put("Unknown", getSystemInfo());
}
private static Vector getBlockClassNamesFromDirectory() {
	Vector blockNames = new Vector();
	
	try {
		String blockPath = "DE.allevel.ad.logo.model.block.".replace('.', '/');
		// Any exception, such as the package not being a plain directory, is swallowed, and the
		// names gathered so far are returned.
		File directory = new File(Class.class.getResource("/" + blockPath).toURI());
		String[] classNames = directory.list();
		if (classNames != null){
			for (int i = 0; i < classNames.length; i++) {
				if (classNames[i].endsWith(".class")){
					// The first token is the simple name, e.g. "And.class" gives
					// "DE.allevel.ad.logo.model.block.And".
					StringTokenizer strTok = new StringTokenizer(classNames[i], ".");
					String className = "DE.allevel.ad.logo.model.block." + strTok.nextToken();
					blockNames.add(className);
				}
			}
		}
	} catch(Exception e){
	}
	return blockNames;	
}
private static Vector getBlockClassNamesFromJar() {
	Vector blockClassNames = new Vector();
	try {
		URL jarFileUrl = Class.class.getResource("/classes.jar");
		if (Global.debug){
			System.out.print("Blocks from jar " + jarFileUrl + "\n");
		}
		// If neither jar resource exists, openStream throws on null, which the catch swallows,
		// giving an empty vector.
		if(jarFileUrl == null){
			jarFileUrl = Class.class.getResource("/comfort.jar");
		}
		JarInputStream classesInputStream = new JarInputStream(new BufferedInputStream(jarFileUrl.openStream()));
		String blockPath = "DE.allevel.ad.logo.model.block.".replace('.', '/');
		String entryName = null;
		JarEntry jarEntry = null;
		while ((jarEntry = classesInputStream.getNextJarEntry()) != null){
			entryName = jarEntry.getName();
			if (entryName.startsWith(blockPath) && entryName.endsWith(".class")) {
				// Cuts at the last dot and turns slashes into dots, so
				// "DE/allevel/ad/logo/model/block/And.class" becomes
				// "DE.allevel.ad.logo.model.block.And".
				String className = entryName.substring(0, entryName.lastIndexOf(".")).replace('/', '.');
				if (Global.debug){
					System.out.println(className);
				}
				blockClassNames.add(className);
			}
		}
		
	} catch(Exception e) {
	}	
	return blockClassNames;	
}
protected String getIconName() {
	return "UnknownIcon.gif";
}
public int getOrder(){
	return 10000;
}

protected static Dictionary getSystemInfo() {
		
	return getSystemInfoDefault();
}
public static Dictionary getSystemInfoDefault() {
	Dictionary dict=Logo4.getSystemInfo();
	// Only this key changes; every other entry comes from Logo4.getSystemInfo.
	dict.put("clockOneProtection",Boolean.FALSE);
	return dict;
}
}
