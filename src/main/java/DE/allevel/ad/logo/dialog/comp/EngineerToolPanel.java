/*
 * Edits the project file path of an EngineerToolInfo through a single row holding a label, a text
 * field and a browse button that opens a file chooser. The caller hands in the info object with
 * setToolInfo, which copies its path into the field; storeFieldContents writes the field back, and
 * checkChanged compares the two. checkFieldContents accepts an empty path but rejects a non-empty
 * one that names no existing file, showing a message and refocusing the field. When no info object
 * is set, loading and storing do nothing and checkChanged reports no change.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

public class EngineerToolPanel extends DataInputPanel {
    private static final long serialVersionUID = 6499098754469348064L;

    /**
     * Created at construction so initComponents can size and place it; its text is the working
     * value until storeFieldContents copies it into toolInfo.
     */
    private JTextField jtf_filePath = new JTextField();

    private EngineerToolInfo toolInfo;

    public EngineerToolPanel() {
        super();
        initComponents();
    }

    /**
     * Wraps the single row in a VerticalRasterPanel inside a horizontal BoxLayout; the chooser
     * created here is captured by the row's button and reused for every click.
     */
    private void initComponents() {
        // set the layout format of this panel
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // layout this panel
        // add components to content panel and add this content panel to this panel
        VerticalRasterPanel content = new VerticalRasterPanel();
        // set file fileNamePath
        final JFileChooser jfc = new JFileChooser();
        String fileNamePath = Language.getString("engineerToolPanel.project", "Project file:");

        jfc.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                return true;
            }

            public String getDescription() {
                return Language.getString("engineerToolPanel.projectFileExtension", "Project files");
            }
        });

        jtf_filePath.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JTEXT_FIELD_HEIGHT));

        addRowComponents(content, jtf_filePath, fileNamePath, jfc);

        this.add(content);
    }

    /**
     * Adds one row: a leading gap, the label and comp, then a second gap and a '...' button, but
     * only when jfc is non-null. Before each dialog the button's listener reapplies single
     * selection, no accept-all filter and visible hidden files, so the filter set in
     * initComponents is the only one offered.
     */
    private void addRowComponents(JPanel content, final JComponent comp, String prefixText, final JFileChooser jfc) {
        HorizontalRasterPanel row = new HorizontalRasterPanel();

        row.addHorizontalRasterGap();

        JLabel label = new JLabel(prefixText);

        row.add(label);
        row.add(comp);

        if (jfc != null) {
            JButton jb = new JButton("...");

            jb.setHorizontalTextPosition(SwingConstants.CENTER);
            jb.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE, RasterConstants.BUTTON_HEIGHT));
            jb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jfc.setMultiSelectionEnabled(false);
                    jfc.setAcceptAllFileFilterUsed(false);
                    jfc.setFileHidingEnabled(false);
                    // The dialog is parented on the field. Because the same chooser instance is
                    // reused, it keeps its last directory between clicks.
                    int result = jfc.showOpenDialog(comp);

                    File selectedFile = jfc.getSelectedFile();

                    // The field is only overwritten when a file was chosen and approved. comp
                    // must be a JTextField for this cast.
                    if (result == JFileChooser.APPROVE_OPTION && selectedFile != null) {
                        ((JTextField) comp).setText(selectedFile.getAbsolutePath());
                    }
                }
            });

            row.addHorizontalRasterGap();
            row.add(jb);
        }

        content.add(row);
    }

    public EngineerToolInfo getToolInfo() {
        return toolInfo;
    }

    /**
     * Replacing the info object at once overwrites the field with its path, discarding any edit
     * not yet stored.
     */
    public void setToolInfo(EngineerToolInfo toolInfo) {
        this.toolInfo = toolInfo;
        loadFieldContents();
    }

    public boolean checkChanged() {
        // The info setters turn null into an empty string and the default is empty, so the stored
        // path is never null. An empty field against an empty stored path counts as unchanged.
        if ((toolInfo != null) && (!jtf_filePath.getText().equals(toolInfo.getProjectFilePath()))) {
            return true;
        }

        return false;
    }

    public boolean checkFieldContents() {
        // 1.checking project file's path
        if (isBlankField(jtf_filePath) == false) {
            String message = Language.getString("engineerToolPanel.noExistingProject", "The project file is not existing...");

            // checkField already shows its own message and moves focus, so this method only passes
            // the failure on.
            if (checkField(jtf_filePath, message) == false) {
                return false;
            }
        } else {
            // empty path can be accepted
        }

        return true;
    }

    private boolean isBlankField(JTextField field) {
        String text = field.getText();

        if ((text == null) || (text.equals(""))) {
            return true;
        }

        return false;
    }

    /**
     * Relative paths resolve against the process's working directory, as java.io.File does. The
     * confirm dialog with DEFAULT_OPTION serves as a plain notice; its return value is ignored, so
     * the method fails whichever button closes it.
     */
    private boolean checkField(JTextField field, String failedMsg) {
        File toolFile = new File(field.getText());

        if (toolFile.exists() == false) {
            JOptionPane.showConfirmDialog(this.getParent(), failedMsg, Language.getStringNoTilde("engineerToolPanel.tool", "Engineering tool"),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
            field.requestFocus();

            return false;
        }

        return true;
    }

    public void loadFieldContents() {
        if (toolInfo != null) {
            jtf_filePath.setText(toolInfo.getProjectFilePath());
        }
    }

    public void storeFieldContents() {
        if (toolInfo != null) {
            toolInfo.setProjectFilePath(jtf_filePath.getText());
        }
    }

    /**
     * Holds three string properties whose defaults are empty and whose setters map null to an
     * empty string, so the getters never return null; this panel reads and writes only
     * projectFilePath.
     */
    public static class EngineerToolInfo {
        private String toolPath = "";

        private String projectFilePath = "";

        private String toolName = "";

        public EngineerToolInfo() {
            super();
        }

        /**
         * @return Returns the toolPath.
         */
        public String getToolPath() {
            return toolPath;
        }

        /**
         * @param toolPath
         *            The toolPath to set.
         */
        public void setToolPath(String toolPath) {
            if (toolPath == null) {
                this.toolPath = "";
            } else {
                this.toolPath = toolPath;
            }
        }

        /**
         * @return Returns the projectFilePath.
         */
        public String getProjectFilePath() {
            return projectFilePath;
        }

        /**
         * @param projectFilePath
         *            The projectFilePath to set.
         */
        public void setProjectFilePath(String projectFilePath) {
            if (null == projectFilePath) {
                this.projectFilePath = "";
            } else {
                this.projectFilePath = projectFilePath;
            }
        }

        /**
         * @return Returns the toolName.
         */
        public String getToolName() {
            return toolName;
        }

        /**
         * @param toolName
         *            The toolName to set.
         */
        public void setToolName(String toolName) {
            if (toolName == null) {
                this.toolName = "";
            } else {
                this.toolName = toolName;
            }
        }
    }
}
