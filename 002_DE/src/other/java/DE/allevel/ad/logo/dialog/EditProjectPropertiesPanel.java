package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.model.DrawingHistoryEntry;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.NetworkProject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class EditProjectPropertiesPanel extends DataInputPanel {

    private static final long serialVersionUID = 1L;

    /** Label for the <code>fProjectNameField</code> */
    private JLabel fProjectNameLbl;

    /** Label for the <code>fAuthorField</code> */
    private JLabel fAuthorLbl;

    /** Label for the <code>fPathField</code> */
    private JLabel fPathLbl;

    /** Label for the <code>fCreationTimeField</code> */
    private JLabel fCreationTimeLbl;

    /** Label for the <code>fLastChangeTimeField</code> */
    private JLabel fLastChangeTimeLbl;

    /** Label for the <code>fCustomerField</code> */
    private JLabel fCustomerLbl;

    /** Label for the <code>fCommentArea</code> */
    private JLabel fCommentAreaLbl;

    /** The project-name */
    private LengthRestrictedJTextField fProjectNameField;

    /** The name of the user, who created the drawing (creator). */
    private LengthRestrictedJTextField fAuthorField;

    /** The storage path of the drawing. */
    private LengthRestrictedJTextField fPathField;

    /** The creation time of the drawing. */
    private LengthRestrictedJTextField fCreationTimeField;

    /** The last change time of the drawing. */
    private LengthRestrictedJTextField fLastChangeTimeField;

    /** The customer. */
    private LengthRestrictedJTextField fCustomerField;

    /** The comment. */
    private JTextArea fCommentArea;

    /** The network drawing. */
    private NetworkDrawing fDrawingNet;

    /** The network model */
    private NetworkModel fWdNet;

    /** The NetworkModel DrawingProperties */
    private DrawingProperties fWdNetDrawingProps;

    /** Constant for regulating the length of the input fields. */
    private static final int TEXT_LEN = 60;

    /**
     * Creates a new <code>EditProjectPropertiesPanel</code> object for manipulation of the given network drawing.
     * 
     * @param drawingNet
     *            The drawing whose properties should be displayed and manipulated.
     */
    public EditProjectPropertiesPanel(NetworkDrawing drawingNet) {
        // The model and its properties are fetched once here. All later loads and stores use these
        // same references.
        fDrawingNet = drawingNet;
        fWdNet = drawingNet.getNetworkModel();
        fWdNetDrawingProps = fWdNet.getDrawingProperties();
        this.initComponents();
    }

    /**
     * Initialize the GUI components in this panel.
     */
    private void initComponents() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // Create the main group panel on 2 columns.
        HorizontalRasterPanel groupsPanel = new HorizontalRasterPanel();
        // Initialize the labels for the drawing-properties fields and the
        // fields themselves.
        fProjectNameLbl = new JLabel(Language.getString("dialog.projectProperty.projName", "Project name:"));
        fAuthorLbl = new JLabel(Language.getString("dialog.projectProperty.author", "Author:"));
        fPathLbl = new JLabel(Language.getString("dialog.projectProperty.path", "Storage path:"));
        fCreationTimeLbl = new JLabel(Language.getString("dialog.projectProperty.creationTime", "Creation time:"));
        fLastChangeTimeLbl = new JLabel(Language.getString("dialog.projectProperty.lastChange", "Last change:"));
        fCustomerLbl = new JLabel(Language.getString("dialog.projectProperty.customer", "Customer:"));
        fCommentAreaLbl = new JLabel(Language.getString("dialog.projectProperty.comment", "Comment:"));
        // Create the input fields.
        fProjectNameField = getLengthRestrictedField();
        fAuthorField = getLengthRestrictedField();
        fPathField = getLengthRestrictedField();
        fCreationTimeField = getLengthRestrictedField();
        fLastChangeTimeField = getLengthRestrictedField();
        fCustomerField = getLengthRestrictedField();

        // The comment area has no length limit, unlike the text fields. It wraps lines so text
        // grows downward inside the scroll pane.
        fCommentArea = new JTextArea(5, 20);
        fCommentArea.setLineWrap(true);

        // Path and the two times are display-only. They are filled by loadFieldContents and never
        // read back by checkChanged or storeFieldContents.
        fPathField.setEditable(false);
        fCreationTimeField.setEditable(false);
        fLastChangeTimeField.setEditable(false);

        // Add the labels and fields to the two columns in an awkward way, because
        // the fields are sized to their preferred size in vertical direction.
        // To position the fields left aligned and top aligned, I'll have to
        // use two seperate layout managers in the columns.
        VerticalRightRasterPanel leftPanel = new VerticalRightRasterPanel();
        // Labels and fields sit in two independently laid-out columns. Each label must be added at
        // the same position as its field in rightPanel, or the rows will not line up.
        leftPanel.add(fProjectNameLbl);
        leftPanel.add(fAuthorLbl);
        leftPanel.add(fPathLbl);
        leftPanel.add(fCreationTimeLbl);
        leftPanel.add(fLastChangeTimeLbl);
        leftPanel.add(fCustomerLbl);
        leftPanel.add(fCommentAreaLbl);
        VerticalRasterPanel rightPanel = new VerticalRasterPanel();
        rightPanel.add(fProjectNameField);
        rightPanel.add(fAuthorField);
        rightPanel.add(fPathField);
        rightPanel.add(fCreationTimeField);
        rightPanel.add(fLastChangeTimeField);
        rightPanel.add(fCustomerField);
        JScrollPane comment = new JScrollPane(fCommentArea);
        // A fixed preferred size keeps the comment box at 240 x 168 pixels instead of growing with
        // its content.
        comment.setPreferredSize(new Dimension(240, 168));
        rightPanel.add(comment);
        groupsPanel.add(leftPanel);
        groupsPanel.add(rightPanel);

        TopRasterTitlePanel title = new TopRasterTitlePanel("raster.titlepanel.projectoverviewproperties",
                "Project Overview Properties", true);
        title.add(groupsPanel);
        this.add(title, BorderLayout.CENTER);
    }

    /**
     * The dialog showing this panel is not meant to be resized.
     */
    public boolean isResizable() {
        return false;
    }

    /**
     * @return A new input field with a length restriction of <code>TEXT_LEN</code>.
     */
    private LengthRestrictedJTextField getLengthRestrictedField() {
        // Input is capped at TEXT_LEN (60) characters. The 20 columns only set the preferred
        // width, so longer text scrolls inside the field.
        LengthRestrictedJTextField field = new LengthRestrictedJTextField(TEXT_LEN);
        field.setColumns(20);
        field.setRasterLength(10);
        return field;
    }

    public String getTitle() {
        return Language.getStringNoTilde("dialog.projectProperty.title", "Project overview");
    }

    public boolean checkChanged() {
        // Check if we have to store the input data.
        String oldProjName = fWdNet.getProjectName();
        String oldAuthor = fWdNetDrawingProps.getCreator();
        String oldCustomer = fWdNetDrawingProps.getCustomer();
        String oldComment = fWdNetDrawingProps.getComment();

        // Only the editable fields are compared, using their trimmed text. Values written by
        // storeFieldContents are already trimmed, so saving again without edits reports no change.
        return (!(oldProjName.equals(fProjectNameField.getText().trim())) || !(oldAuthor.equals(fAuthorField.getText()
                .trim()))
                || !(oldCustomer.equals(fCustomerField.getText().trim())) || !(oldComment.equals(fCommentArea.getText()
                .trim())));
    }

    public boolean checkFieldContents() {
        // Check if the input data constitutes a valid file-name.
        String newProjName = fProjectNameField.getText().trim();

        // The project name must pass the file-name check. If it fails, an error is shown and false
        // is returned before anything is stored.
        if (!Util.isFileNameValid(newProjName)) {
            new LogoError(null, "msg.rename.invalidFileName", "The file name is invalid.", 2, 0).display();
            return false;
        }
        return true;
    }

    public void storeFieldContents() {
        // Extract the values and cut all whitespaces at the beginning and end.
        String projName = fProjectNameField.getText().trim();
        String author = fAuthorField.getText().trim();
        String customer = fCustomerField.getText().trim();
        String comment = fCommentArea.getText().trim();
        // Store the new data.
        fWdNetDrawingProps.setCreator(author);
        fWdNetDrawingProps.setCustomer(customer);
        fWdNetDrawingProps.setComment(comment);
        // Every store appends a new history entry, whether or not any field actually changed.
        DrawingHistoryEntry newHistoryEntry = new DrawingHistoryEntry();
        fWdNetDrawingProps.getDrawingHistory().add(newHistoryEntry);
        // store new drawing/project name
        if (!fWdNet.getProjectName().equals(projName)) {
            // Project-name has to be changed.
            fWdNet.renameProject(projName);
            // project-name is a part of the tree node and has to be changed. 
            DefaultTreeModel treeModel = (DefaultTreeModel) NetworkProject.getInstance().getNetworkProjectTreeTool()
                    .getNetworkProjectTree().getModel();
            ((DefaultMutableTreeNode) treeModel.getRoot()).setUserObject(projName);
            // notify the listeners that the project node (root) has changed.
            treeModel.nodeChanged((TreeNode) treeModel.getRoot());
            // update the model of the drawing-properties
            fWdNetDrawingProps.setProjectname(projName);
        }
        // The drawing is flagged as modified on every store, even when none of the values differ.
        fDrawingNet.setModified(true);
    }

    public void loadFieldContents() throws ProgramException {
        // project-name
        fProjectNameField.setText(fWdNet.getProjectName());
        // author
        fAuthorField.setText(fWdNetDrawingProps.getCreator());
        // creation time
        fCreationTimeField.setText(fWdNetDrawingProps.getCreated().toString());
        // changed time
        fLastChangeTimeField.setText(fWdNetDrawingProps.getChanged().toString());
        // customer
        fCustomerField.setText(fWdNetDrawingProps.getCustomer());
        // comment
        fCommentArea.setText(fWdNetDrawingProps.getComment());
        // path (read only)
        File projFile = fWdNet.getProjectFile();
        // An untitled project has no real storage location, so the project name is shown in place
        // of a path.
        if (projFile instanceof UntitledFile) {
            fPathField.setText(fWdNet.getProjectName());
        } else {
            fPathField.setText(projFile.getAbsolutePath());
        }
    }
}
