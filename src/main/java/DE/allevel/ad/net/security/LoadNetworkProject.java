/*
 * Contract for reading a network project file into a destination path, detecting broken files, and
 * supplying an entered password.
 */
package DE.allevel.ad.net.security;

import java.io.File;

public interface LoadNetworkProject {
    void loadNetworkProject(File sourceFile, String desAbsolutePath) throws Exception;
    
    boolean isProjectFileBroken(File projectFile);
    
    /**
     * 获取输入的密码，如果为null，说明不用输入密码。只有加密的网络支持
     * 
     * @return
     */
    String getPassword();
}
