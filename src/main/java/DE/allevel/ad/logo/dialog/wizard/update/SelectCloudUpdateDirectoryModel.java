/*
 * The four fields get their values only through the setters, and process reads all of them, so the
 * setters must be called before process runs. process works in a fixed order: copy the package,
 * copy each dependency folder, rewrite the launcher class path, then save the properties. An
 * exception at any step skips the later steps and leaves whatever was already copied in place. The
 * outcome is written into the shared UpdateCloudWizardModel, and the following step,
 * UpdateCloudStatusModel, is built on that same model.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.UpdateUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/**
 * Wizard step where the folder of a cloud update package is chosen (checked by its panel). The
 * step installs the package: the cloud package and its dependency folders are copied into the lib
 * folder of the installation, the class path of the launcher is pointed at the new package, and
 * the new cloud version is stored. The old package is removed by the clean up at the next start.
 */
public class SelectCloudUpdateDirectoryModel extends WizardPanelModel {

    /**
     * One panel per model, created with this model so the panel can reach it.
     */
    protected SelectCloudUpdateDirectoryPanel selectCloudUpdateDirectoryPanel = new SelectCloudUpdateDirectoryPanel(this);

    /**
     * Base folder for both the package file and the dependency folders. A null value makes
     * Paths.get throw NullPointerException inside the try, so it ends up as a failed update.
     */
    protected String updateFolderPath;

    /**
     * Used twice: as the file copied into lib and as the new class path entry built in
     * replaceCloudEntry.
     */
    protected String cloudPackageName;

    /**
     * May be null, in which case no folders are copied. Entries are trimmed, and blank entries are
     * skipped.
     */
    protected String[] dependencyFolderNames;

    /**
     * Saved under KEY_CLOUD_VERSION and inserted as %1 into the success message.
     */
    protected String cloudVersion;

    public SelectCloudUpdateDirectoryModel(WizardModel wizardModel) {
        super(wizardModel);
        // The status step shares this wizard model and shows the result that process leaves in it.
        nextPanelModel = new UpdateCloudStatusModel(wizardModel);
    }

    public WizardInputPanel getWizardInputPanel() {
        return selectCloudUpdateDirectoryPanel;
    }

    /**
     * The result of the installation is handed to the wizard model, whose status step shows it.
     */
    public Object process() throws Exception {
        // The cast sits outside the try. A wizard model of another type therefore makes process
        // throw ClassCastException instead of reporting a failed update.
        UpdateCloudWizardModel model = (UpdateCloudWizardModel) wizardModel;
        try {
            // The lib folder is taken relative to the working directory (user.dir), like the
            // launcher file in updateClassPath.
            Path libPath = Paths.get(System.getProperty("user.dir"), UpdateUtils.PATH_LIB);
            // Does nothing if the folder already exists. It is needed so that the copy below has a
            // target folder.
            Files.createDirectories(libPath);
            // REPLACE_EXISTING overwrites a package of the same name. Without it, Files.copy
            // throws FileAlreadyExistsException when the package is installed a second time.
            Files.copy(Paths.get(updateFolderPath, cloudPackageName), libPath.resolve(cloudPackageName),
                    StandardCopyOption.REPLACE_EXISTING);
            if (dependencyFolderNames != null) {
                for (String folder : dependencyFolderNames) {
                    // Blank names are skipped. A blank name would resolve to the update folder
                    // itself and copy that whole folder into lib. Example: {"deps", " "} copies
                    // only deps.
                    if (folder.trim().length() > 0) {
                        copyFolder(Paths.get(updateFolderPath, folder.trim()), libPath.resolve(folder.trim()));
                    }
                }
            }
            // Runs only after every copy has succeeded, so a failed copy leaves the launcher file
            // as it was.
            updateClassPath();

            // The properties are written last, so the new version and the clean-up flag are saved
            // only when all file work has succeeded.
            LogoProperties props = LogoProperties.instance();
            props.setProperty(UpdateUtils.KEY_CLOUD_VERSION, cloudVersion);
            props.setBooleanProperty(UpdateUtils.KEY_CLOUD_CLEAN_NEEDED, true);
            props.saveProperties();

            model.setUpdateSucceed(true);
            model.setUpdateStatus(Language.getString("wizard.update.updateCloudStatusPanel.succeeded",
                    "The cloud has been updated to version %1.", new Object[] { cloudVersion }));
        } catch (Exception e) {
            // Any exception, including IOException and NullPointerException, becomes a failure
            // status. Files that were copied before it stay in lib.
            e.printStackTrace();
            model.setUpdateSucceed(false);
            model.setUpdateStatus(Language.getString("wizard.update.updateCloudStatusPanel.failed",
                    "The cloud could not be updated: %1", new Object[] { String.valueOf(e.getMessage()) }));
        }
        // TRUE is returned in both outcomes. Success or failure is reported only through the
        // model.
        return Boolean.TRUE;
    }

    /**
     * Replaces the cloud package in the class path of the launcher file (Start.lax, or
     * LOGOComfort.lax on Linux).
     */
    protected void updateClassPath() throws IOException {
        // The check is a case-insensitive substring test on os.name. Every other system gets the
        // default launcher file and separator.
        boolean linux = System.getProperty("os.name").toLowerCase().indexOf("linux") != -1;
        Path laxPath = Paths.get(System.getProperty("user.dir"),
                linux ? UpdateUtils.KEY_START_LAX_LINUX : UpdateUtils.KEY_START_LAX);
        String separator = linux ? UpdateUtils.KEY_LAX_SEPARATOR_LINUX : UpdateUtils.KEY_LAX_SEPARATOR;
        // ISO-8859-1 maps each byte to exactly one char, so bytes that are not valid text in
        // another encoding survive the read and write unchanged.
        List<String> lines = Files.readAllLines(laxPath, StandardCharsets.ISO_8859_1);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // Only lines that start exactly with the key followed by "=" match. A leading space or
            // "key =" is left alone. If no line matches, the file is rewritten with its content
            // unchanged.
            if (line.startsWith(UpdateUtils.KEY_LAX_CLASS_PATH + "=")) {
                String value = line.substring(UpdateUtils.KEY_LAX_CLASS_PATH.length() + 1);
                // String.split treats the separator as a regular expression and drops trailing
                // empty entries.
                List<String> entries = replaceCloudEntry(value.split(separator));
                lines.set(i, UpdateUtils.KEY_LAX_CLASS_PATH + "=" + String.join(separator, entries));
            }
        }
        // The whole file is rewritten. Files.write ends every line with the platform line
        // separator, so line endings may change.
        Files.write(laxPath, lines, StandardCharsets.ISO_8859_1);
    }

    /**
     * Drops the entries of earlier cloud packages and adds the new package in their place, in the
     * same folder as the first one dropped (the lib folder if there was none).
     */
    protected List<String> replaceCloudEntry(String[] classPath) {
        // Example, with P standing for PREFIX_LSC_CLOUD: ["lib/a.jar", "lib/P1.jar", "lib/b.jar",
        // "ext/P0.jar"] keeps a and b, takes folder "lib/" and position 1, and returns
        // ["lib/a.jar", "lib/" + cloudPackageName, "lib/b.jar"].
        List<String> entries = new ArrayList<String>();
        String folder = null;
        int position = -1;
        for (String entry : classPath) {
            // The name is the part after the last '/' or '\\'. When neither occurs, lastIndexOf
            // gives -1 and the whole entry is the name.
            String name = entry.substring(Math.max(entry.lastIndexOf('/'), entry.lastIndexOf('\\')) + 1);
            if (name.startsWith(UpdateUtils.PREFIX_LSC_CLOUD)) {
                // Only the first matching entry decides the folder and the position. Later matches
                // are just dropped.
                if (folder == null) {
                    // Subtracting the name keeps the trailing separator, so folder + name forms a
                    // valid entry again.
                    folder = entry.substring(0, entry.length() - name.length());
                    // The position is the number of entries kept so far, which is the slot the
                    // dropped entry had among the kept ones.
                    position = entries.size();
                }
            } else {
                entries.add(entry);
            }
        }
        if (folder == null) {
            // Without an earlier package, the new one is appended at the end under ./lib/, built
            // with the platform's file separator.
            folder = "." + File.separator + UpdateUtils.PATH_LIB + File.separator;
            position = entries.size();
        }
        entries.add(position, folder + cloudPackageName);
        return entries;
    }

    /**
     * Copies the whole tree under source into target. Existing files are overwritten, and files
     * that exist only in target are kept.
     */
    private void copyFolder(final Path source, final Path target) throws IOException {
        Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                // preVisitDirectory runs before any file inside the directory is visited, so the
                // target folder exists before its files are copied. For the root, the relative
                // path is empty and target itself is created.
                Files.createDirectories(target.resolve(source.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                // The relative path is resolved as a string, so the file keeps its place below
                // target.
                Files.copy(file, target.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * The setters only store values. Nothing is checked until process uses them.
     */
    public void setUpdateFolderPath(String updateFolderPath) {
        this.updateFolderPath = updateFolderPath;
    }

    public void setCloudPackageName(String cloudPackageName) {
        this.cloudPackageName = cloudPackageName;
    }

    public void setDependencyFolderNames(String[] dependencyFolderNames) {
        this.dependencyFolderNames = dependencyFolderNames;
    }

    public void setCloudVersion(String cloudVersion) {
        this.cloudVersion = cloudVersion;
    }
}
