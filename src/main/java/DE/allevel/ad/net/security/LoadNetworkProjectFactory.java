/*
 * Chooses a loader for a network project file by reading its first four bytes and comparing them
 * with the zip signature and the secured-file signature.
 */
package DE.allevel.ad.net.security;

import DE.allevel.ad.logo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadNetworkProjectFactory {
    /**
     * Returns null when the four bytes match neither signature, so callers must handle an
     * unrecognized file.
     */
    public static LoadNetworkProject getLoadNetworkProject(File projectFile) throws IOException {
        byte[] fileType = readFileType(projectFile);
        if (Util.compareByteArray(fileType, SecurityNetworkProjectConts.ZIP_FILETYPE)) {
            return new ZipLoadNetworkProject();
        }
        
        if (Util.compareByteArray(fileType, SecurityNetworkProjectConts.SECURITY_FILETYPE)) {
            return new SecurityLoadNetworkProject();
        }
        
        return null;
    }
    
    private static byte[] readFileType(File projectFile) throws IOException {
        if (projectFile == null) {
            return null;
        }
        
        if (!projectFile.exists()) {
            return null;
        }
        
        InputStream in = new FileInputStream(projectFile);
        
        byte[] fileType = new byte[4];
        
        // A single read may deliver fewer than four bytes; such a short read returns null below
        // and is treated as an unknown type.
        int len = in.read(fileType);
        
        in.close();
        
        if (len != fileType.length) {
            return null;
        }
        
        return fileType;
    }
    
}
