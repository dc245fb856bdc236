/*
 * Describes project file types and caches one instance per project version string. Repeated
 * requests for a version return the same object. The format is chosen by whether the network model
 * contains 8.1 properties.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.NetworkModel;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.Icon;

/**
 * One shared instance per project version.
 */
public class ProjectFileType extends FileType {
	
	// Extension strings:
	public final static String LSC81_PROJECT_EXTENSION = "mnp";
	public final static String LSC8_PROJECT_EXTENSION  = "lnp";
	
	// Version strings:
	public final static String LSC81_PROJECT_VERSION = "ProjectV8.1";
	public final static String LSC8_PROJECT_VERSION  = "Logo8";
	/**
	 * The newest format is the 8.1 one.
	 */
	public final static String LATEST_PROJECT_VERSION = LSC81_PROJECT_VERSION;
	
	private String projectVersion = null;
	
	/**
	 * Cache of file types, keyed by version string.
	 */
	private static Map<String, ProjectFileType> projectTypes = new Hashtable<>();
	
	private ProjectFileType(String projectVersion,String extension, String description, Icon icon) {
		super(extension, description, icon);
		this.projectVersion = projectVersion;
	}
	
	/**
	 * The icon and description are read on every call, but they are used only when a version's
	 * instance is first created. Later calls return the cached instance unchanged.
	 */
	public static ProjectFileType getProjectFileType(NetworkModel networkModel) {
		ProjectFileType projectFileType = null;
		
		Icon icon = Global.getIcon("Project.png");
		String projectTypeName = Language.getString("dialog.fileChooser.project", "Network Project");
		
		if (networkModel.isContain81Props()) {
			projectFileType = getProjectType(LSC81_PROJECT_VERSION,LSC81_PROJECT_EXTENSION,projectTypeName,icon);
		} else {
			projectFileType = getProjectType(LSC8_PROJECT_VERSION,LSC8_PROJECT_EXTENSION,projectTypeName,icon);
		}
		return projectFileType;
	}
	
	private static ProjectFileType getProjectType(String projectVersion,String extension,String description, Icon icon) {
		if (!projectTypes.containsKey(projectVersion)) {
				projectTypes.put(projectVersion,new ProjectFileType(projectVersion,extension,description,icon));
		}
		return projectTypes.get(projectVersion);
	}

	/**
	 * Exact, case-sensitive match on the extension without a dot. Example: "mnp" matches, while
	 * ".mnp" and "MNP" do not.
	 */
	public static boolean isProjectFile(String fileExtension) {
		return LSC81_PROJECT_EXTENSION.equals(fileExtension) || LSC8_PROJECT_EXTENSION.equals(fileExtension);
	}

	public String getProjectVersion() {
		return projectVersion;
	}
}
