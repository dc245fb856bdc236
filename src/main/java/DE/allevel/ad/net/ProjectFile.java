/*
 * Pairs a project version string with its project file. It derives related paths: a temporary
 * folder named after the project under the global project temp directory, and an XML file of the
 * same name inside that folder.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.util.Global;

import java.io.File;

public class ProjectFile {
    //the project version information;
    private String projectVersion = null;

    //the project file path name;
    private File projectFile = null;

    public ProjectFile(String projectVersion, File projectFile) {
        this.projectVersion = projectVersion;
        this.projectFile = projectFile;
    }

    public String getProjectVersion() {
        return projectVersion;
    }

    public File getProjectFile() {
        return projectFile;
    }

    public static File getProjectTmpDir(String projectFileName) {
        String tempDir = Global.getProjectTempDir();
        File projectTmpDir = new File(tempDir.concat(File.separator)
                .concat(projectFileName));
        return projectTmpDir;
    }

    public static String getProjectXMLFileName(File projectTmpDir,
            String projectFileName) {
        // For example, folder /tmp/plant and name "plant" give /tmp/plant/plant.xml when the
        // separator is "/".
        return projectTmpDir.getAbsolutePath().concat(File.separator).concat(
                projectFileName).concat(".xml");

    }

    public String getProjectFileName() {
        // Strips the last extension, so "plant.lnp" gives "plant"; a name with no dot makes
        // lastIndexOf return -1 and substring throws.
        return projectFile.getName().substring(0,
                projectFile.getName().lastIndexOf("."));
    }

    public String getProjectAbsolutePath() {
        return projectFile.getAbsolutePath();
    }
}
