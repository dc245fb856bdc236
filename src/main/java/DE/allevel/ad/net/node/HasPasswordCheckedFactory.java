/*
 * Finds a password checker for a file. It first tries a compiler object built directly from the
 * file. If that gives nothing, it uses the XML compiler of the hardware named in the file's root
 * element. Both routes swallow their read errors and return null, so callers get null when neither
 * route yields a checker.
 */
package DE.allevel.ad.net.node;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.visitor.build.object.CompilerObjectFactory;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileFromXml;
import DE.allevel.ad.logo.util.UDFXMLHandler;

import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * HasPasswordCheckedFactory class
 */
public class HasPasswordCheckedFactory {

	public static HasPasswordChecked getHasPasswordChecked(String filePath) {
		// The object route gives null on an IOException, which leads to the UDF route.
		HasPasswordChecked rt = getObjectHasPasswordChecked(filePath);
		if (rt != null) {
			return rt;
		}
		rt = getUDFHasPasswordChecked(filePath);
		return rt;
	}

	private static HasPasswordChecked getObjectHasPasswordChecked(
			String filePath) {
		HasPasswordChecked hasPasswordChecked;
		try {
			hasPasswordChecked = CompilerObjectFactory
					.getCompilerFileToObject(filePath);
			return hasPasswordChecked;
		} catch (IOException ex) {
			
		}
		return null;
	}

	private static HasPasswordChecked getUDFHasPasswordChecked(
			String filePath) {
		Document document = UDFXMLHandler.loadDocument(filePath);
		Element rootElement = document.getRootElement();
		// The root element's hardware attribute names the hardware that supplies the compiler. An
		// IllegalArgumentException or IOException from this step ends in null.
		String hardwareStr = rootElement.valueOf("@hardware");
		try {
			Hardware hardware = HardwareFactory.getInstance()
					.createInstance(hardwareStr);
			CompileFromXml compile = hardware.getCompilerFromXml();
			// Only a compiler that implements HasPasswordChecked can answer the question, so any
			// other kind yields null.
			if (!(compile instanceof HasPasswordChecked)) {
				return null;
			}
			return (HasPasswordChecked) compile;
		} catch (IllegalArgumentException ex) {
		} catch (IOException e) {
		}
		return null;
	}
}
