/*
 * Unpacks a project archive into a per-project temporary folder and loads it into a network editor
 * off the event thread. The constructor only stores the progress indicator, the archive and the
 * editor. doInBackground does all the work and returns "true" or "false" as text, and done
 * disposes the indicator whatever the outcome.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.ZipUnzip;

import java.io.File;

import javax.swing.SwingWorker;

public class LoadProjectWorker extends SwingWorker<String, Object> {

    private ProgressIndicator progressIndicator;
    private File projectFile;
    private LogoComfortNet comfortNet;

    public LoadProjectWorker(final ProgressIndicator progressIndicator,
                             final File projectFile, final LogoComfortNet comfortNet) {
        this.progressIndicator = progressIndicator;
        this.projectFile = projectFile;
        this.comfortNet = comfortNet;
    }

    protected String doInBackground() throws Exception {
        // Stays true; any failure leaves through the catch below with "false" instead.
        final boolean result = true;
        long start = System.currentTimeMillis();
        System.out.println("Start Load: " + start);
        progressIndicator.setMinimum(0);
        progressIndicator.setMaximum(100);
        progressIndicator.setVisible(true);
        try {
            // The folder name is the archive's file name without its extension, placed under the
            // application's project temp directory.
            final String tempDir = Global.getProjectTempDir()
                                         .concat(File.separator)
                                         .concat(Util.stripFileExtension(projectFile.getName()));
            final File tempProjectFile = new File(tempDir);

            // Leftovers from an earlier load with the same name are removed first, so the unzip
            // starts from an empty folder.
            if (tempProjectFile.exists()) {
                Util.deleteFiles(tempProjectFile);
            }
            ZipUnzip.unzip(projectFile.getAbsolutePath(), tempDir);
            final INetworkProjectXMLHandler projectXMLHandler = new OBA8NetworkProjectXMLHandler();
            final LogoDrawingNet netDrawing = comfortNet.drawing();
            final WiringDiagramNet wdNet = netDrawing.getWiringDiagramNet();

            wdNet.setProjectFile(projectFile);
            // The archive is set on the wiring diagram before loading. The editor is registered
            // with NetworkProject only after loading finishes, and then actions and the project
            // tree are refreshed.
            projectXMLHandler.loadNetworkProject(tempProjectFile, comfortNet, progressIndicator);
            NetworkProject.getInstance().setNetEditor(comfortNet);

            NetworkProject.getInstance().enableDisableActions();
            NetworkProject.getInstance().getNetworkProjectTreeTool().updateNetworkProjectTree(wdNet);
            // Cleared last so the changes made while loading do not count as user edits.
            netDrawing.setModified(false);
            long end = System.currentTimeMillis();
            System.out.println("Finish Load: " + end);
            System.out.println("Total Loading cost: " + (end-start));
        } catch (Exception exp) {
            exp.printStackTrace();
            return "false";
        }
        return String.valueOf(result);
    }

    protected void done() {
        // Runs after doInBackground ends, whether it returned normally or threw.
        progressIndicator.dispose();
    }

}
