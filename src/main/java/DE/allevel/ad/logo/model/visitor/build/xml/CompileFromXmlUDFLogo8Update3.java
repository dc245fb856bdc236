/*
 * Reader for encrypted UDF XML; it supplies the diagram key that the inherited template uses to
 * unwrap the header's AES and password keys.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityConstants;

import javax.crypto.SecretKey;

public class CompileFromXmlUDFLogo8Update3 extends AbstractCompileFromXmlUDFTemplate{

	

	@Override
	protected SecretKey getLogoDiagramKey() {
		return LogoKeyManager.getInstance().getLogoDiagramKey(LogoSecurityConstants.LDKType.LDK83.getType());
	}

	
	


}
