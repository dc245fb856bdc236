/*
 * Saves a network project by zipping the listed files into a single archive written at the project
 * file's absolute path, through the shared zip helper.
 */
package DE.allevel.ad.net.security;

import DE.allevel.ad.logo.util.ZipUnzip;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.ProjectFile;

import java.io.File;
import java.util.List;

public class ZipSaveNetworkProject implements SaveNetworkProject {

	public void saveProject(List<File> projectFiles, ProjectFile projectFile, NetworkModel wdNet) throws Exception {
		ZipUnzip.zipNetworkProject(projectFiles, projectFile.getProjectAbsolutePath(), false);
	}

}
