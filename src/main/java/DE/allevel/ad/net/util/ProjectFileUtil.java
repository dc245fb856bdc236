package DE.allevel.ad.net.util;

import DE.allevel.ad.logo.app.ProjectFileType;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.security.LoadNetworkProject;
import DE.allevel.ad.net.security.LoadNetworkProjectFactory;

import java.io.File;
import java.io.IOException;

public class ProjectFileUtil {
	public static boolean isProjecFile(File file) {
		// Everything through the first dot is dropped. With no dot, indexOf gives -1, so the whole
		// extension is kept.
		String fileType = Util.getFileExtension(file.getName());
		fileType = fileType.substring(fileType.indexOf(".") + 1);
		if (ProjectFileType.isProjectFile(fileType))
			return true;
		return false;
	}
	/**
	 * An IOException while choosing or running the loader, or a file that no loader reads (the
	 * factory returns null), is reported as broken.
	 */
	public static boolean isProjectFileBroken(File file){
		try {
			LoadNetworkProject loader = LoadNetworkProjectFactory.getLoadNetworkProject(file);
			return loader == null || loader.isProjectFileBroken(file);
		} catch (IOException e) {
			return true;
		}
	}
}
