/*
 * Collects a billing group name, a description and up to 50 key-value tags. On confirm, it creates
 * the billing group through the AWSThingRegister passed in, while a progress dialog is shown.
 * Edits to the name field and any change to the tag table model both run checkFieldContents. That
 * method turns the OK button off and shows a warning while the name is empty or any tag cell is
 * null or empty. The Add and Delete buttons are routed through actionPerformed by their action
 * commands and only change the table model, so validation follows from the model events.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import software.amazon.awssdk.services.iot.model.Tag;
import software.amazon.awssdk.utils.StringUtils;

public class AWSBillingGroupPanel extends DataInputPanel
    implements ActionListener, DocumentListener, TableModelListener {

    private static final long serialVersionUID = 1L;
    
    private JLabel jlBillingGroupName;
    private JLabel jlDescription;
    private JLabel jlTags;
    private JTextField jtfBillingGroupName;
    /**
     * The description input is a single-line JTextField and takes no part in validation.
     */
    private JTextField jtaDescription;
    
    /**
     * Non-editable text area used as the warning display; showWarning replaces its text.
     */
    private JTextArea ta_securityWarning;
    private ImageIcon img_warning;
    
    private RasterJTable fTable;
    private JButton jbAdd;
    private JButton jbDelete;
    
    private static final String ADD_TAG = "addTag";
    private static final String DELETE_TAG = "deleteTag";
    
    /**
     * Two-column table model whose rows become AWS tags; storeFieldContents and checkFieldContents
     * read its row vectors directly.
     */
    private DefaultTableModel model;
    private VerticalRasterPanel vrp;
    
    private AWSThingRegister awsThingRegister;

    public AWSBillingGroupPanel(AWSThingRegister awsThingRegister) {
        // The components must exist before the listeners below are attached, so initComponents
        // runs first.
        initComponents();
        jtfBillingGroupName.getDocument().addDocumentListener(this);
        jbAdd.addActionListener(this);
        jbDelete.addActionListener(this);
        // This listener makes adding, deleting or editing a tag re-run validation.
        model.addTableModelListener(this);
        this.awsThingRegister = awsThingRegister;
    }
    
    private void initComponents() {
        setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        
        // Column names
        String[] fColumnName =
            { 
                Language.getString(
                    "dialog.logoSetting.online.cloudConnectionSettings.columnKey", "Key"),
                Language.getString(
                    "dialog.logoSetting.online.cloudConnectionSettings.columnValue", "Value")
            };
        
        // Starts with zero rows, and an empty tag table passes validation.
        model = new DefaultTableModel(fColumnName, 0);
        
        HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
        VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
        VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
        VerticalRasterPanel buttonPanel = new VerticalRasterPanel();
        
        jlBillingGroupName = new JLabel(Language.getString(
                "dialog.logoSetting.online.cloudConnectionSettings.aws.billingGroupName", "Billing group name:"));
        jlBillingGroupName.setPreferredSize(
                new Dimension(RasterConstants.RASTER_SIZE * 4, RasterConstants.LABEL_HEIGHT));
        labelsPanel.add(jlBillingGroupName);
        
        jlDescription = new JLabel(Language.getString(
                "dialog.logoSetting.online.cloudConnectionSettings.aws.createBillingGroups.description", "Description:"));
        jlDescription.setPreferredSize(
                new Dimension(RasterConstants.RASTER_SIZE * 4, RasterConstants.LABEL_HEIGHT));
        labelsPanel.add(jlDescription);
        
        jlTags = new JLabel(Language.getString(
                "dialog.logoSetting.online.cloudConnectionSettings.aws.createBillingGroups.tags", "Tags:"));
        jlTags.setPreferredSize(
                new Dimension(RasterConstants.RASTER_SIZE * 4, RasterConstants.LABEL_HEIGHT));
        labelsPanel.add(jlTags);
        
        jtfBillingGroupName = new JTextField();
        jtfBillingGroupName.setPreferredSize(
                new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
        inputsPanel.add(jtfBillingGroupName);
        
        jtaDescription = new JTextField();
        jtaDescription.setBackground(jtfBillingGroupName.getBackground());
        jtaDescription.setPreferredSize(
                new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
        inputsPanel.add(jtaDescription);
        
        // Set a pref size
        fTable = new RasterJTable(model);
        Dimension preferedSize = 
                new Dimension(RasterConstants.RASTER_SIZE * 11, RasterConstants.RASTER_SIZE * 7);
        fTable.setPreferredScrollableViewportSize(preferedSize);
        fTable.setFillsViewportHeight(true);
        fTable.setCellSelectionEnabled(false);
        fTable.setRowSelectionAllowed(true);
        // With single selection, deleteTag acts on exactly the one selected row.
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fTable.setEnabled(true);
        
        JScrollPane container = new JScrollPane(fTable);
        inputsPanel.add(container);
        
        img_warning =
                ImageScaleUtil.getInstance().getScaleIcon(
                        "Warn.gif",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL);
        
        String warnText = Language.getString(
                "dialog.logoSetting.online.cloudConnectionSettings.aws.warning.billingGroupRequired",
                "Billing group name is required!");
        
        // Starts with the name-required text because the name field is empty when the panel opens.
        ta_securityWarning =
                new JTextArea(warnText);        

        ta_securityWarning.setPreferredSize(
            new Dimension(
                RasterConstants.RASTER_SIZE * 10,
                RasterConstants.RASTER_SIZE * 5));
        

        ta_securityWarning.setLineWrap(true);
        ta_securityWarning.setWrapStyleWord(true);

        ta_securityWarning.setEditable(false);
        // The background is copied from the panel so the warning reads as a label and not as an
        // input.
        ta_securityWarning.setBackground(getBackground());
        
        // add warning.
        JLabel lb_warning = new JLabel(img_warning);
        inputsPanel.add(lb_warning);
        inputsPanel.add(ta_securityWarning);
        
        buttonPanel.addVerticalRasterGaps(2);
        
        jbAdd = new JButton(Language.getString(
                "dialog.options.connectionTab.addButton", "Add"));
        jbAdd.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 3 - 1, RasterConstants.BUTTON_HEIGHT));
        jbAdd.setActionCommand(ADD_TAG);
        buttonPanel.add(jbAdd);
        
        jbDelete = new JButton(Language.getString(
                "dialog.options.connectionTab.deleteButton", "Delete"));
        jbDelete.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 3 - 1, RasterConstants.BUTTON_HEIGHT));
        jbDelete.setActionCommand(DELETE_TAG);
        
        buttonPanel.add(jbDelete);
        
        contentPanel.add(labelsPanel);
        contentPanel.add(inputsPanel);
        contentPanel.add(buttonPanel);
        
        vrp = new VerticalRasterPanel();
        vrp.add(Box.createVerticalStrut(20));
        vrp.add(contentPanel);
        add(vrp);
    }
    
    public void setPanelSize(Dimension dimension) {
        setPreferredSize(dimension);
    }

    @Override
    public void storeFieldContents() {
        // Field values are read here, before the task is built, so the task only uses these
        // captured values.
        final String billingGroupName = jtfBillingGroupName.getText();

        final String description = jtaDescription.getText();
        
        // Each row vector becomes one Tag from its first and second cells. Concatenation with an
        // empty string turns any cell into text, so a null cell would become the text null;
        // checkFieldContents keeps OK disabled while any cell is null.
        final List<Tag> tags = model.getDataVector().stream()
                .map(v -> Tag.builder().key(v.elementAt(0) + "")
                        .value(v.elementAt(1) + "").build())
                .collect(Collectors.toList());
        
        LogoProgressBar progressBar = new LogoProgressBar(
                Application.getInstance().getApplicationSurface().getWindow(),
                    true, 
                    Language.getString("msg.billingGroupCreating", "Billing group creating..."));
            
        // The task calls createBillingGroup and then closes the progress dialog itself once that
        // call returns.
        Callable<Object> callable =  new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                awsThingRegister.createBillingGroup(billingGroupName, description, tags);
                progressBar.dispose();
                return null;
            }
        };
        
        progressBar.display(callable);   
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both action commands are set on the buttons in initComponents; any other command is
        // ignored.
        switch (e.getActionCommand()) {
        case ADD_TAG:
            addTag();
            break;

        case DELETE_TAG:
            deleteTag();
            break;

        default:
            break;
        }

    }

    private void addTag() {
        // At most 50 tag rows; further Add clicks do nothing.
        if (model.getRowCount() < 50) {
            Vector newRow = new Vector<>();
            // DefaultTableModel pads the empty vector to two null cells. Starting from no rows,
            // one Add gives a row of nulls, tableChanged runs checkFieldContents, and OK turns off
            // until both cells are filled.
            model.addRow(newRow);
            // Selects the first row, not the newly appended one.
            fTable.setRowSelectionInterval(0, 0);
        }
    }
    
    private void deleteTag() {
        // Needs a selected row; getSelectedRow returns -1 when none is selected, and then nothing
        // is removed.
        if (model.getRowCount() > 0 && fTable.getSelectedRow() >= 0) {
            model.removeRow(fTable.getSelectedRow());
            // setRowSelectionInterval throws on an empty table, so row 0 is reselected only while
            // rows remain.
            if (model.getRowCount() > 0) {
                fTable.setRowSelectionInterval(0, 0);
            }
        }
    }
    
    @Override
    public void insertUpdate(DocumentEvent e) {
        checkFieldContents();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        checkFieldContents();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        checkFieldContents();
    }
    
    /**
     * Checks the name first and the tags second. The first failure sets its warning, disables OK
     * and returns false; if both pass, OK is enabled and true is returned.
     */
    public boolean checkFieldContents() {
        // The SDK's StringUtils.isEmpty is true for null or a zero-length string, so a name made
        // only of spaces passes.
        if (StringUtils.isEmpty(jtfBillingGroupName.getText())) {
            showWarning(Language.getString(
                    "dialog.logoSetting.online.cloudConnectionSettings.aws.warning.billingGroupRequired",
                    "Billing group name is required!"));
            getOkButton().setEnabled(false);
            return false;
        }
        
        // A table with no rows skips the tag check, so tags are optional.
        if (model.getDataVector().size() > 0) {
            // Looks for any row with a null or empty key or value; concatenation compares the text
            // form of non-String cells. Optional.isEmpty is true when no such row exists, which
            // makes the table valid.
            boolean isValid = model.getDataVector().stream().filter(
                    v -> v.get(0) == null 
                    || StringUtils.isEmpty(v.get(0) + "")
                    || v.get(1) == null
                    || StringUtils.isEmpty(v.get(1) + "")
                    ).findAny().isEmpty();
            
            if (!isValid) {
                showWarning(Language.getString(
                        "dialog.logoSetting.online.cloudConnectionSettings.aws.warning.addTags",
                        "Please add tags and config key-value!"));
                getOkButton().setEnabled(false);
                return false;
            }
            
        }
        
        getOkButton().setEnabled(true);
        return true;
    }

    private void showWarning(String message) {
        ta_securityWarning.setText(message);
        updateUI();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        checkFieldContents();        
    }
}
