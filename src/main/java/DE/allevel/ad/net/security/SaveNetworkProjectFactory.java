/*
 * Picks the secured writer when the model is flagged as secure or the target ends in snp, and the
 * zip writer otherwise.
 */
package DE.allevel.ad.net.security;

import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkModel;

import java.io.File;

/**
 * 创建网络工程文件保存对象的工厂类
 */
public class SaveNetworkProjectFactory {
    public static SaveNetworkProject getSaveNetworkProject(NetworkModel wdNet, File projectFile) {
        if (isSecurityNetworkProject(wdNet, projectFile)) {
            return new SecuritySaveNetworkProject();
        }
        return new ZipSaveNetworkProject();
    }
    
    //安全的网络工程只支持“.snp”文件
    private static boolean isSecurityNetworkProject(NetworkModel wdNet, File projectFile) {
        String projectExtensionName = Util.getProjectFileExtensionName(projectFile.getName());
        // Only a non-secure model saved to a non-snp file goes to zip; e.g. a secure model saved
        // as x.zip still gets the secured writer.
        if (!wdNet.isSecurityNetworkProject() && !"snp".equals(projectExtensionName)) {
            return false;
        }
        
        return true;
    }
  
}
