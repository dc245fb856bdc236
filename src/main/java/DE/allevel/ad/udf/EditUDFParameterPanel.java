/*
 * Builds a three-tab editing panel for a user-defined function block and moves data between its
 * widgets and the UDF block held by the drawing's wiring diagram. The I/O tab edits the block
 * identifier, the password and the user-defined names of the input and output connector blocks.
 * The Parameters tab lets the user pick public parameters of other blocks and expose them under
 * short identifiers. The Comment tab edits the block comment. The shared list parameterItemList is
 * the working copy of the exposed parameters: loadFieldContents fills it from the block, the table
 * model, lists and buttons edit it, checkFieldContents validates it, and storeFieldContents writes
 * it back along with the other fields.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.BlockDialogTabbedPanelUI;
import DE.allevel.ad.logo.dialog.comp.BlockListCellRenderer;
import DE.allevel.ad.logo.dialog.comp.PasswordStrengthField;
import DE.allevel.ad.logo.dialog.comp.UDFPasswordFieldWithRestriction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.BlockByNumberComparator;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Panel whose public methods loadFieldContents, checkFieldContents, checkChanged and
 * storeFieldContents read the working state from, and write it to, the UDF block. All widgets are
 * created in the constructor, so these methods can reach every field.
 */
public class EditUDFParameterPanel extends DataInputPanel
{
    private static final long serialVersionUID = 1L; // version uid
    /**
     * Its wiring diagram is cast to WiringDiagramUDF throughout, so the panel works only with
     * drawings whose diagram has that type.
     */
    protected LogoDrawingUDF logoDrawing; // the logo drawing to manage the drawing data
    /**
     * Holds the three tabs. getHelpIdString reads the name of the selected tab's component.
     */
    JTabbedPane jTabPanel = null;
    
    /**
     * Row i of udfParamTable shows element i of this list, so a table row index and a list index
     * are the same number.
     */
    List<ItemInfo> parameterItemList = new ArrayList(); // the block items to manage the parameters included
    /**
     * Add is enabled only while a parameter is selected in the parameter list and the hardware
     * limit maxUDFParameter has not been reached.
     */
    JButton insertParameterItemButton;
    /**
     * Deletes every row selected in udfParamTable.
     */
    JButton removeParameterItemButton;
    /**
     * Shows parameterItemList through UDFTableModel. Only the identifier column can be edited.
     */
    RasterJTable udfParamTable = null;
    
    /**
     * Connector tables backed by IoTableModel. Row i of each table matches connector block i of
     * the diagram's in-connector or out-connector vector.
     */
    RasterJTable inputTable = null;
    RasterJTable outputTable = null;
    /**
     * Created in getIOPanel as an IdentifierJTexteField, so typed text is checked against its
     * character pattern.
     */
    JTextField    idText = null; 
    
    /**
     * The old-password label and field are enabled only when the block already has a password. See
     * loadFieldContents.
     */
    JLabel                            oldPasswordLabel = null;
    JLabel                            newPasswordLabel = null;
    JLabel                            repeatPasswordLabel = null;
    /**
     * checkFieldContents compares these fields: the old password must equal the stored password,
     * and the new and confirm entries must be equal.
     */
    UDFPasswordFieldWithRestriction   oldPasswordField = null;
    UDFPasswordFieldWithRestriction   newPasswordField = null;
    UDFPasswordFieldWithRestriction   repeatPasswordField = null;
    /**
     * Clears the stored password directly. See initClearPWButton.
     */
    private JButton clearPWButton = null;
    /**
     * Shared editor for the identifier column. Its maximum length of 4 is also used by ItemInfo's
     * constructor to cut names, so loaded and inserted identifiers fit the editor.
     */
    NameEditor nameEdittor = new NameEditor(4); //max size of parameter name
    
    /**
     * Filled from the block comment in getDescriptionPanel, and read back by checkChanged and
     * storeFieldContents.
     */
    JTextArea commentTextArea = new JTextArea();
    /**
     * Lists the blocks returned by getBlocksForReference. Selecting one refills
     * parameterItemJList.
     */
    LogoSettingTitlePanel blockListPanel;
    JList blockJList;
    
    LogoSettingTitlePanel parameterListPanel;
    /**
     * Offers the parameters of the selected block that can still be added as rows.
     */
    JList parameterItemJList;
    /**
     * Rebuilt by fillParameterList each time. It holds the selected block's offered parameters
     * minus those already in parameterItemList.
     */
    Vector concreteParameterItems;
    
    /**
     * Builds all widgets at once. The parameter rows and the block list are filled later by
     * loadFieldContents.
     */
    public EditUDFParameterPanel(LogoDrawingUDF logoDrawing)
    {
        this.logoDrawing = logoDrawing;
        initialize();
    }
    /**
     * Labels are taken from Language when initialize builds the widgets.
     */
    public void setLabels()
    {
        
    }

    /**
     * Writes the panel state into the UDF block. checkChanged runs first, while the block still
     * holds its old values, so a real difference marks the drawing modified. It also stops open
     * cell editors, so pending table edits are included in what is stored.
     */
    public void storeFieldContents()
    {
        if(checkChanged())logoDrawing.setModified(true);
        UDFBlock udfBlock = ((WiringDiagramUDF)logoDrawing.getWiringDiagram()).getUDFBlock();
        // The block's parameter list is rebuilt from scratch in table order, so removals and new
        // rows from the panel take effect.
        udfBlock.getParameter().getParameterItems().clear();
        for (ItemInfo info : parameterItemList) {
            // A row with no name, no block or no source identifier is skipped rather than stored.
            if(info.name==null || info.block==null || info.item.getIdentifier()==null) continue;
            ((UDFBlockParameter)udfBlock.getParameter()).addItem(info.name,info.block, info.item.getIdentifier());
        }
        // Copies the edited connector names onto the connector blocks.
        setConnetorName();
        udfBlock.setIdentifier(idText.getText());
        udfBlock.setComment(commentTextArea.getText());
        // The comment figure in the drawing gets the same text as the block comment.
        logoDrawing.getUDFCommentTextFigure().setText(commentTextArea.getText());
        // The password is replaced only when the old or new field reports a change. The diagram
        // tree tool's protected status is then updated with the same new text.
        if(oldPasswordField.checkChanged() || newPasswordField.checkChanged()){
             udfBlock.setPassword(newPasswordField.getText());
             NetworkProject.getInstance().getDiagramTreeTool().updateProtectedStatus(newPasswordField.getText());
        }
    }
    
    /**
     * Returns true as soon as one field differs from the UDF block. Open cell editors in the three
     * tables are stopped first so that text still being typed reaches the table models before the
     * comparison.
     */
    public boolean checkChanged()
    {
    	if(inputTable.isEditing()) inputTable.getCellEditor().stopCellEditing();
    	if(outputTable.isEditing()) outputTable.getCellEditor().stopCellEditing();
    	if(udfParamTable.isEditing()) udfParamTable.getCellEditor().stopCellEditing();
    	// Any text typed in one of the three password fields counts as a change, even if it equals
    	// the stored password.
    	if(passwordChanged()) return true;
        WiringDiagramUDF wiringdiagram = (WiringDiagramUDF)logoDrawing.getWiringDiagram();
        UDFBlock udfBlock = wiringdiagram.getUDFBlock();
        if(!Util.isObjectEqual(udfBlock.getIdentifier(),idText.getText()))return true;
        if(!Util.isObjectEqual(udfBlock.getPassword(),newPasswordField.getText()))return true;
        if(!Util.isObjectEqual(udfBlock.getComment(),commentTextArea.getText()))return true;
        if(inputTable!=null){
            Vector<Block> inputs = wiringdiagram.getInConnectorBlocks();
            IoTableModel model = (IoTableModel)inputTable.getModel();
            // Rows line up with the connector vector by index. Column 2 holds the edited name,
            // compared with the block's user-defined name.
            for (int i = 0; i < inputTable.getModel().getRowCount() ; i++) {
                if(!Util.isObjectEqual(inputs.get(i).getUserDefinedName(),model.getValueAt(i, 2)))return true;
            }
        }
        if(outputTable!=null){
            Vector<Block> outputs = wiringdiagram.getOutConnectorBlocks();
            IoTableModel model = (IoTableModel)outputTable.getModel();
            for (int i = 0; i < outputTable.getModel().getRowCount() ; i++) {
                if(!Util.isObjectEqual(outputs.get(i).getUserDefinedName(),model.getValueAt(i, 2)))return true;
            }
        }
        if((udfBlock.getParameter().getParameterItems() != null ||
                parameterItemList !=null) && 
                (udfBlock.getParameter().getParameterItems() != null || parameterItemList.size()!=0) &&
                (udfBlock.getParameter().getParameterItems().size()!=0 ||
                parameterItemList !=null) && 
                (udfBlock.getParameter().getParameterItems().size()!=0 ||
                parameterItemList.size()!=0))
        {
            // Differing row counts mean a parameter was added or removed.
            if((udfBlock.getParameter().getParameterItems()==null && parameterItemList.size()>0) ||
               (udfBlock.getParameter().getParameterItems().size()>0 && parameterItemList==null) ||
               (udfBlock.getParameter().getParameterItems().size()!=parameterItemList.size()))
            {
                return true;
            }
            // With equal counts, rows are compared by position. The identifier must match, and the
            // stored item is compared with the parameter found again in the row's block by the row
            // item's identifier. Moving a name to another row therefore also counts as a change.
            for(int i=0;i<parameterItemList.size();i++){
                ItemInfo info = parameterItemList.get(i);
                UDFParameterItem item = (UDFParameterItem)udfBlock.getParameter().getParameterItems().get(i);
                if(!Util.isObjectEqual(item.getIdentifier(),info.name) ||
                        !Util.isObjectEqual(info.block.getParameter().getParameterItem(info.item.getIdentifier()),item))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Treats any non-empty text in one of the three fields as a change. Nothing in this panel puts
     * text into these fields.
     */
    private boolean passwordChanged(){
        String oldPassword = oldPasswordField.getText();
        String newPassword = newPasswordField.getText();
        String comfirmPassword = repeatPasswordField.getText();
        if(!Util.isEmptyString(oldPassword))return true;
        if(!Util.isEmptyString(newPassword))return true;
        if(!Util.isEmptyString(comfirmPassword))return true;
        return false;
    }
    
    /**
     * Validates the panel before storing. The first problem found is shown in a LogoError and the
     * method returns false. The checks run in this order: identifier, password, parameter names.
     */
    public boolean checkFieldContents()
    {
        if(idText.getText() == null || idText.getText().equals("")){
            new LogoError(null, "dialog.parameter.editudf.emptyUDFIdentifier", "The \"Identifier\" field must not be empty.",JOptionPane.ERROR_MESSAGE,LogoError.OK).display();
            return false;
        }
        UDFBlock udfBlock = ((WiringDiagramUDF)logoDrawing.getWiringDiagram()).getUDFBlock();
        // The password rules apply only when one of the three fields reports a change, so a panel
        // left untouched passes with any stored password.
        if(oldPasswordField.checkChanged() || newPasswordField.checkChanged() || repeatPasswordField.checkChanged()){
            // The old password must equal the block's current password before a new one is
            // accepted.
            if(!Util.isObjectEqual(oldPasswordField.getText(),udfBlock.getPassword())){
            	new LogoError( null, "dialog.password.wrongOldPassword", "The old password is incorrect." , JOptionPane.ERROR_MESSAGE, LogoError.OK ).display();
            	return false;
            }
            // The new password and its confirmation must be identical.
            if(!Util.isObjectEqual(newPasswordField.getText(),repeatPasswordField.getText())){
            	new LogoError( null, "dialog.password.wrongNewPassword", "The new passwords are not identical" , JOptionPane.ERROR_MESSAGE, LogoError.OK ).display();
            	return false;}
        }
        for(int i=0;i<parameterItemList.size();i++){
            ItemInfo info = parameterItemList.get(i);
            Object name = info.name;
            // The failing row is selected in the table before the error is shown, so the user can
            // see which line is meant.
            if (Util.isEmptyString((String)name))
            {
                // Line numbers in messages are one-based, while table rows are zero-based.
                Object[] additionalInformation = {new Integer(i+1)};
                udfParamTable.getSelectionModel().clearSelection();
                udfParamTable.getSelectionModel().addSelectionInterval(i, i);
                new LogoError(null, "dialog.parameter.editudf.emptyIdentifier", "The \"Identifier\" field in line "+(i+1)+" must not be empty." ,additionalInformation, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
                return false;
            }
            for(int j=i+1;j<parameterItemList.size();j++)
            {
                // Uses case-sensitive String.equals, so ab and AB are treated as different names.
                if(name.equals(parameterItemList.get(j).name))
                {
                    Object[] additionalInformation = {new Integer(i+1), new Integer (j+1)};
                    udfParamTable.getSelectionModel().clearSelection();
                    udfParamTable.getSelectionModel().addSelectionInterval(i, i);
                    udfParamTable.getSelectionModel().addSelectionInterval(j, j);
                    new LogoError(null, "dialog.parameter.editudf.sameName", "The \"Identifier\" fields in lines "+(i+1)+" must not be the same."+"" ,additionalInformation, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies column 2 of each connector table back to the connector block with the same index.
     * This relies on the tables having been built from the same vectors, with the diagram's
     * connectors unchanged while the panel is open.
     */
    private void setConnetorName(){
        WiringDiagramUDF wiringdiagram = (WiringDiagramUDF)logoDrawing.getWiringDiagram();
        if(inputTable!=null){
            Vector<Block> inputs = wiringdiagram.getInConnectorBlocks();
            IoTableModel model = (IoTableModel)inputTable.getModel();
            for (int i = 0; i < inputTable.getModel().getRowCount() ; i++) {
                inputs.get(i).setUserDefinedName((String)model.getValueAt(i, 2));
            }
        }
        if(outputTable!=null){
            Vector<Block> outputs = wiringdiagram.getOutConnectorBlocks();
            IoTableModel model = (IoTableModel)outputTable.getModel();
            for (int i = 0; i < outputTable.getModel().getRowCount() ; i++) {
                outputs.get(i).setUserDefinedName((String) model.getValueAt(i, 2));
            }
        }
    }

    /**
     * Refreshes the parts not set at construction: whether the old-password row is enabled, the
     * working parameter list and the block list.
     */
    public void loadFieldContents()
    {
        UDFBlock udfBlock = ((WiringDiagramUDF)logoDrawing.getWiringDiagram()).getUDFBlock();
        // Calls length() on the stored password, so the block must return a non-null password
        // here.
        boolean visible = udfBlock.getPassword().length()>0;
        oldPasswordLabel.setEnabled(visible);
        oldPasswordField.setEnabled(visible);
        // Clearing first makes a repeated load replace the rows instead of appending to them.
        parameterItemList.clear();
        ParameterItemList itemListToLoad = udfBlock.getParameter().getParameterItems();
        for (Iterator iter=itemListToLoad.iterator(); iter.hasNext();) {
            ParameterItem parameterItem = (ParameterItem) iter.next();
            // Each stored UDF item points to its source parameter item, and the source block is
            // recovered through getParameter().getBlock(). Names longer than the editor limit are
            // cut by ItemInfo's constructor.
            parameterItemList.add(new ItemInfo(parameterItem.getIdentifier(), 
                    ((UDFParameterItem)parameterItem).getSourceParameterItem().getParameter().getBlock(),
                            ((UDFParameterItem)parameterItem).getSourceParameterItem()));
        }
        // Blocks are sorted with BlockByNumberComparator before they are shown.
        Vector blocks = getBlocksForReference();
        Collections.sort(blocks, new BlockByNumberComparator());
        blockJList.setListData(blocks);
    }
    
    /**
     * Keeps only ASCII letters, digits, underscore and hyphen, taken one character at a time, and
     * drops the rest. Example: T-1 (on) becomes T-1on. Null or empty input returns the text null
     * rather than a null reference.
     */
    private String correctIdentifier(String toCorrect){
        StringBuffer corrected = new StringBuffer();
        if(toCorrect==null || toCorrect.equals(""))return "null";
        for(int i=0;i<toCorrect.length();i++){
            java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("[A-Za-z\\d_\\-]");
            String each = toCorrect.substring(i,i+1);
            java.util.regex.Matcher isMatch = pattern.matcher(each);
            if(isMatch.matches()){
                corrected.append(each);
            }
        }
        return corrected.toString();
    }
    
    /**
     * Tab order is I/O, Parameters, Comment. initListeners must run after the tabs are built,
     * because it attaches listeners to lists and buttons that getUDFParamPanel creates.
     */
    private void initialize()
    {
    	setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        // The preferred size is 24 by 25 raster units.
        setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*24, RasterConstants.RASTER_SIZE*25));
        setLayout(new BorderLayout());
        jTabPanel = new JTabbedPane(); 
        jTabPanel.setUI(new BlockDialogTabbedPanelUI());
        add(jTabPanel, BorderLayout.NORTH);
        jTabPanel.add(getIOPanel(), Language.getString("dialog.parameter.editudf.ioPanelTitle", "I/O"));
        jTabPanel.add(getUDFParamPanel(), Language.getString("dialog.parameter.editudf.udfParamPanelTitle", "Parameters"));
        jTabPanel.add(getDescriptionPanel(), Language.getString("dialog.parameter.editudf.udfCommentPanelTitle", "Comment"));
        initListeners();
    }
    
    public boolean isResizable()
    {
    	return false;
    }
    
    /**
     * Builds the I/O tab from top to bottom: identifier, password group, input connector table,
     * output connector table. It also creates the fields that checkChanged, checkFieldContents and
     * storeFieldContents read later.
     */
    private JPanel getIOPanel()
    {
        UDFBlock udfBlock = ((WiringDiagramUDF)logoDrawing.getWiringDiagram()).getUDFBlock();
		// MotherPanel
		VerticalRasterPanel motherPanel = new VerticalRasterPanel();
        // Basic information panel
		idText = new IdentifierJTexteField(8);
		// The initial identifier is read straight from the block at construction time, not in
		// loadFieldContents.
		idText.setText(udfBlock.getIdentifier());
		DefaultTitlePanel topRasterTitlePanel = new DefaultTitlePanel("dialog.parameter.editudf.labelIdentifier", "Identifier");
		HorizontalRasterPanel basicInfoPanel = new HorizontalRasterPanel();
		basicInfoPanel.add(new JLabel(Language.getString("dialog.parameter.editudf.labelIdentifier", "Identifier")));
		basicInfoPanel.add(idText);
		topRasterTitlePanel.add(basicInfoPanel);
		motherPanel.add(topRasterTitlePanel);
		// Password panel 
		DefaultTitlePanel logoSettingTitlePanel = new DefaultTitlePanel("dialog.parameter.editudf.udfPassword", "UDF password", true);
		JPanel titleBorderContentPane = logoSettingTitlePanel.getContentPane();
		HorizontalRasterPanel colsGroupsPanel = new HorizontalRasterPanel();
        VerticalRightRasterPanel colPanel1 = new VerticalRightRasterPanel();
        VerticalRasterPanel colPanel2 = new VerticalRasterPanel();
		oldPasswordLabel = new JLabel(Language.getString("dialog.changePassword.oldPassword", "Old password:"));
		newPasswordLabel = new JLabel(Language.getString("dialog.changePassword.newPassword", "New password:"));
		repeatPasswordLabel = new JLabel(Language.getString("dialog.changePassword.newPassword1", "Confirm password:"));
		JLabel passwordStrengthLabel = new JLabel(Language.getString("dialog.changePassword.passwordStrength", "Password Strength:"));
		
		oldPasswordField = new UDFPasswordFieldWithRestriction(10);
		newPasswordField = new UDFPasswordFieldWithRestriction(10);
		// The strength indicator is bound to the new-password field, so it reflects what is typed
		// there.
		PasswordStrengthField passwordStrength = new PasswordStrengthField(newPasswordField,0,10,0);
		passwordStrength.setToolTipText(Language.getString("dialog.udf.passwordSrength.tooltip", "Lowercase letters, uppercase letters and numerals"));
		passwordStrength.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*5, RasterConstants.JTEXT_FIELD_HEIGHT));
		repeatPasswordField = new UDFPasswordFieldWithRestriction(10);
		// The clear button must exist before it is added to the second column below.
		initClearPWButton();

        // Both columns are filled in the same order (old, new, strength, confirm), so each label
        // lines up with its field.
        colPanel1.add(oldPasswordLabel);
        colPanel1.add(newPasswordLabel);
        colPanel1.add(passwordStrengthLabel);
        colPanel1.add(repeatPasswordLabel);

        colsGroupsPanel.add(colPanel1);

        colPanel2.add(oldPasswordField);
        colPanel2.add(newPasswordField);
        colPanel2.add(passwordStrength);
        colPanel2.add(repeatPasswordField);
        colPanel2.add(clearPWButton);

        colsGroupsPanel.add(colPanel2);
        titleBorderContentPane.add(colsGroupsPanel);
        motherPanel.add(logoSettingTitlePanel);

        // Input panel 
		inputTable = new RasterJTable(new IoTableModel(true));
		inputTable.getColumnModel().getColumn(0).setMaxWidth(LayoutUtils.RASTER_3);
		inputTable.getColumnModel().getColumn(1).setMaxWidth(LayoutUtils.RASTER_5);
		inputTable.getColumnModel().getColumn(2).setMaxWidth(LayoutUtils.RASTER_7);
		// Only the name column gets a text editor. The model also allows editing of column 2
		// alone.
		inputTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JTextField()));
		// Output panel
		outputTable = new RasterJTable(new IoTableModel(false));
		outputTable.getColumnModel().getColumn(0).setMaxWidth(LayoutUtils.RASTER_3);
		outputTable.getColumnModel().getColumn(1).setMaxWidth(LayoutUtils.RASTER_5);
		outputTable.getColumnModel().getColumn(2).setMaxWidth(LayoutUtils.RASTER_7);
		outputTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JTextField()));

		// Input table
		
		DefaultTitlePanel inputTitlePanel = new DefaultTitlePanel("dialog.parameter.editudf.inTableTitle", "Input Connectors", true);
		JPanel inputContentPane = inputTitlePanel.getContentPane();
		JScrollPane jspInput = new JScrollPane(inputTable);
		jspInput.setPreferredSize(new Dimension(LayoutUtils.RASTER_15, LayoutUtils.RASTER_6));
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		inputContentPane.add(jspInput);
		
		motherPanel.add(inputTitlePanel);
		// Output table
	
		DefaultTitlePanel outputTitlePanel = new DefaultTitlePanel("dialog.parameter.editudf.outTableTitle", "Output Connectors", true);
		JPanel outputContentPane = outputTitlePanel.getContentPane();
		JScrollPane jspOutput = new JScrollPane(outputTable);
		jspOutput.setPreferredSize(new Dimension(LayoutUtils.RASTER_15, LayoutUtils.RASTER_6));
		
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		outputContentPane.add(jspOutput);

		motherPanel.add(outputTitlePanel);
		
		JPanel contentPane = new JPanel(new BorderLayout(0, 0));
		// The component name becomes part of the help id in getHelpIdString.
		contentPane.setName("IO");
		contentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		// A 12-pixel strut sits above the content, as on the Parameters tab.
		contentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
		contentPane.add(motherPanel, BorderLayout.CENTER);
		
		return contentPane;
    }
  
    /**
     * The button clears the password on the UDF block and marks the drawing modified at once,
     * outside the check-and-store cycle. It then refreshes the old-password row and the diagram
     * tree's protected status.
     */
    private void initClearPWButton(){
        clearPWButton =new JButton(Language.getString("extra.clearProg.clear", "Clear"));
        clearPWButton.setPreferredSize (new Dimension(RasterConstants.RASTER_SIZE*5+1,  RasterConstants.BUTTON_HEIGHT));
        clearPWButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                UDFBlock udfBlock = ((WiringDiagramUDF)logoDrawing.getWiringDiagram()).getUDFBlock();
                udfBlock.setPassword("");
                updatePasswordFieldStatus();
                NetworkProject.getInstance().getDiagramTreeTool().updateProtectedStatus("");
                logoDrawing.setModified(true);
            }
        });
    }
    
    private void updatePasswordFieldStatus()
    {
        // Enablement here follows the password read from the drawing properties.
        boolean visible = logoDrawing.getDrawingProperties().getPassword().length() > 0;
        oldPasswordField.setEnabled(visible);
        oldPasswordLabel.setEnabled(visible);
    }
    //*************** 'Parameter' tab *************************
    
    private JPanel getUDFParamPanel()
    {
    	// Builds the Parameters tab: the reference table with Add and Remove below it, then the
    	// block list and the parameter list side by side.
    	VerticalRasterPanel motherPanel = new VerticalRasterPanel();
        DefaultTitlePanel titlePanel = new DefaultTitlePanel("dialog.parameter.editudf.udfParamTableTitle", "Parameter Reference");
        JPanel contentPane = titlePanel.getContentPane();
        contentPane.setLayout(new BorderLayout());
        
        // UDFTableModel reads parameterItemList directly, so the table shows list changes once it
        // is repainted or updated.
        udfParamTable = new RasterJTable(new UDFTableModel());
        VerticalRasterPanel vertical = new VerticalRasterPanel();
        
        JScrollPane jsp = new JScrollPane(udfParamTable);
        jsp.setPreferredSize(new Dimension(LayoutUtils.RASTER_19, LayoutUtils.RASTER_10));
        udfParamTable.setShowGrid(true);
        // Multiple selection lets Remove delete several rows at once.
        udfParamTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        udfParamTable.getColumnModel().getColumn(0).setMaxWidth(LayoutUtils.RASTER_3);
        udfParamTable.getColumnModel().getColumn(1).setMaxWidth(LayoutUtils.RASTER_8);
        udfParamTable.getColumnModel().getColumn(2).setMaxWidth(LayoutUtils.RASTER_8);
        // Column 0 uses the shared name editor. Columns 1 and 2 render the Block and ParameterItem
        // objects that UDFTableModel returns.
        udfParamTable.getColumnModel().getColumn(0).setCellEditor(nameEdittor);
        udfParamTable.getColumnModel().getColumn(1).setCellRenderer(new BlockTableCellRender());
        udfParamTable.getColumnModel().getColumn(2).setCellRenderer(new ParameterTableCellRender());
        vertical.add(jsp);
        vertical.addVerticalRasterGap();
     
        HorizontalRasterPanel buttonPanel = new HorizontalRasterPanel();
        insertParameterItemButton = new JButton(Language.getString("dialog.parameter.editudf.addBtn", "Add"));
        insertParameterItemButton.setPreferredSize(new Dimension(LayoutUtils.RASTER_3, LayoutUtils.BUTTON_HEIGHT));
        buttonPanel.add(insertParameterItemButton);
        buttonPanel.addHorizontalRasterGap();
        removeParameterItemButton = new JButton(Language.getString("dialog.parameter.editudf.removeBtn", "Remove"));
        // Add starts disabled until a parameter is selected in the list.
        insertParameterItemButton.setEnabled(false);
        removeParameterItemButton.setPreferredSize(new Dimension(LayoutUtils.RASTER_3, LayoutUtils.BUTTON_HEIGHT));
        buttonPanel.add(removeParameterItemButton);
        vertical.add(buttonPanel);
        contentPane.add(vertical, BorderLayout.CENTER);
        motherPanel.add(titlePanel);
        
        HorizontalRasterPanel allParamListPanel = new HorizontalRasterPanel();
        allParamListPanel.add(getBlockListPanel());
        allParamListPanel.add(getParameterListPanel());
        
        motherPanel.add(allParamListPanel);
        
        JPanel motherContentPane = new JPanel(new BorderLayout(0, 0));
		motherContentPane.setName("Parameter");
		motherContentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		motherContentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
		motherContentPane.add(motherPanel, BorderLayout.CENTER);
		
        return motherContentPane;
    }

    /**
     * The renderer for the block column: shows the block's localized name and its icon.
     */
    private class BlockTableCellRender extends DefaultTableCellRenderer
    {
        protected float scale = 0.5f;
        public BlockTableCellRender()
        {
        }

        /**
         * The cell value must be a Block. Its getLocalizedName(true) gives the text, and the icon
         * is looked up by the block's icon name at table zoom scale.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String text = ((Block)value).getLocalizedName(true);
            setText(text);
            setOpaque(true);
                 setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                setIcon(ImageScaleUtil.getInstance().getScaleIcon(((Block)value).getIconName(),ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE));
            return this;
        }

        /**
         * Scales an icon according to the scale factor.
         * @param orgIcon the icon to scale
         * @return the scaled icon
         */
        protected Icon scaleIcon(ImageIcon orgIcon)
        {
            // Only the factor 0.5 shrinks the image; any other factor returns the icon unchanged.
            // Example: a 32x20 icon becomes 16x10. For 0.5 the hint is always SCALE_SMOOTH,
            // because the factor is not above 1.
            float scale = getScale();
            if (scale == 0.5f)
                return new ImageIcon(orgIcon.getImage().getScaledInstance((int)(orgIcon.getIconWidth() * scale), 
                        (int)(orgIcon.getIconHeight() * scale), scale > 1 ? Image.SCALE_FAST : Image.SCALE_SMOOTH ));
            else
                return orgIcon;
        }
            public float getScale()
            {
                return scale;
            }
    
            public void setScale(float scale)
            {
                this.scale = scale;
            }    
    }
    
    private class ParameterTableCellRender extends DefaultTableCellRenderer
    {
        public ParameterTableCellRender()
        {
        }
        /**
         * The cell value must be a ParameterItem. It is shown with its localised name and its type
         * icon, with the text placed to the left of the icon.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String text = ((ParameterItem)value).getLocalisedName();
            setText(text);
            setOpaque(true);
                setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                setIcon(getParamIcon((ParameterItem)value));
                setHorizontalTextPosition(SwingConstants.LEFT);
            return this;
        }
    }
    
    /**
     * Collects the blocks that can supply parameters. It skips blocks for which the diagram
     * reports a macro block, blocks without a parameter and blocks with no public parameter items.
     * The order follows the diagram's block vector; loadFieldContents sorts the result.
     */
    public Vector getBlocksForReference(){
        WiringDiagram wd = logoDrawing.getWiringDiagram();
        Enumeration blockEnum = wd.getBlocks().elements();
        Vector blocks = new Vector();
        while(blockEnum.hasMoreElements()){
            Block block = (Block)blockEnum.nextElement();
            if(wd.getMacroBlock(block)!=null)continue;
            BlockParameter blockParameter = block.getParameter();
            if(blockParameter == null || blockParameter.getParameterItems().getPublicParameterItemList().isEmpty())continue;
            blocks.addElement(block);
        }
        return blocks;
    }
    
    /**
     * Editor for parameter identifiers, backed by an IdentifierJTexteField built with the maximum
     * length as its column count.
     */
    class NameEditor extends DefaultCellEditor {
        int row = -1;
        int maxLength;
		public NameEditor(int maxLength) {
            super(new IdentifierJTexteField(maxLength));
            setMaxLength(maxLength);
        }
        public void setMaxLength(int maxLength){
            this.maxLength = maxLength;
        }
        public int getMaxLength(){
            return maxLength;
        }
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            this.row = row;
            JTextField ftf = (JTextField)super.getTableCellEditorComponent
                (table, value, isSelected, row, column);
            // The field text is set from value.toString(), so the value must not be null.
            // UDFTableModel returns an empty string for a missing name.
            ftf.setText(value.toString());
            return ftf;
        }
        public Object getCellEditorValue() {
            // Returns the text as typed. UDFTableModel.setValueAt stores it as the row name.
            return((JTextField)getComponent()).getText();
        }
    }
    
    /**
     * Column 0 shows the row's identifier and is the only editable one. Columns 1 and 2 show the
     * source block and parameter item. All values are read live from parameterItemList.
     */
    class UDFTableModel extends AbstractTableModel{
        String[] columnNames = {Language.getString("dialog.parameter.editudf.paramColIdentifier", "Identifier"),
                                Language.getString("dialog.parameter.editudf.paramColBlock", "Block"),
                                Language.getString("dialog.parameter.editudf.paramColParameter", "Parameter")
        };
        public String getColumnName(int column) {
            return columnNames[column];
        }
        public int getColumnCount() {
            return columnNames.length;
        }
        public int getRowCount() {
            return parameterItemList.size();
        }
        public Object getValueAt(int rowIndex, int columnIndex) {
            ItemInfo info = parameterItemList.get(rowIndex);
            if(columnIndex==0){
                if(info.name==null){
                    return"";
                }
                return info.name;
            }else{
                // A row without a parameter item shows empty text in both the Block and Parameter
                // columns.
                if(info.item==null){
                    return "";
                }
                if(columnIndex==1){
                    return info.block;
                }else{
                    return info.item;
                }
            }
        }
        public void setValueAt(Object value, int row, int col) {
            // A null value leaves the row unchanged.
            if(value==null)return;
            if(col==0){
                parameterItemList.get( row ).name = value.toString();
            }else if(col==1){
               parameterItemList.get( row ).block = (Block)value;
            }else if(col==2){
                parameterItemList.get( row ).item = (ParameterItem)value;
            }
            // The table is repainted instead of receiving a model event.
            udfParamTable.repaint();
        }
        public boolean isCellEditable(int row, int col) {
            if(col==0){
                return true;
            }else{
                return false;
            }  
        }
    }

    /**
     * Copies the connector blocks' user-defined names into its own list at construction. Edits
     * change only this list until setConnetorName writes them back. The index and identifier
     * columns are computed from the row number and the live connector vector.
     */
    class IoTableModel extends AbstractTableModel{
        List<String> names;
        String[] columnNames = {Language.getString("dialog.parameter.editudf.ioColIndex", "Index"), 
                                Language.getString("dialog.parameter.editudf.ioColIdentifier", "Identifier"), 
                                Language.getString("dialog.parameter.editudf.ioColName", "Name")        
        };
        boolean isInput;
        public IoTableModel(boolean isInput){
            names = new ArrayList<String>();
            Vector<Block> blocks = getBlockConnectors(isInput);
            for (int i = 0; i < blocks.size() ; i++) {
                names.add(blocks.get(i).getUserDefinedName());
            }
            this.isInput = isInput;
        }
        
        private Vector<Block> getBlockConnectors(boolean isInput){
            WiringDiagramUDF wiring = (WiringDiagramUDF)logoDrawing.getWiringDiagram();
            if(isInput){
                return wiring.getInConnectorBlocks();
            }else{
                return wiring.getOutConnectorBlocks();
            }
        }
        public String getColumnName(int column) {
            return columnNames[column];
        }
        public int getColumnCount() {
            return columnNames.length;
        }
        public int getRowCount() {
            return names.size();
        }
        public Object getValueAt(int rowIndex, int columnIndex) {
            if(columnIndex==0){
                // The index is one-based, so row 0 shows 1.
                return String.valueOf(rowIndex+1);
            }else if(columnIndex==1){
                Block block = getBlockConnectors(isInput).get(rowIndex);
                // Shows # followed by the connector block's number string.
                return "#"+block.getNumberString();
            }else{
                return names.get(rowIndex);
            }
        }
        public void setValueAt(Object value, int row, int col) {
            if(col==2){
                // Only edits to column 2 are kept. Values for other columns are ignored.
                names.set(row, (String)value);
                fireTableCellUpdated(row, col);
            }
        }
        public boolean isCellEditable(int row, int col){
            if(col==2){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * One row of the parameter table: the identifier the UDF exposes, the source block, and the
     * source parameter item.
     */
    class ItemInfo{
        String name;
        Block block;
        ParameterItem item;
        public ItemInfo(){
        }
        public ItemInfo(String name, Block block, ParameterItem item){
            // Names longer than the editor limit are cut. Example: with the limit 4, the name
            // Timer1 becomes Time.
            if(name!=null && name.length()>nameEdittor.getMaxLength()){
                name =name.substring(0,nameEdittor.getMaxLength());
            }
            this.name = name;
            this.block = block;
            this.item = item;
        }
    }
    //*************** 'Description' tab *************************
    
    private JPanel getDescriptionPanel()
    {
        
        // Comment tab. The text area is filled once here from the block comment.
        UDFBlock udfBlock = ((WiringDiagramUDF)logoDrawing.getWiringDiagram()).getUDFBlock();
        HorizontalRasterPanel panel = new HorizontalRasterPanel();
        // This name, not the tab title, becomes part of the help id.
        panel.setName("Description");
        panel.setLayout(new BorderLayout());
        commentTextArea.setText(udfBlock.getComment());
        JScrollPane jsp = new JScrollPane(commentTextArea);
        panel.add(jsp, BorderLayout.CENTER);
        return panel;
    }
    
    //*************** 'Block list' panel *************************
    private JPanel getParameterListPanel(){
        // Lists the parameters of the selected block that are not yet referenced, filled by
        // fillParameterList.
        parameterListPanel = new DefaultTitlePanel("dialog.parameter.editudf.blockParameterBorder", "Parameter",true);
        parameterItemJList = new JList();
        ParameterItemListCellRenderer parameterItemListCellRenderer = new ParameterItemListCellRenderer();
        // LEADING puts the text before the icon.
        parameterItemListCellRenderer.setHorizontalTextPosition(SwingConstants.LEADING);
        parameterItemJList.setCellRenderer(parameterItemListCellRenderer);
        parameterItemJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane jsp = new JScrollPane(parameterItemJList);
        parameterListPanel.getContentPane().add(jsp);
        jsp.setPreferredSize(new Dimension(LayoutUtils.RASTER_10, LayoutUtils.RASTER_6));
        parameterListPanel.setPreferredSize(new Dimension(LayoutUtils.RASTER_12, LayoutUtils.RASTER_8));
        return parameterListPanel;
    }
    
    private JPanel getBlockListPanel(){
        blockListPanel = new DefaultTitlePanel("dialog.parameter.editudf.blockBorder", "Block",true);
        blockJList = new JList();
        blockJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // BlockListCellRenderer shows the Block objects placed in the list by loadFieldContents.
        blockJList.setCellRenderer(new BlockListCellRenderer(true));
        JPanel contentPane = blockListPanel.getContentPane();
        JScrollPane jsp = new JScrollPane(blockJList);
        contentPane.add(jsp);
        jsp.setPreferredSize(new Dimension(LayoutUtils.RASTER_10, LayoutUtils.RASTER_6));
        blockListPanel.setPreferredSize(new Dimension(LayoutUtils.RASTER_12, LayoutUtils.RASTER_8));
        return blockListPanel;
    }
    
    /**
	 * Selection listener for the block list
     */
    protected class BlockListSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // A cleared selection (-1) leaves the parameter list as it was.
            if (blockJList.getSelectedIndex() != -1)
            {
                fillParameterList();
            }
        }
    }
    
    /**
     * Rebuilds the offered parameters from
     * getPublicToUDFParameterItemList().instance(blockParameter) of the selected block. Items
     * equal to one already in parameterItemList are left out. It runs again after each insert and
     * removal, so the offered list and the table stay complementary.
     */
    protected void fillParameterList()
    {
        Block block = (Block)blockJList.getSelectedValue();
        if(block==null)return;
        BlockParameter blockParameter = block.getParameter();

        concreteParameterItems = new Vector();
        for (Iterator parameterItems=blockParameter.getParameterItems().getPublicToUDFParameterItemList()
                                                                       .instance(blockParameter).iterator(); parameterItems.hasNext();)
        {
            ParameterItem parameterItem = (ParameterItem)parameterItems.next();
            boolean insertFlg=true;
            for(int i=0;i<parameterItemList.size();i++){
                // A linear search over the rows, using ParameterItem.equals.
                if(parameterItem.equals(parameterItemList.get(i).item)){
                    insertFlg=false;
                    break;
                }
            }
            if (insertFlg)
            {
                concreteParameterItems.add(parameterItem);
            }
        }
        parameterItemJList.setListData(concreteParameterItems);
    }
    
    protected class ParameterItemSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // Add is enabled only while the row count is below the hardware's maxUDFParameter
            // property and a parameter is selected. Example: with a limit of 8 and 8 rows, Add
            // stays disabled whatever is selected.
            insertParameterItemButton.setEnabled((parameterItemList == null || parameterItemList.size() < logoDrawing.getWiringDiagram().getHardware().getIntProperty("maxUDFParameter")) && 
                                                 ((JList)e.getSource()).getSelectedValue() != null);
        }
    }
    
    /**
     * Appends the selected parameter as a new row. The row name is the parameter identifier
     * filtered by correctIdentifier and cut to the editor limit by ItemInfo. Example: identifier
     * T-1 (on) becomes T-1on and is then cut to T-1o.
     */
    protected void insertParameterItem()
    {
        ParameterItem parameterItem = null;
        if (parameterItemJList.getSelectedValue() != null)
            parameterItem = (ParameterItem)parameterItemJList.getSelectedValue();
        if (parameterItem == null) return;
        parameterItemList.add(new ItemInfo(correctIdentifier(parameterItem.getIdentifier()), parameterItem.getParameter().getBlock(), parameterItem));
        // Refreshes the table so the new row appears.
        udfParamTable.updateUI();
        // Disables Add once the limit is reached, even though the parameter list selection is
        // unchanged.
        if(parameterItemList != null && parameterItemList.size() >= logoDrawing.getWiringDiagram().getHardware().getIntProperty("maxUDFParameter")){
            insertParameterItemButton.setEnabled(false);
        }
        // Refilling removes the inserted item from the offered parameters.
        fillParameterList();
    }

    private void initListeners()
    {
        blockJList.addListSelectionListener(new BlockListSelectionListener());
        parameterItemJList.addListSelectionListener(new ParameterItemSelectionListener());

        MouseListener doubleClickListener = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // A double-click inserts under the same limit as the Add button, but does not
                // depend on the button's enabled state.
                if( e.getClickCount() == 2 && 
                        (parameterItemList == null || 
                                parameterItemList.size() < logoDrawing.getWiringDiagram().getHardware().getIntProperty("maxUDFParameter")))
                    insertParameterItem();
            }
            
        };
        parameterItemJList.addMouseListener(doubleClickListener);
    
        insertParameterItemButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                insertParameterItem();
            }
        });
        
        removeParameterItemButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Any open identifier edit is cancelled first, so the editor does not write into a
                // row that is being removed.
                if(udfParamTable.isEditing()) udfParamTable.getCellEditor().cancelCellEditing();
                if (parameterItemList == null || parameterItemList.size() == 0)
                    return;
                int[] deleted = udfParamTable.getSelectedRows();
                // getSelectedRows returns ascending indexes, so removal runs from the highest
                // index down. Earlier removals then do not shift the indexes still to be removed.
                // Example: a selection of rows 1 and 3 removes 3, then 1.
                for (int i=deleted.length-1; i >=0 && deleted[i]<parameterItemList.size() ; i--) {
                    parameterItemList.remove(deleted[i]);
                }
                udfParamTable.repaint();
                // Refilling puts removed parameters of the current block back into the offered
                // list.
                fillParameterList();
            }
        });
    }
    
    private class ParameterItemListCellRenderer extends DefaultListCellRenderer
    {
        /**
         * @return
         * Returns a component, that has been configured to display the specified value.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // A null value keeps the default rendering from the superclass.
            if ( value == null )
            {
                return this;
            }
            ParameterItem parameterItem = (ParameterItem)value;
            setText(parameterItem.getLocalisedName());
            setIcon(getParamIcon(parameterItem));
            return this;
        }
    }
    
    // value type 1: refreshed parameter, value type 2: monitored parameter
    private Icon getParamIcon(ParameterItem parameterItem){
        // Later checks override earlier ones. Type 1 gives a refresh icon, or the refresh-editable
        // icon if the item is editable. Other types give the editable icon when the item is
        // editable. Type 2 gets the refresh icon in every case. Any other combination returns
        // null, meaning no icon.
        Icon icon = null;
        if(parameterItem.getParameterValueType()==1 && !parameterItem.isEditable()){
            icon = ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST);
        }
        if(parameterItem.getParameterValueType()==1 && parameterItem.isEditable()){
            icon = ImageScaleUtil.getInstance().getScaleIcon("RefreshEditable.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST);
        }
        if(parameterItem.getParameterValueType()!=1 && parameterItem.isEditable()){
            icon = ImageScaleUtil.getInstance().getScaleIcon("Editable.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST);
        }
        if(parameterItem.getParameterValueType()==2){
            icon = ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JLIST);
        }
        return icon;
    }
    

    public String getHelpIdString()
	{
    	// Builds the help id from the selected tab's component name: IO, Parameter or Description.
    	Component comp = jTabPanel.getSelectedComponent();
		String result = "dialog.editUDFParameter." + comp.getName();
		return result;
    }

    /**
     * The base class check runs first, and then the whole text must match 1 to maxLength word
     * characters, hyphens, dots, parentheses or #.
     */
    public class IdentifierJTexteField extends LengthRestrictedJTextField{
		private static final long serialVersionUID = 1L;

		public IdentifierJTexteField(int nrOfColumns){
			super(nrOfColumns);
		}
		public boolean isValidString(String str){
			if (!super.isValidString(str))return false;
			
			// maxLength comes from LengthRestrictedJTextField. Example: with maxLength 4, T_1
			// passes because \w includes underscore, while T 1 fails on the space.
			java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("[\\w\\-\\.\\(\\)\\#]{1,"+maxLength+"}");
			java.util.regex.Matcher isMatch = pattern.matcher(str);
			if (!isMatch.matches()) return false;
			return true;
		} 
	}
}
