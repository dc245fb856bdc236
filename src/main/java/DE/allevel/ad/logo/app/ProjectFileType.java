/*
 * Maps a network model or a file extension to one of three project file types, each pairing a
 * version string with an extension, and hands out one cached instance per version string. Both
 * lookups share a private cache, so equal versions yield the same object.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;
import DE.allevel.ad.net.NetworkModel;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.Icon;

public class ProjectFileType extends FileType
{
	public static final String	LSC_PROJECT_VERSION_PREFIX	      	= "Project";
	public static final String	LSC8_PROJECT_EXTENSION	 	      	= "lnp";
	public static final String	LSC81_PROJECT_EXTENSION	 	      	= "mnp";
	public static final String	LSC83_PROJECT_EXTENSION	 	      	= "snp";
	public static final String	LSC8_PROJECT_VERSION                = "Logo8";
	public static final String	LSC81_PROJECT_VERSION               = LSC_PROJECT_VERSION_PREFIX + "V8.1";
	public static final String	LSC83_PROJECT_VERSION               = LSC_PROJECT_VERSION_PREFIX + "V8.3.0";
	/**
	 * Built from the current program version when the class loads, so the key used for snp files
	 * and security projects follows that version.
	 */
	public static final String  LATEST_PROJECT_VERSION				= LSC_PROJECT_VERSION_PREFIX + Version.getCurrentVersion().toString();
	
	private String projectVersion = null;
	
	/**
	 * Shared cache keyed by version string; filled lazily by getProjectType.
	 */
	private static Map<String, ProjectFileType> projectTypes = new Hashtable<String, ProjectFileType>();
	
	/**
	 * the private constructor to prevent accidental generate the object(s)
	 */
	private ProjectFileType(String pTypeVersion, String pExt, String name, Icon icon)
	{
		super(pExt, name, icon);
		projectVersion = pTypeVersion;
	}
	
	public static ProjectFileType getProjectFileType(NetworkModel networkModel)
	{
		ProjectFileType projectFileType = null;		
		Icon icon = ImageScaleUtil.getInstance().getScaleIcon("Project.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE);
		String projectTypeName = Language.getString("dialog.fileChooser.project","Network Project");
		
		// The security check comes first, so a security project gets the snp type even if it also
		// has 8.1 properties; a model with neither gets the lnp fallback.
		if(networkModel.isSecurityNetworkProject())
		{
			projectFileType = getProjectType(LATEST_PROJECT_VERSION, LSC83_PROJECT_EXTENSION, projectTypeName, icon);
		}else if(networkModel.isContain81Props())
		{
			projectFileType = getProjectType(LSC81_PROJECT_VERSION,LSC81_PROJECT_EXTENSION, projectTypeName, icon);
		}else
		{
			projectFileType = getProjectType(LSC8_PROJECT_VERSION,LSC8_PROJECT_EXTENSION, projectTypeName, icon);
		}
		
		return projectFileType;
	}
	
	public static ProjectFileType getProjectFileType(String ext)
	{
		ProjectFileType projectFileType = null;		
		Icon icon = ImageScaleUtil.getInstance().getScaleIcon("Project.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE);
		String projectTypeName = Language.getString("dialog.fileChooser.project","Network Project");
		
		// Comparing on the constants means a null extension is allowed: it matches nothing and
		// falls to the lnp type, as does any unknown extension such as "xyz".
		if(LSC83_PROJECT_EXTENSION.equals(ext))
		{
			projectFileType = getProjectType(LATEST_PROJECT_VERSION, LSC83_PROJECT_EXTENSION, projectTypeName, icon);
		}else if(LSC81_PROJECT_EXTENSION.equals(ext))
		{
			projectFileType = getProjectType(LSC81_PROJECT_VERSION,LSC81_PROJECT_EXTENSION, projectTypeName, icon);
		}else
		{
			projectFileType = getProjectType(LSC8_PROJECT_VERSION,LSC8_PROJECT_EXTENSION, projectTypeName, icon);
		}
		
		return projectFileType;
	}
	
	/**
	 * Only the first call for a version creates the type; later calls return the cached one and
	 * ignore the extension, name and icon they pass.
	 */
	private static ProjectFileType getProjectType(String typeVersion,String extension, String name, Icon icon)
	{		
		if(!projectTypes.containsKey(typeVersion))
		{
			projectTypes.put(typeVersion, new ProjectFileType(typeVersion, extension, name, icon));
		}
		return projectTypes.get(typeVersion);
	}
	
	public static boolean isProjectFile(String fileExtension)
	{
		// The match is exact and case-sensitive, so "LNP" is not a project file.
		return LSC83_PROJECT_EXTENSION.equals(fileExtension) || LSC81_PROJECT_EXTENSION.equals(fileExtension) || LSC8_PROJECT_EXTENSION.equals(fileExtension);
	}

	public String getProjectVersion() {
		return projectVersion;
	}
}
