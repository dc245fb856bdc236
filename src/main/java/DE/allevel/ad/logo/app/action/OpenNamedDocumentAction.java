/*
 * Opens the file set through setDocument. prepareAction first checks that the file exists and is
 * not a broken project file, and warns the user with a dialog in either case. doIt then switches
 * the application to the mode that matches the file's type. In diagram mode it refuses to open the
 * file when the diagram limit has been reached; otherwise it hands the file to
 * Application.loadDocument. setDocument must be called before either method, because both read
 * fDocument without a null check.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ProjectFileType;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.comp.StandardToolBarPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.util.ProjectFileUtil;

import java.io.File;

import javax.swing.JOptionPane;

public class OpenNamedDocumentAction extends LogoAction {

    private static final long serialVersionUID = -8604191731315822875L;

    protected File fDocument;

    @Override
    public boolean doIt() {
        File openFile = getDocument();
        String fileType = Util.getFileExtension(openFile.getName());
        // Drops everything up to and including the first dot. With no dot, indexOf returns -1 and
        // the whole string is kept, so ".abc" and "abc" both become "abc".
        fileType = fileType.substring(fileType.indexOf(".") + 1);

        // Switches in both mismatched cases: a project file outside project mode, or any other
        // file inside it.
        if ((!ProjectFileType.isProjectFile(fileType) && Application.getInstance().isProjectModel())
                || (ProjectFileType.isProjectFile(fileType) && !Application.getInstance().isProjectModel())) {
            changeMode(fileType);
        }

        // isProjectModel is read again here, after changeMode may have run, so the limit check
        // applies only when diagram mode is active at this point.
        if (!Application.getInstance().isProjectModel() && NetworkProject.getInstance().getDiagramTreeTool().isMaxDiagrams()) {
            String message = Language.getString("msg.maxDiagrams", "Sorry, can not open more than 128 diagrams");
            String title = Language.getString("msg.maxDiagramsTitle", "Max Diagrams");
            JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message, title, JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return Application.getInstance().loadDocument(openFile, false);
    }

    @Override
    public boolean prepareAction() {
        return validFileToOpen(getDocument());
    }

    private boolean isFileExisting(File file) {
        if (!file.exists()) {
            // Each message is looked up by key with an English default, and the file name is
            // passed as the argument for the localised text.
            String message = Language.getString("msg.open.fileMissing", "Failed to open " + file.getName() + ", cannot find the file.",
                    new Object[] { file.getName() });
            String title = Language.getString("msg.open.fileMissing.title", "Failed to open " + file.getName(), new Object[] { file.getName() });
            JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message, title, JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    private boolean isFileBroken(File file) {
        // Only files that ProjectFileUtil.isProjecFile accepts are checked, so other files are
        // never reported as broken.
        if (ProjectFileUtil.isProjecFile(file) && ProjectFileUtil.isProjectFileBroken(file)) {
            String message = Language.getString("msg.open.fileBroken", file.getName() + " is broken, cannot read project information.",
                    new Object[] { file.getName() });
            String title = Language.getString("msg.open.fileBroken.title", file.getName() + " is broken", new Object[] { file.getName() });
            JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message, title, JOptionPane.WARNING_MESSAGE);
            // The sense is inverted compared with isFileExisting: true here means broken, and
            // validFileToOpen then rejects the file.
            return true;
        }
        return false;
    }

    private boolean validFileToOpen(File file) {
        if (!isFileExisting(file)) {
            return false;
        }
        if (isFileBroken(file)) {
            return false;
        }
        return true;
    }

    private void changeMode(String fileType) {
        Application application = (Application) getOwner();
        WindowManager windowManager = application.getWindowManager();
        // Mode changes only through the Standard toolbar panel, whose "Project" or "Diagrams" tab
        // is activated; that panel must be a StandardToolBarPanel.
        if (ProjectFileType.isProjectFile(fileType) && !application.isProjectModel()) {
            ((StandardToolBarPanel) windowManager.getToolbarPanel("Standard")).activeTab("Project");
        } else if (!ProjectFileType.isProjectFile(fileType) && application.isProjectModel()) {
            ((StandardToolBarPanel) windowManager.getToolbarPanel("Standard")).activeTab("Diagrams");
        }
    }

    public File getDocument() {
        return fDocument;
    }

    @Override
    public boolean needsWaitCursor() {
        return true;
    }

    public void setDocument(File newDocument) {
        fDocument = newDocument;
        // Each new document also renames the action: its Name is the file name shortened by
        // Util.getCuttedFilename with 60 as the limit.
        putValue("Name", Util.getCuttedFilename(newDocument, 60));
    }
}
