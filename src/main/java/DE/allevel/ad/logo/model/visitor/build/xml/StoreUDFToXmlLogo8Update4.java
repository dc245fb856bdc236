/*
 * Supplies the key for the template's UDF storing: the LDK83 diagram key from LogoKeyManager, the
 * same key type that Logo8Update4SecurityUtil unwraps program keys with.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityConstants;

import javax.crypto.SecretKey;

/**
 * Stores a UDF block encrypted with the diagram key that CompileFromXmlUDFLogo8Update4 reads it
 * back with.
 */
public class StoreUDFToXmlLogo8Update4 extends AbstractStoreUDFToXmlTemplate{

	@Override
	protected SecretKey getLogoDiagramKey() {
		return LogoKeyManager.getInstance().getLogoDiagramKey(LogoSecurityConstants.LDKType.LDK83.getType());
	}
}
