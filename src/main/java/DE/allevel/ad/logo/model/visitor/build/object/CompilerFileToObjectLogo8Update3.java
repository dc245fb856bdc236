/*
 * Reader variant that supplies the LDK83 diagram key from LogoKeyManager; all parsing and
 * decryption are done by AbstractCompilerFileToObjectTemplate.
 */
package DE.allevel.ad.logo.model.visitor.build.object;

import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityConstants;

import javax.crypto.SecretKey;

public class CompilerFileToObjectLogo8Update3 extends AbstractCompilerFileToObjectTemplate {
    @Override
    protected SecretKey getLogoDiagramKey() {
        return LogoKeyManager.getInstance().
                getLogoDiagramKey(LogoSecurityConstants.LDKType.LDK83.getType());
    }
}
