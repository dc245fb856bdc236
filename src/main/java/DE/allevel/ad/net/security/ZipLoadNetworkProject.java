/*
 * Loads a project saved as a zip archive by unpacking it into a temporary directory. It checks
 * whether a project file is broken by looking for at least one entry whose name ends in ".xml". No
 * password is involved, so getPassword returns null.
 */
package DE.allevel.ad.net.security;

import DE.allevel.ad.logo.util.ZipUnzip;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipLoadNetworkProject implements
		LoadNetworkProject {
	
	public void loadNetworkProject(File projectFile, String tempDir) throws Exception {
		ZipUnzip.unzip(projectFile.getAbsolutePath(), tempDir);
	}

	public boolean isProjectFileBroken(File projectFile) {
		try {
			ZipFile prjFile = new ZipFile(projectFile.getAbsolutePath());
			Enumeration entries = prjFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry)entries.nextElement();
				String name = entry.getName();
				// The first XML entry found marks the file as intact; an archive with no such
				// entry, or one that cannot be opened or read, counts as broken.
				if(name.endsWith(".xml")) {
					prjFile.close();
					return false;
				}
			}
			prjFile.close();
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}  
		return true;	
	}
	
	public String getPassword() {
		return null;
	}
}
