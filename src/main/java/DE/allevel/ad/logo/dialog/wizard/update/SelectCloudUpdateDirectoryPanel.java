/*
 * Lets the user pick a cloud update folder in a wizard step, checks it, and keeps what it found
 * for the panel model. The choose button opens a directory chooser. A chosen path goes into the
 * read-only text field and then through checkUpdateFolder. That method reads upgrade.properties
 * and compares its cloud.version with the installed one. It then checks that the package file and
 * dependency folders exist, writes a coloured status line and enables or disables the wizard's
 * Next button. The outcome lives in validUpdateFolder and three captured fields, which
 * checkFieldContents and storeFieldContents read later.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.app.dialog.DirectoryChooserPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardDialog;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Properties;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SelectCloudUpdateDirectoryPanel extends WizardInputPanel {
    private JButton ivjbChooseDirecory = null;
    private JLabel ivjlblDirectory = null;
    private JTextField ivjtfDirectoryName = null;

    private JLabel chooseDirecoryDesc = null;

    /**
     * Single listener instance, registered on the choose button in initConnections.
     */
    IvjEventHandler ivjEventHandler = new IvjEventHandler();

    /**
     * The next three fields are set by checkUpdateFolder and copied into the model by
     * storeFieldContents. They keep values from an earlier successful check even after a later
     * choice fails, so only validUpdateFolder tells whether they belong to the current path.
     */
    private String cloudPackageName;
    private String[] dependencyFolderNames;
    private String cloudVersion;

    /**
     * Stays false until a check passes; checkFieldContents returns it, so this step counts as
     * complete only after a successful checkUpdateFolder.
     */
    private boolean validUpdateFolder = false;

    /**
     * Only clicks whose source is the choose button are handled; any other source is ignored.
     */
    class IvjEventHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == SelectCloudUpdateDirectoryPanel.this.getbChooseDirecory()) {
                runChooseDirectoryAction();
            }
        }
    }

    /**
     * The model must be a SelectCloudUpdateDirectoryModel, because storeFieldContents casts
     * panelModel to that type.
     */
    public SelectCloudUpdateDirectoryPanel(SelectCloudUpdateDirectoryModel panelModel) {
        super(panelModel);
        initialize();
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public void setLabels() {
        setTitle(Language.getString("wizard.update.selectCloudUpdateDirectoryPanel.title", "Select Cloud Source Directory"));
        getlblDirectory()
                .setText(Language.getString("wizard.update.selectUpdateDirectoryPanel.selectDirectory", "Select update directory"));
        // The icon replaces the "..." text set in getbChooseDirecory, and the text is then cleared
        // so the button shows the icon only.
        getbChooseDirecory().setIcon(ImageScaleUtil.getInstance().getScaleIcon("Open.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
        getbChooseDirecory().setText("");
    }

    /**
     * Created on first call and reused afterwards, so every caller configures the same button
     * instance.
     */
    private JButton getbChooseDirecory() {
        if (ivjbChooseDirecory == null) {
            try {
                ivjbChooseDirecory = new JButton();
                ivjbChooseDirecory.setPreferredSize(new Dimension(LayoutUtils.RASTER_2, LayoutUtils.BUTTON_HEIGHT));
                ivjbChooseDirecory.setName("bChooseDirecory");
                ivjbChooseDirecory.setText("...");

            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return ivjbChooseDirecory;
    }

    private JTextField gettfDirectoryName() {
        if (ivjtfDirectoryName == null) {
            try {
                ivjtfDirectoryName = new JTextField();
                ivjtfDirectoryName.setPreferredSize(new Dimension(LayoutUtils.RASTER_12, LayoutUtils.JTEXT_FIELD_HEIGHT));
                ivjtfDirectoryName.setName("tfDirectoryName");
                // Starts disabled, so until setFunctionEnabled(true) runs the path can only come
                // from the chooser, which also runs the folder check.
                ivjtfDirectoryName.setEnabled(false);
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return ivjtfDirectoryName;
    }

    private JLabel getlblDirectory() {
        if (ivjlblDirectory == null) {
            try {
                ivjlblDirectory = new JLabel();
                ivjlblDirectory.setName("lblDirectory");
            } catch (java.lang.Throwable ivjExc) {
            }
        }
        return ivjlblDirectory;
    }

    /**
     * Stacks the label, a row with the path field and button, and the status label vertically; any
     * Throwable during set-up is swallowed.
     */
    private void initialize() {
        try {
            setName("SelectUpdateDirectoryPanel");
            setLayout(new BorderLayout());
            VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
            verticalRasterPanel.add(getlblDirectory());
            HorizontalRasterPanel row1 = new HorizontalRasterPanel();
            row1.add(gettfDirectoryName());
            row1.add(getbChooseDirecory());
            verticalRasterPanel.add(row1);
            verticalRasterPanel.add(getChooseDirecoryDesc());
            add(verticalRasterPanel);

            // Listener wiring comes last, once the button has been created and added.
            initConnections();
        } catch (java.lang.Throwable ivjExc) {
        }
    }

    private JLabel getChooseDirecoryDesc() {
        if (chooseDirecoryDesc == null) {
            chooseDirecoryDesc = new JLabel();
            chooseDirecoryDesc.setName("chooseDirecoryDesc");
        }
        return chooseDirecoryDesc;
    }

    private void initConnections() throws java.lang.Exception {
        getbChooseDirecory().addActionListener(ivjEventHandler);
    }

    /**
     * Any Throwable from the chooser flow is caught and dropped here, so it never propagates out
     * of the button's action handler.
     */
    private void runChooseDirectoryAction() {
        try {
            bChooseDirecory_ActionEvents();

        } catch (java.lang.Throwable ivjExc) {
        }
    }

    public void bChooseDirecory_ActionEvents() {
        // The nearest JDialog ancestor owns the chooser dialog; the cast to Dialog holds because
        // JDialog extends Dialog.
        Dialog wizardDlg = (Dialog) SwingUtilities.getAncestorOfClass(JDialog.class, this);
        DirectoryChooserPanel directoryChooserPanel = new DirectoryChooserPanel();
        // The chooser starts at the path currently shown; on first use the field is empty, so the
        // File has an empty path.
        directoryChooserPanel.setSelectedFile(new File(gettfDirectoryName().getText()));
        SplittedDlg dialog = SplittedDlg.create(wizardDlg, directoryChooserPanel, ControlPanel.OK_CANCEL);
        dialog.show();
        // The result is read right after show() returns; a cancel leaves the field, status text
        // and validity untouched.
        if (dialog.getControlPanel().getResult() == ControlPanel.CANCEL) {
            return;
        }
        File selection = directoryChooserPanel.getSelectedFile();
        // A null selection likewise changes nothing.
        if (selection != null) {
            gettfDirectoryName().setText(selection.getPath());
            checkUpdateFolder(selection.getPath());
        }
    }

    /**
     * Copies the shown path, together with the values captured by the last successful check, into
     * the model; the path is copied even if the check failed.
     */
    public void storeFieldContents() {
        ((SelectCloudUpdateDirectoryModel) panelModel).setUpdateFolderPath(gettfDirectoryName().getText());
        ((SelectCloudUpdateDirectoryModel) panelModel).setCloudPackageName(this.cloudPackageName);
        ((SelectCloudUpdateDirectoryModel) panelModel).setDependencyFolderNames(this.dependencyFolderNames);
        ((SelectCloudUpdateDirectoryModel) panelModel).setCloudVersion(this.cloudVersion);
    }

    public void setFunctionEnabled(boolean enabled) {
        getlblDirectory().setEnabled(enabled);
        gettfDirectoryName().setEnabled(enabled);
        getbChooseDirecory().setEnabled(enabled);
        getChooseDirecoryDesc().setEnabled(enabled);
    }

    @Override
    public void loadFieldContents() {
        // Clears the status line each time the panel loads; validUpdateFolder and the Next button
        // state are not reset here.
        getChooseDirecoryDesc().setText("");
    }

    /**
     * True only when the most recent checkUpdateFolder run ended with a valid folder.
     */
    public boolean checkFieldContents() {
        if (this.validUpdateFolder)
            return true;
        return false;
    }

    /**
     * Checks in order: marker file present, then version newer than installed, then package file
     * and every dependency folder present. Each failing step writes a red message and clears
     * validUpdateFolder. Exceptions go to the outer catch, which prints the trace and shows "No
     * update files found". Examples are a path that is not a directory, where dir.list() returns
     * null, a missing property, or a non-numeric version part.
     */
    public void checkUpdateFolder(String path) {
        try {
            Path dirPath = Paths.get(path);
            File dir = dirPath.toFile();
            // Only names are scanned here to find upgrade.properties; the File itself is then
            // taken from listFiles.
            Stream<String> fileNames = Arrays.stream(dir.list());
            boolean validFolder = fileNames.anyMatch(p -> p.equals("upgrade.properties"));
            if (validFolder) {
                // 获取配置文件中所记录的升级信息，升级包名称，依赖文件夹名称
                File configFile = Arrays.stream(dir.listFiles()).filter(f -> f.getName().equals("upgrade.properties")).findFirst()
                        .get();
                Properties props = new Properties();
                try (InputStream inputStream = Files.newInputStream(configFile.toPath(), StandardOpenOption.READ)) {
                    props.load(inputStream);
                    String updateVersion = props.getProperty("cloud.version");
                    // The installed version falls back to 8.4 when cloud.version is not
                    // configured.
                    String currentVersion = LogoProperties.instance().getProperty("cloud.version", "8.4").trim();
                    // Example: update 8.4.1 against installed 8.4 gives 1 and continues, while
                    // 8.4.0 against 8.4 gives 0 and leads to the equal-version message.
                    int validVersion = compareVersion(updateVersion, currentVersion);
                    if (validVersion > 0) {
                        // Stored as soon as the version is newer, before the package and
                        // dependency checks below decide validity.
                        cloudVersion = updateVersion;
                        Path cloudPackage = Paths.get(dirPath.toString(), props.getProperty("cloud.package.name"));
                        // LinkOption.values() passes NOFOLLOW_LINKS, so a symbolic link counts as
                        // present even when its target is missing.
                        boolean validCloudPackage = Files.exists(cloudPackage, LinkOption.values());
                        // A missing dependency property is treated as an empty string.
                        String dependencyFolders = null == props.getProperty("cloud.package.dependency.folders") ? ""
                                : props.getProperty("cloud.package.dependency.folders");
                        // Splits on commas without trimming. "lib,conf" gives two names, but "lib,
                        // conf" looks for " conf". An empty string gives one empty name, which
                        // resolves to the update folder itself and so passes the existence check.
                        String[] dependencies = dependencyFolders.split("\\,");
                        boolean validDependency = Stream.of(dependencies).map(d -> Paths.get(dirPath.toString(), d))
                                .allMatch(p -> Files.exists(p, LinkOption.values()));

                        if (validCloudPackage && validDependency) {
                            this.cloudPackageName = props.getProperty("cloud.package.name");
                            this.dependencyFolderNames = dependencies;
                            validUpdateFolder = true;
                            getChooseDirecoryDesc().setText("<html><font color='green'>" + Language
                                    .getString("wizard.update.selectCloudUpdateDirectoryPanel.updatePackageVersion", "Update Package Version:")
                                    + updateVersion + "</font></html>");
                        } else {
                            getChooseDirecoryDesc()
                                    .setText("<html><font color='red'>" + Language.getString(
                                            "wizard.update.selectCloudUpdateDirectoryPanel.corruptedUpdatePackage", "Corrupted Update Package!")
                                            + "</font></html>");
                            validUpdateFolder = false;
                        }
                    } else if (validVersion < 0) {
                        // Both versions are passed as arguments to the localized text.
                        getChooseDirecoryDesc().setText(
                                "<html><font color='red'>" + Language
                                        .getString("wizard.update.selectCloudUpdateDirectoryPanel.lowerUpdatePackage",
                                                "The current version is higher than the update package version!",
                                                new Object[] { currentVersion, updateVersion })
                                        + "</font></html>");
                        validUpdateFolder = false;
                    } else {
                        getChooseDirecoryDesc().setText("<html><font color='red'>" + Language.getString(
                                "wizard.update.selectCloudUpdateDirectoryPanel.sameUpdatePackage",
                                "The current version is equal to the update package version!", new Object[] { currentVersion })
                                + "</font></html>");
                        validUpdateFolder = false;
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            } else {
                getChooseDirecoryDesc()
                        .setText("<html><font color='red'>" + Language.getString(
                                "wizard.update.selectCloudUpdateDirectoryPanel.invalidUpdateFolder", "No update files found")
                                + "</font></html>");
                validUpdateFolder = false;
            }
            // The Next button follows the check result; the cast expects this panel to sit inside
            // a WizardDialog window.
            WizardDialog wizardDialog = (WizardDialog) SwingUtilities.getWindowAncestor(this);
            if (validUpdateFolder) {
                wizardDialog.setNextEnabled(true);
            } else {
                wizardDialog.setNextEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getChooseDirecoryDesc()
                    .setText("<html><font color='red'>" + Language.getString(
                            "wizard.update.selectCloudUpdateDirectoryPanel.invalidUpdateFolder", "No update files found")
                            + "</font></html>");
            validUpdateFolder = false;
        }
    }

    /**
     * Compares dot-separated numeric versions part by part: 1 if v1 is newer, -1 if older, 0 if
     * equal. Identical strings return 0 without any parsing.
     */
    private int compareVersion(String v1, String v2) {
        if (v1.equals(v2)) {
            return 0;
        }
        String[] version1Array = v1.split("\\.");
        String[] version2Array = v2.split("\\.");
        int index = 0;

        // 获取最小长度值
        int minLen = Math.min(version1Array.length, version2Array.length);
        long diff = 0;

        // 循环判断每位的大小
        while (index < minLen && (diff = Long.parseLong(version1Array[index]) - Long.parseLong(version2Array[index])) == 0) {
            index++;
        }
        if (diff == 0) {
            // 如果位数不一致，比较多余位数
            for (int i = index; i < version1Array.length; i++) {
                if (Long.parseLong(version1Array[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < version2Array.length; i++) {
                if (Long.parseLong(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }
}
