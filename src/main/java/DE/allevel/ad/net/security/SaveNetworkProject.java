/*
 * Contract for writing a list of files plus the network model into one project file.
 */
package DE.allevel.ad.net.security;

import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.ProjectFile;

import java.io.File;
import java.util.List;

public interface SaveNetworkProject {

    void saveProject(List<File> list, ProjectFile projectFile, NetworkModel wdNet) throws Exception;

}
