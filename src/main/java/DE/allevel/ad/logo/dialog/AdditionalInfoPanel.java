/*
 * Shows a properties model's descriptive text fields (creator, project, installation, customer,
 * diagram number, checked, company and a three-part version) plus a "show at new file" flag in a
 * titled two-column raster layout, and moves them between the form and the model. The constructor
 * builds every component, after which loadFieldContents copies model values into the form,
 * checkChanged compares the form against the model, and storeFieldContents writes the form back.
 * The version is split on dots into three fields when loading and rejoined with dots when
 * comparing and storing. The company field holds either a name or an image file path, which the
 * icon button can fill in through a filtered file chooser.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.FileTypeGroup;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.LogoFileChooser;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.dialog.comp.ImageFilePreviewer;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

/**
 * Class to show and manage additional informations like
 * e.g. creator, company, ...
 *
 */
public class AdditionalInfoPanel extends DataInputPanel {

    /**
     * Set once in the constructor; read by loadFieldContents and checkChanged and written by
     * storeFieldContents.
     */
    private PropertiesIfc fModel;

    /**
     * Created in initComponents, so they are non-null only after construction; each holds one
     * model string.
     */
    private LengthRestrictedJTextField ivjtChecked = null;
    private LengthRestrictedJTextField ivjtCompany = null;
    private LengthRestrictedJTextField ivjtCreator = null;
    private LengthRestrictedJTextField ivjtCustomer = null;
    private LengthRestrictedJTextField ivjtDiagramnr = null;
    private LengthRestrictedJTextField ivjtInstallationName = null;
    private LengthRestrictedJTextField ivjtProjectName = null;
    /**
     * The three parts of the dotted version string, in order.
     */
    private LengthRestrictedJTextField ivjtVersion1 = null;
    private LengthRestrictedJTextField ivjtVersion2 = null;
    private LengthRestrictedJTextField ivjtVersion3 = null;
    /**
     * Mirrors the model's show-at-new-file flag, except for project models, where
     * loadFieldContents forces it off and disables it.
     */
    private JCheckBox ivjshowDialogAtNewFile = null;

    private JButton ivjbChooseIcon;

    /**
     * Character limit for all text fields except the company field, which gets 255.
     */
    private static final int TEXT_LEN = 60;

    /**
     * Shared by the button's action command and the listener's check, so both must use this
     * constant.
     */
    private static final String CHOOSE_COMPANY_ICON_CMD = "ChooseCompanyIcon";

    /**
     * BoxLayout Constructor
     */
    public AdditionalInfoPanel(PropertiesIfc model) {
        super();
        fModel = model;
        // Must run here because the load, check and store methods dereference the fields without
        // null checks.
        initComponents();
    }

    private void initComponents() {
        // The panel has a single child, the title panel built at the end of this method.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setAlignmentX(0.5f);

        JLabel ivjlCreator =
            new JLabel(Language.getString("dialog.properties" + ".generalTab.creator", "Creator:"));
        JLabel ivjlProjectName =
            new JLabel(
                Language.getString("dialog.properties"
                    + ".generalTab.projectName", "Projectname:"));
        JLabel ivjlInstallationName =
            new JLabel(
                Language.getString("dialog.properties"
                    + ".generalTab.installationName",
                    "Installationname:"));
        JLabel ivjlCustomer =
            new JLabel(Language.getString("dialog.properties" + ".generalTab.customer", "Customer:"));
        JLabel ivjlDiagramnr =
            new JLabel(
                Language.getString("dialog.properties"
                    + ".generalTab.diagramnr", "Diagram-No.:"));
        JLabel ivjlChecked =
            new JLabel(
                Language.getString("dialog.properties"
                    + ".generalTab.checked", "Checked:"));
        JLabel ivjlCompany =
            new JLabel(Language.getString("dialog.properties" + ".generalTab.company", "Company:"));
        JLabel ivjlVersion =
            new JLabel(Language.getString("dialog.properties" + ".generalTab.version", "Version:"));

        // These six fields share getTextField's settings.
        ivjtCreator = getTextField();
        ivjtProjectName = getTextField();
        ivjtInstallationName = getTextField();
        ivjtCustomer = getTextField();
        ivjtDiagramnr = getTextField();
        ivjtChecked = getTextField();
        // Same raster length and columns as getTextField, but with a 255-character limit, which
        // leaves room for a full path set by the icon chooser.
        ivjtCompany = new LengthRestrictedJTextField(255);
        ivjtCompany.setRasterLength(11);
        ivjtCompany.setColumns(25);

        ivjbChooseIcon = new JButton("", ImageScaleUtil
            .getInstance().getScaleIcon("Open.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
        ivjbChooseIcon.setPreferredSize(new Dimension(48, RasterConstants.BUTTON_HEIGHT));
        ivjbChooseIcon.setActionCommand(CHOOSE_COMPANY_ICON_CMD);
        ivjbChooseIcon.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // The command is compared case-insensitively before opening the chooser.
                if (CHOOSE_COMPANY_ICON_CMD.equalsIgnoreCase(e.getActionCommand())) {
                    iconChooserButtonPressed();
                }

            }
            
        });

        ivjtVersion1 = new LengthRestrictedJTextField(TEXT_LEN);
        ivjtVersion2 = new LengthRestrictedJTextField(TEXT_LEN);
        ivjtVersion3 = new LengthRestrictedJTextField(TEXT_LEN);
        ivjshowDialogAtNewFile =
            new javax.swing.JCheckBox(
                Language.getString("dialog.properties"
                    + ".generalTab.showAtNewFile", "Show when creating a new file"));
        ivjshowDialogAtNewFile.setActionCommand("JCheckBox1");

        HorizontalRasterPanel group = new HorizontalRasterPanel();
        // Labels in this left column pair row by row with the entries in the right column, so both
        // must be added in the same order; a new field needs its label inserted at the matching
        // position.
        VerticalRightRasterPanel leftPanel = new VerticalRightRasterPanel();
        leftPanel.add(ivjlCreator);
        leftPanel.add(ivjlProjectName);
        leftPanel.add(ivjlInstallationName);
        leftPanel.add(ivjlCustomer);
        leftPanel.add(ivjlDiagramnr);
        leftPanel.add(ivjlChecked);
        leftPanel.add(ivjlCompany);
        leftPanel.add(ivjlVersion);
        group.add(leftPanel);

        VerticalRasterPanel rightPanel = new VerticalRasterPanel();
        rightPanel.add(ivjtCreator);
        rightPanel.add(ivjtProjectName);
        rightPanel.add(ivjtInstallationName);
        rightPanel.add(ivjtCustomer);
        rightPanel.add(ivjtDiagramnr);
        rightPanel.add(ivjtChecked);

        HorizontalRasterPanel companyGroup = new HorizontalRasterPanel();
        companyGroup.add(ivjtCompany);
        companyGroup.add(ivjbChooseIcon);
        // The company field and its chooser button form one row, matching the company label.
        rightPanel.add(companyGroup);

        HorizontalRasterPanel versionGroup = new HorizontalRasterPanel();
        // The version fields are narrower (raster length 3, 7 columns) so that all three fit on
        // one row, separated by raster gaps.
        ivjtVersion1.setRasterLength(3);
        ivjtVersion2.setRasterLength(3);
        ivjtVersion3.setRasterLength(3);
        ivjtVersion1.setColumns(7);
        ivjtVersion2.setColumns(7);
        ivjtVersion3.setColumns(7);
        versionGroup.add(ivjtVersion1);
        versionGroup.addHorizontalRasterGap();
        versionGroup.add(ivjtVersion2);
        versionGroup.addHorizontalRasterGap();
        versionGroup.add(ivjtVersion3);
        rightPanel.add(versionGroup);
        // The checkbox fills an extra right-hand row after the version row, with no matching label
        // on the left.
        rightPanel.add(ivjshowDialogAtNewFile);
        group.add(rightPanel);

        LogoSettingTitlePanel title =
            new LogoSettingTitlePanel("raster.titlepanel.addtionalinfo", "Addtional Info", true);
        title.add(group);
        add(title);

    }


    /**
     * Method to handle the click on the companie icon chooser button.<br>
     * It shows a dialog to choose a image file showing a preview of the
     * selected image.
     */
    public void iconChooserButtonPressed() {
        // The current company text is used as the chooser's starting selection, whether it is a
        // name or a path.
        File file = new File(ivjtCompany.getText());

        LogoFileChooser fileChooser = new LogoFileChooser(file);
        fileChooser.setAccessory(new ImageFilePreviewer(fileChooser));
        fileChooser.setSelectedFile(file);
        // With the accept-all filter turned off, only the image filters added below can be picked.
        fileChooser.setAcceptAllFileFilterUsed(false);

        FileType gifFileType = FileType.getFileType("gif",
            Language.getString("dialog.fileChooser.gifFiles", "GIF file"),
            ImageScaleUtil.getInstance().getScaleIcon("Jpg.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
        FileType jpgFileType = FileType.getFileType("jpg",
            Language.getString("dialog.fileChooser.jpgFiles", "JPG file"),
            ImageScaleUtil.getInstance().getScaleIcon("Jpg.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
        FileType bmpFileType =
            FileType.getFileType("bmp", Language.getString("dialog.fileChooser.bmpFiles",
                "BMP file"), ImageScaleUtil.getInstance().getScaleIcon("Bmp.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
        FileType pcxFileType =
            FileType.getFileType("pcx", Language.getString("dialog.fileChooser.pcxFiles",
                "PCX file"), ImageScaleUtil.getInstance().getScaleIcon("Bmp.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
        FileType tifFileType =
            FileType.getFileType("tif",
                Language.getString(
                    "dialog.fileChooser.tiffFiles", "TIFF file"), ImageScaleUtil.getInstance().getScaleIcon(
                    "Bmp.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));

        // The combined filter holds all five image types and is added before the single-type
        // filters, so it is listed first.
        FileTypeGroup bitmapGraphicsFiles =
            FileTypeGroup.getFileTypeGroup("bitmapGraphicsFiles", Language.getString(
                "dialog.fileChooser.graphicFiles", "Graphic files"));
        bitmapGraphicsFiles.addFileType(gifFileType);
        bitmapGraphicsFiles.addFileType(jpgFileType);
        bitmapGraphicsFiles.addFileType(bmpFileType);
        bitmapGraphicsFiles.addFileType(pcxFileType);
        bitmapGraphicsFiles.addFileType(tifFileType);

        fileChooser.addChoosableFileFilter(bitmapGraphicsFiles);

        // add single file filters
        fileChooser.addChoosableFileFilter(gifFileType);
        fileChooser.addChoosableFileFilter(jpgFileType);
        fileChooser.addChoosableFileFilter(bmpFileType);
        fileChooser.addChoosableFileFilter(pcxFileType);
        fileChooser.addChoosableFileFilter(tifFileType);

        // preselect the combined graphic files filter
        fileChooser.setFileFilter(bitmapGraphicsFiles);

        fileChooser.setDialogTitle(Language.getString(
            "dialog.properties"
                + ".generalTab.company.iconChooser.title", "Select company icon"));
        // Cancelling or an error in the dialog leaves the company field unchanged.
        if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        file = fileChooser.getSelectedFile();
        // A path is written only when the chooser actually returns a file.
        if (file != null) {
            ivjtCompany.setText(file.getPath());
        }
    }

    public void loadFieldContents() throws ProgramException {
        ivjtCreator.setText(fModel.getCreator());
        ivjtProjectName.setText(fModel.getProjectname());
        ivjtInstallationName.setText(fModel.getInstallationname());
        ivjtCustomer.setText(fModel.getCustomer());
        ivjtDiagramnr.setText(fModel.getDiagramnr());
        ivjtChecked.setText(fModel.getChecked());
        ivjtCompany.setText(fModel.getCompany());
        // StringTokenizer skips empty tokens, so "1.2.3" fills all three fields, while "1..3" puts
        // "1" and "3" into the first two fields. A field with no token keeps its previous text
        // rather than being cleared. The model's version must not be null.
        StringTokenizer st = new StringTokenizer(fModel.getVersion(), ".");
        if (st.hasMoreTokens()) {
            ivjtVersion1.setText(st.nextToken());
        }
        if (st.hasMoreTokens()) {
            ivjtVersion2.setText(st.nextToken());
        }
        if (st.hasMoreTokens()) {
            ivjtVersion3.setText(st.nextToken());
        }
        ivjshowDialogAtNewFile.setSelected(fModel.getShowDialogAtNewFile());
        // This overrides the model value. If the model's flag is true, the unchecked box then
        // differs from it and checkChanged reports a change.
        if (Application.getInstance().isProjectModel()) {
            ivjshowDialogAtNewFile.setSelected(false);
            ivjshowDialogAtNewFile.setEnabled(false);
        }

        ivjtCompany.setToolTipText(Language.getString("dialog.properties.generalTab.company.tooltip", 
            "Companyname or filename of copany icon"));
    }

    public boolean checkChanged() {
        // The version is built exactly as storeFieldContents builds it, so a stored value compares
        // equal. For example, with model "1.2" loaded, the fields give "1.2." and a change is
        // reported.
        String version =
            ivjtVersion1.getText()
                + "."
                + ivjtVersion2.getText()
                + "."
                + ivjtVersion3.getText();
        // Each model getter must return non-null, since equals is called on it. In the last term,
        // ! binds before ==, so it is true exactly when the model flag and the checkbox differ.
        return (
            !fModel.getCreator().equals(ivjtCreator.getText())
                || !fModel.getProjectname().equals(ivjtProjectName.getText())
                || !fModel.getInstallationname().equals(
                    ivjtInstallationName.getText())
                || !fModel.getCustomer().equals(ivjtCustomer.getText())
                || !fModel.getDiagramnr().equals(ivjtDiagramnr.getText())
                || !fModel.getChecked().equals(ivjtChecked.getText())
                || !fModel.getCompany().equals(ivjtCompany.getText())
                || !fModel.getVersion().equals(version) 
                || !fModel.getShowDialogAtNewFile()
                        == ivjshowDialogAtNewFile.isSelected()
        );
    }

    /**
     * Every field is written unconditionally, whether or not checkChanged reported a change. Empty
     * version parts still keep their dots, so three empty fields store "..".
     */
    public void storeFieldContents() {
        fModel.setCreator(ivjtCreator.getText());
        fModel.setProjectname(ivjtProjectName.getText());
        fModel.setInstallationname(ivjtInstallationName.getText());
        fModel.setCustomer(ivjtCustomer.getText());
        fModel.setDiagramnr(ivjtDiagramnr.getText());
        fModel.setChecked(ivjtChecked.getText());
        fModel.setCompany(ivjtCompany.getText());
        String version =
            ivjtVersion1.getText()
                + "."
                + ivjtVersion2.getText()
                + "."
                + ivjtVersion3.getText();
        fModel.setVersion(version);
        fModel.setShowDialogAtNewFile(ivjshowDialogAtNewFile.isSelected());
    }

    public String getTitle() {
        return Language.getStringNoTilde(
            "dialog.logoSetting.offline.addInfo",
            "Additional info");
    }

    /**
     * Returning the title makes anything that displays this panel through toString show its
     * localized name.
     */
    public String toString() {
        return getTitle();
    }

    /**
     * Creates the standard field used for the six single-row entries: TEXT_LEN limit, raster
     * length 11 and 25 columns.
     */
    private LengthRestrictedJTextField getTextField() {
        LengthRestrictedJTextField field = new LengthRestrictedJTextField(TEXT_LEN);
        field.setRasterLength(11);
        field.setColumns(25);
        return field;
    }

    public void paint(Graphics g) {
        // Painting the children first puts the debug grid on top of them.
        super.paint(g);

        if (Global.debug) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setStroke(new BasicStroke(1f));
            g2d.setColor(Color.BLUE);
            // When debugging is on, a vertical line is drawn at every multiple of RASTER_SIZE
            // across the width, starting at x = 0; the next loop does the same for horizontal
            // lines down the height, which makes the alignment raster visible.
            for (int i = 0; i < getWidth(); i++) {
                if (i % RasterConstants.RASTER_SIZE == 0) {
                    g2d.drawLine(i, 0, i, getHeight());
                }
            }
            for (int j = 0; j < getHeight(); j++) {
                if (j % RasterConstants.RASTER_SIZE == 0) {
                    g2d.drawLine(0, j, getWidth(), j);
                }
            }
        }

    }

}
