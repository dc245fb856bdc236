/*
 * Collects the name, author, customer and comment of a new project and applies them to the network
 * model behind a drawing. The constructor takes the network model and its drawing properties from
 * the given drawing; loadFieldContents fills only name and author, so customer and comment start
 * empty. checkFieldContents requires the trimmed name to be a valid file name. storeFieldContents
 * renames the project, writes the properties, shows the new name on the project tree's root node
 * and marks the drawing modified. Fields sit in a two-column GridBagLayout, one label and input
 * per row.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.NetworkProject;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Panel to set the project name and properties of a new project.
 */

public class NewProjectPanel extends DataInputPanel {
	private static final long serialVersionUID = 1L;

    private JLabel fProjectNameLbl; // project name
    private JLabel fAuthorLbl; // author
    private JLabel fCustomerLbl; // customer
    private JLabel fCommentAreaLbl; // comment
    
	private LengthRestrictedJTextField fProjectNameField;
	private LengthRestrictedJTextField fAuthorField;
	private LengthRestrictedJTextField fCustomerField;
	private JTextArea fCommentArea;
	
	private NetworkDrawing fDrawingNet; // network drawing model
	private NetworkModel fWdNet; // network model
	private DrawingProperties fWdNetDrawingProps;
	
	private static final int TEXT_LEN = 60;	// restrict text length to 60
	
	/**
	 * Constructor.
	 * 
	 * @param fDrawingNet
	 *            - network drawing model
	 */
	public NewProjectPanel(NetworkDrawing fDrawingNet) {
		this.fDrawingNet = fDrawingNet;
		// Model and properties are fetched once here; later loads and stores read and write these
		// same objects.
		this.fWdNet = fDrawingNet.getNetworkModel();
		this.fWdNetDrawingProps = fWdNet.getDrawingProperties();
		initComponents();
	}

	private void initComponents() {
		setLayout(new GridBagLayout());

		fProjectNameLbl = new JLabel(Language.getString("dialog.newProject.projName", "Project name:"));
		fAuthorLbl = new JLabel(Language.getString("dialog.newProject.author", "Author:"));
		fCustomerLbl = new JLabel(Language.getString("dialog.newProject.cusotmer", "Customer:"));
		fCommentAreaLbl = new JLabel(Language.getString("dialog.newProject.comment", "Comment:"));

		fProjectNameField = getLengthRestrictedField();
		fAuthorField = getLengthRestrictedField();
		fCustomerField = getLengthRestrictedField();
		// Unlike the three text fields, the comment area has no length limit.
		fCommentArea = new JTextArea(5, 20);
		fCommentArea.setLineWrap(true);
		
		int line = 0;

        GridBagConstraints leftGbc = new GridBagConstraints();
        leftGbc.gridx = 0;
        leftGbc.weightx = 0.3;
        leftGbc.insets = new Insets(7, 7, 7, 7);
        // Labels are anchored top right so each sits level with the top of its input, including
        // the taller comment area.
        leftGbc.anchor = GridBagConstraints.NORTHEAST;
        leftGbc.fill = GridBagConstraints.NONE;

        GridBagConstraints rightGbc = new GridBagConstraints();
        rightGbc.gridx = 1;
        // Labels take 30% and inputs 70% of extra horizontal space, and inputs stretch to fill
        // their cell.
        rightGbc.weightx = 0.7;
        rightGbc.insets = new Insets(7, 7, 7, 7);
        rightGbc.anchor = GridBagConstraints.NORTHWEST;
        rightGbc.fill = GridBagConstraints.HORIZONTAL;   
        
		addLineComponent(line, leftGbc, rightGbc, fProjectNameLbl, fProjectNameField);
		line++;
		
		addLineComponent(line, leftGbc, rightGbc, fAuthorLbl, fAuthorField);
        line++;
        
        addLineComponent(line, leftGbc, rightGbc, fCustomerLbl, fCustomerField);
        line++;
        
        // The comment area is wrapped in a scroll pane so text beyond its five rows stays
        // reachable.
        addLineComponent(line, leftGbc, rightGbc, fCommentAreaLbl,  new JScrollPane(fCommentArea));
	}

	private void addLineComponent(int line, GridBagConstraints leftGbc, GridBagConstraints rightGbc, JLabel label, Component comp) {
	    // The two constraint objects are shared across rows and only gridy changes; GridBagLayout
	    // copies the constraints on each add, so earlier rows keep their own row index.
	    leftGbc.gridy = line;
        rightGbc.gridy = line;
        add(label, leftGbc);
        add(comp, rightGbc);
    }

    private LengthRestrictedJTextField getLengthRestrictedField() {
	    LengthRestrictedJTextField field = new LengthRestrictedJTextField(TEXT_LEN);
		field.setColumns(20);
		return field;
	}
	
	/**
	 * Returns the panel title.
	 */
	@Override
	public String getTitle() {
		return Language.getStringNoTilde("dialog.newProject.title", "Create a new project");
	}

	/**
	 * Checks whether user changed settings on data panel.
	 * 
	 * @return true - if settings are changed at this panel. Otherwise false is
	 *         returned.
	 */
	@Override
	public boolean checkChanged() {
	        String oldProjName = fWdNet.getProjectName();
	        String oldAuthor = fWdNetDrawingProps.getCreator();
	        
	        // Name and author are compared with the loaded values after trimming; customer and
	        // comment are never loaded, so any non-blank text in them counts as a change.
	        return !oldProjName.equals(fProjectNameField.getText().trim())
	            || !oldAuthor.equals(fAuthorField.getText().trim())
	            || !Util.isEmptyString(fCustomerField.getText().trim())
	            || !Util.isEmptyString(fCommentArea.getText().trim());
	}

	@Override
	public boolean checkFieldContents() {
	    String newProjName = fProjectNameField.getText().trim();
	    // Only the project name is validated; author, customer and comment are accepted as typed.
	    if (!Util.isFileNameValid(newProjName)) {
	        new LogoError(null, "msg.rename.invalidFileName", "The file name is invalid.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
	        return false;
	    }
	    
	    return true;
	}

	@Override
	public void storeFieldContents() {
        // Values are trimmed before storing, e.g. "  Plant A " becomes "Plant A".
        String projName = fProjectNameField.getText().trim();
        String author = fAuthorField.getText().trim();
        String customer = fCustomerField.getText().trim();
        String comment = fCommentArea.getText().trim();
        
        fWdNet.renameProject(projName);    
        fWdNetDrawingProps.setCreator(author);
        fWdNetDrawingProps.setCustomer(customer);
        fWdNetDrawingProps.setComment(comment);

        // Show the new project name in the project tree root node
        DefaultTreeModel treeModel = (DefaultTreeModel) NetworkProject.getInstance().
                                                              getNetworkProjectTreeTool().getNetworkProjectTree().getModel();
        ((DefaultMutableTreeNode) treeModel.getRoot()).setUserObject(projName);                          
        // nodeChanged makes the tree redraw the root with its new user object; setting the object
        // alone does not notify the tree.
        treeModel.nodeChanged((TreeNode) treeModel.getRoot());        
        fDrawingNet.setModified(true);
    }

	/**
	 * Loads project properties.
	 * 
	 * @throws ProgramException  - LOGO error
	 */
	@Override
	public void loadFieldContents() throws ProgramException {
		this.fProjectNameField.setText(this.fWdNet.getProjectName());
		this.fAuthorField.setText(this.fWdNetDrawingProps.getCreator());
	}

}
