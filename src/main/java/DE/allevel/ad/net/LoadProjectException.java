/*
 * Checked exception carrying a numeric error code and the project version string; getLSCVersion
 * derives a shorter version text from the latter.
 */
package DE.allevel.ad.net;

public class LoadProjectException extends Exception {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    private String projectVersion = null;

    public LoadProjectException(int errorCode, String projectVersion) {
        super();
        this.errorCode = errorCode;
        this.projectVersion = projectVersion;
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return the project version
     */
    public String getProjectVersion() {
        return projectVersion;
    }

    /**
     * @return the lsc version
     */
    public String getLSCVersion() {
        // Drops the first "Project".length() characters, seven, without checking what they are.
        // For example, "Project7.2" gives "7.2". A null version gives null, and a string shorter
        // than seven characters throws StringIndexOutOfBoundsException.
        String lscVersion = null;

        if (projectVersion != null) {
            lscVersion = projectVersion.substring("Project"
                    .length());
        }

        return lscVersion;
    }
}
