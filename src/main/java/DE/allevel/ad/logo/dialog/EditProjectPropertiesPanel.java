/*
 * Builds a dialog page that shows a network project's name, author, storage path, timestamps,
 * customer and comment, with a lower section for changing or clearing the project password. The
 * constructor caches the drawing, its network model and that model's drawing properties, and every
 * later method reads or writes through these three references. loadFieldContents fills the fields
 * from the properties. checkChanged and checkFieldContents compare and validate the edits against
 * those same properties. storeFieldContents writes them back, renames the project if needed and
 * refreshes the project tree. The clear button bypasses this cycle and changes the stored password
 * at once.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.dialog.comp.AsciiPasswordField;
import DE.allevel.ad.logo.dialog.comp.PasswordStrengthField;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Presents the properties of a project.
 */
public class EditProjectPropertiesPanel extends DataInputPanel {
    
    private static final long serialVersionUID = 1L;

    private JLabel fProjectNameLbl;

    private JLabel fAuthorLbl;

    private JLabel fPathLbl;

    private JLabel fCreationTimeLbl;

    private JLabel fLastChangeTimeLbl;

    private JLabel fCustomerLbl;

    private JLabel fCommentAreaLbl;
    
    /**
     * Kept as a field, unlike the other password labels, because updatePasswordFieldStatus enables
     * and disables it together with the old-password field.
     */
    private JLabel oldPasswordLabel;

    private LengthRestrictedJTextField fProjectNameField;

    private LengthRestrictedJTextField fAuthorField;

    private LengthRestrictedJTextField fPathField;

    private LengthRestrictedJTextField fCreationTimeField;

    private LengthRestrictedJTextField fLastChangeTimeField;

    private LengthRestrictedJTextField fCustomerField;
    
    /**
     * Enabled only while a password is stored. When any password field has changed, its text must
     * equal the stored password or checkFieldContents rejects the edit.
     */
    private AsciiPasswordField oldPasswordField;
    
    private AsciiPasswordField newPasswordField;
    
    /**
     * Only read by checkFieldContents, which requires it to equal the new password whenever any of
     * the three password fields has changed.
     */
    private AsciiPasswordField comfirmPasswordField;

    private JTextArea fCommentArea;
    
    /**
     * Created by initClearPWButton, which GetPasswordPanel calls before adding this button to its
     * right column.
     */
    private JButton clearPWButton;

    /** Drawing which is edited. */
    private NetworkDrawing fDrawingNet;

    /** Network model described by editing drawing. */
    private NetworkModel fWdNet;

    /** Properties of the edited network model. */
    private DrawingProperties fWdNetDrawingProps;

    /**
     * Passed as the length to the constructor of every text field made by
     * getLengthRestrictedField.
     */
    private final static int TEXT_LEN=60;


    /**
     * Creates a new project properties dialog.
     */
    public EditProjectPropertiesPanel(NetworkDrawing drawingNet) {
        // Model and properties are fetched once here. If the drawing later held a different model,
        // this panel would keep editing the cached one.
        fDrawingNet = drawingNet;
        fWdNet = drawingNet.getNetworkModel();
        fWdNetDrawingProps = fWdNet.getDrawingProperties();
        
        // Creates every component that loadFieldContents and updatePasswordFieldStatus touch, so
        // it has to run before either of them.
        initComponents();
    }

    /**
     * Initializes the layout manager and components.
     */
    private void initComponents() {
        // BorderLayout gives the properties section in the centre any extra space when the panel
        // is resized, while the password section in the south keeps its preferred height.
        setLayout(new BorderLayout());

        HorizontalRasterPanel groupsPanel = new HorizontalRasterPanel();
        
        fProjectNameLbl = new JLabel(Language.getString("dialog.projectProperty.projName", "Project name:"));
        fAuthorLbl = new JLabel(Language.getString("dialog.projectProperty.author", "Author:"));
        fPathLbl = new JLabel(Language.getString("dialog.projectProperty.path", "Storage path:"));

        fCreationTimeLbl = new JLabel(Language.getString("dialog.projectProperty.creationTime", "Creation time:"));
        fLastChangeTimeLbl = new JLabel(Language.getString("dialog.projectProperty.lastChange", "Last change:"));
        fCustomerLbl = new JLabel(Language.getString("dialog.projectProperty.customer", "Customer:"));
        fCommentAreaLbl = new JLabel(Language.getString("dialog.projectProperty.comment", "Comment:"));

        // All six fields share the same length and a raster width of 10, taken from
        // getLengthRestrictedField.
        fProjectNameField = getLengthRestrictedField();
        fAuthorField = getLengthRestrictedField();
        fPathField = getLengthRestrictedField();
        fCreationTimeField = getLengthRestrictedField();
        fLastChangeTimeField = getLengthRestrictedField();
        fCustomerField = getLengthRestrictedField();
        fCommentArea = new JTextArea(5, 20);
        fCommentArea.setLineWrap(true);

        // Path and timestamps are display-only. They are derived from the project file and the
        // properties, and storeFieldContents never reads them back.
        fPathField.setEditable(false);
        fCreationTimeField.setEditable(false);
        fLastChangeTimeField.setEditable(false);
        
        // Labels and fields are added to two separate vertical panels in the same order, so a
        // label pairs with its field only by position. Reordering one list without the other
        // mismatches the rows.
        VerticalRightRasterPanel leftPanel = new VerticalRightRasterPanel();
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
        // The comment scroll pane is sized at 10 by 7 raster units, larger than the single-line
        // fields above it.
        comment.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.RASTER_SIZE * 7));
        
        rightPanel.add(comment);

        groupsPanel.add(leftPanel);
        groupsPanel.add(rightPanel);

        TopRasterTitlePanel title = new TopRasterTitlePanel("raster.titlepanel.projectoverviewproperties", "Project Overview Properties", true);
        title.add(groupsPanel);
        
        add(title, BorderLayout.CENTER);
        
        add(GetPasswordPanel(), BorderLayout.SOUTH);
    }

   
    /**
     * Besides returning the titled password section, this assigns oldPasswordLabel and the three
     * password fields. updatePasswordFieldStatus depends on those assignments having happened.
     */
    private JPanel GetPasswordPanel() {

        //name or label.
        oldPasswordLabel = new JLabel(Language.getString("dialog.changePassword.oldPassword", "Old password:"));;
        JLabel newPasswordLabel = new JLabel(Language.getString("dialog.changePassword.newPassword", "New password:"));;
        JLabel passwordStrengthLabel = new JLabel(Language.getString("dialog.changePassword.passwordStrength", "Password Strength:"));;
        JLabel comfirmPasswordLabel = new JLabel(Language.getString("dialog.changePassword.newPassword1", "Confirm password:"));;

        //field.
        oldPasswordField = new AsciiPasswordField(10);
        newPasswordField = new AsciiPasswordField(10);
        // The strength indicator is bound to the new-password field, so it reflects whatever the
        // user types there.
        PasswordStrengthField passwordStrength = new PasswordStrengthField(this.newPasswordField, 0, 10, 0);
        passwordStrength.setPreferredSize(new Dimension( 
                RasterConstants.RASTER_SIZE * 5,
                RasterConstants.JTEXT_FIELD_HEIGHT));
        comfirmPasswordField = new AsciiPasswordField(10);
        
        // Must run before the button is added below; otherwise clearPWButton would still be null
        // when it is placed in rightPanel.
        initClearPWButton();

        // Same positional pairing as in initComponents. The right column ends with the clear
        // button, which has no label beside it.
        VerticalRightRasterPanel leftPanel = new VerticalRightRasterPanel();
        leftPanel.add(oldPasswordLabel);
        leftPanel.add(newPasswordLabel);
        leftPanel.add(passwordStrengthLabel);
        leftPanel.add(comfirmPasswordLabel);
        
        VerticalRasterPanel rightPanel = new VerticalRasterPanel();
        rightPanel.add(oldPasswordField);
        rightPanel.add(newPasswordField);
        rightPanel.add(passwordStrength);
        rightPanel.add(comfirmPasswordField);
        rightPanel.add(clearPWButton);
        
        HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
        contentPanel.add(leftPanel);
        contentPanel.add(rightPanel);
            

        TopRasterTitlePanel passwordPanel = new TopRasterTitlePanel("dialog.networkproject.password.title", "Network Project Password", true);
        passwordPanel.add(contentPanel);
        return passwordPanel;
    }
    
    private void initClearPWButton() {
        clearPWButton = new JButton(Language.getString("extra.clearProg.clear", "Clear"));
        clearPWButton.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 5 + 1, 
                RasterConstants.BUTTON_HEIGHT));
        clearPWButton.addActionListener(new ActionListener() {
            // Skips the old-password check and the store step. The stored password becomes empty
            // immediately, the tree's protected marker is refreshed and the drawing is flagged
            // modified.
            public void actionPerformed(ActionEvent e) {
                // Clear password 
                fWdNetDrawingProps.setPassword(""); //$NON-NLS-1$
                
                // With the stored password now empty, this disables the old-password label and
                // field.
                updatePasswordFieldStatus();
                
                //update the protected status of the Network Project Node.
                NetworkProject.getInstance().getNetworkProjectTreeTool().updateProjectProtectedStatus(fWdNet);
                
                //Set the project to modified status.
                fDrawingNet.setModified(true);
            }
        });
    }

    /**
     * This panel must be resizeable.
     * 
     * @return This method always returns true, so that this panel can be resized.
     */
    public boolean isResizable() {
        return true;
    }   
    
    /**
     * Shared factory so all project text fields get the same length limit, TEXT_LEN, and a raster
     * length of 10.
     */
    private LengthRestrictedJTextField getLengthRestrictedField(){
        
        LengthRestrictedJTextField field = new LengthRestrictedJTextField(TEXT_LEN);
        field.setRasterLength(10);        
        return field;
    }

    public String getTitle() {
        return Language.getStringNoTilde("dialog.projectProperty.title", "Project overview");
    }

    /**
     * The password test comes first and compares the stored password with the new-password field.
     * For example, a stored "" and an empty field count as equal, so control falls through to the
     * text comparisons. Field texts are trimmed before comparison, while the stored values are
     * compared as they are. The read-only path and time fields are not considered.
     */
    public boolean checkChanged() {
        if (!Util.isObjectEqual(fWdNetDrawingProps.getPassword(), newPasswordField.getText())) {
            return true;
        }
        
        String oldProjName = fWdNet.getProjectName(); 
        String oldAuthor = fWdNetDrawingProps.getCreator(); 
        String oldCustomer = fWdNetDrawingProps.getCustomer(); 
        String oldComment = fWdNetDrawingProps.getComment();
        
        return !(oldProjName.equals(fProjectNameField.getText().trim())
                && oldAuthor.equals(fAuthorField.getText().trim())
                && oldCustomer.equals(fCustomerField.getText().trim())
                && oldComment.equals(fCommentArea.getText().trim()));
    }

    /**
     * Validates the trimmed name, the same value storeFieldContents uses. The password rules apply
     * only when at least one password field reports a change. Example: with no stored password the
     * old field is disabled and empty, so "" equals "", and typing "abc" in both new and confirm
     * fields passes.
     */
    public boolean checkFieldContents() {
        String newProjName = fProjectNameField.getText().trim();
                        
        if (!Util.isFileNameValid(newProjName)) {
            new LogoError(null, "msg.rename.invalidFileName", //$NON-NLS-1$
                    "The file name is invalid.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display(); //$NON-NLS-1$
            return false;
        }

        if (oldPasswordField.checkChanged() || 
                newPasswordField.checkChanged() ||
                comfirmPasswordField.checkChanged()) {
            if (!Util.isObjectEqual(oldPasswordField.getText(), fWdNetDrawingProps.getPassword())) {            
                new LogoError(null, "dialog.password.wrongOldPassword", //$NON-NLS-1$
                        "The old password is incorrect.", JOptionPane.ERROR_MESSAGE, LogoError.OK).display(); //$NON-NLS-1$
                return false;
            }
            if (!Util.isObjectEqual(newPasswordField.getText(), comfirmPasswordField.getText())) {
                new LogoError(null, "dialog.password.wrongNewPassword", //$NON-NLS-1$
                        "The new passwords are not identical", JOptionPane.ERROR_MESSAGE, LogoError.OK).display(); //$NON-NLS-1$
                return false;
            }
        }
        
        return true;
    }

    /**
     * Author, customer and comment are written on every call, and every call appends a new
     * DrawingHistoryEntry, even when nothing was edited.
     */
    public void storeFieldContents() {
        String projName = fProjectNameField.getText().trim();
        String author = fAuthorField.getText().trim();
        String customer = fCustomerField.getText().trim();
        String comment = fCommentArea.getText().trim();

        fWdNetDrawingProps.setCreator(author);
        fWdNetDrawingProps.setCustomer(customer);
        fWdNetDrawingProps.setComment(comment);
                
        fWdNetDrawingProps.getDrawingHistory().add(new DrawingHistoryEntry());        

        // Renaming happens only when the trimmed name differs. The tree root's user object is
        // replaced and nodeChanged notifies the tree so its label repaints, and the properties get
        // the same name. The cast assumes the tree's root is a DefaultMutableTreeNode.
        if (!fWdNet.getProjectName().equals(projName)) {
            fWdNet.renameProject(projName);
            DefaultTreeModel treeModel = (DefaultTreeModel) NetworkProject.getInstance()
                    .getNetworkProjectTreeTool()
                    .getNetworkProjectTree().getModel();
            ((DefaultMutableTreeNode) treeModel.getRoot())
                    .setUserObject(projName);
            treeModel.nodeChanged((TreeNode) treeModel.getRoot());
            fWdNetDrawingProps.setProjectname(projName);
        }
        // Set on every store, whether or not a field actually changed.
        fDrawingNet.setModified(true);
        
        // Only the old and new fields are tested here. checkFieldContents has already required the
        // new and confirm texts to match before this point.
        if (oldPasswordField.checkChanged() || newPasswordField.checkChanged()) {
            this.fWdNetDrawingProps.setPassword(newPasswordField.getText()); 
            
            //update the node label
            NetworkProject.getInstance().getNetworkProjectTreeTool().updateProjectProtectedStatus(fWdNet);
        }
    }

    /**
     * The password controls are updated first, then the fields are filled from the cached model
     * and properties.
     */
    public void loadFieldContents() throws ProgramException {
        
        updatePasswordFieldStatus();
                        
        fProjectNameField.setText(fWdNet.getProjectName());
        fAuthorField.setText(fWdNetDrawingProps.getCreator());
        fCreationTimeField.setText(fWdNetDrawingProps.getCreated().toString());
        fLastChangeTimeField.setText(fWdNetDrawingProps.getChanged().toString());
        fCustomerField.setText(fWdNetDrawingProps.getCustomer());
        fCommentArea.setText(fWdNetDrawingProps.getComment());

        File projFile = fWdNet.getProjectFile();
        // An untitled project has no real storage path, so its name is shown in place of the path.
        if (projFile instanceof UntitledFile) {
            fPathField.setText(fWdNet.getProjectName());
        } else {
            fPathField.setText(projFile.getAbsolutePath());
        }
    }

    /**
     * Update Password-Field to disabled if password value is empty.
     */
    private void updatePasswordFieldStatus() {
        
        // Despite its name, this flag controls enablement. A stored password of length greater
        // than zero enables the old-password controls, and "" disables them. This relies on
        // getPassword returning a non-null value.
        final boolean visible = fWdNetDrawingProps.getPassword().length() > 0;
        
        //existing password: enable old-password item
        oldPasswordLabel.setEnabled(visible);
        oldPasswordField.setEnabled(visible);        
    }
}
